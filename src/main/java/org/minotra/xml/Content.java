package org.minotra.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.minotra.filter.Filter;

/**
 * <i>Content</i> is the representation of an abstract idea defined
 * inside or following a well-formed XML document.<p>
 *
 * Contents can be grouped in a tree structure just like the one
 * adopted in XML documents. A {@link Document} is the top of a
 * {@link Content} tree.<br>Component types such as {@link Element}s
 * can contain multiple {@link Content}s. Some other component types
 * are not allowed to contain any other object; these include
 * {@link Attribute}s, for instance.
 *
 * @see Attribute
 * @see Comment
 * @see Directive
 * @see Doctype
 * @see Document
 * @see Element
 * @see Text
 * @see TreeIterator
 */
public abstract
class Content implements Cloneable, Iterable<Content>
{
    /**
     * Constants used for identifying {@link Content} types.
     */
    public static final int
                UNDEFINED = -1,
                ATTRIBUTE = (1 << 0), ELEMENT = (1 << 1),
                TEXT = (1 << 2), DATA = (1 << 3),
                DIRECTIVE = (1 << 4), DOCTYPE = (1 << 5),
                COMMENT = (1 << 6), DOCUMENT = (1 << 7);

    /**
     * A node has at most one parent. setParent enforces this, and removeContent implementations
     * clear the parent again.
     */
    private
    Content parent = null;

    /* Makes sure this node has no other parent, or
     * blocks the call. parent is then set as direct father.
     *
     * @throws ContentError if node already has a parent.
     */
    protected
    void setParent(Content parent) throws ContentError
    {
        // Clearing the parent (null) is always allowed. Setting a non-null parent while one is set
        // throws, even when it is the same parent, so a node must be detached before it is added
        // again.
        if ((this.parent != null) && (parent != null)) {
            throw new ContentError("node may have at most one parent", this);
        }
        this.parent = parent;
    }

    protected
    Content() {}

    /**
     * Returns a copy of this object.
     * <p>
     *
     * The returned object has no parent.
     *
     * @return a copy of this node.
     *
     * @see Content
     * @see Content#getType
     */
    @Override
    public
    Content clone()
    {
        Content clone = null;
        try {
            clone = (Content)super.clone();
            // Object.clone copies the parent field. The copy must lose it, or adding the copy
            // anywhere would throw the "at most one parent" error.
            clone.setParent(null); // Clones have no parent.

        } catch (CloneNotSupportedException exception) {
            // Not expected, because Content implements Cloneable. Should it happen anyway, the
            // method returns null.
            exception.printStackTrace();
        }
        return clone;
    }

    /**
     * Removes this {@link Content} from its parent, if it
     * has one.
     * <p>
     *
     * @return this content.
     */
    public
    Content detach()
    {
        if (parent != null) {
            // Only parents whose removeContent accepts the node clear its parent. A Document
            // refuses to remove its declaration, so detaching that node leaves it attached.
            parent.removeContent(this);
        }
        return this;
    }

    /**
     * Returns this {@link Content} type information.<br>
     *
     * @return one of this class' type constants; {@link Content#UNDEFINED}
     * by default.
     */
    public
    int getType() { return UNDEFINED; }

    /**
     * Returns the parent of this {@link Content}.
     *
     * @return the parent of this {@link Content} if it has one.
     * {@code null} otherwise.
     */
    public
    Content getParent() { return parent; }

    /**
     * Returns an identifier for this {@link Content}.
     * <p>
     *
     * @return a {@code String} containing a name for this
     * {@link Content}.
     */
    public
    String getName() { return this.getClass().getSimpleName(); }

    /**
     * Returns the first {@link Comment} found among the
     * children of this {@link Content}.
     *
     * @return the first {@link Comment} belonging to this
     * {@link Content}, or {@code null} if it has none.
     */
    public
    Comment getComment()
    {
        for (Content content : getContents()) {
            // Matches on the type constant rather than the class, so only nodes whose getType
            // reports COMMENT are found.
            if (content.getType() == COMMENT) {
                return (Comment)content;
            }
        }
        return null;
    }

    /**
     * Adds the given node as a child. By default, nothing is
     * added.
     *
     * @param node the {@link Content} to be added.
     *
     * @return this object.
     *
     * @see Content#addContent(String)
     */
    public
    Content addContent(Content node) { return this; }

    /**
     * Adds the given text as a child. By default, nothing is
     * added.
     *
     * @param text the text to be added.
     *
     * @return this object.
     *
     * @see Content#addContent
     */
    public
    Content addContent(String text) { return this; }

    /**
     * Returns the child at the specified {@code position} in this object's
     * list.
     *
     * @param position the index of the child to be returned.
     *
     * @return the child at the specified {@code position}, or {@code null}
     * if {@code position} is not less than the number of children.
     *
     * @throws IndexOutOfBoundsException if {@code position} is negative.
     *
     * @see Content#getContent(Filter, int)
     */
    public
    Content getContent(int position)
    {
        List<Content> contents = getContents();
        // A position at or past the end gives null. A negative one reaches List.get and throws.
        // With 3 children, position 3 gives null and -1 throws.
        return (position < contents.size()) ? contents.get(position) : null;
    }

    /**
     * Returns the first child that matches with the given {@link Filter}
     * object.
     *
     * @param selector a {@link Filter} object to be tested
     * with the contained children.
     *
     * @return the first child matching the given {@link Filter},
     * or {@code null}.
     *
     * @see Content#getContent(int)
     * @see Content#getContent(Filter, int)
     */
    public
    Content getContent(Filter selector)
    {
        for (Content content : getContents()) {
            if (selector.accept(content)) {
                return content;
            }
        }
        return null;
    }

