package org.minotra.ast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/** Reads a strict XML document and returns the parsed syntax tree.
 *  All parts of the XML document, like data sections, are read into memory.
 *  <p>
 *  Elements carry serial <code>id</code> attributes, which must match the order in which
 *  elements are encountered. A later element with a <code>ref</code> attribute is replaced
 *  by the earlier element with that id; an exception is thrown if the types differ.
 *  <p>
 *  For the format of the XML element tags, refer to
 *  class {@link Marshaller} and {@link Unmarshaller}.
 * @see Metadata
 * @see Marshaller
 * @see Unmarshaller
 */
public class ASTReader {

    /** The end-of-file integer representation.
    */
    private final static int eofChar = -1;

    /** A Map of predefined entity names with their character mappings.
    */
    private static HashMap<String, Character> escaped = new HashMap<String, Character>();
	static {
		// Keys include the leading '&' and trailing ';', matching the full token text that
		// parseEntityRef collects.
		ASTReader.escaped.put("&lt;", '<');
		ASTReader.escaped.put("&gt;", '>');
		ASTReader.escaped.put("&amp;", '&');
		ASTReader.escaped.put("&apos;", '\'');
		ASTReader.escaped.put("&quot;", '"');
	}
    
    /** The external data marshaller and application metadata
     */
    private Unmarshaller marshal;
    
    /** A reference to the object containing the whole syntax tree.
     */
    private Object syntaxTree;

    /** The scanner providing the reader and its methods.
    */
    private XMLScanner input;

    /** A string buffer for contiguous xml text.
    */
    private StringBuilder buffer;

    /** To match up encompassing tags.
    */
    private Stack<Object> stack;

    /** The last read character, one ahead of the parsed input.
    */
    private int lastChar = 0;
    
    /** Signals consumed ending tag (like for nested tags).
     */
    private boolean endToken = false;
    
    /** Collects data about referred elements.
     */
    private Map<Integer, Object> encountered;
    
    /** Opens a text file as an input stream for XML.
    *   
    *   @param file the file to read
    *   @throws FileNotFoundException if the file could not be found
    */
    public ASTReader(File file) throws FileNotFoundException {
        marshal = new Unmarshaller();
        input = new XMLScanner(file);
        buffer = new StringBuilder();
        stack = new Stack<Object>();
    }

    /** Creates an XML input stream with the specified file and the required encoding.
    *
    *   @param file the file to be opened and read
    *   @param encoding the encoding used to decode the file
    *   @throws FileNotFoundException if the file could not be found
    *   @throws UnsupportedEncodingException if the encoding is not supported
    */
    public ASTReader(File file, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
        marshal = new Unmarshaller();
        input = new XMLScanner(file, encoding);
        buffer = new StringBuilder();
        stack = new Stack<Object>();
    }

    /** Creates an XML input stream with a file pointed to by an URL and the required encoding.
    *
    *   @param url the url of the file to be loaded and read
    *   @param encoding the encoding used to decode the file
    *   @throws UnsupportedEncodingException if the encoding is not supported
    *   @throws IOException on a general I/O problem
    */
    public ASTReader(URL url, String encoding) throws UnsupportedEncodingException, IOException {
        marshal = new Unmarshaller();
        input = new XMLScanner(url, encoding);
        buffer = new StringBuilder();
        stack = new Stack<Object>();
    }
    
    /** Opens an input stream and decodes the input according to the required encoding.
    *
    *   @param stream the data stream to read from
    *   @param encoding the encoding used to decode the stream
    *   @throws UnsupportedEncodingException if the encoding is not supported
    */
    public ASTReader(InputStream stream, String encoding) throws UnsupportedEncodingException {
        marshal = new Unmarshaller();
        input = new XMLScanner(stream, encoding);
        buffer = new StringBuilder();
        stack = new Stack<Object>();
    }

    /** Binds a Java package name to the XML default <code>xmlns</code> namespace.
     */
    public void usePackage(String packageName) {
        marshal.bindPackage(packageName, "xmlns");
    }
    
    /** Binds a Java package name to the given XML namespace.
     * @param namespace the XML namespace attribute name
     */
    public void usePackage(String packageName, String namespace) {
        marshal.bindPackage(packageName, namespace);
    }
    
