package org.minotra.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.minotra.filter.Filter;
import org.minotra.filter.NameFilter;
import org.minotra.filter.NodeFilter;

/**
 * This class maps the XML concept of "element" in a Java
 * representation.<p>
 *
 * An {@link Element} holds everything enclosed by an opening/closing
 * markup: its attributes and its nested contents.
 *
 */
public
class Element extends Markup
{
    /* what is allowed in a Markup element:
     * comments, CDATA, text and other elements.
     */
    private static Filter elementContent =
            new NodeFilter(Content.ELEMENT | Content.COMMENT |
                           Content.DATA | Content.TEXT);

    /* Just text elements: character data and text.
     */
    private static Filter elementText =
            new NodeFilter(Content.DATA | Content.TEXT);

    /* Just element children, not other kind of Contents.
     */
    private static Filter elementChildren =
            new NodeFilter(Content.ELEMENT);

    /* Replaces this object's contents with clones of the
     * ones exhibited by "other", which keeps its content.
     */
    private
    Element deepCopy(Element other)
    {
        // super.clone copied both list references. Each list that holds anything must be rebuilt,
        // or the copy would share, and reparent, the original's nodes. An absent list was copied
        // as null and needs no work.
        if (other.hasAttributes()) {
            // The shared reference is dropped so that addAttribute builds a new list for the copy.
            attributeList = null;
            for (Attribute attribute : other.getAttributes()) {
                // A cloned attribute has no parent, so addAttribute can parent it to this copy.
                addAttribute(attribute.clone());
            }
        }
        if (!other.hasContents()) {
            return this;
        }
        // The shared reference is dropped so that addContent builds a new list for the copy.
        contentList = null;
        for (Content content : other.getContents()) {
            // addContent is the receiver's override, so a subclass's own rules decide which cloned
            // children are kept.
            addContent(content.clone());
        }
        return this;
    }

    /**
     * Simply add {@code node} as a new attribute in the list of attributes returned
     * by {@link Element#getAttributes} method.
     *
     * @param node the {@link Attribute} element to be
     * added in the list of attributes.
     */
    private
    void addAttribute(Attribute node)
    {
        if (node != null) {
            // Throws before the list changes if the attribute already has a parent.
            node.setParent(this);
            if (attributeList == null) {
                attributeList = new ArrayList<Attribute>( 5 );
            }
            // Nothing checks for duplicates here. Callers either look the identifier up first or
            // go through setAttribute.
            attributeList.add(node);
        }
    }

    /**
     * This {@link Element}'s list containing its children.<br>
     * It is {@code null} while there are no children.
     */
    protected
    List<Content> contentList = null;

    /**
     * This {@link Element}'s list containing its attributes.<br>
     * It is {@code null} while there are no attributes.
     *
     * @see Element
     */
    protected
    List<Attribute> attributeList = null;



    /**
     * This constructor initializes this {@link Element}
     * with the given argument {@code identifier} for later use.
     *
     * @param identifier the desired identifier for this element.
     *
     */
    public
    Element(String identifier)
    {
        super(identifier);
    }

    /**
     * This constructor initializes this {@link Element}
     * with the given argument {@code prefix} and {@code localName},
     * saved internally as a qualified identifier, for later use.
     *
     * @param prefix the desired namespace prefix for this element.
     *
     * @param localName the desired local identifier for this element.
     *
     */
    public
    Element(String prefix, String localName)
    {
        super(prefix, localName);
    }

    /**
     * Returns a copy of the current {@link Element}.<br>
     * This method does return a deep copy of this content. In this
     * case, all contents belonging to it are also going to be copied,
     * recursively.<br>The returned object does not belong to
     * some parent content.
     *
     * @return a copy of this node.
     */
    @Override
    public
    Element clone()
    {
        // Shares this element's lists until deepCopy replaces them.
        Element clone = (Element)super.clone();
        return clone.deepCopy(this);
    }

    /**
     * Returns the constant value {@link Content#ELEMENT}.
     *
     * @return {@link Content#ELEMENT} constant.
     */
     @Override
    public
    int getType() { return ELEMENT; }

