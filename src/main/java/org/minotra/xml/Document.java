package org.minotra.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.minotra.filter.Filter;
import org.minotra.filter.NodeFilter;

/**
 * Each <i>wellformed XML Document</i> is composed by
 * an {@code XML Declaration}, which is typically the
 * first line inside it, and contains at least the
 * {@code xml version} attribute.
 * <p>
 *
 * In the sequence, a <i>root element</i> is expected,
 * as the central type definition describing the XML
 * to the output processor.
 *
 */
public
class Document extends Content
{
    /**
     * What is allowed in a {@link Document}: {@link Directive}s,
     * {@link Doctype}s, {@link Element}s, {@link Comment}s
     * and {@link Text}s.
     */
    private static Filter documentContent =
            new NodeFilter( Content.DIRECTIVE | Content.DOCTYPE
                            | Content.ELEMENT | Content.COMMENT |
                            Content.TEXT);

    /* Replaces the content of the same type as the passed argument
     * in the list of contents. In case there is none just add it
     * in the tail of the list.
     *
     */
    private
    void replaceUnique(Content node)
    {
        // Parented before the list changes, so a node that already has another parent throws and
        // leaves the document untouched.
        node.setParent(this);

        ListIterator<Content> iter = contentList.listIterator();
        Content old;
        while (iter.hasNext()) {

            old = iter.next();
            // The first child of the same type is replaced in place, keeping its position. A new
            // declaration therefore stays at index 0.
            if (old.getType() == node.getType()) {

                // The old node is released so that it can be added elsewhere later.
                old.setParent(null);
                iter.set(node);
                return;
            }
        }
        // With no child of that type, the node goes to the tail. In the constructors the list is
        // still empty, so the first declaration lands at index 0, which getDeclaration relies on.
        contentList.add(node);
    }

    /* The declaration replaces the current one; other directives
     * are inserted right after the declaration.
     *
     */
    private
    void addDirective(Directive node)
    {
        if (node.isDeclaration()) {
            setDeclaration(node);
        } else {
            node.setParent(this);
            // Always inserted at index 1, just after the declaration, so the latest instruction
            // comes first. Adding A and then B gives [declaration, B, A, ...].
            contentList.add(1, node);
        }
    }

    /* Mainly used inside clone method, this method
     * adds clones of all the components of the other
     * (argument) to this object.
     *
     * @param document
     * @return this cloned document.
     */
    private
    Document deepCopy(Document document)
    {
        // super.clone left this copy sharing the original's list. A fresh list keeps the copy from
        // adding into, and reparenting, the original's children.
        contentList = new ArrayList<Content>( 8 );
        int next = 1;
        for (Content node : document.getContents()) {
            // Each clone is routed by type through addContent, so the declaration lands first and
            // standalone is recomputed. Other directives, which addContent would insert at index
            // 1, are placed after those copied before them, keeping their order.
            Content copy = node.clone();
            if (node instanceof Directive && !((Directive) node).isDeclaration()) {
                copy.setParent(this);
                contentList.add(next++, copy);
            } else {
                this.addContent(copy);
            }
        }
        return this;
    }

    /* Documents can not be added to a parent.
     *
     */
    @Override
    protected
    void setParent(Content parent) throws ContentError
    {
        // A Document is always a root. Clearing its parent (null) is accepted and does nothing.
        if (parent != null) {
            throw new ContentError("cannot add 'Document' as content.", this);
        }
    }

    /**
     * This {@link Document}'s children list.
     *
     * @see Directive
     * @see Element
     */
    private
    List<Content> contentList = null;

    /**
     * Returns a new {@link Document} with no data loaded, yet.
     * This default empty representation has the minimal {@link Directive}
     * instance added as its child, containing the default declaration.
     */
    public
    Document()
    {
        // The list must exist before setDeclaration, because replaceUnique writes into it.
        contentList = new ArrayList<Content>( 8 );
        setDeclaration(new Directive());
    }