    /**
     * Retrieves the document metadata.
     */
    public Metadata getMetadata() {
    	return marshal.getMetadata();
    }
    
    /** The readDocument method parses the input stream and returns a generated syntax tree or a reader error message.
    *
    *   @return a Java tree representation of the read XML document
    *   @throws IOException on read errors, or if the XML header encoding differs from the actual one
    *   @throws ASTError upon other XML document structure and content errors
    *   @throws NodeError upon node creation or assignment errors
    */
    public Object readDocument() throws IOException, ASTError, NodeError {
        // initialize the global XML data/metadata
    	encountered = new HashMap<Integer, Object>();
    	
        // Every parse method expects lastChar to hold the next unparsed character, so the first
        // one is read before any of them runs.
        lastChar = input.read();

        parseHeader();
        // Only the first element returned becomes the root; comments, text, directives and the
        // doctype return null and may surround it.
        while (lastChar != eofChar) {
            Object node = parseContent();
            if (node != null) {
                if (syntaxTree == null) {
                    syntaxTree = node;
                } else {
                    String javaID = marshal.getName(node);
                    String xmlID = marshal.toXML(javaID);
                    syntaxError("superfluous '" + xmlID + "' after root element.");
                }
            }
        }
        // An element still on the stack means parseElement reached end of input before its closing
        // tag.
        if (!stack.isEmpty()) {
            if (syntaxTree != null) {
                syntaxError("superfluous content, expected end of document.");
            } else {
                syntaxError("expected more content, or closing XML tag.");
            }
        }
        return syntaxTree;
    }

    /** The close method closes the input stream.
    */
    public void close() throws IOException {
        input.close();
    }
    
    /** Throws an AST exception with the appropriate error context information for the AST
     * symbol, and tailors the <code>identifier</code> in the error message as specified.
     * @param error the error string, in which the word <code>'identifier'</code> is replaced
     * @param code 0=directive target, 1=opening tag, 2=closing tag, 3=attribute name, 4=element name, 5=doctype
     */
    private void symbolError(String error, int code) throws ASTError {
        String message = null;
        switch(code) {
        case 0:
            message = error.replace("identifier", "directive target");
            break;
        case 1:
            message = error.replace("identifier", "opening tag");
            break;
        case 2:
            message = error.replace("identifier", "closing tag");
            break;
        case 3:
            message = error.replace("identifier", "attribute name");
            break;
        case 4:
            message = error.replace("identifier", "element name");
            break;
        case 5:
            message = error.replace("identifier", "doctype property");
            break;
        default:
        	message = error;
        }
            
        syntaxError(message);
    }
    
    /** Throws an AST exception with the current element as context. The open elements
     * on the stack are attached to their parents, so the partial tree is kept in the exception.
     * @param error the error message to be thrown
     */
    private void syntaxError(String error) throws ASTError {
    	// The element name is taken before the stack is unwound below, so the message names the
    	// innermost open element.
    	String elementName = "Document";
    	if (!stack.isEmpty()) {
            String javaID = marshal.getName(stack.peek());
            elementName = marshal.toXML(javaID);
        }
        String message = null;
        if (lastChar == eofChar) {
		    message = "EOF in \'" + elementName + "\', " + error;
		} else {
		    message = "during \'" + elementName + "\', " + error;
		}
    	// Each open element is attached to its parent from the top down, leaving the outermost one
    	// as the partial tree. A NodeError while attaching is ignored so that the ASTError is
    	// still thrown.
    	while (stack.size() > 1) {
    		Object child = stack.pop();
    		Object parent = stack.peek();
    		try {
				marshal.addDependent(parent, child);
			} catch (NodeError ex) {}
    	}
    	if (!stack.isEmpty()) {
    		// The outermost open element replaces any tree stored earlier.
    		this.syntaxTree = stack.pop();
    	}
    	throw new ASTError(message, this.syntaxTree, input.getLineNumber(), input.getCharNumber());
    }
    
    /** Skips to the next non-whitespace character in the input stream.
    *
    *   @throws IOException if a read error occurs
    */
    private void skipWhitespace() throws IOException {
        while (Character.isWhitespace(lastChar)) {
            lastChar = input.read();
        }
    }
    