    /**
     * Returns the root element associated with this {@link Element} instance.
     *
     * @return the topmost {@link Element} above this one in the tree,
     * stopping below a {@link Document}. This {@link Element} itself
     * if it has no element parent.
     */
    public
    Element getRootElement()
    {
        Content parent = this, lastParent = this;

        // Climbs until the parent is null or a Document. An element whose parent is a Document, or
        // that has no parent, is its own root.
        parent = lastParent.getParent();
        while ((parent != null) &&
                (!(parent instanceof Document))) {
            // Parents reached through addContent below a Document are Elements, so this cast holds
            // for such trees.
            lastParent = (Element)parent;
            parent = lastParent.getParent();
        }
        return (Element)lastParent;
    }

    /**
     * Appends the given argument to the list of children of
     * this {@link Element}.<br>The value is added with the
     * inserted node parent set as the current {@link Element}.
     *
     * @param node the child element to be added.
     *
     *
     * @return this modified {@link Element} object.
     */
    @Override
    public
    Element addContent(Content node) throws ContentError
    {
        // Attributes, directives, doctypes and documents fail the filter and are dropped silently.
        if (elementContent.accept(node)) {
            // Parented before the list is built, so a node with another parent throws and leaves
            // contentList untouched.
            node.setParent(this);
            if (contentList == null) {
                // The list is only built once some content is added.
                contentList = new ArrayList<Content>( 5 );
            }
            contentList.add(node);
        }
        return this;
    }

    /**
     * Always creates a new {@link Text} with the given {@code text} and adds it
     * in this {@link Element} as a new content.
     *
     * @param text the {@link String} information used as the desired
     * content for this {@link Element}.
     *
     * @return this modified {@link Element} object.
     */
    @Override
    public
    Element addContent(String text) throws ContentError
    {
        // Goes through this object's addContent, so subclass filters apply to the new Text.
        return addContent(new Text(text));
    }

    /**
     * Verifies if this Element contains children (of any type) or not.
     *
     * @return {@code true} if the list of children exists.
     *
     */
     @Override
    public
    boolean hasContents()
    {
        // removeContent and setText reset the list to null when it empties, so a non-null list
        // means at least one child.
        return (contentList != null);
    }

    /**
     * Returns the {@link List} object containing this {@link Element}'s
     * child {@link Content}. If there is no child for a certain {@link Element}
     * the list is not {@code null}, it is just empty.
     *
     * @return this {@link Element}'s children.
     *
     * @see Element#getContents
     */
     @Override
    public
    List<Content> getContents()
    {
        if (contentList != null) {
            return contentList;
        }
        // The empty list cannot be modified. Children must be added through addContent.
        return Collections.emptyList();
    }

    /**
     * Removes the given {@link Content} from the children of this
     * {@link Element}.
     *
     * @param node the child to be removed.
     *
     * @return the removed {@link Content}. {@code null} if it is not
     * found inside this element.
     */
     @Override
    public
    Content removeContent(Content node)
    {
        if ((contentList != null) &&
                (contentList.remove(node))) {

            // Keeps the null-means-empty rule that hasContents relies on.
            if (contentList.isEmpty()) {
                contentList = null;
            }
            node.setParent(null);
            return node;
        }
        return null;
    }

    /**
     * Verifies if this {@link Element} contains any {@link Attribute} or not.
     *
     * @return {@code true} if the list of attributes exists.
     *
     * @see Element#getAttributes
     */
    public
    boolean hasAttributes()
    {
        // removeAttribute never resets the list, so this can stay true after every attribute has
        // been removed.
        return (attributeList != null);
    }

    /**
     * Returns a {@link List} containing the {@link Attribute}s belonging
     * to this {@link Element}.<br>
     *
     * @return the list containing the element's attributes.
     */
     @Override
    public
    List<Attribute> getAttributes()
    {
        if (attributeList != null) {
            return attributeList;
        }
        // The empty list cannot be modified. Attributes must be added through setAttribute or
        // setValue.
        return Collections.emptyList();
    }

