/*
 * Tests XMLReader, XMLWriter and the Document tree. One case runs the Test_XML program and
 * compares Catalogue.xml with the Catalogue_DOM.xml it writes, using a shape string so formatting
 * whitespace does not count. The other cases check malformed input, DOCTYPE and character
 * references, a CDATA round trip through writer and reader, and the order that clone keeps.
 */
package org.minotra.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.minotra.Test_XML;

class XMLTest
{
	static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * Unlike the filter test's parse, callers pass the whole text, declaration included.
	 */
	static Document read(String xml) throws IOException
	{
		return new XMLReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "UTF-8").readDocument();
	}

	/** Elements with their attributes and the non-blank texts of a tree, in document order. */
	static String shape(Document document)
	{
		// The loop walks the root element's subtree in document order. Texts that are not content
		// are skipped, so indentation written by the program does not change the result.
		StringBuilder shape = new StringBuilder();
		for (Content node : document.getRootElement()) {
			if (node instanceof Element) {
				shape.append('<').append(((Element) node).getIdentifier());
				for (Attribute attribute : node.getAttributes())
					shape.append(' ').append(attribute.getIdentifier()).append('=').append(attribute.getValue());
				shape.append('>');
			} else if (node instanceof Text && ((Text) node).isContent())
				shape.append(node.getText());
		}
		return shape.toString();
	}

	@Test
	void testProgramWritesBackTheTreeItRead() throws Exception
	{
		// The old output is removed first so the comparison cannot pass on a file left by an
		// earlier run.
		Files.deleteIfExists(Path.of("Catalogue_DOM.xml"));
		Test_XML.main(new String[0]);

		String original = shape(new XMLReader(new File("Catalogue.xml")).readDocument());
		// The prefix proves the read found data, with attributes in their written order.
		assertTrue(original.startsWith("<Catalogue><Film date=1982 rating=15><Title>Blade Runner<Director>Ridley Scott<TVShow"));
		assertEquals(original, shape(new XMLReader(new File("Catalogue_DOM.xml")).readDocument()));
	}

	@Test
	void testReaderRefusesMalformedDocuments()
	{
		XMLError tag = assertThrows(XMLError.class, () -> read(HEADER + "<a><b></a></b>"));
		assertTrue(tag.getMessage().contains("non-matching XML closing tag 'a'"), tag.getMessage());

		XMLError entity = assertThrows(XMLError.class, () -> read(HEADER + "<a>&nbsp;</a>"));
		assertTrue(entity.getMessage().contains("not a predefined entity"), entity.getMessage());

		// A closing tag after the root closes nothing and is refused.
		XMLError stray = assertThrows(XMLError.class, () -> read(HEADER + "<a/></b>"));
		assertTrue(stray.getMessage().contains("non-matching XML closing tag 'b'"), stray.getMessage());
	}

	@Test
	void testReaderAcceptsStandardForms() throws Exception
	{
		// A lowercase encoding name and a DOCTYPE with only the element name are accepted. The
		// same code point, written in hex and then in decimal, reads back as one surrogate pair
		// each.
		Document document = read("<?xml version=\"1.0\" encoding=\"utf-8\"?><!DOCTYPE a><a xml:lang=\"en\" toxml=\"&#x1F600;&#128512;\"/>");
		assertEquals("a", document.getDoctype().getElementID());
		assertEquals("en", document.getRootElement().getValue("xml:lang"));
		assertEquals("\uD83D\uDE00\uD83D\uDE00", document.getRootElement().getValue("toxml"));
	}

	@Test
	void testWrittenCharacterDataReadsBack() throws Exception
	{
		Document document = read("<?xml version=\"1.0\"?><a><![CDATA[x < y & z]]></a>");
		StringWriter text = new StringWriter();
		XMLWriter writer = new XMLWriter(new PrintWriter(text), "UTF-8");
		writer.writeDocument(document);
		// close flushes the PrintWriter before the text is read back.
		writer.close();
		assertTrue(text.toString().contains("<![CDATA[x < y & z]]>"), text.toString());
		// The section comes back as a node of type DATA, not as plain text.
		Content data = read(text.toString()).getRootElement().getContents().get(0);
		assertEquals(Content.DATA, data.getType());
		assertEquals("x < y & z", data.getText());
	}

	@Test
	void testCloneKeepsTheInstructionOrder()
	{
		Document document = new Document(new Element("r")).addContent(new Directive("a")).addContent(new Directive("b"));
		List<String> order = new ArrayList<>(), copied = new ArrayList<>();
		for (Content node : document.getContents())
			order.add(node.getName());
		for (Content node : document.clone().getContents())
			copied.add(node.getName());
		// After the declaration, each added directive comes before the ones added earlier, and all
		// of them come before the root element.
		assertEquals(List.of("xml", "b", "a", "r"), order);
		assertEquals(order, copied);
	}
}
