package org.minotra.xml;

/**
 * This value-holding {@link Markup} object can be associated to
 * some {@link Element} as part of its meta-data.<p>
 *
 * There are several methods for making data type conversions.
 *
 * @see Markup
 *
 * @see Directive
 * @see Doctype
 */
public
class Attribute extends Markup
{
    /**
     * Never null once constructed: both constructors assign it through setValue, which rejects
     * null, so the typed getters below never see a null value.
     */
    private
    String value;

    /**
     * Constructor.
     * <p>
     *
     * Builds an attribute, assigning it the given {@code identifier}
     * and {@code value} information.
     *
     * @param identifier the desired identifier for this attribute.
     *
     * @param value the desired value for this attribute.
     *
     *
     * @throws ContentError if some of the parameters is illegal.
     * In particular, {@code value} must be non-null.
     */
    public
    Attribute(String identifier,
              String value)
                throws ContentError
    {
        super(identifier);
        // Runs after the identifier is set, so a ContentError for a null value carries this partly
        // built attribute as its node.
        setValue(value);
    }

    /**
     * Constructor.
     * <p>
     *
     * Builds an attribute, assigning it a qualified identifier
     * formed from the given {@code prefix} and {@code localName}.
     * It also assigns the given {@code value}.
     *
     * @param prefix the desired namespace prefix for this attribute.
     *
     * @param localName the desired local identifier for this attribute.
     *
     * @param value the desired value for this attribute.
     *
     *
     * @throws ContentError if some of the parameters is illegal.
     * In particular, {@code value} must be non-null.
     */
    public
    Attribute(String prefix,
              String localName,
              String value)
                throws ContentError
    {
        super(prefix, localName);
        setValue(value);
    }

    /**
     * Returns a copy of this attribute.
     * <p>
     *
     * Since attributes do not have nested content, only the
     * current content is copied.<br>The returned object does
     * not belong to an {@link Element} and all its information
     * is identical to the receiver one.
     *
     * @return a copy of this node.
     *
     * @see Content
     * @see Content#getType
     */
    @Override
    public
    Attribute clone()
    {
        return (Attribute)super.clone();
    }

    /**
     * On this class this method always returns the integer constant
     * {@link Content#ATTRIBUTE}.
     *
     * @return {@link Content#ATTRIBUTE} constant.
     */
    @Override
    public
    int getType() { return ATTRIBUTE; }

    /**
     * Returns the contained value.
     *
     * @return this {@code Attribute}'s contained {@code String} value.
     */
    public
    String getValue() { return value; }

    /**
     * Returns the {@code boolean} value of what is contained in this {@code Attribute}.
     * That is, this {@code Attribute}'s value is parsed as a {@code boolean}.
     *
     * @return this {@code Attribute}'s content in a {@code boolean} representation.
     *
     * @throws NumberFormatException if the contained value is not suitable for a {@code boolean} conversion.
     */
    public
    boolean getBooleanValue()
    {
        // The match ignores case, so "TRUE" and "False" are accepted. Anything else, such as "",
        // "yes" or "1", falls through to the exception rather than meaning false.
        if (value.equalsIgnoreCase("true")) {
            return true;
        } else if (value.equalsIgnoreCase("false")) {
            return false;
        }
        // Reuses NumberFormatException so that every typed getter fails the same way on an
        // unsuitable value.
        throw new NumberFormatException();
    }

    /**
     * Returns the {@code int} value of what is contained in this {@code Attribute}.
     * That is, this {@code Attribute}'s value is parsed as an {@code int}.
     *
     * @return this {@code Attribute}'s content in an {@code int} representation.
     *
     * @throws NumberFormatException if the contained value is not suitable for an {@code int} conversion.
     */
    public
    int getIntValue() throws NumberFormatException
    {
        // No trimming is done: " 42" throws, while "+42" gives 42. Values outside the int range,
        // such as "2147483648", also throw.
        return Integer.parseInt(value);
    }

    /**
     * Returns the {@code long} value of what is contained in this {@code Attribute}.
     * That is, this {@code Attribute}'s value is parsed as a {@code long}.
     *
     * @return this {@code Attribute}'s content in a {@code long} representation.
     *
     * @throws NumberFormatException if the contained value is not suitable for a {@code long} conversion.
     */
    public
    long getLongValue() throws NumberFormatException
    {
        // Same rules as getIntValue, but with the long range.
        return Long.parseLong(value);
    }

    /**
     * Returns the {@code float} value of what is contained in this {@code Attribute}.
     * That is, this {@code Attribute}'s value is parsed as a {@code float}.
     *
     * @return this {@code Attribute}'s content in a {@code float} representation.
     *
     * @throws NumberFormatException if the contained value is not suitable for a {@code float} conversion.
     */
    public
    float getFloatValue() throws NumberFormatException
    {
        // Unlike the integer getters, surrounding whitespace is trimmed and "NaN" or "Infinity"
        // are accepted. A value too large for a float, such as "1e40", gives Infinity instead of
        // throwing.
        return Float.parseFloat(value);
    }

    /**
     * Returns the {@code double} value of what is contained in this {@code Attribute}.
     * That is, this {@code Attribute}'s value is parsed as a {@code double}.
     *
     * @return this {@code Attribute}'s content in a {@code double} representation.
     *
     * @throws NumberFormatException if the contained value is not suitable for a {@code double} conversion.
     */
    public
    double getDoubleValue() throws NumberFormatException
    {
        return Double.parseDouble(value);
    }

    /**
     * Assigns the given {@code value}.
     *
     * @param value the desired {@code String} value for this attribute.
     *
     * @return this modified attribute.
     *
     * @throws ContentError if the given value is {@code null}.
     */
    public
    Attribute setValue(String value) throws ContentError
    {
        // Only null is rejected. An empty string is a legal value.
        if (value == null) {
            throw new ContentError("expected non-null attribute value.", this);
        }
        this.value = value;
        // Returns the receiver so that calls can be chained.
        return this;
    }

    /**
     * Returns this {@code Attribute}'s contained {@code String} value.
     * This method is a synonym for {@link #getValue getValue} method.
     *
     * @return this {@code Attribute}'s contained {@code String} value.
     */
    @Override
    public
    String getText() { return value; }
}
