package org.minotra;

import java.io.File;

import org.minotra.xml.Content;
import org.minotra.xml.Document;
import org.minotra.xml.Element;
import org.minotra.xml.XMLReader;
import org.minotra.xml.XMLWriter;

public class Test_XML 
{
	public static void main (String [] args) throws Exception
	{
		System.out.println ("Testing XML DOM reading and writing.\n");
		
    // Read an XML file and build the document object model
		XMLReader reader = new XMLReader (new File ("Catalogue.xml"));
		Document document = reader.readDocument ();
		System.out.println ("Document read successfully from 'Catalogue.xml';");
		
    // Traverse the document object model
		Element root = document.getRootElement ();
		System.out.println ("Root element is: " + root.getName () + '\n');
		System.out.println ("Performing pre-order traversal of the DOM:");
		// The for-each works because Document is Iterable over Content; each node's name is
		// printed.
		for (Content obj: document)
			System.out.println ("Node is: " + obj.getName ());
		System.out.println ();
		
    // Write the document object model back into an XML file
		XMLWriter writer = new XMLWriter (new File ("Catalogue_DOM.xml"));
		// Writes the same in-memory DOM that was just read and traversed.
		writer.writeDocument (document);
		System.out.println ("Document written successfully to 'Catalogue_DOM.xml'.");
		
		// Both are closed only when reading and writing succeed; main has no finally.
		reader.close ();
		writer.close ();
	}
}