    /**
     * Returns a new {@link Document}, with the given {@code declaration}
     * as this document Directive.
     *
     * @param declaration the {@link Directive} instance used
     * to start the {@link Document}.
     *
     * @throws ContentError if {@code declaration} is null,
     * or is not an xml declaration.
     *
     * @see Directive#isDeclaration()
     */
    public
    Document(Directive declaration) throws ContentError
    {
        contentList = new ArrayList<Content>( 8 );
        // A null or non-"xml" declaration throws ContentError here. An invalid declaration means
        // no document is built.
        setDeclaration(declaration);
    }

    /**
     * Returns a new {@link Document} with the given element as
     * root element and a default declaration.
     *
     * @param rootElement the {@link Element} instance representing
     * the root node in the XML tree describing the {@link Document};
     * {@code null} is ignored.
     *
     * @see Document#Document
     */
    public
    Document(Element rootElement)
    {
        contentList = new ArrayList<Content>( 8 );
        setDeclaration(new Directive());
        // A null root is ignored, leaving a document that is not well formed.
        setRootElement(rootElement);
    }

    /**
     * Returns a new {@link Document}, with the given {@code declaration}
     * as this document Directive and the given root {@link Element}.
     *
     * @param declaration the {@link Directive} instance used
     * to start the {@link Document}.
     *
     * @param rootElement the {@link Element} instance representing
     * the root node in the XML tree describing the {@link Document};
     * {@code null} is ignored.
     *
     * @throws ContentError if {@code declaration} is null,
     * or is not an xml declaration.
     *
     * @see Document#Document(Directive)
     * @see Document#setRootElement
     */
    public
    Document(Directive declaration, Element rootElement)
                throws ContentError
    {
        contentList = new ArrayList<Content>( 8 );
        setDeclaration(declaration);
        // The declaration is set first, so the root is always stored after it.
        setRootElement(rootElement);
    }

    /**
     * Returns a copy of this {@link Document}.
     * <p>
     *
     * This method does return a deep copy of this content: all
     * children are cloned into the returned {@link Document}.
     *
     * @return a copy of this node.
     *
     * @see Content
     * @see Content#getType
     */
    @Override
    public
    Document clone()
    {
        // The copy shares the original's list until deepCopy replaces it.
        Document document = (Document)super.clone();
        return document.deepCopy(this);
    }

    /**
     * This method returns {@code Document.DOCUMENT}, always.
     *
     * @return {@code Document.DOCUMENT}.
     */
     @Override
    public
    int getType() { return DOCUMENT; }

    /**
     * Adds the given argument as a child of this {@link Document}.
     * <p>
     *
     * Returns this modified {@link Document}.
     *
     * @param node the {@link Content} to be added.
     *
     * @return this modified {@link Document} object.
     *
     */
    @Override
    public
    Document addContent(Content node) throws ContentError
    {
        // Nodes the filter rejects, such as attributes or character data, are dropped silently,
        // and the document is returned unchanged.
        if (documentContent.accept(node)) {

            switch (node.getType()) {
                case Content.DIRECTIVE :
                    // A declaration replaces the current one. Any other directive is inserted
                    // right after the declaration.
                    addDirective((Directive)node);
                    break;

                case Content.DOCTYPE :
                    setDoctype((Doctype)node);
                    break;

                case Content.ELEMENT :
                    setRootElement((Element)node);
                    break;

                default :
                    // Possible cases: COMMENT or TEXT.
                    node.setParent(this);
                    // Comments and text are appended at the tail, after the root element if there
                    // is one.
                    contentList.add(node);
            }
        }
        return this;
    }