    /**
     * Returns the list of attributes that pass in the test represented
     * by the {@code filter} object.
     *
     * @param filter the {@link Filter}, engaged in selecting the
     * {@link Attribute}s to be returned. Must not be {@code null}.
     *
     * @return the list containing objects that match with
     * the selector criteria, even if the list is empty.
     */
    public
    List<Attribute> getAttributes(Filter filter)
    {
        List<Attribute> result = new ArrayList<Attribute>( 5 );
        for (Attribute node : getAttributes()) {
            if (filter.accept(node)) {
                result.add( node );
            }
        }
        return result;
    }

    /**
     * Returns the first {@code Attribute} that matches with the given
     * {@code filter} object.
     *
     * @return the first matching attribute, or {@code null}.
     */
    public
    Attribute getAttribute(Filter filter)
    {
        for (Attribute node : getAttributes()) {
            if (filter.accept(node)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Returns the {@link Attribute} within the element's list
     * with the given {@code identifier}.
     *
     * @param identifier the {@link Attribute} identifier to be searched.
     *
     * @return the found {@link Attribute}, or {@code null}.
     */
    public
    Attribute getAttribute(String identifier)
    {
        return getAttribute(new NameFilter( identifier, Content.ATTRIBUTE ));
    }

    /**
     * Replaces or adds (if there is not) {@code node Attribute} in
     * this list of attributes.
     *
     * @param node the {@link Attribute} element to be
     * added in the list of attributes returned by
     * {@link Element#getAttributes} method.
     *
     * @see Element#getAttributes
     */
    public
    Element setAttribute(Attribute node)
    {
        if (node == null) {
            return this;
        }
        // With no attributes this is the unmodifiable empty list. The loop then finds nothing, and
        // addAttribute creates a real list, so set is never called on the empty one.
        List<Attribute> existing = getAttributes();
        ListIterator<Attribute> iter = existing.listIterator();

        Attribute old;
        while (iter.hasNext()) {

            old = iter.next();
            if (old.getIdentifier() == node.getIdentifier()) {

                old.setParent(null);
                node.setParent(this);
                // The replacement takes the old attribute's place, keeping the attribute order.
                iter.set(node);
                return this;
            }
        }
        // No attribute with this identifier exists, so the node is appended at the end.
        addAttribute(node);
        return this;
    }

    /**
     * Removes (if there is) {@code node Attribute} from
     * this list of attributes.
     * <p>
     *
     * Returns node if this object has it.<br>
     * The removed attribute has no parent.
     *
     * @param node the {@link Attribute} element to be
     * removed from the list of attributes returned by
     * {@link Element#getAttributes} method.
     *
     * @see Element#getAttributes
     */
    public
    Attribute removeAttribute(Attribute node)
    {
        // On the empty list, remove simply returns false, so an element without attributes returns
        // null.
        if (getAttributes().remove(node)) {
            node.setParent(null);
            return node;
        }
        return null;
    }

    /**
     * Removes (if there is) the {@link Attribute} with the given
     * identifier from this list of attributes.
     * <p>
     *
     * Returns the removed attribute if this object has it.<br>
     * The removed attribute has no parent.
     *
     * @param identifier the identifier of the {@link Attribute}
     * that must be removed.
     *
     * @see Element#getAttributes
     */
    public
    Attribute removeAttribute(String identifier)
    {
        Attribute node = this.getAttribute(identifier);
        // Yields null without calling remove when no attribute has this identifier.
        return (node == null) ? node : this.removeAttribute(node);
    }

    /**
     * Tests if the receiver {@link Element} has children of
     * type {@link Element}.<br>
     *
     * @return {@code true} if the receiver {@link Element} has child elements,
     * {@code false} otherwise.
     */
    public
    boolean hasChildren()
    {
        for (Content content : getContents()) {
            // Returns on the first Element child. Text, comments and character data are skipped.
            if (!elementChildren.accept(content)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns a new list with all the child elements
     * (first level nested) of this {@link Element}.
     * <p>
     *
     * @return a {@link List} object containing this {@link Element}'s
     * children of {@code ELEMENT} type.
     *
     * @see Element
     */
    public
    List<Element> getChildren()
    {
        List<Element> result = new ArrayList<Element>( 5 );
        for (Content content : getContents()) {
            if (elementChildren.accept(content)) {
                result.add( (Element)content );
            }
        }
        return result;
    }

    /**
     * Returns a new {@code List} containing this {@link Element}'s
     * child elements that match with the given {@link Filter} object.
     *
     * @param selector a {@link Filter} object to select
     * the requested children.
     *
     * @return a {@link List} object containing the matching
     * child elements.
     *
     * @see Element
     */
    public
    List<Element> getChildren(Filter selector)
    {
        List<Element> result = new ArrayList<Element>( 5 );
        // Only children passing both the selector and the ELEMENT filter are taken, so the cast
        // below holds.
        Filter filter = selector.and( elementChildren );
        for (Content content : getContents()) {
            if (filter.accept(content)) {
                result.add( (Element)content );
            }
        }
        return result;
    }

    /**
     * Returns a new {@code List} containing this {@link Element}'s
     * child elements with the given identifier.
     *
     * @param identifier the identifier of the requested children.
     *
     * @return a {@link List} object containing the matching
     * child elements.
     *
     * @see Element
     */
    public
    List<Element> getChildren(String identifier)
    {
        List<Element> result = new ArrayList<Element>( 5 );
        Filter filter = new NameFilter(identifier, Content.ELEMENT);
        for (Content content : getContents()) {
            if (filter.accept(content)) {
                result.add( (Element)content );
            }
        }
        return result;
    }

    /**
     * Returns the first child {@code element} that matches
     * with the given selector.
     *
     * @param selector a {@link Filter} object to be
     * tested with this {@link Element}'s children.
     *
     * @return the first matching child element, or {@code null}.
     *
     * @see Element#hasChildren()
     */
    public
    Element getChild(Filter selector)
    {
        // Only an Element can pass the combined filter, so the cast holds, and null is returned
        // when none does.
        return (Element)getContent( selector.and( elementChildren ));
    }

    /**
     * Returns the receiver {@link Element}'s child element at the given
     * {@code position} among its child elements.
     *
     * @param position the index of the child element to be returned.
     *
     * @return the child element at the referred position, or
     * {@code null} if there is none.
     *
     * @see Element#getChild(Filter)
     */
    public
    Element getChild(int position)
    {
        // The position counts element children only. With children [Text, e1, Comment, e2],
        // getChild(1) is e2, while getContent(1) is e1.
        return (Element)getContent( elementChildren, position);
    }

    /**
     * Returns the receiver {@link Element}'s child element at the given
     * {@code position} among its child elements with the given identifier.
     *
     * @param identifier the identifier of the children considered.
     *
     * @param position the index of the child element to be returned.
     *
     * @return the child element at the referred position, or
     * {@code null} if there is none.
     *
     * @see Element#getChild(String)
     */
    public
    Element getChild(String identifier, int position)
    {
        Filter filter = new NameFilter(identifier, Content.ELEMENT);
        return (Element)getContent( filter, position);
    }

    /**
     * Returns the first child {@code element} with the given {@code identifier}
     * from this element's list. Returns {@code null} if no element is found.
     *
     * @param identifier the identifier of the requested child.
     *
     * @return the first matching {@link Element}, or {@code null}.
     *
     * @see Element#getChild
     */
    public
    Element getChild(String identifier)
    {
        Filter filter = new NameFilter(identifier, Content.ELEMENT);
        return (Element)getContent( filter );
    }

    /**
     * Removes the first child {@code element} with the given
     * {@code identifier} from this element's list.<br>
     *
     * @param identifier the identifier of the child to be removed.
     *
     * @return the removed {@link Element}, or {@code null}
     * if no element has been removed.
     *
     * @see Element#getChild
     */
    public
    Element removeChild(String identifier)
    {
        Element child = this.getChild(identifier);
        if (child != null) {
            // removeContent returns the same node, which is an Element.
            return (Element)removeContent(child);
        }
        return null;
    }

    /**
     * Removes the child element located at {@code position}
     * among the child elements of this element.
     *
     * @param position the index of the child element to be removed.
     *
     * @return the removed child element. Returns {@code null}
     * if no element has been removed.
     *
     * @see Element#getChild
     */
    public
    Element removeChild(int position)
    {
        Element child = this.getChild(position);
        if (child != null) {
            return (Element)removeContent(child);
        }
        return null;
    }

    /**
     * Removes all the child {@code element}s with the given {@code identifier}
     * from this element's list.<br>
     *
     * @param identifier the identifier of the children to be removed.
     *
     * @return the removed {@link Element}s.
     *
     * @see Element#getChild
     * @see Element#removeContents
     */
    public
    List<Element> removeChildren(String identifier)
    {
        Filter filter = new NameFilter(identifier, Content.ELEMENT);
        List<Element> result = new ArrayList<Element>( 5 );
        // Matches are collected first, so removeContent can change or null the list without
        // disturbing this loop.
        for (Content content : getContents()) {
            if (filter.accept( content )) {
                result.add( (Element)content );
            }
        }
        for (Element node : result) {
            removeContent( node );
        }
        return result;
    }

    /**
     * Returns the whole text of the text children of this
     * {@link Element}, without manipulating any character.
     *
     * @return the joined text of the children.
     */
     @Override
    public
    String getText()
    {
        // Only direct Text and Data children are joined, in order. Comments and nested elements
        // are skipped, without recursion.
        Text text = new Text();
        for (Content node : getContents(elementText)) {
            text.addContent(node);
        }
        return text.getText();
    }

    /**
     * Removes all former children. Now this {@code Element} does
     * hold just a {@link Text} formed by the received string.
     *
     * @param text a {@code String} data information, the only child to be contained
     * by the invoked object.
     *
     * @return this modified {@code Element}.
     */
    public
    Element setText(String text)
    {
        for (Content node : getContents()) {
            // Old children are released so that they can be added elsewhere. The list itself is
            // discarded next.
            node.setParent(null);
        }
        contentList = null;
        // Goes through this object's addContent, so subclass rules decide whether the Text is
        // kept. For an Element, even "" leaves one Text child, so hasContents is true afterwards.
        return addContent(new Text(text));
    }

    /**
     * Returns the joined text of the text children of this
     * {@link Element}, as given by {@link Text#getTrimText}.
     *
     * @return the trimmed text.
     */
    public
    String getTrimText()
    {
        // Same joining as getText. Trimming is applied once to the joined result.
        Text text = new Text();
        for (Content node : getContents(elementText)) {
            text.addContent(node);
        }
        return text.getTrimText();
    }

    /**
     * Returns the joined text of the text children of this
     * {@link Element}, as given by {@link Text#getNormalText}.
     *
     * @return the normalized text.
     */
    public
    String getNormalText()
    {
        // Same joining as getText. Normalizing is applied once to the joined result.
        Text text = new Text();
        for (Content node : getContents(elementText)) {
            text.addContent(node);
        }
        return text.getNormalText();
    }

    /**
     * Returns the value held by the {@link Attribute} associated with
     * {@code identifier} in {@code this} element's list of {@link Attribute}s.
     *
     * @param identifier the {@link Attribute} name.
     *
     * @return the value of the {@link Attribute}, or {@code null} if
     * there is none.
     */
    public
    String getValue(String identifier)
    {
        Attribute attribute = getAttribute(identifier);
        return (attribute != null) ? attribute.getValue() : null;
    }

    /**
     * Replaces the value of the {@link Attribute} with the given
     * identifier, or adds a new {@link Attribute} if there is none.<br>
     *
     * @param identifier the attribute's identifier.
     *
     * @param value the {@code String} value.
     *
     * @return this modified {@link Element}.
     */
    public
    Element setValue(String identifier, String value)
            throws ContentError
    {
        Attribute attribute = getAttribute(identifier);
        if (attribute != null) {
            // Changes the existing attribute in place, keeping its position and parent. A null
            // value throws ContentError, and the old value stays.
            attribute.setValue(value);
        } else {
            // Uses addAttribute rather than setAttribute, because the lookup already found no
            // match.
            addAttribute(new Attribute(identifier, value));
        }
        return this;
    }
}
