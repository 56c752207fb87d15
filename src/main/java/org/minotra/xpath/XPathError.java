/*
 * Unchecked error for pattern syntax errors that keeps the pattern and the reader offset;
 * charNumber 5 gives a message starting "char 5: ".
 */
package org.minotra.xpath;

public class XPathError extends Error
{
	private String pattern;
	private int charNumber;

	public XPathError( String message, String pattern, int charNumber )
	{
		super(new StringBuilder("char ").append(charNumber).append(": ").append(message).toString());
		this.pattern = pattern;
		this.charNumber = charNumber;
	}

	public String getPattern()
	{
		return pattern;
	}

	public int getCharNumber()
	{
		return charNumber;
	}
}