    /**
     * Removes the given node, unless it is the declaration.
     * Removing the {@link Doctype} also removes the "standalone"
     * attribute of the declaration.
     *
     * @param node the child to be removed.
     * @return the removed node, or {@code null}.
     */
    @Override
    public
    Content removeContent(Content node)
    {
        Directive header = getDeclaration();
        // The declaration can never be removed, so index 0 always holds a Directive for
        // getDeclaration.
        if ((node != header) &&
                (contentList.remove(node))) {

            if (node.getType() == Content.DOCTYPE) {
               // Without a doctype, standalone is no longer derived, so the attribute is dropped.
               // isStandalone then reports true.
               header.removeAttribute("standalone");
            }
            node.setParent(null);
            return node;
        }
        return null;
    }

    /**
     * @return {@code true} if this {@link Document} has children.
     */
    @Override
    public
    boolean hasContents()
    {
        // This is the live list, so changes made through getContents skip the parent bookkeeping
        // done here.
        return !contentList.isEmpty();
    }

    /**
     * Returns the current {@link Document}'s main container for
     * its children.
     *
     * @return the {@link List} containing this {@link Document}
     * elements.
     */
     @Override
    public
    List<Content> getContents() { return contentList; }

    /**
     * Returns a {@link Directive} containing source information <i>version</i>,
     * <i>encoding</i> and, eventually, <i>standalone</i> status for {@link Document}s.
     * The returned element is the first child of this {@link Document}.
     *
     * @return this {@link Document}'s version declaration object.
     */
    public
    Directive getDeclaration() { return (Directive)contentList.get(0); }

    /**
     * Returns this {@code Document}'s type definition.
     *
     * @return this {@code Document}'s {@code Doctype}, or
     * {@code null} if it has none.
     */
    public
    Doctype getDoctype()
    {
        for (Content node : getContents()) {
            if (node.getType() == Content.DOCTYPE) {
                return (Doctype)node;
            }
        }
        return null;
    }

    /**
     * Returns the root element in this document.
     *
     * @return the document's root element, or
     * {@code null} if it has none (see {@link Document#isWellFormed}).
     *
     * @see Document#isWellFormed()
     */
    public
    Element getRootElement()
    {
        for (Content node : getContents()) {
            if (node.getType() == Content.ELEMENT) {
                return (Element)node;
            }
        }
        return null;
    }

    /**
     * Returns the value of the "version" {@link Attribute} of
     * the declaration.
     * <p>
     *
     * @return the version string, such as "1.0", or {@code null}.
     */
    public
    String getVersion()
    {
        return getDeclaration().getValue("version");
    }

    /**
     * Returns the value of the "encoding" {@link Attribute} of
     * the declaration (for instance, "UTF-8", "ISO-8859-1" and others).
     *
     * @return the encoding string, or {@code null}.
     */
    public
    String getEncoding()
    {
        return getDeclaration().getValue("encoding");
    }

    /**
     * Checks the mandatory children of this {@link Document}: the
     * declaration {@link Directive} and the root {@link Element}.
     *
     * @return {@code true} if both are present.
     */
    public
    boolean isWellFormed()
    {
        // The declaration is always present in lists built through this class, so in practice this
        // tests for a root element.
        return ((getDeclaration() != null) &&
                (getRootElement() != null));
    }

    /**
     * By definition, a {@link Document} is stand alone when it does not
     * depend on information obtained from an external source (file or URI).<p>
     *
     * @return {@code true} if the "standalone" attribute of the
     * declaration is missing or is "yes".
     */
    public
    boolean isStandalone()
    {
        String standalone =
                this.getDeclaration().getValue("standalone");

        // A missing attribute counts as standalone. Any other value, including "YES", counts as
        // not standalone.
        return ((standalone == null) ||
                (standalone.equals("yes")));
    }

