/*
 * Turns a pattern string into an ordered list of XPathRule steps by a recursive-descent scan with
 * one character of lookahead held in lastChar. readPattern calls parseSegment once per
 * '/'-separated step, and each step parser adds its rule and hands it to parsePredicate, whose
 * helpers narrow that rule with filters or set a position. One StringBuilder is shared by
 * identifier, operator, number and value parsing, and each of them empties it after use. Any
 * syntax error throws XPathError carrying the current offset.
 */
package org.minotra.xpath;

import java.util.ArrayList;
import java.util.List;

import org.minotra.filter.ChildFilter;
import org.minotra.filter.Filter;
import org.minotra.filter.NameFilter;
import org.minotra.filter.NodeFilter;
import org.minotra.filter.PropertyFilter;
import org.minotra.filter.RestrictFilter;
import org.minotra.filter.TextFilter;
import org.minotra.xml.Content;

public class XPathReader
{
	// constant
	private static final int eofChar = -1;

	// reader state
	private int lastChar;
	/**
	 * UTF-16 index just past the last read character; it advances by code point width and is the
	 * offset reported in errors.
	 */
	private int charCount;
	private String xpathString;
	/**
	 * Created once in the constructor and only appended to, so a second readPattern call returns
	 * the first call's rules followed by the new ones.
	 */
	private List<XPathRule> xpathRules;
	private StringBuilder buffer;

	public XPathReader(String pattern)
	{
		lastChar = 0;
		charCount = 0;
		xpathString = pattern;
		xpathRules = new ArrayList<>(8);
	}

	/**
	 * Trace "/a//b": DocumentRule, ChildRule(a), SubtreeRule, ChildRule(b).
	 */
	public List<XPathRule> readPattern() throws XPathError
	{
		buffer = new StringBuilder();

		XPathRule rule = null;

		charCount = 0;

		// Primes the lookahead; every parser expects lastChar to hold the next unconsumed
		// character.
		lastChar = readChar();

		if (lastChar == '/')
		{
			rule = new DocumentRule();
			xpathRules.add(rule);
		}

		while (lastChar != eofChar)
		{
			// The DocumentRule goes only to the first segment, so "/[...]" attaches its predicate
			// to it; afterwards null makes a bare predicate create its own ContextRule.
			parseSegment(rule);
			rule = null;
		}

		return xpathRules;
	}

	/**
	 * Returns whole code points, so a surrogate pair advances charCount by 2; at the end it keeps
	 * returning eofChar.
	 */
	private int readChar()
	{
		if (charCount == xpathString.length()) return eofChar;

		int codePoint = xpathString.codePointAt(charCount);

		charCount += Character.charCount(codePoint);

		return codePoint;
	}

	/**
	 * Always throws, which callers rely on to leave a method before it uses a bad value.
	 */
	private void syntaxError(String message) throws XPathError
	{
		StringBuilder builder = new StringBuilder("in XPath '");

		builder.append(xpathString).append("', ").append(message);

		throw new XPathError(builder.toString(), xpathString, charCount);
	}

	private void parseSegment(XPathRule rule) throws XPathError
	{
		if (lastChar == '/') lastChar = readChar(); // path separator '/'

		if (lastChar == '/') // special '//' pattern
		{
			// The subtree step is added before the step that follows it, so "//b" becomes
			// SubtreeRule then ChildRule(b), and "a//[1]" sets the position on the SubtreeRule.
			rule = new SubtreeRule();
			xpathRules.add(rule);

			lastChar = readChar(); // second '/'
		}

		// Only the predicate branch uses the passed rule; the other parsers build and add their
		// own.
		if (lastChar == '.')
			parseParent(rule);
		else if (lastChar == '@')
			parseAttribute(rule);
		else
		if (lastChar == '[')
			parsePredicate(rule);
		else
			parseChild(rule);
	}

	/**
	 * '.' gives a ContextRule and '..' a ParentRule; ".a" fails because 'a' is neither '/', '['
	 * nor the end.
	 */
	private void parseParent(XPathRule rule) throws XPathError
	{
		lastChar = readChar();

		if (lastChar == '.')
		{
			lastChar = readChar();

			rule = new ParentRule();

			xpathRules.add(rule);
		}
		else
		{
			rule = new ContextRule();

			xpathRules.add(rule);
		}

		if (lastChar == '[')
			parsePredicate(rule);

		if (lastChar != eofChar && lastChar != '/' && lastChar != '[')
			syntaxError("missing path separator.");
	}

	private void parseAttribute(XPathRule rule) throws XPathError
	{
		lastChar = readChar(); // consume '@'

		if (lastChar == '*')
		{
			lastChar = readChar(); // consume '*'
			rule = new PropertyRule();
		}
		else
		{
			String identifier = parseIdentifier();

			rule = new PropertyRule(new NameFilter(identifier));
		}

		xpathRules.add(rule);

		if (lastChar == '[')
			parsePredicate(rule);

		// Unlike other steps, '/' is rejected here even after a predicate, so an attribute step
		// can only end the path.
		if (lastChar != eofChar && lastChar != '[')
			syntaxError(new StringBuilder("unexpected '").append((char) lastChar).append("' in attribute pattern.").toString());
	}

