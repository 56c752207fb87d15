package org.minotra.xml;

/**
 * A comment is handled here as a character data interval,
 * used as a valid {@link Content} by this class.
 * <p>
 *
 * A {@code Comment} can be added into another one through
 * {@link #addContent}, which merges their texts.
 *
 * @see Text
 */
public
class Comment extends Text
{
    /*
     * Checks if the content information respects pre-formatting
     * requirements and returns a boolean informing if it is valid.
     *
     * @param comment the given {@code String} comment content.
     *
     * @return {@code true} if the information is valid. {@code false}
     * if it is null.
     *
     * @throws ContentError if that information contains '--' or
     * a vertical tab.
     *
     * @see Text#checkInfo
     */
    @Override
    protected
    boolean checkInfo(String comment) throws ContentError
    {
        // A null comment is not an error here. It reports false and leaves the handling to Text.
        if (comment == null) {
            return false;
        } else if (comment.contains("--")) {
            // XML forbids "--" inside a comment. A single hyphen passes this check.
            throw new ContentError("illegal content '--' in comment text", this);
        } else if (comment.indexOf(11) != -1) {
            throw new ContentError("illegal vertical tab in comment text", this);
        }
        return true;
    }

    /**
     * Returns a new comment, with no content.
     *
     */
    public
    Comment() { super(); }

    /**
     * This constructor initializes this {@code Comment} assigning
     * it the given {@code comment} text.
     *
     *
     * @throws ContentError if it occurs during the content check.
     *
     * @see Text#Text
     */
    public
    Comment(String comment)
    {
        super(comment);
    }

    /**
     * Returns a copy of this {@code Comment}.
     * <p>
     *
     * Since {@code Comment}s do not have nested content, only the
     * current content is copied.<br>The returned object does not
     * belong to some {@link Element} and all its information is
     * identical to the receiver one.
     *
     * @return a copy of this node.
     *
     * @see Content
     * @see Content#getType
     */
    @Override
    public
    Comment clone()
    {
        return (Comment)super.clone();
    }

    /**
     * Returns the {@link Content#COMMENT} constant.
     *
     * @return {@link Content#COMMENT} constant.
     */
    @Override
    public
    int getType() { return COMMENT; }

    /**
     * If the argument is a {@link Comment}, it is appended to
     * this one. Otherwise, a new {@link Comment} holding the text
     * of {@code node} is appended. A {@code null} node is ignored.
     *
     * @throws ContentError if {@code node} has illegal character
     * sequence '--'.
     *
     * @see Text#addContent addContent
     * @see Comment#addContent addContent
     */
    @Override
    public
    Comment addContent(Content node) throws ContentError
    {
        if (node instanceof Comment) {
            // A Comment argument is merged by append, so its text joins this one's.
            append((Comment)node);
        } else if (node != null) {
            // Any other node's text is wrapped in a new Comment, so checkInfo validates it first.
            // For example, a Text holding "a--b" makes this throw ContentError, and this comment
            // stays unchanged.
            append(new Comment(node.getText()));
        }
        return this;
    }

    /**
     * Always creates a new {@code Comment} with the given text
     * and add it in this {@code Comment}.
     *
     *
     * @throws ContentError if the given string is a malformed
     * XML character sequence, like if it contains '--' character
     * sequence.
     *
     * @see Text#addContent addContent
     * @see Comment#addContent addContent
     */
    @Override
    public
    Comment addContent(String text) throws ContentError
    {
        // Wrapping the string in a Comment runs the same '--' and vertical tab checks before
        // anything is appended.
        append(new Comment(text));
        return this;
    }

    /**
     * Sets the given {@code String comment} as content.
     * <p>
     *
     * Returns this modified comment.
     *
     * @param comment the content text used to set the receiver one.
     *
     * @return this modified {@code Comment}.
     *
     * @see Text#setText setText
     */
    @Override
    public
    Comment setText(String comment) throws ContentError
    {
        super.setText(comment);
        return this;
    }
}
