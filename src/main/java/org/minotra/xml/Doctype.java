package org.minotra.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.minotra.ast.XMLScanner;
import org.minotra.filter.Filter;
import org.minotra.filter.NodeFilter;

/**
 * The {@link Doctype} declaration may point to an
 * external document or to a text string, containing
 * that entity information.<p>
 *
 * Whereas the external definitions can be easily detected
 * by the presence of its {@code SystemID} value, the internal
 * specification is identified by the presence of text data
 * inside it.<p>
 *
 * Both {@code PublicID} and {@code SystemID} information
 * parts are stored in {@link Attribute}s, while internal definitions
 * are held as {@link Text} children of this {@link Doctype}.
 *
 * @see Document
 * @see Element
 */
public
class Doctype extends Element
{
    /*
     * what is allowed in a Doctype element.
     *
     */
    private static Filter doctypeContent =
            new NodeFilter( Content.TEXT );

    /**
     * Returns a new {@link Doctype} instance, assigning
     * the given element identifier as its own root tag
     * information.
     *
     * @param elementID the global element for which the
     * information is defined inside or outside this {@link Document}.
     */
    public
    Doctype(String elementID)
    {
        // Every Doctype shares the identifier "DOCTYPE". The name of the root element it declares
        // lives in the "elementID" attribute.
        super("DOCTYPE");
        // Goes through the overriding setValue, so the value is interned because the name ends in
        // "ID". Document compares getElementID() with the root element's identifier by reference.
        // A null elementID throws NullPointerException at intern().
        setValue("elementID", elementID);
    }

    /**
     * Returns a copy of this {@link Doctype}.
     * <p>
     *
     * This method does return a deep copy of this element.
     * <br>The returned object does not belong to
     * some {@link Document}.
     *
     * @return a copy of this node.
     *
     * @see Content
     * @see Content#getType
     *
     * @see Element#clone
     */
    @Override
    public
    Doctype clone()
    {
        return (Doctype)super.clone();
    }

    /**
     * Returns the constant value {@link Content#DOCTYPE}.
     *
     * @return {@link Content#DOCTYPE} constant.
     */
    @Override
    public
    int getType() { return DOCTYPE; }

    /**
     * {@link Doctype}s just check if {@code node} is
     * {@link Text} and add it as one of their children.
     * Assigning this object as {@code node} parent is permitted
     * only when <i>node</i> does not have another parent object, yet.
     *
     * @param node some {@link Content} information that
     * may be a {@link Text} instance to be added as child;
     * if it is not, this method does nothing.
     *
     * @return this {@link Doctype}.
     */
    @Override
    public
    Doctype addContent(Content node)
    {
        // The filter was built from Content.TEXT alone, so any other node is dropped without
        // error.
        if (doctypeContent.accept(node)) {
            // Set before the list is touched. A node that already has a parent throws here, and
            // the children stay as they were.
            node.setParent(this);
            // The list is created lazily, keeping Element's rule that a null list means no
            // children.
            if (contentList == null) {
                contentList = new ArrayList<Content>( 5 );
            }
            contentList.add(node);
        }
        return this;
    }

    /**
     * Always creates a new {@link Text} with the given {@code grammar}
     * and adds it in this {@link Doctype}.
     *
     * @param grammar the string representing the desired
     * type definition.
     *
     * @return this modified {@link Doctype}.
     */
    @Override
    public
    Doctype addContent(String grammar)
    {
        // Grammar strings always enter as Text, which the filter accepts.
        return addContent(new Text(grammar));
    }

    /**
     * Replaces or adds an {@link Attribute}.<br>
     * The value of the {@link Attribute} received is interned
     * if its name ends with "ID" (that is, if it refers to a
     * public or system identifier).
     *
     * @param node the {@link Attribute} element to be
     * added in the list of attributes returned by
     * {@link Element#getAttributes} method.
     *
     * @return this modified {@link Doctype}.
     */
    @Override
    public
    Doctype setAttribute(Attribute node)
    {
        if (node != null) {
            if (node.getName().endsWith("ID")) {
                // Replaces the caller's attribute value with its interned copy before storing it.
                // This is the same rule setValue applies to names ending in "ID".
                node.setValue(node.getValue().intern());
            }
            super.setAttribute(node);
        }
        return this;
    }

