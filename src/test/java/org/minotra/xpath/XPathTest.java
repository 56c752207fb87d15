/*
 * Reads Catalogue.xml once into a static field shared by all tests, before any of them runs. match
 * compiles a pattern, runs it on that document and renders each node as name:text, so expected
 * lists state both the node and its order. The last test checks that bad patterns fail at
 * construction and that the error reports a position.
 */
package org.minotra.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.minotra.xml.Content;
import org.minotra.xml.Document;
import org.minotra.xml.XMLReader;

class XPathTest
{
	static Document catalogue;

	@BeforeAll
	static void readCatalogue() throws Exception
	{
		catalogue = new XMLReader(new File("Catalogue.xml")).readDocument();
	}

	static List<String> match(String pattern)
	{
		List<String> found = new ArrayList<>();
		for (Content node : new XPath(pattern).match(catalogue))
			found.add(node.getName() + ":" + node.getText().trim());
		return found;
	}

	@Test
	void testProgramFindsTheDirectors()
	{
		assertEquals(List.of("Director:Ridley Scott", "Director:George Lucas", "Director:David Lynch", "Director:Orson Welles"),
				match("//Director"));
	}

	@Test
	void testPredicatesAndSteps()
	{
		assertEquals(List.of("Title:Blade Runner", "Title:Twin Peaks"), match("//*[@rating='15']/Title"));
		assertEquals(List.of("Title:Star Wars"), match("/Catalogue/Film[2]/Title"));
		assertEquals(List.of("Title:Citizen Kane"), match("/Catalogue/Film[last()]/Title"));
		assertEquals(List.of("Director:George Lucas"), match("//Film[Title='Star Wars']/Director"));
		// The predicate compares strings, keeping titles that sort after "S".
		assertEquals(List.of("Title:Star Wars", "Title:Twin Peaks"), match("//Title[.>'S']"));
		// There is one parent for each matched Director, including a TVShow.
		assertEquals(List.of("Film:", "Film:", "TVShow:", "Film:"), match("//Director/.."));
		assertEquals(List.of("date:1982", "date:1977", "date:1941"), match("//Film/@date"));
		assertEquals(List.of("Text:Citizen Kane"), match("//Film[@date<1950]/Title/text()"));
	}

	@Test
	void testSyntaxErrorNamesThePosition()
	{
		// Index 0 is refused. 18 is the pattern's length, so the position counts from 1 and points
		// at the closing bracket.
		XPathError error = assertThrows(XPathError.class, () -> new XPath("/Catalogue/Film[0]"));
		assertEquals(18, error.getCharNumber());
		// An unclosed predicate also fails as the XPath is built.
		assertThrows(XPathError.class, () -> new XPath("//Film["));
	}
}