    /**
     * Sets the given {@link Directive} as the declaration holding
     * global information on the {@link Document} version, input
     * data encoding, etc.
     * <p>
     *
     * Returns this modified {@link Document}.
     *
     * @param header the declaration to be set. Its target must be "xml".
     *
     * @return this modified {@link Document}.
     *
     * @throws ContentError if {@code header} is null or is not
     * an xml declaration.
     */
    public
    Document setDeclaration(Directive header) throws ContentError
    {
        // Both null and a Directive whose target is not "xml" are rejected.
        if ((header != null) && header.isDeclaration()) {
            /* Since only one Declaration is permitted,
             * just replace the old one.
             */
            replaceUnique( header );
            // The new header's standalone value is derived from the current doctype, overwriting
            // any value it carried.
            Doctype doctype = getDoctype();
            if (doctype != null) {
                if (doctype.hasExternalGrammar()) {
                    header.setValue("standalone", "no");
                } else {
                    header.setValue("standalone", "yes");
                }
            }

        } else {
            throw new ContentError("invalid XML declaration.", header);
        }
        return this;
    }

    /**
     * Sets this {@link Document}'s {@link Doctype} reference as
     * this {@code doctype} argument.<p>
     *
     * The <i>standalone</i> value of the declaration is set to "no"
     * if the {@code doctype} has an external grammar, and to "yes"
     * otherwise.
     *
     * @param doctype a {@code Doctype} object recording the type
     * definition references for this {@link Document}.
     *
     * @return this modified {@link Document}.
     *
     * @throws ContentError if the {@code doctype} root conflicts
     * with the root element.
     */
    public
    Document setDoctype(Doctype doctype)
    {
        if (doctype != null) {

            Element root = getRootElement();
            if ((root != null)) {
                String identifier = doctype.getElementID();
                // getElementID is interned by Doctype.setValue and is compared here by reference.
                // The check runs before replaceUnique, so a conflicting doctype leaves the
                // document unchanged.
                if (root.getIdentifier() != identifier) {
                    throw new ContentError("Doctype root '" + identifier +
                                           "' conflicts with Document root.", this);
                }
            }

            /* Since only one Doctype is permitted,
             * just replace the old one.
             */
            replaceUnique( doctype );

            Directive header = getDeclaration();
            // "no" when a systemID is present, "yes" otherwise. Any value the caller set is
            // overwritten.
            if (doctype.hasExternalGrammar()) {
                header.setValue("standalone", "no");
            } else {
                header.setValue("standalone", "yes");
            }
        }
        return this;
    }

    /**
     * Sets an {@link Element} object as this {@link Document}'s root
     * node, replacing the former one.<p>
     *
     *
     * @param root the only {@link Element} to be considered as the
     * document entry point.
     *
     * @return this modified {@link Document}.
     *
     *
     * @throws ContentError if the identifier of {@code root} conflicts
     * with the {@link Doctype} root.
     */
    public
    Document setRootElement(Element root)
            throws ContentError
    {
        if (root != null) {

            Doctype doctype = getDoctype();
            if (doctype != null) {
                String identifier = root.getIdentifier();
                // Reference comparison against the doctype's interned element ID. The check runs
                // before replaceUnique, so a rejected root stays parentless and the document is
                // unchanged.
                if (doctype.getElementID() != identifier) {
                    throw new ContentError("Document root '" + identifier +
                                           "' conflicts with Doctype root.", this);
                }
            }
            // Replaces the existing root element in place, or appends one if there is none.
            replaceUnique( root );
        }
        return this;
    }

    /**
     * Sets the given string as the value of the "version"
     * {@link Attribute} of the declaration.
     * <p>
     *
     * Returns this modified {@link Document}.
     *
     * @param version a string with the desired version information
     *
     * @return this modified {@link Document}.
     */
    public
    Document setVersion(String version)
    {
        // A null version makes Attribute.setValue throw ContentError.
        getDeclaration().setValue("version", version);
        return this;
    }

    /**
     * Sets the given character sequence as the value for the "encoding"
     * {@link Attribute} in the {@link Directive} associated to this {@link Document}.
     * <p>
     *
     * Returns this modified {@link Document}.
     *
     * @param encoding the encoding to be assigned to the attribute.
     *
     * @return this modified {@link Document}.
     */
    public
    Document setEncoding(String encoding)
    {
        // A null encoding makes Attribute.setValue throw ContentError.
        getDeclaration().setValue("encoding", encoding);
        return this;
    }
}
