package org.minotra.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

import org.minotra.ast.XMLScanner;

public class XMLReader {

	/** token value for end-of-file. */
	private static final int eofChar = -1;
	
	/**
	 * Keys hold the whole reference with '&' and ';' because toCodePoint looks up the exact text
	 * collected by parseEntityRef, e.g. "&amp;" maps to '&'.
	 */
	private static HashMap<String, Character> escaped = new HashMap<String, Character>();
	static {
		escaped.put("&lt;", '<');
		escaped.put("&gt;", '>');
		escaped.put("&amp;", '&');
		escaped.put("&apos;", '\'');
		escaped.put("&quot;", '"');
	}
	
	/** XML scanner as filtered parser input */
	private XMLScanner input;
	/** shortcut to token character value for parser decision making */
	private int lastChar = 0;
	/** skip markup-layout whitespace text content */
	private boolean skipLayout = true;
	/** end token was matched by preceding start token */
	private boolean endToken = false;
	/** string buffer for parser */
	private StringBuilder buffer;
	/** stack of nested elements for error recovery */
	private Stack<Element> stack;
	/** root ast document */
	private Document document;
	
	/** Construct XML reader for XML file. 
	 * @param xmlfile - XML file
	 */
	public XMLReader(File xmlfile) throws FileNotFoundException {
		input = new XMLScanner(xmlfile);
		buffer = new StringBuilder();
		stack = new Stack<Element>();
	}

	/** Construct XML reader for XML file. 
	 * @param xmlfile - XML file
	 * @param encoding is the character set encoding used
	 */
	public XMLReader(File xmlfile, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
		input = new XMLScanner(xmlfile, encoding);
		buffer = new StringBuilder();
		stack = new Stack<Element>();
	}

	/** Construct XML reader for XML file URL. 
	 * @param xmlurl - XML file path URL
	 * @param encoding is the character set encoding used 
	 */
	public XMLReader(URL xmlurl, String encoding) throws UnsupportedEncodingException, IOException {
		input = new XMLScanner(xmlurl, encoding);
		buffer = new StringBuilder();
		stack = new Stack<Element>();
	}

	/** Construct XML reader for XML file input-stream. 
	 * @param inStream - stream to read XML document from.
	 * @param encoding is the character set encoding used 
	 */
	public XMLReader(InputStream inStream, String encoding)	throws UnsupportedEncodingException {
		input = new XMLScanner(inStream, encoding);
		buffer = new StringBuilder();
		stack = new Stack<Element>();
	}
	
	
	/** Construct and verify XML document from input.
	 * @throws IOException if input source failure
	 * @throws XMLError if the XML language definition is violated
	 */
	public Document readDocument() throws IOException, XMLError {
		// One-character lookahead: every parse method expects lastChar to hold the next unconsumed
		// character and returns with it on the first character after what it consumed.
		lastChar = input.read();
		document = new Document();
		Directive header = parseHeader();
		document.addContent(header);

		while (lastChar != eofChar) {
			Content content = parseContent();
			// skip empty nodes from scanner
			if (content != null) {
				if (content.getType() == Content.ELEMENT) {
					// A second element after the root has made the document well-formed is
					// rejected.
					if (document.isWellFormed()) {
						syntaxError("superfluous '" + content.getName() + "' after root element.");
					}
				}
				document.addContent(content);
			}
		}
		// A non-empty stack at end of input means parseElement returned null for an unclosed
		// element, or a directive or doctype was still open.
		if (!stack.isEmpty()) {
			if (document.isWellFormed()) {
				syntaxError("superfluous content, expected end of document.");
			} else {
				syntaxError("expected more content, or closing XML tag.");
			}
		}
		return document;
	}
	
	
	/** Query if document layout whitespace is skipped.
	 * @return the skip-layout grammar option
	 */
	public boolean isCompactFormat() {
		return skipLayout;
	}
	
	/** Query if document layout whitespace is read into document.
	 * @return the reverse skip-layout grammar option
	 */
	public boolean isNativeFormat() {
		return !skipLayout;
	}
	