    /** Unescapes a character reference or a predefined entity
     *  (no other entity type is supported).
     * @param entity the entity token text, assumes a string of format 
     *    <code>&amp;__;</code> or <code>&amp;#(__|x__);</code>.
     * @return the code point of the entity
     */
    private int toCodePoint(StringBuilder entity) throws ASTError {
        // Every syntaxError call throws, so result is only returned after a successful parse or
        // lookup.
        int result = 0;
        if (entity.charAt(1) == '#') {
            // stop excludes the trailing ';', e.g. "&#x41;" parses "41" in base 16 to 65, and
            // "&#65;" parses "65" in base 10.
            int stop = entity.length() - 1;
            try {
                if (entity.charAt(2) == 'x') {
                    result = Integer.parseInt(entity.substring(3, stop), 16);
                } else {
                    result = Integer.parseInt(entity.substring(2, stop));
                }
            } catch(NumberFormatException ex) {
                syntaxError("illegal '" + entity + "' not a hex or decimal number.");
            }
            if (!Character.isValidCodePoint(result)) {
                syntaxError("illegal '" + entity + "' not a Unicode code point.");
            }
        } else {
           // The lookup uses the whole token, e.g. "&lt;" maps to '<'; an unknown name throws
           // before the unboxing below.
           Character character = ASTReader.escaped.get(entity.toString());
           if (character == null) {
               syntaxError("illegal '" + entity + "' not a predefined entity.");
           }
           result = character;
        }
        return result;
    }

    /** Reads the input character stream and collects the characters of an
     *  entity reference, starting at the current <code>&amp;</code>.
     * @return the unescaped code point of the entity
     */
    private int parseEntityRef() throws IOException, ASTError {
        StringBuilder entity = new StringBuilder(8);
        // Each read spends one unit, and ';' must arrive within the budget: at most four
        // characters after '&', seven after '#' or 'x', enough for the largest code point, and at
        // most one after 'l', 'g' or 'm'. For instance "&amp;", "&#x41;" and "&#1114111;" fit.
        int count = 5;
        while (lastChar != ';' && count > 0) {
            entity.appendCodePoint(lastChar);
            lastChar = input.read();
            --count;
            // End of input inside an entity is an error rather than a truncated reference.
            if (lastChar == eofChar) {
                syntaxError("expected a '&__;' entity reference.");
            } else if (lastChar == '#' || lastChar == 'x') {
                count = 8;
            } else if (lastChar == 'l' || lastChar == 'g' || lastChar == 'm') {
                count = 2;
            }
        }
        if (lastChar == ';') {
            entity.appendCodePoint(lastChar);
            // Consuming ';' leaves lastChar on the first character after the entity, as callers
            // expect.
            lastChar = input.read();
        } else if (Character.isWhitespace(lastChar)) {
            syntaxError("non-terminated '" + entity.substring(0, entity.length() - 1) + "' entity reference.");
        } else {
            syntaxError("non-terminated '" + entity + "' entity reference.");
        }
        return toCodePoint(entity);
    }

    /** Scans the input stream and returns a valid identifier name.
     *  <br>
     *  An identifier may contain at most one <code>:</code>, which signifies a
     *  qname for a namespace reference.
     *  <br>
     *  Termination by EOF signals an error.
     *  @param code the kind of identifier, used in error messages; see {@link #symbolError(String, int)}
     *  @return the identifier name
     */
    private String parseIdentifier(int code) throws IOException, ASTError {
        if (!Character.isUnicodeIdentifierStart(lastChar) && lastChar != '_') {
            symbolError("expected XML identifier start.", code);
        }
        int colons = 0;
        // By operator precedence the colon test is "lastChar == ':' && ++colons < 2", so a second
        // colon ends the name and is then reported as discouraged below.
        while (Character.isUnicodeIdentifierPart(lastChar) || 
               lastChar ==':' && ++colons < 2 || 
               lastChar == '-' ||
               lastChar == '.') {
            buffer.appendCodePoint(lastChar);
            lastChar = input.read();
        }
        // A name must be followed by whitespace, '=', '>', '/' or '['; the '[' lets "CDATA[" and a
        // doctype name directly before an internal subset end a name.
        if (lastChar == eofChar) {
            symbolError("expected XML identifier end.", code);
        } else if (!Character.isWhitespace(lastChar) &&
                lastChar != '=' && lastChar != '>' && lastChar != '/' && lastChar != '[') {
            symbolError("discouraged '" + (char)lastChar + "' in XML identifier.", code);
        }
        String token = buffer.toString();
        // Code 0 (directive targets) is exempt so the header target "xml" passes, and names
        // starting with "xmlns" or the standard "xml:" prefix are exempt so namespace and
        // xml:lang attributes pass. The test ignores case, e.g. "XmlTag" is rejected.
        if (code > 0 && token.toLowerCase().startsWith("xml") && !token.startsWith("xmlns")
                && !token.startsWith("xml:")) {
            symbolError("XML identifier may not start with 'xml'.", code);
        }
        // The buffer is shared with the other parse methods and must be empty when each of them
        // starts.
        buffer.setLength(0);
        return token;
    }

