package org.minotra.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.minotra.ast.XMLStreamer;

public class XMLWriter {

	private static String spacing = "  ";
	/**
	 * Used for attribute values and text only; comments, CDATA and doctype values are written
	 * unescaped.
	 */
	private static HashMap<Character, String> escaped;

	static {
		escaped = new HashMap<Character, String>();
		escaped.put('<', "&lt;");
		escaped.put('>', "&gt;");
		escaped.put('&', "&amp;");
		escaped.put('\'', "&apos;");
		escaped.put('"', "&quot;");
	}
	
	/** Write without added newlines and indentation, keeping layout text. */
	private boolean rawLayout = false;
	/** Previous node was markup, for pretty formatting. */
	private boolean isMarkup = false;
	/** Output stream for the XML text. */
	private XMLStreamer output;

	/** Construct writer for XML file.
	 * @param xmlfile - XML file object.
	 */
	public XMLWriter(File xmlfile) throws FileNotFoundException {
		output = new XMLStreamer(xmlfile);
	}

	/** Construct XML writer for XML file. 
	 * @param xmlfile - XML file object.
	 * @param encoding is the character set encoding used
	 */
	public XMLWriter(File xmlfile, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
		output = new XMLStreamer(xmlfile, encoding);
	}

	/** Construct group writer with print-writer and encoding set. */
	public XMLWriter(PrintWriter out, String encoding) {
		output = new XMLStreamer(out, encoding);
	}
	
	
	/** Output document from in memory representation. */
	public void writeDocument(Document document) throws UnsupportedEncodingException, IOException {
		String charSet = document.getEncoding();
		// The document's encoding, if it names one, must be the streamer's, in any letter case,
		// since the header written will declare it.
		if (charSet != null && !charSet.equalsIgnoreCase(output.getEncoding())) {
			throw new UnsupportedEncodingException("Error: encoding using "
					+ output.getEncoding() + ", document requires " + charSet + ".");
		} else if (!document.isWellFormed()) {
			throw new IOException("Error: document for output is not well-formed.");
		}
		
		for (Content content : document.getContents()) {
			writeContent(content, 0);
		}
	}
	
	
	/** Sub-tag are indented. */
	public boolean isPrettyFormat() {
		return !rawLayout;
	}
	
	/** All non-comment whitespace is written. */
	public boolean isNativeFormat() {
		return rawLayout;
	}
	
	/** Control indentation spacing option. */
	public void setPrettyFormat(boolean value) {
		rawLayout = !value;
	}


	/** Close the output source. */
	public void close() throws IOException {
		output.close();
	}

	private void writeNewline() throws IOException {
		if (!rawLayout) {
			output.newLine();
		}
	}
	
	private void writeIndent(int indent) throws IOException {
		if (!rawLayout) {
			// Each level adds two spaces, e.g. indent 3 writes 6 spaces. Nothing is written in raw
			// layout.
			for (int i = 0; i < indent; i++) {
				output.write(spacing);
			}
		}
	}

	
	/** Content printer dispatch to component printers. 
	 * @throws IOException if writing to the output fails.
	 */
	private void writeContent(Content content, int indent) throws IOException {
		switch (content.getType()) {
		case Content.DIRECTIVE:
			// isMarkup starts false, so the first directive written by this writer is treated as
			// the header and gets no leading newline. Later ones go through writeDirective.
			if (isMarkup) {
				writeDirective((Directive)content, indent);
			} else {
				writeHeader((Directive)content, indent);
			}
			break;
		case Content.ELEMENT:
			writeElement((Element) content, indent);
			break;
		case Content.DATA:
			writeAnyData((Data) content, indent);
			break;
		case Content.DOCTYPE:
			writeDoctype((Doctype) content, indent);
			break;
		case Content.COMMENT:
			writeComment((Comment) content, indent);
			break;
		case Content.TEXT:
			writeFreeText((Text) content, indent);
			break;
		default:
			throw new IOException("Error: unrecognised XML content type.");
		}
	}

	
	/** Print single XML attribute, {@code name="value-string"}, in XML element. 
	 * @throws IOException if writing to the output fails.
	 */
	private void writeAttribute(Attribute node) throws IOException {
		output.write(' ');
		output.write(node.getIdentifier());
		output.write("=\"");
		for (char ch : node.getValue().toCharArray()) {
			String entity = escaped.get(ch);
			if (entity != null) {
				output.write(entity);
			} else {
				output.write(ch);
			}
		}
		output.write('"');
	}
	

