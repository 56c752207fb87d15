package org.minotra.ast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Writes a strict XML document from a Java syntax tree, with pretty-printing.
 *  <p>
 *  On writing, reused and/or circularly nested elements will be registered with an
 *  <code>id</code> during the first encounter, then referenced with a <code>ref</code>
 *  version of the same element tag.
 *  <p>
 *  For the format of the XML element tags,
 *  refer to class {@link Marshaller} and {@link Unmarshaller}.
 * @see Metadata
 * @see Marshaller
 */
public class ASTWriter {

    /** Elements by their indentation level start on new lines when written out.
     */
    private static String spacing = "  ";

    /** A Map of characters with their predefined entity names.
    */
    private static HashMap<Character, String> escaped = new HashMap<Character, String>();
    static {
        // Both quote characters are escaped too, so one map serves attribute values and text
        // content.
        ASTWriter.escaped.put('<', "&lt;");
        ASTWriter.escaped.put('>', "&gt;");
        ASTWriter.escaped.put('&', "&amp;");
        ASTWriter.escaped.put('\'', "&apos;");
        ASTWriter.escaped.put('"', "&quot;");
    }

    /** Use this Marshaller to reflect with the marshalled object.
     */
    private Marshaller marshal = new Marshaller();
    
    /** The XML output stream.
     */
    private XMLStreamer output;
    
    /** Namespaces not yet declared in the output.
     */
    private Set<String> namespaces;
    
    /** Collects data about referring elements.
     */
    private Map<Object, Integer> encountered;

    /** Opens and creates an xml text file.
     */
    public ASTWriter(File file) throws FileNotFoundException {
        output = new XMLStreamer(file);
    }

    /** Opens and creates an xml text file with the given encoding.
     */
    public ASTWriter(File file, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
        output = new XMLStreamer(file, encoding);
    }

    /** Writes the XML document to the given writer.
     * @param writer the writer to print to
     * @param encoding the encoding declared for the XML stream
     */
    public ASTWriter(PrintWriter writer, String encoding) {
        output = new XMLStreamer(writer, encoding);
    }