	/** Set if document layout format whitespace is skipped.
	 * @param value is the skip-layout grammar option
	 */
	public void setCompactFormat(boolean value) {
		skipLayout = value;
	}

	
	/** Close the input source. */
	public void close() throws IOException {
		input.close();
	}
	
	
	/** Report a symbol error in the XML document.
	 * @param error - error text
	 */
	private void symbolError(String error, int type) throws XMLError {
		String message = null;
		switch (type) {
		case 0: message = error.replace("identifier", "directive target");
			break;
		case 1: message = error.replace("identifier", "opening tag");
			break;
		case 2: message = error.replace("identifier", "closing tag");
			break;
		case 3: message = error.replace("identifier", "attribute name");
			break;
		case 4: message = error.replace("identifier", "element name");
			break;
		case 5: message = error.replace("identifier", "doctype property");
			break;
		default: message = error;
		}
		syntaxError(message);
	}
	

	/** Report an error in the XML document.
	 * @param error - error text
	 * @throws XMLError at the end of document or the description.
	 */
	private void syntaxError(String error) throws XMLError {
		String message;
		// Names the innermost open node, or "Document" at top level, so the message points at
		// where parsing stopped.
		String parentid = stack.isEmpty() ? "Document" : stack.peek().getIdentifier() ;
		
		if (lastChar == eofChar) {
			message = "EOF in '" + parentid + "', " + error;
		} else {
			message = "during '" + parentid + "', " + error;
		}

		// Recovery folds each open node into its parent and the outermost into the document, so
		// the thrown XMLError carries the partial tree and the stack ends empty.
		while (stack.size() > 1) {
			Element content = stack.pop();
			stack.peek().addContent(content);
		}
		if (!stack.isEmpty()) {
			document.addContent(stack.pop());
		}
		throw new XMLError(message, document, input.getLineNumber(), input.getCharNumber());
	}
	

	/** Skip whitespace characters in the XML document. 
	 * @throws IOException if problem occurs with input source.
	 */
	private void skipWhitespace() throws IOException {
		while (Character.isWhitespace(lastChar)) {
			lastChar = input.read();
		}
	}
	/** Parse XML entity/character reference from input.
	 * @return entity/character reference code-point.
	 * @throws XMLError if the entity reference grammar is violated.
	 */
	private int parseEntityRef() throws IOException, XMLError {
		StringBuilder entity = new StringBuilder(8);
		// Caps how far a reference is read without a ';'. '#' or 'x' resets the cap to 8 for
		// numeric forms, room for the seven digits of the largest code point and the ';', and
		// 'l', 'g' or 'm' set it to 2. For "&lt;": '&' is read and count drops
		// to 4, 'l' sets it to 2, then 't' and ';' bring it to 0 and the loop stops on ';'.
		int count = 5;
		while (lastChar != ';' && count > 0) {
			entity.appendCodePoint(lastChar);
			lastChar = input.read();
			count--;
			if (lastChar == eofChar) {
				syntaxError("expected a '&__;' entity reference.");
			} else {
				if (lastChar == '#' || lastChar == 'x') {
					count = 8;
					continue;
				}
				if (lastChar == 'l' || lastChar == 'g' || lastChar == 'm') {
					count = 2;
					continue;
				}
			}
		}
		// The ';' is kept in the text, e.g. "&#x26;", because toCodePoint and the escaped table
		// both expect it.
		if (lastChar == ';') {
			entity.appendCodePoint(lastChar);
			lastChar = input.read();
		} else if (Character.isWhitespace(lastChar)) {
			syntaxError("non-terminated '" + entity.substring(0, entity.length() - 1)
					+ "' entity reference.");
		} else {
			syntaxError("non-terminated '" + entity + "' entity reference.");
		}
		return toCodePoint(entity);
	}

	
	/** Convert XML character references to unicode code-point.
	 * @param text is the character reference exactly as it represented 
	 * by the entity or numeric hex or decimal character reference.
	 * @return unicode code point for result of text string reference
	 * @throws XMLError if the non-terminated entity reference is illegal
	 */
	private int toCodePoint(StringBuilder text) throws XMLError {
		// #38;        10 0110    0026
		// &#38;       38         0026
		// &#x0026;    0x0026     0026
		int result = 0;
		// Layout is '&' at 0, '#' at 1, optional 'x' at 2, and ';' last, which stop excludes.
		// "&#x26;" parses "26" as hex to 38, and "&#38;" parses "38" as decimal to 38.
		if (text.charAt(1) == '#') {
			int stop = text.length() - 1;
			try {
				if (text.charAt(2) == 'x') {
					result = Integer.parseInt(text.substring(3, stop), 16);
				} else {
					result = Integer.parseInt(text.substring(2, stop));
				}
			} catch(NumberFormatException ex) {
				syntaxError("illegal '" + text + "' not a hex or decimal number.");
			}
			// Rejects negative values and values above the Unicode maximum.
			if (!Character.isValidCodePoint(result)) {
				syntaxError("illegal '" + text + "' not a Unicode code point.");
			}
		} else {
			Character character = escaped.get(text.toString());
			if (character == null) {
				syntaxError("illegal '" + text + "' not a predefined entity.");
			}
			// syntaxError always throws, so a null lookup never reaches this unboxing.
			result = character;
		}
		return result;
	}