	/** Print XML data {@code <![CDATA[...]]>} component unchanged.
	 * @throws IOException if writing to the output fails.
	 */
	private void writeAnyData(Data data, int indent) throws IOException {
		if (isMarkup) {
			writeNewline(); writeIndent(indent);
		}
		
		output.write("<![CDATA[");
		output.write(data.getText());
		output.write("]]>");
		
		isMarkup = true;
	}

	
	/** Print XML Document Type Definition tag.
	 * @throws IOException if writing to the output fails.
	 */
	private void writeDoctype(Doctype node, int indent) throws IOException {
		if (isMarkup) {
			writeNewline(); writeIndent(indent);
		}

		output.write("<!");
		output.write(node.getIdentifier());
		output.write(' ');

		output.write(node.getValue("elementID"));
		
		Attribute publicID = node.getAttribute("publicID");
		Attribute systemID = node.getAttribute("systemID");

		if (publicID != null) {
			output.write(" PUBLIC ");
			output.write('"');
			output.write(publicID.getValue());
			output.write('"');
		}
		if (systemID != null) {
			if (publicID == null) {
				output.write(" SYSTEM ");
			} else {
				// Separates the public and system IDs with a line break, written even in raw
				// layout.
				output.newLine();
			}
			output.write('"');
			output.write(systemID.getValue());
			output.write('"');
		}
		
		if (node.hasInternalGrammar()) {
			output.write(" [");
			output.write(node.getText());
			output.write(']');
		}

		output.write('>');
		
		isMarkup = true;
	}

	
	/** Print comment tag {@code <!--...-->}.
	 * @throws IOException if writing to the output fails.
	 */
	private void writeComment(Comment node, int indent) throws IOException {
		if (isMarkup) {
			writeNewline(); writeIndent(indent);
		}
		output.write("<!--");
		output.write(node.getText());
		output.write("-->");
		isMarkup = true; 
	}

	
	/** Print document root-element and sub-trees using depth-first traversal. 
	 * @throws IOException if writing to the output fails.
	 */
	private void writeElement(Element node, int indent) throws IOException {
		String name = node.getIdentifier();
		
		if (isMarkup) {
			writeNewline(); writeIndent(indent);
		}
		
		output.write('<');
		output.write(name);
		for (Attribute attribute : node.getAttributes()) {
			writeAttribute(attribute);
		}
		// An element without contents is written self-closing.
		if (!node.hasContents()) {
			output.write("/>");
		} else {
			output.write('>');
			for (Content content : node.getContents()) {
				writeContent(content, indent+1);
			}
			// The closing tag goes on its own line only when the last child was markup, so
			// trailing text stays attached to the closing tag.
			if (isMarkup) {
				writeNewline(); writeIndent(indent);
			}
			output.write("</");
			output.write(name);
			output.write('>');
		}
		
		isMarkup = true;
	}

	
	/** Print XML document header tag. {@code <?xml version="1.0" encoding="UTF-8"?>}
	 * @throws IOException if writing to the output fails.
	 */
	protected void writeHeader(Directive directive, int indent) throws IOException {
		output.write("<?");
		output.write(directive.getIdentifier());
		for (Attribute attribute : directive.getAttributes()) {
			writeAttribute(attribute);
		}
		output.write("?>");
		
		isMarkup = true;
	}

	
	/** Print XML document processing instruction tag.
	 * @throws IOException if writing to the output fails.
	 */
	protected void writeDirective(Directive directive, int indent) throws IOException {
		if (isMarkup) {
			writeNewline(); writeIndent(indent);
		}
		
		output.write("<?");
		output.write(directive.getIdentifier());
		for (Attribute attribute : directive.getAttributes()) {
			writeAttribute(attribute);
		}
		output.write("?>");
		
		isMarkup = true;
	}

	
	/** Print text content with mandatory entity escapes; layout-only text is skipped in pretty format.
	 * @throws IOException if writing to the output fails.
	 */
	private void writeFreeText(Text node, int indent) throws IOException {
		// In pretty format, text that is not content is skipped, since indentation replaces it.
		if (!rawLayout && !node.isContent()) {
			return;
		}
		
		for (char ch : node.getText().toCharArray()) {
			String entity = escaped.get(ch);
			if (entity != null) {
				output.write(entity);
			} else {
				output.write(ch);
			}
		}
		// The next markup or closing tag then follows the text directly, without a newline or
		// indent.
		isMarkup = false; // step out of pretty formatting type of text.
	}

}