	private void parseChild(XPathRule rule) throws XPathError
	{
		if (lastChar == '*')
		{
			lastChar = readChar();

			rule = new ChildRule();
		}
		else
		{
			String identifier = parseIdentifier();

			// "text()" gives a ContentRule for TextFilter.TEXTNODES; the
			// "processing-instruction()" filter also excludes the name "xml".
			if (lastChar == '(')
			{
				lastChar = readChar(); // consume '('

				if (lastChar != ')') syntaxError("expected ')' closing the rule.");

				lastChar = readChar();
				Filter filter = null;

				if (identifier.equals("node"))
					filter = new NodeFilter();
				else if (identifier.equals("text"))
					filter = new NodeFilter(TextFilter.TEXTNODES);
				else if (identifier.equals("comment"))
					filter = new NodeFilter(Content.COMMENT);
				else if (identifier.equals("processing-instruction"))
					filter = new NodeFilter(Content.DIRECTIVE).and(new NameFilter("xml").not());
				else syntaxError(new StringBuilder("unexpected rule '").append(identifier).append("()'").toString());

				// Unknown names have already thrown in syntaxError, so filter is not null here.
				rule = new ContentRule(filter);
			}
			else rule = new ChildRule(new NameFilter(identifier));
		}

		xpathRules.add(rule);

		if (lastChar == '[')
			parsePredicate(rule);

		if (lastChar != eofChar && lastChar != '/' && lastChar != '[')
			syntaxError(new StringBuilder("unexpected '").append((char) lastChar).append("' in segment pattern.").toString());
	}

	/**
	 * A leading "[...]" or one after "//" arrives with rule null and so gets a fresh ContextRule.
	 */
	private void parsePredicate(XPathRule rule) throws XPathError
	{
		if (rule == null)
		{
			rule = new ContextRule();

			xpathRules.add(rule);
		}

		lastChar = readChar(); // consume '['

		// Trace "a[1][b]": the position helper does not recurse on '[', so readPattern sees the
		// second predicate and adds a new ContextRule restricted by child b.
		if (Character.isDigit(lastChar)) // absolute position, starts from 1
			selectFirstPosition(rule);
		else if (lastChar == '.') // restrict self
			restrictContext(rule);
		else
		if (lastChar == '@')
			restrictAttribute(rule);
		else // restrict child
			restrictChild(rule);

		if (lastChar != eofChar && lastChar != '/' && lastChar != '[')
			syntaxError(new StringBuilder("unexpected '").append((char) lastChar).append("' in predicate pattern.").toString());
	}

	private void selectFirstPosition(XPathRule rule) throws XPathError
	{
		while (Character.isDigit(lastChar))
		{
			buffer.appendCodePoint(lastChar);
			lastChar = readChar();
		}

		// "[3]" gives position 3; more digits than an int holds make parseInt throw
		// NumberFormatException, which nothing here catches.
		int index = Integer.parseInt(buffer.toString());

		if (index == 0) syntaxError("expected position range 1..n.");

		buffer.setLength(0);

		rule.setPosition(index);

		if (lastChar != ']') syntaxError("expected ']' closing predicate.");

		lastChar = readChar(); // consume ']'
	}

	/**
	 * Reached after "last()" with lastChar at ']' or the offset; whitespace is dropped, so
	 * "[last() - 2]" parses "-2" and "[last()]" gives 0, both meaning positions counted from the
	 * end.
	 */
	private void selectLastPosition(XPathRule rule) throws XPathError
	{
		int result = 0;

		if (lastChar != ']')
		{
			while (lastChar != ']')
			{
				if (!Character.isWhitespace(lastChar)) // embedded spaces in integer
					buffer.appendCodePoint(lastChar);

				lastChar = readChar();
			}

			try
			{
				result = Integer.parseInt(buffer.toString());
				buffer.setLength(0); // reset buffer

			} catch (NumberFormatException ex)
			{
				syntaxError("expected negative offset after 'last()'");
			}
		}

		// "+1" parses to 1 and is rejected, so only zero or negative offsets remain.
		if (result > 0) syntaxError("expected negative offset after 'last()'");

		rule.setPosition(result);

		if (lastChar != ']') syntaxError("expected ']' closing predicate.");

		lastChar = readChar(); // consume ']'
	}

	/**
	 * "[. != 'x']" ands RestrictFilter("!=", "x") into the rule, testing the selected node itself.
	 */
	private void restrictContext(XPathRule rule) throws XPathError
	{
		lastChar = readChar(); // consume '.'

		// get comparison operator
		String operator = parseOperator();

		// get expected value
		String value = parseValueString();

		rule.restrict(new RestrictFilter(operator, value));

		if (lastChar != ']') syntaxError("expected ']' closing predicate.");

		lastChar = readChar(); // consume ']'

		if (lastChar == '[')
			parsePredicate(rule);
	}