	/** Parse XML identifier from input source. 
	 * @return well-formed identifier from input source.
	 * @throws XMLError if the document is incorrectly layed-out
	 * @throws IOException if error occurs reading input source.
	 */
	private String parseIdentifier(int symbol) throws IOException, XMLError {
		// ( (':' | '_' | 'A'-'Z' | 'a'-'z' |  0xC0-D6 |  0xD8-F6) ( '-' | '.' )* )
		if (!Character.isUnicodeIdentifierStart(lastChar) && (lastChar != '_')) {
			symbolError("expected XML identifier start.", symbol);
		}
		// At most one ':' is taken. A second one fails the condition, ends the loop, and is then
		// reported as a discouraged character.
		int colons = 0;
		while (Character.isUnicodeIdentifierPart(lastChar)
				|| (lastChar == ':' && ++colons < 2)
				|| lastChar == '-' || lastChar == '.') {
			buffer.appendCodePoint(lastChar);
			lastChar = input.read();
		}
		// An identifier may end only at whitespace, '=', '>', '/' or '['. '[' allows "CDATA[" and
		// "DOCTYPE name [".
		if (lastChar == eofChar) {
			symbolError("expected XML identifier end.", symbol);
		} else if (!Character.isWhitespace(lastChar) && lastChar != '=' && lastChar != '>'
				&& lastChar != '/' && lastChar != '[') {
				symbolError("discouraged '" + (char)lastChar + "' in XML identifier.", symbol);
		}
		String token = buffer.toString();
		// Type 0 (directive target) is exempt so the "xml" header target passes. All others reject
		// names starting with "xml" in any case, unless they start with "xmlns" or the standard
		// "xml:" prefix, as in xml:lang.
		if (symbol > 0 && token.toLowerCase().startsWith("xml") && !token.startsWith("xmlns")
				&& !token.startsWith("xml:")) {
			symbolError("XML identifier may not start with 'xml'.", symbol);
		}
		// The buffer is shared by all parse methods and must be empty on return.
		buffer.setLength(0);
		return token;
	}
	

	/** Parse XML attribute value string from input source.
	 * @return well-formed attribute value string from input source.
	 * @throws XMLError if the document is incorrectly layed-out
	 * @throws IOException if error occurs reading input source.
	 */
	private String parseValueString() throws IOException, XMLError {
		// Either quote may open the value; only the same quote closes it, so the other kind may
		// appear inside.
		if (lastChar != '"' && lastChar != '\'') {
			syntaxError("expected '\"' opening XML value-string.");
		}
		int quoteChar = lastChar;
		lastChar = input.read();
		// Entity references are decoded into the value; parseEntityRef uses its own builder, so
		// the shared buffer is not disturbed.
		while (lastChar != quoteChar) {
			if (lastChar == eofChar) {
				syntaxError("expected '\"' closing XML value-string.");
			} else if (lastChar == '<') {
				syntaxError("illegal '<' in XML value-string");
			} else if (lastChar == '&') {
				buffer.appendCodePoint(parseEntityRef());
			} else {
				buffer.appendCodePoint(lastChar);
				lastChar = input.read();
			}
		}
		lastChar = input.read();
		String value = buffer.toString();
		buffer.setLength(0);
		return value;
	}
	

