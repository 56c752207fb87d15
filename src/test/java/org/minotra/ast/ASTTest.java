/*
 * Checks that ASTReader and ASTWriter turn XML into object trees and back. read and write set up
 * the reader and writer with the package where element names are looked up as classes. describe
 * flattens a catalogue to one line per show so that two trees can be compared as strings.
 */
package org.minotra.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.minotra.Catalogue;
import org.minotra.Director;
import org.minotra.Film;
import org.minotra.Show;
import org.minotra.Test_AST;
import org.minotra.Title;

class ASTTest
{
	static Catalogue read(ASTReader reader) throws Exception
	{
		reader.usePackage("org.minotra");
		return (Catalogue) reader.readDocument();
	}

	/** The document ASTWriter writes for a tree whose classes lie in the given package. */
	static byte[] write(Object tree, String packageName) throws Exception
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		ASTWriter writer = new ASTWriter(output, "UTF-8");
		writer.usePackage(packageName);
		writer.writeDocument(tree);
		writer.close();
		return output.toByteArray();
	}

	static String describe(Catalogue catalogue)
	{
		StringBuilder text = new StringBuilder();
		for (Show show : catalogue.getShows())
			text.append(show.getClass().getSimpleName()).append(' ').append(show.getDate()).append(' ')
				.append(show.getRating()).append(' ').append(show.getTitle().getContent()).append(" / ")
				.append(show.getDirector()).append('\n');
		return text.toString();
	}

	@Test
	void testProgramUnmarshalsAndMarshalsTheCatalogue() throws Exception
	{
		// Deleting the output first means the second read can only pass on a file the demo program
		// has just written.
		Files.deleteIfExists(Path.of("Catalogue_AST.xml"));
		Test_AST.main(new String[0]);

		String sample = describe(read(new ASTReader(new File("Catalogue.xml"))));
		// Absent values append as "null", as for the TVShow's director and the last film's rating.
		assertEquals("Film 1982 15 Blade Runner / Ridley Scott\nTVShow 1989 PG Blackadder Goes Forth / null\n"
				+ "Film 1977 U Star Wars / George Lucas\nTVShow 1990 15 Twin Peaks / David Lynch\n"
				+ "Film 1941 null Citizen Kane / Orson Welles\n", sample);
		assertEquals(sample, describe(read(new ASTReader(new File("Catalogue_AST.xml")))));
	}

	@Test
	void testObjectWrittenTwiceReadsBackAsOne() throws Exception
	{
		Director director = new Director("Ridley Scott");
		Catalogue catalogue = new Catalogue()
				.addShow(new Film().setDate(1982).addTitle(new Title("Blade Runner")).addDirector(director))
				.addShow(new Film().setDate(1979).addTitle(new Title("Alien")).addDirector(director));
		// The shared Director is written in full once and then as a ref element; reading resolves
		// the ref to the same object, which assertSame checks.
		byte[] output = write(catalogue, "org.minotra");
		String text = new String(output, "UTF-8");
		assertTrue(text.contains("<Director ref=\"3\"/>"), text);

		Catalogue copy = read(new ASTReader(new ByteArrayInputStream(output), "UTF-8"));
		assertSame(copy.getShows().get(0).getDirector(), copy.getShows().get(1).getDirector());
		assertEquals("Ridley Scott", copy.getShows().get(1).getDirector().getContent());
	}

	@Test
	void testReaderReadsStandardForms() throws Exception
	{
		// Covers a CDATA section, which keeps "&" literal, and a numeric character reference above
		// the Basic Multilingual Plane, which comes back as a two-char surrogate pair.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><!DOCTYPE Catalogue><Catalogue><Film date=\"1940\">"
				+ "<Title><![CDATA[Tom & Jerry]]></Title><Director>Hanna &#128512;</Director></Film></Catalogue>";
		Catalogue catalogue = read(new ASTReader(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8"));
		assertEquals("Film 1940 null Tom & Jerry / Hanna \uD83D\uDE00\n", describe(catalogue));
	}

	@Test
	void testValuesOfOtherTypesAreWrittenAsText() throws Exception
	{
		Sum sum = new Sum();
		sum.setOperator('<');
		sum.setContent(42);
		// Sum lives in org.minotra.ast, so both writer and reader are pointed at that package. The
		// char '<' must appear escaped as &lt; in the attribute and come back as a char, and the
		// Integer content must come back as 42.
		byte[] output = write(sum, "org.minotra.ast");
		String text = new String(output, "UTF-8");
		assertTrue(text.contains("<Sum id=\"0\" operator=\"&lt;\">42</Sum>"), text);

		ASTReader reader = new ASTReader(new ByteArrayInputStream(output), "UTF-8");
		reader.usePackage("org.minotra.ast");
		Sum copy = (Sum) reader.readDocument();
		assertEquals('<', copy.getOperator());
		assertEquals(42, copy.getContent());
	}
}

/** A node whose property and content are not strings. */
class Sum
{
	private char operator;
	private Integer content;

	public char getOperator() { return operator; }
	public void setOperator(char operator) { this.operator = operator; }
	public Integer getContent() { return content; }
	public void setContent(Integer content) { this.content = content; }
}
