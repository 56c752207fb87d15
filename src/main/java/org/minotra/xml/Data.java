package org.minotra.xml;

/**
 * This class holds character data, useful in the process
 * of adding formatted text to your components.
 * <p>
 *
 * @see Text
 * @see Content
 */
public
class Data extends Text
{
    /**
     * Checks if the content information respects pre-formatting
     * requirements and returns a boolean informing if the given
     * text is valid.
     * <p>
     *
     * A {@link Data} content must not contain the character sequence
     * ']]>' inside it.<br>
     *
     * @param data the informed {@code String} character data.
     *
     * @return true if the sequence is usable. Returns
     * {@code false} if it is null, without any exception raised.
     *
     * @throws ContentError if the informed character data
     * contains a malformed character sequence.
     *
     * @see Text#checkInfo
     */
    @Override
    protected
    boolean checkInfo(String data) throws ContentError
    {
        // A null text is not an error here. It reports false and leaves the handling to Text.
        if (data == null) {
            return false;

        } else if (data.contains( "]]>" )) {
            // The sequence "]]>" ends a CDATA section, so allowing it inside the data would close
            // the section early.
            throw new ContentError("illegal content ']]>' in character data.", this);
        }
        return true;
    }

    /**
     * Returns a new {@link Data} instance.
     */
    public
    Data() { super(); }

    /**
     * This constructor initializes the current object with
     * the given {@code data} information.
     *
     * @see Data#checkInfo
     *
     */
    public
    Data(String data) throws ContentError
    {
        super(data);
    }

    /**
     * Returns a copy of this {@link Data}.
     * <p>
     *
     * Since {@link Data} does not have nested content, only the
     * current content is copied.
     * <br> The returned object does not belong to
     * some {@link Element}, {@link Document}.
     *
     * @return a copy of this node.
     *
     * @see Content
     * @see Content#getType
     */
    @Override
    public
    Data clone()
    {
        return (Data)super.clone();
    }

    /**
     * Returns the integer representation of this
     * {@link Data} type.
     *
     * @return {@link Content#DATA} constant.
     */
    @Override
    public
    int getType() { return DATA; }

    /**
     * If the argument is a {@link Data}, it is appended to this
     * one. Otherwise, a new {@link Data} holding the text of the
     * passed object is appended. A {@code null} node is ignored.
     *
     *
     * @return this modified {@link Data}.
     *
     * @see Element#addContent
     */
    @Override
    public
    Data addContent(Content node) throws ContentError
    {
        if (node instanceof Data) {
            // A Data argument is merged by append without a new wrapper.
            append((Data)node);
        } else if (node != null) {
            // Any other node's text is revalidated as character data. A Text whose text contains
            // "]]>" makes this throw, and this Data stays unchanged.
            append(new Data(node.getText()));
        }
        return this;
    }

    /**
     * Always creates a new {@link Data} with the
     * given text content and appends it to this {@link Data}.
     *
     *
     * @return this modified {@link Data}.
     *
     * @see Element#addContent
     */
    @Override
    public
    Data addContent(String text) throws ContentError
    {
        // Wrapping the string runs the "]]>" check before anything is appended.
        append(new Data(text));
        return this;
    }

    /**
     * Sets this {@link Data} content as the
     * given argument.
     * <p>
     *
     * Returns this modified {@link Data}.
     *
     * @param data the desired content.
     *
     * @return this modified {@link Data}.
     *
     * @see Element#setText
     */
    @Override
    public
    Data setText(String data) throws ContentError
    {
        // Overridden only to narrow the return type for chaining.
        super.setText(data);
        return this;
    }
}