	/** Parse XML attribute key-value pair from input source.
	 * @return well-formed attribute key-value pair from input source.
	 * @throws XMLError if the document is incorrectly layed-out
	 * @throws IOException if error occurs reading input source.
	 */
	private Attribute parseAttribute() throws IOException, XMLError {
		skipWhitespace();
		String identifier = parseIdentifier(3);
		skipWhitespace();
		if (lastChar != '=') {
			syntaxError("expected '=' after XML attribute name.");
		}
		lastChar = input.read();
		skipWhitespace();
		String value = parseValueString();
		return new Attribute(identifier, value);
	}


	/** Parse XML declaration header element from input source.
	 * @return well-formed XML declaration with attributes from input source.
	 * @throws XMLError if the document is incorrectly layed-out
	 * @throws IOException if error occurs reading input source.
	 */
	protected Directive parseHeader() throws IOException, XMLError {
		String actualEncoding = input.getEncoding();
		// A wrong first character is reported as an encoding failure rather than a syntax error,
		// since the header must be the first thing read.
		if ( lastChar != '<' ) {
			throw new UnsupportedEncodingException("Error: decoding with " + actualEncoding
					+ " failed to read '<' opening XML declaration tag.");
		}
		lastChar = input.read();
		if ( lastChar != '?' ) {
			syntaxError("expected '?' in opening XML declaration tag.");
		}
		lastChar = input.read();
		String identifier = parseIdentifier(0);

		if (!identifier.equalsIgnoreCase("xml")) {
			symbolError("first directive must have the identifier 'xml'.", 0);
		}

		Directive directive = new Directive(identifier);
		// Pushed only so error messages name it and recovery can attach it; popped once the
		// closing "?>" is read.
		stack.push(directive);
		while ((lastChar != '?') && (lastChar != '>')) {
			Attribute attribute = parseAttribute();
			directive.setAttribute(attribute);
			skipWhitespace();
		}
		if ( lastChar != '?' ) {
			syntaxError("expected '?' closing XML declaration tag.");
		}
		lastChar = input.read();
		if ( lastChar != '>' ) {
			syntaxError("expected '>' closing XML declaration tag.");
		}
		lastChar = input.read();
		stack.pop();

		String expectEncoding = directive.getValue("encoding");
		// Encoding names match in any letter case; a header without one takes the scanner's.
		if ( expectEncoding != null && !actualEncoding.equalsIgnoreCase(expectEncoding) ) {
			throw new UnsupportedEncodingException("Error: decoding with "
					+ actualEncoding + ", file requires " + expectEncoding + ".");
		}
		return directive;
	}

	
	/** Parse XML processing directive from input source.
	 * @return well-formed XML processing directive from input source.
	 * @throws XMLError if the document is incorrectly layed-out
	 * @throws IOException if error occurs reading input source.
	 */
	protected Directive parseDirective() throws IOException, XMLError {
		// Entered with lastChar on the '?' after '<'.
		lastChar = input.read();
		String identifier = parseIdentifier(0);
		if (identifier.equalsIgnoreCase("xml")) {
			symbolError("directive target 'xml' may only appear initially.", 0);
		}

		Directive directive = new Directive(identifier);
		stack.push(directive);
		while ((lastChar != '?') && (lastChar != '>')) {
			Attribute attribute = parseAttribute();
			directive.setAttribute(attribute);
			skipWhitespace();
		}
		if ( lastChar != '?' ) {
			syntaxError("expected '?' closing XML directive tag.");
		}
		lastChar = input.read();
		if ( lastChar != '>' ) {
			syntaxError("expected '>' closing XML directive tag.");
		}
		lastChar = input.read();
		stack.pop();

		return directive;
	}
	
	
	/** Parse XML element from input source.
	 * @return well-formed XML element from input source.
	 * @throws XMLError if the document is incorrectly layed-out
	 * @throws IOException if error occurs reading input source.
	 */
	private Element parseElement() throws IOException, XMLError {
		boolean solotag = false;
		String identifier = parseIdentifier(1);
		Element element = new Element(identifier);
		skipWhitespace();
		stack.push(element);
		// Stopping on '<' as well turns a missing '>' into an error here instead of reading markup
		// as attributes.
		while (lastChar != '>' && lastChar != '/' && lastChar != '<') {
			Attribute attribute = parseAttribute();
			element.setAttribute(attribute);
			skipWhitespace();
		}
		// "/>" marks an empty element, which reads no content and needs no closing tag.
		if (lastChar == '/') {
			solotag = true;
			lastChar = input.read();
		}
		if (lastChar != '>') {
			syntaxError("expected '>' closing XML element tag.");
		}
		lastChar = input.read();
		if (!solotag) {
			Content content = parseContent();
			// parseToken sets endToken on the matching closing tag. It is reset below so the
			// enclosing element keeps reading its own content.
			while (!endToken) {
				element.addContent(content);
				if (lastChar == eofChar) {
					// unclosed element stays on the stack, reported by the caller
					return null;
				}
				content = parseContent();
			}
			endToken = false;
		}
		stack.pop();
		return element;
	}
	
