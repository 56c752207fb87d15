/*
 * Reads Catalogue.xml through ASTReader straight into instances of the org.minotra data classes,
 * casts the result to Catalogue, and writes that object tree back out to Catalogue_AST.xml with
 * ASTWriter. The writer is handed the reader's Metadata before it writes. That same Metadata is
 * then listed as its namespaces, packages and bindings, with each key printed beside its looked-up
 * value.
 */
package org.minotra;

import java.io.File;

import org.minotra.ast.ASTReader;
import org.minotra.ast.ASTWriter;
import org.minotra.ast.Metadata;

public class Test_AST 
{
	public static void main (String [] args) throws Exception
	{
		System.out.println ("Testing Java unmarshalling and marshalling.\n");
		
    // Unmarshal a Java AST from an XML document
		ASTReader astReader = new ASTReader (new File ("Catalogue.xml"));
		astReader.usePackage ("org.minotra");
		// The cast throws ClassCastException unless the object built for the root element is a
		// Catalogue.
		Catalogue root = (Catalogue) astReader.readDocument ();
		System.out.println ("AST unmarshalled successfully from 'Catalogue.xml';");
		System.out.println ("Root instance is of: " + root.getClass ().getName ()
			                  + '\n');
		
    // Marshal a Java AST back into an XML document
		ASTWriter astWriter = new ASTWriter (new File ("Catalogue_AST.xml"));
		// Set before writeDocument, so the write can draw on what the reader recorded.
		astWriter.setMetadata (astReader.getMetadata ());
		astWriter.writeDocument (root);
		System.out.println ("AST marshalled successfully to 'Catalogue_AST.xml'.");
		
    // Get access to the marshalling metadata
		Metadata metadata = astReader.getMetadata ();
		System.out.println ("\nAccessing metadata stored during unmarshalling:");
		System.out.println ("\nDisplaying namespaces: ");
		for (String k: metadata.allNamespaces ())
			System.out.println (k + " --> " + metadata.getNamespace (k));
		System.out.println ("\nDisplaying packages: ");
		for (String k: metadata.allPackages ())
			System.out.println (k + " --> " + metadata.mapPackage (k));
		System.out.println ("\nDisplaying bindings: ");
		for (String k: metadata.allBindings ())
			System.out.println (k + " --> " + metadata.getBinding (k));
		
		astReader.close ();
		astWriter.close ();
	}
}
