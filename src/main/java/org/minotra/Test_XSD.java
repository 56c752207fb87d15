/*
 * Reads Catalogue.xml and its schema Catalogue.xsd, then builds an XMLValidator from the schema's
 * root element. It displays the grammars the validator derived and validates the catalogue against
 * them.
 */
package org.minotra;

import java.io.File;

import org.minotra.dtd.GrammarViewer;
import org.minotra.dtd.XMLValidator;
import org.minotra.xml.Document;
import org.minotra.xml.Element;
import org.minotra.xml.XMLReader;

public class Test_XSD 
{
	public static void main (String [] args) throws Exception
	{
		System.out.println ("Testing XML validation using an XML schema.\n");
		
    // Validate an XML document against the schema for the document
		XMLReader documentParser = new XMLReader (new File ("Catalogue.xml"));
		Document xmlDoc = documentParser.readDocument ();
		System.out.println ("Successfully read XML document 'Catalogue.xml'.");
		
		XMLReader schemaParser = new XMLReader (new File ("Catalogue.xsd"));
		Document schemaDoc = schemaParser.readDocument ();
		System.out.println ("Successfully read XSD schema 'Catalogue.xsd'.");
		
		Element schema = schemaDoc.getRootElement ();
		// Unlike the NewAccount.xml check, no SchemaError is caught here, so a faulty schema ends
		// main through its throws clause.
		XMLValidator validator = new XMLValidator (schema);
		System.out.println ("\nAnalysed the schema definitions successfully.");
		
		GrammarViewer grammarViewer = new GrammarViewer (validator.getGrammars ());
		grammarViewer.display ();
		validator.validate (xmlDoc);
		System.out.println ("Validated the XML document successfully.");
		// The readers are closed only after a run that completes without an exception.
		documentParser.close ();
		schemaParser.close ();
	}
}