	/** Parse XML element closing-tag, from input source.
	 * @return null, the closing-tag ends the current element.
	 * @throws XMLError if the document is incorrectly layed-out
	 * @throws IOException if error occurs reading input source.
	 */
	private Content parseToken() throws IOException, XMLError {
		// skip opening '/' of token.
		lastChar = input.read();
		String token = parseIdentifier(2);
		if (lastChar != '>') {
			syntaxError("expected '>' closing XML element tag.");
		}
		lastChar = input.read();
		// Closing tags are matched only against the innermost open element; at top level there is
		// none to match.
		Element element = stack.isEmpty() ? null : stack.peek();
		if (element == null || !element.getIdentifier().equals(token)) {
			// Clearing lastChar makes syntaxError say "during" rather than "EOF" even if the input
			// ended after the '>'.
			lastChar = 0;
			syntaxError("non-matching XML closing tag '" + token + "'.");
		}
		endToken = true;
		return null;
	}
	
	
	/** Parse XML comment from input source.
	 * @return well-formed XML comment from input source.
	 * @throws XMLError if the document is incorrectly layed-out
	 * @throws IOException if error occurs reading input source.
	 */
	private Comment parseComment() throws IOException, XMLError {
		lastChar = input.read();
		// "<!" and the first '-' were consumed by parseContent, so this checks the second '-'.
		if (lastChar != '-') {
			syntaxError("expected '--' opening XML comment tag.");
		}
		lastChar = input.read();
		Comment comment = new Comment();
		// No character precedes the text, so a first '-' cannot close the comment on its own.
		int prevChar = 0;
		// Ends at the first "--" anywhere in the text, which must then be followed by '>'.
		while ((prevChar != '-') || (lastChar != '-')) {
			if (lastChar == eofChar) {
				syntaxError("expected '--' closing XML comment tag.");
			}
			buffer.appendCodePoint(lastChar);
			prevChar = lastChar;
			lastChar = input.read();
		}
		lastChar = input.read();
		if (lastChar != '>') {
			syntaxError("expected '>' closing XML comment tag.");
		}
		lastChar = input.read();
		// The buffer holds the first '-' of the closing "--", which is dropped. For "<!-- a -->"
		// the buffer is " a -" and the text is " a ".
		comment.setText(buffer.substring(0, buffer.length()-1));
		buffer.setLength(0);
		return comment;
	}
	

	/** Parse XML document type specification.
	 * @return well-formed XML document type from input source.
	 * @throws XMLError if the document is incorrectly layed-out
	 * @throws IOException if error occurs reading input source.
	 */
	private Doctype parseDoctype() throws IOException, XMLError {

		// <!DOCTYPE slides SYSTEM "slides.dtd">
		String identifier = parseIdentifier(1);
		// Entered after "<!" with a non-'-' character. The keyword match is case-sensitive.
		if (!identifier.equals("DOCTYPE")) {
			symbolError("expected 'DOCTYPE' identifier.", 1);
		}
		skipWhitespace();
		String rootName = parseIdentifier(4);
		Doctype doctype = new Doctype(rootName);
		stack.push(doctype);
		skipWhitespace();
		// A doctype may name only its root, as in <!DOCTYPE root>.
		if ( lastChar != '[' && lastChar != '>' ) {
			String propname = parseIdentifier(5);
			if (propname.equals("PUBLIC")) {
				skipWhitespace();
				String publicID = parseValueString();
				doctype.setValue("publicID", publicID);
			}
			if ( propname.equals("SYSTEM") || propname.equals("PUBLIC")) {
				skipWhitespace();
				String systemID = parseValueString();
				doctype.setValue("systemID", systemID);
				skipWhitespace();
			} else {
				symbolError("expected 'SYSTEM' or 'PUBLIC' identifier.", 5);
			}
		}

		if (lastChar == '[') {
			lastChar = input.read();
			// The internal subset is stored as raw text up to the first ']', without further
			// parsing.
			while ((lastChar != eofChar) && (lastChar != ']')) {
				buffer.appendCodePoint(lastChar);
				lastChar = input.read();
			}
			if (lastChar == eofChar) {
				syntaxError("expected ']' closing XML doctype rule");
			}
			lastChar = input.read();
			doctype.setText(buffer.toString());
			buffer.setLength(0);
			skipWhitespace();
		}

		if ( lastChar != '>' ) {
			syntaxError("expected '>' closing XML doctype tag.");
		}
		lastChar = input.read();
		stack.pop();
		return doctype;
	}

