/*
 * Reads NewAccount.xml and the schema ServiceSchema.xsd, then builds an XMLValidator from the
 * schema's root element. If that constructor throws SchemaError, it prints the stack trace and the
 * offending schema element's name, name attribute and parent, closes both readers and returns.
 * Otherwise it displays the validator's grammars and validates the account document.
 */
package org.minotra;

import java.io.File;

import org.minotra.dtd.GrammarViewer;
import org.minotra.dtd.SchemaError;
import org.minotra.dtd.XMLValidator;
import org.minotra.xml.Document;
import org.minotra.xml.Element;
import org.minotra.xml.XMLReader;

public class Test_Schema 
{
	public static void main (String [] args) throws Exception
	{
		System.out.println ("Testing XML validation using an XML schema.\n");
		
    // Validate an XML document against the schema for the document
		XMLReader documentParser = new XMLReader (new File ("NewAccount.xml"));
		Document xmlDoc = documentParser.readDocument ();
		System.out.println ("Successfully read XML document 'NewAccount.xml'.");
		
		XMLReader schemaParser = new XMLReader (new File ("ServiceSchema.xsd"));
		Document schemaDoc = schemaParser.readDocument ();
		System.out.println ("Successfully read XSD schema 'ServiceSchema.xsd'.");
		
		Element schema = schemaDoc.getRootElement ();
		// Starts as null so it is definitely assigned when used after the try.
		XMLValidator validator = null;
		try
		{
			validator = new XMLValidator (schema);
			System.out.println ("\nAnalysed the schema definitions successfully.");
		}
		catch (SchemaError error)
		{
			error.printStackTrace ();
			Element node = error.getSchema ();
			System.out.println (node.getName ()
			                    + " is the faulty node.");
			System.out.println (node.getValue ("name")
			                    + " is the name of the node.");
			// The parent is cast to Element to read its name; a parent of any other kind would
			// throw ClassCastException.
			Element parent = (Element) node.getParent ();
			System.out.println (parent.getName ()
			                    + " is the parent node.");
			// No validator was built, so nothing more can be shown
			documentParser.close ();
			schemaParser.close ();
			// Without this return, the code below would call getGrammars on a null validator.
			return;
		}
		
		GrammarViewer grammarViewer = new GrammarViewer (validator.getGrammars ());
		grammarViewer.display ();

		validator.validate (xmlDoc);
		System.out.println ("Validated the XML document successfully.");

		documentParser.close ();
		schemaParser.close ();
	}
}
