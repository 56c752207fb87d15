package org.minotra.xml;

/**
 * This class is provided to represent content-related error
 * conditions. Some formatting rules must be satisfied so
 * that the built XML tree components could be used by their
 * representations and keep coherence.
 * <p>
 *
 * Errors caused by content-related problems may inherit
 * from this class, then.
 */
public
class ContentError extends Error
{
    /**
     * May be null. Document.setDeclaration reports a null header by passing that null here.
     */
    private
    Content node;

    /**
     * Constructs an instance drawing the given
     * {@code message} content.
     *
     * @param message a {@code String} explaining what may be
     * a problem on the given {@code Content}.
     *
     * @param node the node helping detect the
     * content error.
     */
    public
    ContentError(String message, Content node)
    {
        // Being an Error, this is unchecked, so callers need neither catch nor declare it.
        super(message);
        this.node = node;
    }

    /**
     * Returns the node causing this {@code Error}.
     * <p>
     *
     * @return the {@link Content} that helped detecting
     * a given problem.
     */
    public
    Content getContent()
    {
        return this.node;
    }
}
