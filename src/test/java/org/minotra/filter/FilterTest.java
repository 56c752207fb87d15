/*
 * Checks how TypeFilter, NumberFilter, NodeFilter and NameFilter accept or refuse contents by XSD
 * lexical and value rules, and how and, or and not combine them. Most cases go through check,
 * which wraps each sample string in a Text and asks one TypeFilter per type. The schema case uses
 * parse to read both a schema and an instance, builds an XMLValidator from the schema root, then
 * edits the instance's text and attributes. The validator must reject each edit either by throwing
 * from validate or by returning false from accept and keeping the error.
 */
package org.minotra.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.minotra.xml.Attribute;
import org.minotra.xml.Content;
import org.minotra.xml.ContentError;
import org.minotra.dtd.XMLValidator;
import org.minotra.xml.Directive;
import org.minotra.xml.Document;
import org.minotra.xml.Element;
import org.minotra.xml.Text;
import org.minotra.xml.XMLReader;

class FilterTest
{
	/**
	 * Every accepted value must pass and every refused one must fail. The assertion message names
	 * the type and the value, and an empty list skips that side.
	 */
	static void check(String type, List<String> accepted, List<String> refused)
	{
		Filter filter = new TypeFilter(type);
		for (String value : accepted)
			assertTrue(filter.accept(new Text(value)), type + " should accept '" + value + "'");
		for (String value : refused)
			assertFalse(filter.accept(new Text(value)), type + " should refuse '" + value + "'");
	}

