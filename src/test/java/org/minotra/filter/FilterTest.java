package org.minotra.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.minotra.xml.Attribute;
import org.minotra.xml.Content;
import org.minotra.xml.ContentError;
import org.minotra.xml.Directive;
import org.minotra.xml.Element;
import org.minotra.xml.Text;

class FilterTest
{
	static void check(String type, List<String> accepted, List<String> refused)
	{
		Filter filter = new TypeFilter(type);
		for (String value : accepted)
			assertTrue(filter.accept(new Text(value)), type + " should accept '" + value + "'");
		for (String value : refused)
			assertFalse(filter.accept(new Text(value)), type + " should refuse '" + value + "'");
	}

	/** The cases of Test_Filter, with the results it must print. */
	@Test
	void testTypeFilterFollowsTheXsdLexicalRules()
	{
		check("string", List.of("abc", "123", "@'.", ""), List.of());
		check("xsd:boolean", List.of("true", "false", "0"), List.of("abc", "TRUE", "true1"));
		check("xs:decimal", List.of("123", "1.23", "-1.23", "0.03", "-0.03", "+0.03", "0.00"), List.of("123e1", "abc", "a123"));
		check("integer", List.of("123", "+123", "-123", "000", "-000"), List.of("123z", "a123", "1.23"));
		check("nonPositiveInteger", List.of("-123", "000", "+000", "-000"), List.of("123", "+123"));
		check("negativeInteger", List.of("-123"), List.of("123", "+123", "000", "+000", "-000"));
		check("unsignedInt", List.of("123", "+123", "000", "+000", "-000"), List.of("-123"));
		check("nonNegativeInteger", List.of("123", "+123", "000", "+000", "-000"), List.of("-123"));
		check("positiveInteger", List.of("123", "+123"), List.of("-123", "000", "+000", "-000"));
		check("double", List.of("123", "1.23", "-1.23", "0.03", "-0.03", "+0.03", "0.00", "12.3e1", "12.3e-1", "12.3e+1", "123e1", "NaN", "INF", "-INF"),
				List.of("123z", "abc", "a123", "12.3e1.2", "-NaN", "+INF"));
	}

	@Test
	void testTypeFilterListsAndUnknownTypes()
	{
		Filter list = new TypeFilter("xs:positiveInteger", true);
		assertTrue(list.accept(new Text(" 101  205\n310 ")));
		assertFalse(list.accept(new Text("101 -205")));
		assertThrows(ContentError.class, () -> new TypeFilter("xs:integr"));
	}

	@Test
	void testAndNodeFilterNarrowsToTheMask()
	{
		NodeFilter elements = new NodeFilter(Content.ELEMENT);
		Filter integer = new TypeFilter("integer").and(elements);
		assertTrue(integer.accept(new Element("n").setText("42")));
		assertFalse(integer.accept(new Element("n").setText("4.2")));
		assertFalse(integer.accept(new Text("42")));

		// A narrowed signed number filter keeps its sign.
		assertTrue(new NumberFilter("xs:int").and(elements).accept(new Element("n").setText("-5")));
	}

	@Test
	void testOrOfNodeFiltersThroughTheFilterType()
	{
		Filter elements = new NodeFilter(Content.ELEMENT);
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
		assertFalse(instructions.accept(new Directive()));
		assertFalse(instructions.accept(new Element("style")));
	}
}
