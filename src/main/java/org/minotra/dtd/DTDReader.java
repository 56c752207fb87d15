/*
 * Turns a doctype's DTD text into a graph of grammar rules and returns the rule for its root
 * element. tokenize splits the external grammar, then the internal one, into a single token list,
 * dropping whitespace, comments and processing instructions. readGrammar walks that list with a
 * shared cursor. It hands each ELEMENT declaration to readElement and its recursive readParticle,
 * and each ATTLIST to readAttributes. Element rules are made on first mention and kept one per
 * name, so a name used before its declaration, or never declared, still has a rule; any rule left
 * without a body after the walk is reported.
 */
package org.minotra.dtd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.minotra.filter.RangeFilter;
import org.minotra.xml.Doctype;

/**
 * Reads the ELEMENT and ATTLIST declarations of a Doctype's internal
 * and external grammar into grammar rules.
 * 
 */
public class DTDReader {

	/**
	 * Tokens of a DTD: whitespace, comments and processing instructions
	 * (all skipped), declaration keywords, quoted values, names and
	 * punctuation.
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"\\s+|<!--.*?-->|<\\?.*?\\?>|<!\\w+|\"[^\"]*\"|'[^']*'|[#\\w.:-]+|[()|,?*+>]",
			Pattern.DOTALL | Pattern.UNICODE_CHARACTER_CLASS);

	private Doctype doctype;
	private Map<String, ElementRule> elementRules = new HashMap<String, ElementRule>();
	private List<String> tokens = new ArrayList<String>();
	private int position;

	public DTDReader(Doctype doctype) {
		this.doctype = doctype;
	}

	/**
	 * Read the grammar of the doctype.
	 * @return the rule for the doctype's root element.
	 * @throws IOException if the external grammar can't be read.
	 * @throws SchemaError if the grammar can't be read or is incomplete.
	 */
	public ElementRule readGrammar() throws IOException, SchemaError {
		// External text is tokenized first, so internal declarations are read later; a second
		// ELEMENT declaration for a name sets a new body on the same rule, so the internal
		// subset's one wins.
		if (doctype.hasExternalGrammar()) {
			tokenize(doctype.getExternalGrammar());
		}
		if (doctype.hasInternalGrammar()) {
			tokenize(doctype.getInternalGrammar());
		}
		
		while (position < tokens.size()) {
			String keyword = next();
			if (keyword.equals("<!ELEMENT")) {
				readElement();
			} else if (keyword.equals("<!ATTLIST")) {
				readAttributes();
			} else {
				error("cannot read DTD declaration at '" + keyword + "'.");
			}
		}
		
		// EMPTY, ANY and every content model add a body, so a rule that was only named in a model
		// or ATTLIST has none; for example <!ELEMENT a (b)> alone fails here with "element 'b' is
		// not declared."
		for (ElementRule rule : elementRules.values()) {
			if (rule.getChildren().isEmpty()) {
				error("element '" + rule.getIdentifier() + "' is not declared.");
			}
		}
		ElementRule root = elementRules.get(doctype.getElementID());
		if (root == null) {
			error("root element '" + doctype.getElementID() + "' is not declared.");
		}
		return root;
	}
	
	private void error(String message) throws SchemaError {
		throw new SchemaError(message, doctype);
	}

	private void tokenize(String grammar) throws SchemaError {
		Matcher matcher = TOKEN.matcher(grammar);
		int end = 0;
		while (end < grammar.length()) {
			// find(end) searches from end onward, so the start check keeps tokens contiguous: a
			// character no alternative of TOKEN covers would otherwise be jumped over silently.
			// Every alternative matches at least one character, so end always advances.
			if (!matcher.find(end) || matcher.start() != end) {
				error("cannot read DTD text at '" + grammar.substring(end).trim() + "'.");
			}
			String token = matcher.group();
			if (!token.isBlank() && !token.startsWith("<!--") && !token.startsWith("<?")) {
				tokens.add(token);
			}
			end = matcher.end();
		}
	}

	private String next() throws SchemaError {
		if (position == tokens.size()) {
			error("unexpected end of DTD.");
		}
		return tokens.get(position++);
	}

	/**
	 * Returns an empty string at the end instead of throwing, so callers can test for an optional
	 * token such as a trailing "*".
	 */
	private String peek() {
		return (position < tokens.size()) ? tokens.get(position) : "";
	}