    /**
     * Replaces or adds the specified {@link Attribute} value.<br>
     * The value is interned if the identifier ends with "ID"
     * (that is, if it refers to a public or system identifier).
     *
     * @param identifier the {@link Attribute} identifier
     * to be added or modified.
     *
     * @param value the {@link Attribute} value assigned
     * to the identifier.
     *
     * @return this modified {@link Doctype}.
     */
    @Override
    public
    Doctype setValue(String identifier, String value)
            throws ContentError
    {
        // elementID, publicID and systemID all end in "ID" and are interned. Other names are
        // stored as given. A null identifier throws NullPointerException.
        if (identifier.endsWith("ID")) {
            super.setValue(identifier, value.intern());
        } else {
            super.setValue(identifier, value);
        }
        return this;
    }

    /**
     * Verifies if this Doctype has an internal grammar.
     *
     * @return {@code true} if this object has text contents.
     * {@code false} otherwise.
     */
    public
    boolean hasInternalGrammar()
    {
        // addContent only admits Text, so any child at all is internal grammar.
        return this.hasContents();
    }

    /**
     * Verifies if this Doctype references an external
     * grammar file.
     *
     * @return boolean indicating if this object has a
     * "systemID" attribute.
     */
    public
    boolean hasExternalGrammar()
    {
        // Tests only that the attribute is present. An empty systemID still counts as an external
        // grammar.
        return (getAttribute("systemID") != null);
    }

    /**
     * Convenience method for directly gaining access to the internal
     * grammar defined in this {@link Doctype}.
     */
    public
    String getInternalGrammar()
    {
        // Element.getText joins the Text children, which here are the internal grammar.
        return this.getText();
    }

    /**
     * Reads and returns the text of the external Document type
     * definition referenced by the system identifier.
     *
     * @return the contents of the external grammar.
     * @throws java.io.IOException if there is no external grammar
     * or it cannot be read.
     */
    public
    String getExternalGrammar()
            throws IOException
    {
        int eofChar, lastChar;
        eofChar = -1;
        lastChar = 0;

        String encoding = null;
        XMLScanner input = null;
        StringBuilder buffer = new StringBuilder();

        // Without a systemID there is nothing to read, so this throws FileNotFoundException
        // instead of returning an empty string.
        String path = this.getSystemID();
        if (path == null) {
            throw new FileNotFoundException("Doctype has no external DTD file.");
        }
        // Uses the encoding of the owning document's declaration when the doctype is attached to a
        // document.
        if (this.getDocument() != null) {
            encoding = this.getDocument().getEncoding();
        }
        try {
            /* Opening grammar file according to the
             * string content to be a URL or not.
             */
            if (path.startsWith("http")) {
                // Any path beginning with "http", "https" included, is opened as a URL. Everything
                // else, including "file:" forms, is treated as a file path. Without a document
                // encoding, URLs are read as ISO-8859-1.
                URL url = new URL( path );
                input = new XMLScanner(url,
                                       (encoding == null) ? "ISO-8859-1" : encoding);
            } else {
                File file = new File( path );
                // Without a document encoding, files are read as UTF-8.
                input = new XMLScanner(file,
                                       (encoding == null) ? "UTF-8" : encoding);
            }

            // Each value returned by read() is treated as a code point, and -1 marks the end.
            // appendCodePoint keeps characters outside the Basic Multilingual Plane whole.
            lastChar = input.read();
            while (lastChar != eofChar) {
                buffer.appendCodePoint( lastChar );
                lastChar = input.read();
            }
        } finally {
            // input is still null if opening failed. Otherwise the scanner is closed even when a
            // read throws.
            if (input != null) {
                input.close();
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the root element identifier, informed as the
     * argument for the constructor method
     * {@link Doctype#Doctype(java.lang.String)}.
     *
     * @return the identifier of the destined root element.
     */
    public
    String getElementID()
    {
        return getValue("elementID");
    }

    /**
     * Returns a universally recognizable information about
     * which type of document is being referred, if this information
     * is available.
     *
     * @return the public identifier, or {@code null}.
     */
    public
    String getPublicID()
    {
        return getValue("publicID");
    }

    /**
     * Returns the absolute or relative path to a URI source containing
     * the DTD for this {@link Document}.
     *
     * @return file path (or a URI string), or {@code null}.
     */
    public
    String getSystemID()
    {
        return getValue("systemID");
    }

    /**
     * Sets the given grammar text as the only content of this
     * {@link Doctype}.
     * <p>
     *
     * @param grammar the text information used to
     * set the receiver one, instead of being added.
     *
     * @return this modified {@link Doctype}.
     */
    @Override
    public
    Doctype setText(String grammar)
    {
        // Element.setText drops the old children and re-adds through this class's addContent, so
        // the grammar becomes a single Text child.
        super.setText(grammar);
        return this;
    }
}
