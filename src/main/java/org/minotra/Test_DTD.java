/*
 * Reads Catalogue.xml into a document tree, prints the text of whatever external and internal
 * grammar its Doctype holds, and builds an XMLValidator from that Doctype. The grammar the
 * validator derives for the document is shown through GrammarViewer before the document itself is
 * validated.
 */
package org.minotra;

import java.io.File;

import org.minotra.dtd.GrammarViewer;
import org.minotra.dtd.XMLValidator;
import org.minotra.xml.Doctype;
import org.minotra.xml.Document;
import org.minotra.xml.XMLReader;

public class Test_DTD 
{
	public static void main (String [] args) throws Exception
	{
		System.out.println ("Testing XML validation using a Doctype.\n");
		
    // Validate an XML document using a Doctype
		XMLReader xmlReader = new XMLReader (new File ("Catalogue.xml"));
		Document xmlDoc = xmlReader.readDocument ();
		System.out.println ("Document read successfully from 'Catalogue.xml'.");
		
    // Display the Doctype grammar
		Doctype doctype = xmlDoc.getDoctype ();
		// The two checks are independent, so a Doctype with both grammars prints both.
		if (doctype.hasExternalGrammar ())
		{
			System.out.println ("\nDoctype external grammar is:");
			System.out.println (doctype.getExternalGrammar ());
		}
		if (doctype.hasInternalGrammar ())
		{
			System.out.println ("\nDoctype internal grammar is:");
			System.out.println (doctype.getInternalGrammar ());
		}
		
		XMLValidator validator = new XMLValidator (doctype);
		System.out.println ("\nAnalysed the Doctype definitions successfully.");

    // Display the grammar
		GrammarViewer grammarViewer = new GrammarViewer (validator.getGrammar (xmlDoc));
		grammarViewer.display ();
		
		// Runs after display, so the grammar is shown even when validation throws.
		validator.validate (xmlDoc);
		System.out.println ("Validated the XML document successfully.");
		
		xmlReader.close ();
	}
}