	private void expect(String token) throws SchemaError {
		String found = next();
		if (!found.equals(token)) {
			error("expected '" + token + "' but found '" + found + "' in DTD.");
		}
	}

	/**
	 * One shared rule per name lets content models refer to elements declared later, or to
	 * themselves, as in (Name, Part*).
	 */
	private ElementRule getElementRule(String name) {
		ElementRule rule = elementRules.get(name);
		if (rule == null) {
			rule = new ElementRule(name);
			elementRules.put(name, rule);
		}
		return rule;
	}

	/**
	 * Read the name and content specification of an element.
	 */
	private void readElement() throws SchemaError {
		ElementRule rule = getElementRule(next());
		String token = next();
		if (token.equals("EMPTY")) {
			rule.addChild(new EmptyRule());
		} else if (token.equals("ANY")) {
			rule.addChild(new IgnoreRule());
		} else if (!token.equals("(")) {
			error("cannot read content of element '" + rule.getIdentifier() + "'.");
		} else if (peek().equals("#PCDATA")) {
			position++;
			TextRule text = new TextRule();
			for (token = next(); token.equals("|"); token = next()) {
				text.addChild(getElementRule(next()));
			}
			if (!token.equals(")")) {
				error("cannot read mixed content of element '" + rule.getIdentifier() + "'.");
			}
			if (peek().equals("*")) {
				position++;
			}
			rule.addChild(text);
		} else {
			// Puts the "(" back so readParticle reads the whole group together with any
			// multiplicity after its ")".
			position--;
			rule.addChild(readParticle());
		}
		expect(">");
	}

	/**
	 * Read a name or a group, and its multiplicity.
	 */
	private GrammarRule readParticle() throws SchemaError {
		String token = next();
		GrammarRule rule;
		if (token.equals("(")) {
			List<GrammarRule> items = new ArrayList<GrammarRule>();
			items.add(readParticle());
			String separator = next();
			// The first separator fixes the kind of group, and every later one must be the same
			// "|" or ","; in (a, b | c) the "|" fails. In (a) the separator is ")" itself, so a
			// one-item sequence is made and the loop does not run.
			CompoundRule group = separator.equals("|") ? new SelectRule() : new SequenceRule();
			for (token = separator; !token.equals(")"); token = next()) {
				if (!token.equals(separator) || !token.matches("[|,]")) {
					error("cannot read DTD group at '" + token + "'.");
				}
				items.add(readParticle());
			}
			// Items are gathered before the group exists, since its kind is known only after the
			// first item has been read.
			for (GrammarRule item : items) {
				group.addChild(item);
			}
			rule = group;
		} else if (token.matches("(?U)[\\w.:-]+")) {
			rule = getElementRule(token);
		} else {
			error("expected a name or a group but found '" + token + "' in DTD.");
			return null;
		}
		
		IterateRule iterate;
		token = peek();
		if (token.equals("?")) {
			iterate = new IterateRule(0, 1);
		} else if (token.equals("*")) {
			iterate = new IterateRule();
		} else if (token.equals("+")) {
			iterate = new IterateRule(1, Integer.MAX_VALUE);
		} else {
			return rule;
		}
		// The suffix is consumed only once it is known to be one; a plain particle leaves the next
		// token for the caller.
		position++;
		iterate.addChild(rule);
		return iterate;
	}

	/**
	 * Read the attribute declarations of an element.
	 */
	private void readAttributes() throws SchemaError {
		ElementRule rule = getElementRule(next());
		for (String name = next(); !name.equals(">"); name = next()) {
			AttributeRule attribute = new AttributeRule(name);
			String type = next();
			if (type.equals("NOTATION")) {
				type = next();
			}
			if (type.equals("(")) {
				RangeFilter values = new RangeFilter();
				// Starting from "," runs the body once before any separator; each pass adds one
				// value, then reads its "|" or the closing ")", so (U | PG | 15) yields three
				// values. Other types leave the attribute with its default filter.
				for (String token = ","; !token.equals(")"); token = next()) {
					values.addValue(next());
				}
				attribute.restrict(values);
			}
			// A quoted default, and the literal after #FIXED, are read past and not kept in the
			// rule.
			String value = next();
			if (value.equals("#REQUIRED")) {
				attribute.setRequired(true);
			} else if (value.equals("#FIXED")) {
				next();
			} else if (!value.equals("#IMPLIED") && !value.matches("(?s)[\"'].*")) {
				error("cannot read default of attribute '" + name + "'.");
			}
			rule.addChild(attribute);
		}
	}

}