    /** Opens an output stream with the given encoding.
     *  @param stream to convert and print to
     *  @param encoding the desired encoding of the XML stream
     */
    public ASTWriter(OutputStream stream, String encoding) throws UnsupportedEncodingException {
        output = new XMLStreamer(stream, encoding);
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
     * Sets document metadata relevant to the application.
     */
    public void setMetadata(Metadata metadata) {
    	marshal.setMetadata(metadata);
    }

    /**
     * Writes the document to the output stream.
     */
    public void writeDocument(Object syntaxTree) throws IOException, NodeError {
    	// An identity map treats distinct but equal objects as separate elements, and numbering
    	// restarts at 0 for each document.
    	encountered = new IdentityHashMap<Object, Integer>();
        // Each namespace is removed from this set once declared, so it appears only on the first
        // tag that needs it.
        namespaces = marshal.namespaceNames();
        writeHeader();
        writeElement(syntaxTree, 0);
        // writeElement starts every element on a new line, so the root follows the header line and
        // this ends the last line.
        writeNewline();
    }

    /**
     * Closes the XML document output stream.
     */
    public void close() throws IOException {
        output.close();
    }

    /** Start new output line.
     */
    private void writeNewline() throws IOException {
        output.newLine();        
    }
    
    /** Writes an indentation level of <code>spacing</code> strings.
     *  @param indent the depth of the element tag in the tree
     */
    private void writeIndent(int indent) throws IOException {
        for (int i = 0; i < indent; ++i) {
            output.write(ASTWriter.spacing); 
        }
    }
    
    /** Writes an XML attribute in the form of a name-value pair, and if the value string
     * contains any XML predefined entities these will be escaped. Null values are not written.
     * @param value automatically delimits the parameter with quotation marks
     */
    private void writeAttribute(String key, Object value) throws IOException {
        // Non-String values are written with toString and escaped the same way.
        if (value != null) {
            this.output.write(' ');
            this.output.write(key);
            this.output.write("=\"");
            for (char ch : value.toString().toCharArray()) {
                String entity = ASTWriter.escaped.get(ch);
                if (entity != null) {
                    this.output.write(entity);
                } else {
                    this.output.write(ch);
                }
            }
            this.output.write('\"');
        }
	}
    
    /** Writes the namespace definition attributes, not yet written, for the
     *  default namespace and the namespace of the current tag.
     * @param xmlID the scoped tag-name of the node
     */
    private void writeNamespace(String xmlID) throws IOException, NodeError {
        // write out default namespace
        String key = "xmlns";
        // The default namespace is declared on the first element written, the root; an empty URI
        // is not written but still counts as declared.
        if (this.namespaces.contains(key)) {
            this.namespaces.remove(key);
            String uri = this.marshal.getNamespace(key);
            if (!"".equals(uri)) {
                this.writeAttribute(key, uri);
            }
        }
        // write out tag namespace
        int index = xmlID.indexOf(':');
        // For a tag like "p:Node" the key is "xmlns:p"; this one is written even when its URI is
        // empty.
        if (index != -1) {
            key = "xmlns:" + xmlID.substring(0, index);
            if (this.namespaces.contains(key)) {
                this.namespaces.remove(key);
                String uri = this.marshal.getNamespace(key);
                this.writeAttribute(key, uri);
            }
        }
    }

    /**
     * Writes the initial declaration of the XML stream.
     * Throws an UnsupportedEncodingException if the declared encoding differs from the output encoding.
     */
    protected void writeHeader() throws IOException {
        output.write("<?xml");
        String declaredVersion = marshal.getProperty("version");
        this.writeAttribute("version", declaredVersion);
        String actualEncoding = output.getEncoding();
        String declaredEncoding = marshal.getProperty("encoding");
        // The opening "<?xml" and the version are already written when a mismatch throws. Encoding
        // names match in any letter case.
        if (!actualEncoding.equalsIgnoreCase(declaredEncoding)) {
            throw new UnsupportedEncodingException("Error: encoding with " + actualEncoding + ", " +
                                                    "XML declared " + declaredEncoding + ".");
        }
        this.writeAttribute("encoding", declaredEncoding);
        output.write("?>");
    }

    /**
     * Recursively writes a document element to the output, with preceding indentation.
     * An element already written is written as a reference.
     * @param node the root node of the value to write
     * @param indent the output level indentation (element depth)
     */
    private void writeElement(Object node, int indent) throws IOException, NodeError {
    	// An element already written becomes a reference. Others are registered before their
    	// children, so a cycle back to an ancestor also ends in a reference; ids follow pre-order
    	// from 0 and references take none, as ASTReader expects.
    	if (encountered.containsKey(node)) {
    		this.writeReference(node, indent);
    		return;
    	}
    	// managing the ID attribute
    	encountered.put(node, encountered.size());
        // general pattern for open/close
    	this.writeNewline();
    	this.writeIndent(indent);
        output.write('<');
        String javaID = marshal.getName(node);
        String xmlID = marshal.toXML(javaID);
        output.write(xmlID);
        this.writeNamespace(xmlID);
        this.writeAttribute("id", encountered.get(node));

        // write attribute-value pairs
        for (String attribute : marshal.propertyNames(node)) {
            String name = this.marshal.toXML(attribute);
            this.writeAttribute(name, this.marshal.getProperty(node, attribute));
        }
        
        // Dependents of all properties are flattened into one child list, in dependentNames order.
        List<Object> nodes = new ArrayList<Object>();
        for (String dependent : marshal.dependentNames(node)) {
        	nodes.addAll(marshal.getDependents(node, dependent));
        }
        
        // write any textual content
        Object content = this.marshal.getContent(node);
        // An element with neither content nor dependents is written as a self-closing tag.
        if (content == null && nodes.isEmpty()) {
            output.write("/>");
            return;
        }
        output.write('>');
        
        // write any depending values
        if (!nodes.isEmpty()) {
        	if (content != null) {
        	    // With children, the text goes on its own indented line first, and that newline
        	    // and indentation become part of the text when read back.
        	    this.writeFreeText(content.toString(), indent + 1);
        	}
            for (Object child: nodes) {
                writeElement(child, indent + 1);
            }
        	// The closing tag gets its own line at the element's indent.
        	this.writeNewline();
        	this.writeIndent(indent);
        }
        // signal textual content and be done
        else if (content != null) {
    	    // Text-only content stays inline so no whitespace is added to it.
    	    this.writeFreeText(content.toString(), 0);
        }

        // write closing tag
        output.write("</");
        output.write(xmlID);
        output.write('>');
    }

    /**
     * Writes a reference element with the <code>ref</code> id of an element already written,
     * and its <code>name</code> property if it has one.
     */
    private void writeReference(Object node, int indent) throws IOException, NodeError {
    	this.writeNewline();
    	this.writeIndent(indent);
        output.write('<');
        String javaID = marshal.getName(node);
        String xmlID = marshal.toXML(javaID);
        output.write(xmlID);
        // The ref is written before name, so on reading the name is applied to the referenced
        // element. No namespace attributes are written here, since the element was written
        // earlier.
        this.writeAttribute("ref", this.encountered.get(node));
        try {
        	Object name = this.marshal.getProperty(node, "name");
        	this.writeAttribute("name", name);
        } catch (NodeError ignore) {
        	// node has no name property
        }
        output.write("/>");        
	}
    
	/**
     * Writes the escaped text content of an element, on a new indented line if the indentation is positive.
     * @param text the string text to write
     * @param indent the nested output level indentation (element depth)
     */
    private void writeFreeText(String text, int indent) throws IOException {
    	// An indent of 0 writes the text inline right after the opening tag.
    	if (indent > 0) {
    		writeNewline();
    		writeIndent(indent);
    	}
    	for (char ch : text.toCharArray()) {
    		String predefined = ASTWriter.escaped.get(ch);
    		if (predefined != null) {
    			output.write(predefined);
    		} else {
    			output.write(ch);
    		}
    	}
    }
}
