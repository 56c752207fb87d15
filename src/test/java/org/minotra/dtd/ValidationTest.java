/*
 * Exercises XMLValidator on DTD and XSD grammars. The demo programs run with System.out captured,
 * so their printed grammars and success line can be checked. The other tests load or parse a
 * document, change one thing, and compare the ContentError or SchemaError message with the
 * expected one. Several tests reuse one validator across documents, so the same rules are run
 * repeatedly.
 */
package org.minotra.dtd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.minotra.Test_DTD;
import org.minotra.Test_Schema;
import org.minotra.Test_XSD;
import org.minotra.xml.ContentError;
import org.minotra.xml.Document;
import org.minotra.xml.Element;
import org.minotra.xml.XMLReader;

class ValidationTest
{
	/**
	 * Like Runnable but allowed to throw checked exceptions, so a main method can be passed as a
	 * lambda.
	 */
	interface Program { void run() throws Exception; }

	static String output(Program program) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The finally block restores the real stream even if the program throws, so later output
		// does not end up in the buffer.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	static Document read(String file) throws Exception
	{
		return new XMLReader(new File(file)).readDocument();
	}

	static Document parse(String xml) throws Exception
	{
		// The declaration is prepended so test strings can start with a DOCTYPE or the root
		// element.
		return new XMLReader(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml)
				.getBytes(StandardCharsets.UTF_8)), "UTF-8").readDocument();
	}

	static String fault(XMLValidator validator, Document document)
	{
		return assertThrows(ContentError.class, () -> validator.validate(document)).getMessage();
	}

	@Test
	void testDtdProgramValidatesTheCatalogue() throws Exception
	{
		String printed = output(() -> Test_DTD.main(new String[0]));
		// Each printed rule gives the name, then braces listing attributes with "?" on optional
		// ones, then the body; a text-only body prints as $Text.
		assertTrue(printed.contains("Catalogue{} ::= (Film | TVShow)*\nFilm{date, rating?} ::= (Title, Director?)\n"), printed);
		assertTrue(printed.contains("Title{} ::= $Text"), printed);
		assertTrue(printed.endsWith("Validated the XML document successfully.\n"), printed);
	}

	@Test
	void testXsdProgramValidatesTheCatalogue() throws Exception
	{
		String printed = output(() -> Test_XSD.main(new String[0]));
		assertTrue(printed.contains("} ::= (Film | TVShow)*\nFilm{date, rating?} ::= (Title, Director?)\n"), printed);
		assertTrue(printed.endsWith("Validated the XML document successfully.\n"), printed);
	}

	@Test
	void testSchemaProgramValidatesTheNewAccount() throws Exception
	{
		String printed = output(() -> Test_Schema.main(new String[0]));
		assertTrue(printed.contains("NewAccount{created, channel?, accountType, xmlns?"), printed);
		// This output also shows a repetition with bounds as [1..3] and a group written in braces.
		assertTrue(printed.contains("Contact{} ::= (Email | Phone)[1..3]\nAddress{} ::= ((Street[1..2], City, PostCode), Country)\n"
				+ "Service{} ::= {Plan, CreditLimit, Term}\n"), printed);
		assertTrue(printed.endsWith("Validated the XML document successfully.\n"), printed);
	}

	@Test
	void testDtdFaultsNameTheElement() throws Exception
	{
		Document document = read("Catalogue.xml");
		XMLValidator validator = new XMLValidator(document.getDoctype());
		// The untouched document must pass first, so each later fault comes only from the edit
		// made before it.
		validator.validate(document);
		Element catalogue = document.getRootElement(), film = catalogue.getChild(0), show = catalogue.getChild(1);

		// Valid first, then a fault in the second show, after a Film alternative was given up.
		show.removeAttribute("date");
		assertEquals("missing required attribute 'date' in element 'TVShow'.", fault(validator, document));

		// Each scenario starts from a fresh copy, except that length is added only after rating is
		// removed, so only the undeclared attribute is wrong.
		document = read("Catalogue.xml");
		film = document.getRootElement().getChild(0);
		// A DTD attribute gets a value filter only from an enumerated type, so this rejection
		// comes from rating's list of allowed values.
		film.setValue("rating", "PG-13");
		assertEquals("invalid value 'PG-13' of attribute 'rating' in element 'Film'.", fault(validator, document));
		film.removeAttribute("rating");
		film.setValue("length", "117");
		assertEquals("undeclared attribute 'length' found in element 'Film'.", fault(validator, document));

		film = read("Catalogue.xml").getRootElement().getChild(0);
		// The removed Title is appended after Director, so the sequence (Title, Director?) meets
		// Director first, and the element rule reports matchChild's expectation.
		film.addContent(film.removeChild("Title"));
		assertEquals("expected element 'Title' but found element 'Director' under element 'Film'.", fault(validator, film.getDocument()));

		film = read("Catalogue.xml").getRootElement().getChild(0);
		film.addContent("a remake");
		assertEquals("unexpected text found under element 'Film'.", fault(validator, film.getDocument()));

		film = read("Catalogue.xml").getRootElement().getChild(0);
		film.getChild("Title").addContent(new Element("Subtitle"));
		assertEquals("unexpected mixed content found under element 'Title'.", fault(validator, film.getDocument()));
	}

	@Test
	void testDtdReaderGrammars() throws Exception
	{
		Document parts = parse("<!DOCTYPE Part [<!ELEMENT Part (Name, Part*)> <!ELEMENT Name (#PCDATA)>]>"
				+ "<Part><Name>engine</Name><Part><Name>piston</Name></Part><Part><Name>valve</Name><Part><Name>spring</Name></Part></Part></Part>");
		XMLValidator recursive = new XMLValidator(parts.getDoctype());
		recursive.validate(parts);
		// getChild(2) is the valve Part and its getChild(1) the spring Part; removing Name leaves
		// spring empty. Every nested Part uses the same ElementRule, whose saved child index lets
		// the inner match start at 0 and the outer one resume.
		parts.getRootElement().getChild(2).getChild(1).removeChild("Name");
		assertEquals("expected element 'Name' but found no element under element 'Part'.", fault(recursive, parts));

		Document undeclared = parse("<!DOCTYPE a [<!ELEMENT a (b)>]><a><b/></a>");
		// The grammar is read in the XMLValidator constructor, so the undeclared b fails before
		// any validation.
		SchemaError error = assertThrows(SchemaError.class, () -> new XMLValidator(undeclared.getDoctype()));
		assertEquals("element 'b' is not declared.", error.getMessage());
	}

	@Test
	void testXsdFaultsNameTheElement() throws Exception
	{
		XMLValidator validator = new XMLValidator(read("ServiceSchema.xsd").getRootElement());

		Element account = read("NewAccount.xml").getRootElement();
		account.setValue("created", "yesterday");
		assertEquals("invalid value 'yesterday' of attribute 'created' in element 'NewAccount'.", fault(validator, account.getDocument()));

		account = read("NewAccount.xml").getRootElement();
		account.getChild("Contact").addContent(new Element("Email").setText("a@b.org")).addContent(new Element("Email").setText("c@d.org"));
		// The two appended Emails take Contact past the upper bound of its (Email | Phone)[1..3]
		// repetition; the element the repetition leaves unconsumed is reported by Contact's
		// element rule.
		assertEquals("unexpected element 'Email' found under element 'Contact'.", fault(validator, account.getDocument()));

		account = read("NewAccount.xml").getRootElement();
		account.getChild("Contact").getChild("Phone").setText("call me");
		assertEquals("invalid textual content under element 'Phone'.", fault(validator, account.getDocument()));

		account = read("NewAccount.xml").getRootElement();
		account.getChild("Service").getChild("CreditLimit").setText("20000.00");
		assertEquals("invalid textual content under element 'CreditLimit'.", fault(validator, account.getDocument()));
	}

	@Test
	void testXsdDerivedTypesKeepTextAndAttributes() throws Exception
	{
		String schema = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">";
		// A simpleContent extension keeps the decimal text check and adds the attribute. 12.50
		// matches the decimal pattern, while 12,50 does not, since a comma has no place in it.
		XMLValidator prices = new XMLValidator(parse(schema + "<xs:element name=\"Price\"><xs:complexType><xs:simpleContent>"
				+ "<xs:extension base=\"xs:decimal\"><xs:attribute name=\"currency\" type=\"xs:string\"/></xs:extension>"
				+ "</xs:simpleContent></xs:complexType></xs:element></xs:schema>").getRootElement());
		prices.validate(parse("<Price currency=\"EUR\">12.50</Price>"));
		assertEquals("invalid textual content under element 'Price'.", fault(prices, parse("<Price currency=\"EUR\">12,50</Price>")));

		// The complexContent extension keeps Person's Name sequence and required id, then appends
		// Role and the optional grade, so leaving out id is a fault even though Staff never
		// declares it.
		XMLValidator staff = new XMLValidator(parse(schema + "<xs:complexType name=\"Person\"><xs:sequence>"
				+ "<xs:element name=\"Name\" type=\"xs:string\"/></xs:sequence><xs:attribute name=\"id\" type=\"xs:string\" use=\"required\"/>"
				+ "</xs:complexType><xs:element name=\"Staff\"><xs:complexType><xs:complexContent><xs:extension base=\"Person\"><xs:sequence>"
				+ "<xs:element name=\"Role\" type=\"xs:string\"/></xs:sequence><xs:attribute name=\"grade\" type=\"xs:string\"/>"
				+ "</xs:extension></xs:complexContent></xs:complexType></xs:element></xs:schema>").getRootElement());
		staff.validate(parse("<Staff id=\"s1\" grade=\"B\"><Name>Ann</Name><Role>Clerk</Role></Staff>"));
		assertEquals("missing required attribute 'id' in element 'Staff'.",
				fault(staff, parse("<Staff grade=\"B\"><Name>Ann</Name><Role>Clerk</Role></Staff>")));
	}

	@Test
	void testXsdDeclarationsKeepTheirOwnRules() throws Exception
	{
		String schema = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">";
		// A recursive root with another global inside, a required attribute reference, a local attribute
		// named as a global one, and totalDigits.
		XMLValidator parts = new XMLValidator(parse(schema + "<xs:attribute name=\"lang\" type=\"xs:language\"/>"
				+ "<xs:element name=\"Code\"><xs:simpleType><xs:restriction base=\"xs:decimal\"><xs:totalDigits value=\"3\"/>"
				+ "</xs:restriction></xs:simpleType></xs:element><xs:element name=\"Part\"><xs:complexType><xs:choice>"
				+ "<xs:element ref=\"Part\"/><xs:element ref=\"Code\"/><xs:element name=\"Note\"><xs:complexType>"
				+ "<xs:attribute name=\"lang\" type=\"xs:int\"/></xs:complexType></xs:element></xs:choice><xs:attribute ref=\"lang\" use=\"required\"/>"
				+ "</xs:complexType></xs:element></xs:schema>").getRootElement());
		// The inner Part checks the recursive reference. The local lang of type int under Note
		// does not replace the global lang of type language that Part requires. 12 has two digits
		// and passes, while 1234 has four, over totalDigits 3.
		parts.validate(parse("<Part lang=\"en\"><Part lang=\"en\"><Code>12</Code></Part></Part>"));
		assertEquals("missing required attribute 'lang' in element 'Part'.", fault(parts, parse("<Part><Code>12</Code></Part>")));
		assertEquals("invalid textual content under element 'Code'.", fault(parts, parse("<Part lang=\"en\"><Code>1234</Code></Part>")));

		// Local elements of one name keep their own types.
		XMLValidator orders = new XMLValidator(parse(schema + "<xs:element name=\"Order\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"Item\"><xs:complexType><xs:sequence><xs:element name=\"Code\" type=\"xs:int\"/></xs:sequence>"
				+ "</xs:complexType></xs:element><xs:element name=\"Shop\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"Code\" type=\"xs:string\"/></xs:sequence></xs:complexType></xs:element>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>").getRootElement());
		// Code is int under Item and string under Shop, so x fails under Item while A1 passes
		// under Shop; in a DTD, by contrast, one rule per name serves every use.
		orders.validate(parse("<Order><Item><Code>7</Code></Item><Shop><Code>A1</Code></Shop></Order>"));
		assertEquals("invalid textual content under element 'Code'.",
				fault(orders, parse("<Order><Item><Code>x</Code></Item><Shop><Code>A1</Code></Shop></Order>")));
	}

	@Test
	void testXsdReaderReportsTheFaultyNode() throws Exception
	{
		Element schema = read("ServiceSchema.xsd").getRootElement();
		// Removing the first global element's complexType makes reading fail; getSchema returns
		// that xs:element, checked by its name and by its parent, the schema root.
		schema.getChild("element", 0).removeChild("complexType");
		SchemaError error = assertThrows(SchemaError.class, () -> new XMLValidator(schema));
		assertEquals("Address", error.getSchema().getValue("name"));
		assertEquals(schema, error.getSchema().getParent());
	}
}