	/** Parse XML element text free content.
	 * @return well-formed XML free text element.
	 * @throws XMLError if the document is incorrectly layed-out
	 * @throws IOException if error occurs reading input source.
	 */
	private Text parseText() throws IOException, XMLError {
		while (lastChar != eofChar && lastChar != '<') {
			if (lastChar == '&') {
				buffer.appendCodePoint(parseEntityRef());
			} else {
				buffer.appendCodePoint(lastChar);
				lastChar = input.read();
			}
		}
		Text text = new Text(buffer.toString());
		buffer.setLength(0);
		// Layout-only text is dropped when compact format is on; callers skip the null.
		if (text.isLayout() && skipLayout) {
			return null;
		} else {
			return text;
		}
	}


	/** Parse CDATA not for interpreting text.
	 * @return XML data component containing raw data.
	 * @throws XMLError if the document is incorrectly layed-out
	 * @throws IOException if error occurs reading input source.
	 */
	private Data parseData() throws IOException, XMLError {
		// '[', 'C', 'D', 'A', 'T', 'A', '['
		lastChar = input.read();
		// Reads the "<![CDATA[" form, the same form XMLWriter writes. The identifier stops at '[',
		// an allowed terminator.
		String identifier = parseIdentifier(1);
		if (!identifier.equals("CDATA")) {
			syntaxError("expected 'CDATA' opening XML data tag.");
		}
		if (lastChar != '[') {
			syntaxError("expected '[' opening XML data section.");
		}
		lastChar = input.read();
		int anteChar = 0;
		int prevChar = lastChar;
		// A three-character window ends the data at "]]>".
		while ((anteChar != ']') || (prevChar != ']') || (lastChar != '>')) {
			if (lastChar == eofChar) {
				syntaxError("expected data, or ']]>' closing XML tag.");
			}
			buffer.appendCodePoint(lastChar);
			anteChar = prevChar;
			prevChar = lastChar;
			lastChar = input.read();
		}
		if (lastChar != '>') {
			syntaxError("expected '>' closing XML data section.");
		}
		lastChar = input.read();
		// The buffer ends with the two ']' of the terminator, which are dropped. For
		// "<![CDATA[a]]>" the buffer is "a]]" and the data is "a".
		Data data = new Data(buffer.substring(0, buffer.length()-2));
		buffer.setLength(0);
		return data;
	}
	

	/** Parse content dispatcher for inspecting first characters of stream.
	 * @return one of several type of content for similar readers/writers.
	 * @throws XMLError if the document is incorrectly layed-out
	 * @throws IOException if error occurs reading input source.
	 */
	private Content parseContent() throws IOException, XMLError {
		// Dispatches on the character after '<': '/' closing tag, '!' comment, data ("<![") or
		// doctype, '?' directive, otherwise element. Anything else is text.
		Content content = null;
		// '<', '/', '!', '[', '?', '>'
		if (lastChar == '<') {
			lastChar = input.read();
			if (lastChar == '/') {
				// Returns null with endToken set, signalling parseElement to finish the current
				// element.
				return parseToken();
			} else if (lastChar == '!') {
				lastChar = input.read();
				if (lastChar == '-') {
					content = parseComment();
				} else if (lastChar == '[') {
					content = parseData();
				} else {
					content = parseDoctype();
				}
			} else if (lastChar == '?') {
				content = parseDirective();
			} else {
				content = parseElement();
			}
		} else {
			content = parseText();
		}
		return content;
	}
	
}