    /** Reads the input stream and collects a quoted XML attribute value string.
     *  Character references and predefined entities in the value are unescaped.
     *  @return the value string
     */
    private String parseValueString() throws IOException, ASTError {
        if (lastChar != '\"' && lastChar != '\'') {
            syntaxError("expected '\"' opening XML value-string.");
        }
        // Either quote may open the value and only the same quote closes it, so the other quote
        // may appear inside.
        int quoteChar = lastChar;
        lastChar = input.read();
        while (lastChar != quoteChar) {
            if (lastChar == eofChar) {
                syntaxError("expected '\"' closing XML value-string.");
            } else if (lastChar == '<') {
                syntaxError("illegal '<' in XML value-string");
            } else if (lastChar == '&') {
                // parseEntityRef advances lastChar itself, so no read follows in this branch.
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

    /** Parses a whole attribute (attribute name/value pair).
     *  <br>
     *  Without an open element, the attribute is a document property.
     *  Otherwise <code>xmlns</code> attributes define a namespace,
     *  <code>id</code> is checked against the serial number of the element,
     *  <code>ref</code> replaces the current element by the earlier element with that id,
     *  and any other attribute sets a property of the element.
     */
	private void parseAttribute() throws IOException, ASTError, NodeError {
        skipWhitespace();
        String xmlID = parseIdentifier(3);
        skipWhitespace();
        if (lastChar != '=') {
            syntaxError("expected '=' after XML attribute name.");
        }
        lastChar = input.read();
        skipWhitespace();
        
        String value = parseValueString();
        
        // With no open element the attribute belongs to the document, as in the XML declaration.
        // Directive attributes inside an element land on that element.
        Object node = this.stack.isEmpty() ? null : this.stack.peek();
        if (null == node) {
        	this.marshal.setProperty(xmlID, value);
        } else if (xmlID.startsWith("xmlns")) {
        	this.marshal.setNamespace(xmlID, value);
        } else if (xmlID.equals("id")) {
        	// The element is registered only after its tag closes, so its declared id must equal
        	// the count of elements registered before it, starting at 0. A non-numeric value
        	// throws NumberFormatException.
        	Integer id = Integer.parseInt(value);
        	if (id != this.encountered.size()) {
        		throw new NodeError("mismatch between declared and actual serial id values", node);
        	}
        } else if (xmlID.equals("ref")) {
        	Integer ref = Integer.parseInt(value);
        	Object target = encountered.get(ref);
        	if (target == null) {
        		throw new NodeError("reference to an undeclared serial id value", node);
        	}
        	// The classes must be identical; a subclass of the placeholder's class does not match.
        	if (target.getClass() != node.getClass()) {
        		throw new NodeError("type mismatch between reference and related object", target);
        	}
            // Attributes after ref on the same tag are applied to the referenced element, and
            // parseElement sees the swap and skips registering the placeholder.
            this.stack.pop();
            this.stack.push(target);
        } else {
        	String javaID = marshal.toFieldID(xmlID);
        	this.marshal.setProperty(node, javaID, value);
        }
    }

    /** Parses the XML header markup tag.
     *   <br>
     *   AST assumes header of the form
     *   <code>&lt;?xml version="1.0" encoding="utf-8"?&gt;</code>
     *   <br>
     *   Throws an UnsupportedEncodingException if the declared encoding differs
     *   from the encoding the reader was instantiated with.
     */
    protected Object parseHeader() throws IOException, ASTError {
        String actualEncoding = input.getEncoding();
        // A first character other than '<' is treated as a decoding failure rather than a syntax
        // error.
        if (lastChar != '<') {
            throw new UnsupportedEncodingException("Error: decoding with " + actualEncoding + " failed to read '<' opening XML declaration tag.");
        }
        lastChar = input.read();
        if (lastChar != '?') {
            syntaxError("expected '?' in opening XML declaration tag.");
        }
        lastChar = input.read();
        String identifier = parseIdentifier(0);
        if (!identifier.equalsIgnoreCase("xml")) {
            symbolError("first directive must have the identifier 'xml'.", 0);
        }
        // The declaration's attributes are stored as document properties because no element is
        // open yet.
        while (lastChar != '?' && lastChar != '>') {
            parseAttribute();
            skipWhitespace();
        }
        if (lastChar != '?') {
            syntaxError("expected '?' closing XML declaration tag.");
        }
        lastChar = input.read();
        if (lastChar != '>') {
            syntaxError("expected '>' closing XML declaration tag.");
        }
        lastChar = input.read();
        // decoding errors
        String declaredEncoding = marshal.getProperty("encoding");
        // Encoding names match in any letter case.
        if (!actualEncoding.equalsIgnoreCase(declaredEncoding)) {
            throw new UnsupportedEncodingException("Error: decoding with " + actualEncoding + ", " +
                                                    "XML file declared " + declaredEncoding + ".");
        }
        return null;
    }

    /** Parses an XML directive (processing instruction) tag.
    *   <br>
    *   AST assumes the form like:
    *   <code>&lt;?target attribute="value"?&gt;</code>
    *   where the number of attributes/values <code>&gt;=0</code> and the components
    *   (except <code>?</code>) are separated by whitespace.
    */
    protected Object parseDirective() throws IOException, ASTError {
        // Skips the '?' that parseContent stopped on.
        lastChar = input.read();
        String identifier = parseIdentifier(0);
        // "xml" is refused here in any letter case, since only the header may use it.
        if (identifier.equalsIgnoreCase("xml")) {
            syntaxError("directive target 'xml' may only appear initially.");
        }
        while (lastChar != '?' && lastChar != '>') {
        	parseAttribute();
        	skipWhitespace();
        }
        if (lastChar != '?') {
            syntaxError("expected '?' closing XML directive tag.");
        }
        lastChar = input.read();
        if (lastChar != '>') {
            syntaxError("expected '>' closing XML directive tag.");
        }
        lastChar = input.read();
        return null;
    }

    /**
     *  Parses a new start element tag and all contained element content,
     *  including attribute/value pairs and subordinate
     *  tag elements.
     *  <br>
     *  Subordinate content is parsed until the matching end tag and
     *  added as dependents of the element.
     *
     *  @return the parsed element, or null at the end of the input
     */
	private Object parseElement() throws IOException, ASTError, NodeError {
        boolean solotag = false;

        // parseContent has already consumed '<', so lastChar is on the first character of the
        // name.
        String xmlID = parseIdentifier(1);

        // The name must survive the round trip to a class id and back unchanged, otherwise the tag
        // is refused.
        String javaID = marshal.toClassID(xmlID);
        String oldID = marshal.toXML(javaID);
        if (!oldID.equals(xmlID)) {
            syntaxError("expected XML opening tag '" + oldID + "', but found '" + xmlID + "'.");
        }

        skipWhitespace();
        // The element is pushed before its attributes are read, so parseAttribute applies them to
        // it and may swap it for a referenced element.
        Object element = this.marshal.createNode(javaID);
        this.stack.push(element);

        // read the attributes of the element tag
        while (lastChar != '>' && lastChar != '/' && lastChar != '<') {
            parseAttribute();
            skipWhitespace();
        }
        if (lastChar == '/') {
            solotag = true;
            lastChar = input.read();
        }
        if (lastChar != '>') {
            syntaxError("expected '>' closing XML element tag.");
        }
        lastChar = input.read();
        
        /* A new element is registered under its serial id; if a ref
         * attribute replaced it on the stack, the referenced element is used */
        if (element == this.stack.peek()) {
        	this.encountered.put(encountered.size(), element);
        } else {
        	element = this.stack.peek();
        }
        if (!solotag) {
            // deserialize bottom->up
            Object content = parseContent();
            while (!this.endToken) {
                if (content != null) {
                	this.marshal.addDependent(element, content);
                }
                if (lastChar == eofChar) {
                    // The element stays on the stack, so readDocument reports the missing closing
                    // tag.
                    return null;
                }
                content = parseContent();
            }
            // Reset so the enclosing element keeps reading its own content.
            this.endToken = false;
        }
        // Pops the element, or the one a ref attribute substituted for it.
        return this.stack.pop();
    }

    /** Parses an XML end element tag and checks that it matches the
     *  current element.
     *  @throws IOException a problem reading from the inputstream
     *  @return null
     */
    private Object parseToken() throws IOException, ASTError {
        // Skips the '/'; the name must start right after "</".
        lastChar = input.read();
        String token = parseIdentifier(2);
        // No whitespace is allowed between the closing name and '>'.
        if (lastChar != '>') {
            syntaxError("expected '>' closing XML element tag.");
        }
        lastChar = input.read();
        
        // do the names match; at document level no element is open to match
        Object element = this.stack.isEmpty() ? null : this.stack.peek();
        if (element == null || !marshal.toXML(marshal.getName(element)).equals(token)) {
            // Clearing lastChar makes the error read "during" rather than "EOF in", even if the
            // closing tag ended the input.
            this.lastChar = 0;
            syntaxError("non-matching XML closing tag \'" + token + "\'.");
        }

        // indicate that we care about the closing tag in the calling method
        this.endToken = true;
        return null;
    }

    /** Parses an XML comment tag; comments are not
     *  preserved in the syntax tree.
     *  @throws IOException a problem reading from the inputstream
     *  @return null
     */
    private Object parseComment() throws IOException, ASTError {
        // parseContent left lastChar on the first '-'; this read must give the second.
        lastChar = input.read();
        if (lastChar != '-') {
            syntaxError("expected '--' opening XML comment tag.");
        }
        lastChar = input.read();
        // No character precedes the text, so a first '-' cannot close the comment on its own.
        int prevChar = 0;
        // The comment ends at the first "--", which must then be followed by '>'.
        while (!(prevChar == '-' && lastChar == '-')) {
            if (lastChar == eofChar) {
                syntaxError("expected comment, or '-->' closing XML tag.");
            }
            prevChar = lastChar;
            lastChar = input.read();
        }
        lastChar = input.read();
        if (lastChar != '>') {
            syntaxError("expected '>' closing XML comment tag.");
        }
        lastChar = input.read();
        return null;
    }

    /**
     * Parses an XML doctype tag; the <code>PUBLIC</code> and <code>SYSTEM</code>
     * identifiers are stored as the <code>publicID</code> and <code>systemID</code>
     * properties. An internal subset in brackets is skipped.
     * @return null
     */
    private Object parseDoctype() throws IOException, ASTError {
        // Reached for any "<!" not followed by '-'; the keyword must be exactly "DOCTYPE", in
        // upper case.
        String identifier = parseIdentifier(1);
        if (!identifier.equals("DOCTYPE")) {
            symbolError("expected 'DOCTYPE' identifier.", 1);
        }
        // parse and discard document name
        skipWhitespace();
        parseIdentifier(4);
        // parse SYSTEM and PUBLIC properties
        skipWhitespace();
        // An internal subset, or the closing '>', may follow the document name directly, with no
        // external identifier.
        if (lastChar != '[' && lastChar != '>') {
        	String property = parseIdentifier(5);
        	// PUBLIC takes a public and a system literal, SYSTEM only the system literal.
        	if (property.equals("PUBLIC")) {
	            skipWhitespace();
	            String publicID = parseValueString();
	            marshal.setProperty("publicID", publicID);
	        }
	        if (property.equals("SYSTEM") || property.equals("PUBLIC")) {
	            skipWhitespace();
	            String systemID = parseValueString();
	            marshal.setProperty("systemID", systemID);
	            skipWhitespace();
	        } else {
	            symbolError("expected 'SYSTEM' or 'PUBLIC' identifier.", 5);
	        }
        }
        // parse away DOCTYPE doctype mark-up declarations
        if (lastChar == '[') {
            lastChar = input.read();
            // The subset is skipped up to the first ']' without interpreting its declarations.
            while (lastChar != eofChar && lastChar != ']') {
                 lastChar = input.read();
            }
            if (lastChar == eofChar) {
                syntaxError("expected ']' closing XML doctype rule");
            }
            lastChar = input.read();
            skipWhitespace();
        }
        if (lastChar != '>') {
            syntaxError("expected '>' closing XML doctype tag.");
        }
        lastChar = input.read();
        return null;
    }

    /**
     * Parses an XML text belonging to the most recently read
     * element.
     * @return null
     */
    private Object parseText() throws IOException, ASTError, NodeError {
        /* We need to verify whether there is any
         * non-whitespace content or not. */
        boolean isText = false;

        // Whitespace-only runs between tags are dropped; an entity such as "&#32;" still counts as
        // text because its '&' is not whitespace.
        while (lastChar != eofChar && lastChar != '<') {
            if (!Character.isWhitespace(lastChar)) {
                isText = true;
            }
            if (lastChar == '&') {
                buffer.appendCodePoint(parseEntityRef());
            } else {
                buffer.appendCodePoint(lastChar);
                lastChar = input.read();
            }
        }
        Object node = this.stack.isEmpty() ? null : this.stack.peek();
        // Text outside any element is discarded.
        if (isText && node != null) {
        	this.marshal.setContent(node, buffer.toString());
        }
        buffer.setLength(0);
        return null;
    }

    /** Parses an XML data (character) section, which is read without unescaping
     * and set as the content of the current element.
     *  @return null
     */
    private Object parseData() throws IOException, ASTError, NodeError {
        // parse away the opening data section
        lastChar = input.read();
        // parseContent stopped on the '[' right after "<!"; the read moves to the keyword, which
        // must be "CDATA" followed directly by '['.
        String identifier = parseIdentifier(1);
        if (!identifier.equals("CDATA")) {
            syntaxError("expected 'CDATA' opening XML data tag.");
        }
        if (lastChar != '[') {
            syntaxError("expected '[' opening XML data section.");
        }
        // read the data section into the buffer; note: no escaping
        lastChar = input.read();
        int anteChar = 0, prevChar = lastChar;
        // The window of the last three characters ends the loop on "]]>", whose two ']' are
        // already in the buffer.
        while (!(anteChar == ']' && prevChar == ']' && lastChar == '>')) {
            if (lastChar == eofChar) {
                syntaxError("expected data, or ']]>' closing XML tag.");
            }
            this.buffer.appendCodePoint(lastChar);
            anteChar = prevChar;
            prevChar = lastChar;
            lastChar = input.read();
        }
        // set the character data
        if (lastChar != '>') {
            syntaxError("expected '>' closing XML data section.");
        }
        lastChar = input.read();
        Object node = this.stack.isEmpty() ? null : this.stack.peek();
        if (node != null) {
        	// Strips the two ']' of the terminator, e.g. buffer "a<b]]" becomes "a<b". Unlike
        	// text, whitespace-only data is kept.
        	String data = buffer.substring(0, buffer.length() - 2);
        	this.marshal.setContent(node, data);
        }
        buffer.setLength(0);
        return null;
    }

    /** The parseContent method sorts out and parses all sort of well-formed document parts.
    *
    *   @return the parsed element, or null for other document parts
    *   @throws IOException a read error
    *   @throws ASTError an XML syntax error
    */
    private Object parseContent() throws IOException, ASTError {
        // The character after '<' selects the construct: '/' closing tag, '!' comment, data
        // section ("<![") or doctype, '?' directive, otherwise an element.
        if (lastChar == '<') {
        	lastChar = input.read();
            if (lastChar == '/') {
                return parseToken();
            } else if (lastChar == '!') {
                lastChar = input.read();
                if (lastChar == '-') {
                    return parseComment();
                } else if (lastChar == '[') {
                    return parseData();
                } else {
                    return parseDoctype();
                }
            } else if (lastChar == '?') {
                return parseDirective();
            }
            return parseElement();
        }
        // Anything not starting with '<' is text.
        return parseText();
    }
}