    /**
     * Returns the child at the specified {@code position} in the list of children
     * that match with the given {@link Filter} object.
     *
     * @param selector a {@link Filter} object to be tested
     * with the contained children.
     *
     * @param position the index of the child to be returned.
     *
     * @return the matching child at the specified {@code position},
     * or {@code null} if there is none.
     *
     * @see Content#getContent(int)
     * @see Content#getContent(Filter)
     */
    public
    Content getContent(Filter selector, int position)
    {
        // Starts at -1 so that the first matching child counts as position 0. A negative position
        // never matches, so the result is null.
        int count = -1;
        for (Content content : getContents()) {
            if (selector.accept(content)) {
                count++;
                if (count == position) {
                    return content;
                }
            }
        }
        return null;
    }

    /**
     * Removes {@code node} from this object's list of children.
     * By default, nothing is removed.
     *
     * @param node the child that must be removed.
     *
     * @return the removed node, or {@code null}.
     *
     * @see Content#removeContent(int)
     * @see Content#removeContents(Filter)
     */
    public
    Content removeContent(Content node) { return null; }

    /**
     * Removes the child at the specified {@code position}
     * from this object's list of children. Returns the child
     * that was removed from the list.
     *
     * @param position the index of the child to be removed.
     *
     * @return the removed child, or {@code null} if there is none.
     *
     * @throws IndexOutOfBoundsException if {@code position} is negative.
     *
     * @see Content#removeContent(Content)
     * @see Content#removeContents(Filter)
     */
    public
    Content removeContent(int position)
    {
        Content node = getContent(position);
        if (node != null) {
            // Delegates to removeContent(Content), which is where a subclass actually removes the
            // node and clears its parent.
            return this.removeContent(node);
        }
        return null;
    }

    /**
     * Verifies if this node contains children or not.
     *
     * @return {@code true} if it has children, {@code false} otherwise.
     *
     * @see Content#getContents()
     */
    public
    boolean hasContents() { return false; }

    /**
     * Returns this object's list containing its children.<br>
     * By default, an empty list is returned.
     *
     * @return the {@link List} object containing this object's
     * children.
     *
     * @see Content#addContent
     */
    public
    List<Content> getContents() { return Collections.emptyList(); }

    /**
     * Returns a new list of children that match
     * with the given {@link Filter} object.
     *
     * @param selector a not {@code null} selector object with
     * conditions used to choose the children to be returned.
     *
     * @return the list containing objects that match with
     * the selector criteria, even if the list is empty.
     *
     * @see Content#addContent
     */
    public
    List<Content> getContents(Filter selector)
    {
        // A fresh list each call, so callers may change it without touching the children.
        List<Content> result = new ArrayList<Content>( 5 );
        for (Content node : this.getContents()) {
            if (selector.accept(node)) {
                result.add( node );
            }
        }
        return result;
    }

    /**
     * This method removes and returns the list of children
     * that match with the given {@link Filter} object.
     *
     * @param selector a not {@code null} selector object with
     * conditions used to choose the children to be removed and
     * returned.
     *
     * @return the list containing objects that match with
     * the selector criteria, even if the list is empty.
     *
     * @see Content#getContents
     * @see Content#removeContent(int)
     */
    public
    List<Content> removeContents(Filter selector)
    {
        // Matches are collected first and removed afterwards. Removing while iterating the live
        // children list would break the iteration, and Element may replace that list with null
        // once it empties.
        List<Content> result = new ArrayList<Content>( 5 );
        for (Content node : this.getContents()) {
            if (selector.accept(node)) {
                result.add( node );
            }
        }
        for (Content node : result) {
            this.removeContent( node );
        }
        return result;
    }

    /**
     * Returns this object's list containing its attributes.<br>
     * By default, a {@link Content} has no attributes.
     *
     * @see Element
     * @see Attribute
     *
     * @return an empty list.
     */
    public
    List<Attribute> getAttributes() { return Collections.emptyList(); }

    /**
     * Returns the {@link Document} containing this {@link Content}.
     *
     * @return the {@link Document} associated with this {@link Content}.
     * {@code null} if this content does not belong to a document.
     */
    public
    Document getDocument()
    {
        Content node = this;
        // Walks up through the parents. The result is null when the topmost ancestor is not a
        // Document. A Document never has a parent, so the walk stops there.
        while ((node != null) && (!(node instanceof Document))) {
            node = node.getParent();
        }
        return (Document)node;
    }

    /**
     * Returns the text contained by this {@link Content}.
     *
     * @return an empty String by default.
     */
    public
    String getText() { return ""; }


    /*****************************************************************************
     *                     Iterators's sources collection
     *****************************************************************************/

    /**
     * @see TreeIterator#TreeIterator(Content)
     */
    @Override
    public
    Iterator<Content> iterator()
    {
        // Every Content is Iterable, so a for-each over any node walks it through a TreeIterator.
        return new TreeIterator(this);
    }

    /**
     * @see TreeIterator#TreeIterator(Content,Filter)
     */
    public
    Iterator<Content> iterator(Filter selector)
    {
        return new TreeIterator(this, selector);
    }

    /**
     * @see TreeIterator#TreeIterator(Content,boolean)
     */
    public
    Iterator<Content> descendants()
    {
        return new TreeIterator(this, true);
    }

    /**
     * @see TreeIterator#TreeIterator(Content,Filter,boolean)
     */
    public
    Iterator<Content> descendants(Filter selector)
    {
        return new TreeIterator(this, selector, true);
    }
}