	static Document parse(String xml) throws Exception
	{
		// The UTF-8 declaration is prepended, so callers pass only element markup. The bytes are
		// encoded in the same charset that is handed to XMLReader.
		return new XMLReader(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8)), "UTF-8").readDocument();
	}

	/** The cases of Test_Filter, with the results it must print. */
	@Test
	void testTypeFilterFollowsTheXsdLexicalRules()
	{
		check("string", List.of("abc", "123", "@'.", ""), List.of());
		// Case matters: "TRUE" is refused while the digit form "0" is accepted.
		check("xsd:boolean", List.of("true", "false", "0"), List.of("abc", "TRUE", "true1"));
		// Decimal refuses exponent notation such as "123e1", which double accepts below.
		check("xs:decimal", List.of("123", "1.23", "-1.23", "0.03", "-0.03", "+0.03", "0.00"), List.of("123e1", "abc", "a123"));
		check("integer", List.of("123", "+123", "-123", "000", "-000"), List.of("123z", "a123", "1.23"));
		// Signed zero counts as zero: "-000" and "+000" pass the non-positive and non-negative
		// types and fail the negative and positive ones.
		check("nonPositiveInteger", List.of("-123", "000", "+000", "-000"), List.of("123", "+123"));
		check("negativeInteger", List.of("-123"), List.of("123", "+123", "000", "+000", "-000"));
		check("unsignedInt", List.of("123", "+123", "000", "+000", "-000"), List.of("-123"));
		check("nonNegativeInteger", List.of("123", "+123", "000", "+000", "-000"), List.of("-123"));
		check("positiveInteger", List.of("123", "+123"), List.of("-123", "000", "+000", "-000"));
		// Only the unsigned "NaN" and "INF" and the minus form "-INF" are accepted here, so "-NaN"
		// and "+INF" fail. A second dot inside the exponent also fails.
		check("double", List.of("123", "1.23", "-1.23", "0.03", "-0.03", "+0.03", "0.00", "12.3e1", "12.3e-1", "12.3e+1", "123e1", "NaN", "INF", "-INF"),
				List.of("123z", "abc", "a123", "12.3e1.2", "-NaN", "+INF"));
	}

	@Test
	void testTypeFilterKnowsEveryXsdBuiltInType()
	{
		// The test expects runs of spaces and a trailing newline to pass for token.
		check("token", List.of(" a  b\n"), List.of());
		// The bounds are 2^31-1 and -2^31, so 2147483648 is one past the top. Outer spaces are
		// allowed, but a space inside the digits is refused.
		check("int", List.of("2147483647", "-2147483648", " 42 "), List.of("2147483648", "1.0", "4 2"));
		check("unsignedByte", List.of("255"), List.of("256"));
		// This is exactly -2^63 against 2^63, one past the top of long.
		check("long", List.of("-9223372036854775808"), List.of("9223372036854775808"));
		check("xs:boolean", List.of("\n true \n"), List.of());
		// The T separator and the seconds are required, and an offset hour needs two digits.
		check("dateTime", List.of("2026-12-17T10:30:00", "2026-12-17T10:30:00.5Z"),
				List.of("2026-12-17 10:30:00", "2026-12-17T10:30", "2026-12-17T10:30:00+1:00"));
		// Month 13 and day 32 fail, so field ranges are checked, not only the digit counts.
		check("date", List.of("2026-12-17"), List.of("2026-13-01", "2026-12-32"));
		check("time", List.of("10:30:00+01:00"), List.of("25:00:00", "10:60:00"));
		check("gMonthDay", List.of("--12-17"), List.of("12-17"));
		// A sign may only come before P, and P needs at least one field. A T needs a time field
		// after it, and S is valid only after T.
		check("duration", List.of("P1Y2M3DT10H30M", "-P120D", "PT1.5S", "P0D"), List.of("P-1D", "1Y", "P", "PT", "P1S", "P1DT"));
		// hexBinary needs an even count of hex digits; "0FB" has three.
		check("hexBinary", List.of("0FB7", ""), List.of("0FB", "0G"));
		// Missing padding fails, and "=" is allowed only at the end, while an inner space passes.
		check("base64Binary", List.of("SGVsbG8=", "SGVs bG8h", ""), List.of("SGVsbG8", "SGV=sbG8"));
		check("Name", List.of("a:b", "_x.1"), List.of("1a", "a b"));
		check("NCName", List.of("a"), List.of("a:b"));
		check("NMTOKEN", List.of("1a"), List.of("a b"));
		// NMTOKENS needs at least one token, so the empty string fails.
		check("NMTOKENS", List.of("a 1b"), List.of(""));
		// A QName has at most one colon and cannot start with one.
		check("QName", List.of("xs:int"), List.of("a:b:c", ":a"));
		// "toolonglang" has 11 letters, over the 8-letter limit for a subtag, and the separator
		// must be a hyphen.
		check("language", List.of("en", "en-GB"), List.of("toolonglang", "en_GB"));
	}

	@Test
	void testSchemaOfBuiltInTypesValidates() throws Exception
	{
		// Due is typed by the union When of int and date, count is an int attribute and placed is
		// a dateTime attribute.
		Element schema = parse("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">"
				+ "<xs:simpleType name=\"When\"><xs:union memberTypes=\"xs:int xs:date\"/></xs:simpleType>"
				+ "<xs:element name=\"Order\"><xs:complexType><xs:sequence><xs:element name=\"Item\" type=\"xs:token\"/>"
				+ "<xs:element name=\"Due\" type=\"When\"/></xs:sequence><xs:attribute name=\"count\" type=\"xs:int\"/>"
				+ "<xs:attribute name=\"placed\" type=\"xs:dateTime\"/></xs:complexType></xs:element></xs:schema>").getRootElement();
		XMLValidator validator = new XMLValidator(schema);
		// validate reports failure by throwing, so returning normally is the pass. " 42 " passes
		// as an int despite its spaces.
		Document order = parse("<Order count=\" 42 \" placed=\"2026-12-17T10:30:00Z\"><Item> blue  pen </Item><Due>2026-12-24</Due></Order>");
		validator.validate(order);
		// "7" matches the int member of the union, where the date member fails.
		order.getRootElement().getChild("Due").setText("7");
		validator.validate(order);

		// "soon" matches neither member of the union, so validate throws ContentError.
		order.getRootElement().getChild("Due").setText("soon");
		assertEquals("invalid textual content under element 'Due'.",
				assertThrows(ContentError.class, () -> validator.validate(order)).getMessage());
		// Due is reset first so that only the attribute is wrong. accept returns false instead of
		// throwing, and getError gives the cause.
		order.getRootElement().getChild("Due").setText("7");
		order.getRootElement().setValue("placed", "2026-12-17 10:30:00");
		assertFalse(validator.accept(order));
		assertEquals("invalid value '2026-12-17 10:30:00' of attribute 'placed' in element 'Order'.", validator.getError().getMessage());
	}

	@Test
	void testTypeFilterListsAndUnknownTypes()
	{
		// The second argument makes it a list type, so every whitespace-separated item must be a
		// positiveInteger and one bad item refuses the whole text.
		Filter list = new TypeFilter("xs:positiveInteger", true);
		assertTrue(list.accept(new Text(" 101  205\n310 ")));
		assertFalse(list.accept(new Text("101 -205")));
		// An unknown type name fails when the filter is built, not later at accept.
		assertThrows(ContentError.class, () -> new TypeFilter("xs:integr"));
	}

	@Test
	void testAndNodeFilterNarrowsToTheMask()
	{
		NodeFilter elements = new NodeFilter(Content.ELEMENT);
		// The and with a NodeFilter tests an element's text, while a bare Text is refused even
		// when its text is "42".
		Filter integer = new TypeFilter("integer").and(elements);
		assertTrue(integer.accept(new Element("n").setText("42")));
		assertFalse(integer.accept(new Element("n").setText("4.2")));
		assertFalse(integer.accept(new Text("42")));

		// A narrowed signed number filter keeps its sign.
		assertTrue(new NumberFilter("xs:int").and(elements).accept(new Element("n").setText("-5")));
	}

	@Test
	void testNumberFilterTakesTheUnsignedRange()
	{
		// unsignedByte spans 0 to 255. The maxima 2^32-1 and 2^64-1 of unsignedInt and
		// unsignedLong pass, and the latter is beyond the range of long.
		Filter unsigned = new NumberFilter("xs:unsignedByte");
		assertTrue(unsigned.accept(new Text("200")));
		assertFalse(unsigned.accept(new Text("256")));
		assertFalse(unsigned.accept(new Text("-1")));
		assertTrue(new NumberFilter("unsignedInt").accept(new Text("4294967295")));
		assertTrue(new NumberFilter("unsignedLong").accept(new Text("18446744073709551615")));
	}

	@Test
	void testOrOfNodeFiltersThroughTheFilterType()
	{
		Filter elements = new NodeFilter(Content.ELEMENT);
		// The or of two NodeFilters is itself a NodeFilter whose mask is the bitwise union, which
		// is why the cast below works.
		Filter either = elements.or(new NodeFilter(Content.TEXT));
		assertEquals(Content.ELEMENT | Content.TEXT, ((NodeFilter) either).getMask());
		assertTrue(either.accept(new Text("a")));
		assertFalse(either.accept(new Attribute("a", "b")));
	}

	@Test
	void testNotOfNameFilterAsProcessingInstructionTest()
	{
		// The filter of XPath's processing-instruction(): any directive but the declaration.
		Filter instructions = new NodeFilter(Content.DIRECTIVE).and(new NameFilter("xml").not());
		assertTrue(instructions.accept(new Directive("style")));
		// The no-argument Directive is refused, as the negated NameFilter("xml") expects for the
		// declaration.
		assertFalse(instructions.accept(new Directive()));
		assertFalse(instructions.accept(new Element("style")));
	}
}
