/*
 * Reads Catalogue.xml, compiles the expression //Director into an XPath and lists the class of
 * each rule it was compiled into. It then matches the expression against the whole document and
 * prints each matched node's name and text.
 */
package org.minotra;

import java.io.File;
import java.util.List;

import org.minotra.xml.Content;
import org.minotra.xml.Document;
import org.minotra.xml.XMLReader;
import org.minotra.xpath.XPath;
import org.minotra.xpath.XPathRule;

public class Test_XPath 
{
	public static void main (String [] args) throws Exception
	{
		System.out.println ("Testing XPath search in an XML document.\n");
		
    // Read the test document
		XMLReader reader = new XMLReader (new File ("Catalogue.xml"));
		Document document = reader.readDocument ();
		System.out.println ("Successfully read XML document 'Catalogue.xml'.");
		
    // Parse the XPath
		XPath xpath = new XPath ("//Director");
		System.out.println ("Successfully analysed the XPath: '//Director'.");

		System.out.println ("\nCompiled XPath rules:");
		// getSimpleName prints the rule class without its package.
		for (XPathRule rule: xpath.getRules ())
			System.out.println ("  Rule class: " + rule.getClass ().getSimpleName ());
		System.out.println ();
		
    // Execute the XPath
		List<Content> results = xpath.match (document);
		System.out.println ("Successfully matched some content in the DOM.");
		// An empty result list prints no match lines.
		for (Content node: results)
		{
			System.out.print ("Matched node: " + node.getName ());
			System.out.println (", content = " + node.getText ());
		}
		
		reader.close ();
	}
}