	private void restrictAttribute(XPathRule rule) throws XPathError
	{
		lastChar = readChar(); // consume '@'

		PropertyFilter filter;

		if (lastChar == '*')
		{
			filter = new PropertyFilter();
			lastChar = readChar(); // consume '*'
		}
		else
		{
			String identifier = parseIdentifier();

			filter = new PropertyFilter(new NameFilter(identifier));

			if (lastChar != ']') // restriction is optional
			{
				// get comparison operator
				String operator = parseOperator();

				// get expected value
				String value = parseValueString();

				filter.restrict(new RestrictFilter(operator, value));
			}
		}

		rule.restrict(filter);

		if (lastChar != ']') syntaxError("expected ']' closing predicate.");

		lastChar = readChar(); // consume ']'

		if (lastChar == '[') parsePredicate(rule);
	}

	/**
	 * Handles "[*]", "[name]", "[name op value]" and "[last()...]"; for last() filter stays null,
	 * the rule is not restricted, and ']' is already consumed.
	 */
	private void restrictChild(XPathRule rule) throws XPathError
	{
		ChildFilter filter = null;

		if (lastChar == '*')
		{
			filter = new ChildFilter();
			lastChar = readChar(); // consume '*'
		}
		else
		{
			String identifier = parseIdentifier();

			if (lastChar == '(')
			{
				lastChar = readChar(); // consume '('

				if (lastChar != ')') syntaxError("expected ')' closing the rule.");

				lastChar = readChar();

				if (identifier.equals("last"))
					selectLastPosition(rule);
					// this consumes the closing ']'

				else
					syntaxError("expected 'last()' position selector.");
			}
			else
			{
				filter = new ChildFilter(new NameFilter(identifier));

				if (lastChar != ']') // restriction is optional
				{
					// get comparison operator
					String operator = parseOperator();

					// get expected value
					String value = parseValueString();

					filter.restrict(new RestrictFilter(operator, value));
				}
			}
		}

		if (filter != null)
		{
			rule.restrict(filter);

			if (lastChar != ']') syntaxError("expected ']' closing predicate.");

			lastChar = readChar(); // consume ']'

			if (lastChar == '[') parsePredicate(rule);
		}
	}

	/**
	 * Requires a Unicode identifier start, so the end of input fails here as "missing name".
	 */
	private String parseIdentifier() throws XPathError
	{
		if (!Character.isUnicodeIdentifierStart(lastChar)) syntaxError("missing name or wildcard pattern.");

		int colons = 0;

		// The ++ runs only on a colon, so a second colon ends the name: "a:b:c" yields "a:b" and
		// leaves ':' for the caller to reject; "ns:x-y" is accepted whole.
		while (Character.isUnicodeIdentifierPart(lastChar) || lastChar == '-' || (lastChar == ':' && ++colons == 1)) // at most one namespace colon
		{
			buffer.appendCodePoint(lastChar);
			lastChar = readChar();
		}

		String identifier = buffer.toString();

		buffer.setLength(0);

		return identifier;
	}

	/**
	 * Skips whitespace on both sides and takes up to two of = ! < >; any pair, such as "=<",
	 * passes without further check.
	 */
	private String parseOperator() throws XPathError
	{
		int count = 0;

		// allow for whitespace
		while (Character.isWhitespace(lastChar)) lastChar = readChar();

		// reads up to two comparison operator symbols
		while (count < 2 && (lastChar == '=' || lastChar == '!' || lastChar == '<' || lastChar == '>'))
		{
			count++;
			buffer.appendCodePoint(lastChar);
			lastChar = readChar();
		}

		if (count == 0) syntaxError("expected comparison operator symbol.");

		// allow for whitespace
		while (Character.isWhitespace(lastChar)) lastChar = readChar();

		String operator = buffer.toString();

		buffer.setLength(0);

		return operator;
	}

	/**
	 * An opening quote sets quoteChar; later copies of it are counted and dropped, so "'abc'"
	 * gives abc with quotes 2, while "abc" gives abc with quotes 0.
	 */
	private String parseValueString() throws XPathError
	{
		int quotes = 0;
		int quoteChar = 0; // no quotes peeled, yet

		if (lastChar == '\'' || lastChar == '"')
		{
			quotes++;
			quoteChar = lastChar;

			lastChar = readChar(); // consume opening quote
		}

		while (lastChar != ']')
		{
			// ']' always ends the value, even inside quotes, so "'a]b'" stops with quotes 1 and
			// fails the mismatch check; '/' and '@' are never allowed in a value.
			if (lastChar == eofChar || lastChar == '/' || lastChar == '@') syntaxError("expected ']' closing predicate.");

			// The zero check keeps an unquoted value, where quoteChar is 0, from counting code
			// point 0 as a quote.
			if (lastChar == quoteChar && lastChar != 0) quotes++; // matches quote and closing quote
			else
				buffer.appendCodePoint(lastChar);

			lastChar = readChar();
		}

		if (quotes != 0 && quotes != 2) syntaxError("mismatched quotes in value expression.");

		String value = buffer.toString();

		buffer.setLength(0); // reset buffer

		return value;
	}
}
