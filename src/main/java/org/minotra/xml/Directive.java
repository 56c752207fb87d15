package org.minotra.xml;

/**
 * Directives hold intended information contained by
 * the {@link Document}. They may contain processing
 * instructions destined to target applications or a
 * declaration of the XML version used.<p>
 *
 * Each XML {@link Document} may have a single declaration,
 * but may have multiple processing instructions.
 *
 */
public
class Directive extends Element
{
    /**
     * The target of the standard <i>XML Declaration</i>.
     */
    private static String xmlTarget = "xml";

    /**
     * Returns a new Directive containing the xml declaration
     * information by default.
     */
    public
    Directive()
    {
        // The default form is the XML declaration itself, with version "1.0" and encoding "UTF-8"
        // attributes. Document's no-argument constructor depends on it passing isDeclaration.
        super(xmlTarget);
        setAttribute(new Attribute("version", "1.0"));
        setAttribute(new Attribute("encoding", "UTF-8"));
    }

    /**
     * This constructor initializes this {@link Directive}'s
     * information with the given {@code target} string.
     *
     * @param target the processor expected to use the
     * instructions inside this directive.
     */
    public
    Directive(String target)
    {
        // The target is stored as the element identifier, and getTarget reads it back from there.
        super(target);
    }

    /**
     * Returns a copy of this {@link Directive}.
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
    Directive clone()
    {
        // Element.clone copies the attributes, so the version and encoding attributes are copied
        // too.
        return (Directive)super.clone();
    }

    /**
     * Returns the constant value {@link Content#DIRECTIVE}.
     *
     * @return {@link Content#DIRECTIVE} constant.
     */
    @Override
    public
    int getType() { return DIRECTIVE; }

    /**
     * Directives cannot contain content, so adding a
     * {@link Content} does not cause any effect.
     *
     * @return this unmodified {@link Directive}.
     */
    @Override
    public
    Directive addContent(Content node) { return this; }

    /**
     * Directives cannot contain content, so adding a
     * {@code String} does not cause any effect.
     *
     * @return this unmodified {@link Directive}.
     */
    @Override
    public
    Directive addContent(String text) { return this; }

    /**
     * Replaces or adds the specified {@link Attribute}.
     *
     * @return this modified {@link Directive}.
     */
    @Override
    public
    Directive setAttribute(Attribute node)
    {
        // Overridden only so that chained calls keep the Directive type.
        super.setAttribute(node);
        return this;
    }

    /**
     * Replaces or adds the value of the {@link Attribute}
     * with the given identifier.
     *
     * @param identifier the {@link Attribute} identifier
     * to be added or modified.
     *
     * @param value the {@link Attribute} value assigned
     * to the identifier.
     *
     * @return this modified {@link Directive}.
     */
    @Override
    public
    Directive setValue(String identifier, String value)
    {
        // Overridden only so that chained calls keep the Directive type.
        super.setValue(identifier, value);
        return this;
    }

    /**
     * Returns the application that must interpret the
     * instructions of this Directive.
     *
     * @return A {@code String} identifier about the
     * application in charge to process this information.
     */
    public
    String getTarget()
    {
        // The target is simply the identifier given at construction.
        return getIdentifier();
    }

    /**
     * Returns true if this Directive is the XML Declaration
     * itself, that is, if it has "xml" assigned as its target
     * application.
     *
     * @return true if this Directive is the XML Declaration.
     * false otherwise.
     */
    public
    boolean isDeclaration()
    {
        return getTarget() == xmlTarget;
    }

    /**
     * Returns true if this Directive does not have "xml"
     * as its target application.
     *
     * @return true if this Directive is not the XML Declaration.
     * false otherwise.
     */
    public
    boolean isInstruction()
    {
        // Always the exact negation of isDeclaration.
        return getTarget() != xmlTarget;
    }
}
