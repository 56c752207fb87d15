package org.minotra;

/**
 * Supertype for nodes that have a string as their text content.
 */
public abstract class Named 
{
	/**
	 * Null until set by the constructor or setContent.
	 */
	private String content;
	
	public Named (){}
	
	public Named (String content)
	{
		this.content = content;
	}
	
	/**
	 * Return the name.
	 */
	public String getContent ()
	{ 
		return content; 
	}
	
	/**
	 * Store a name.
	 */
	public void setContent (String name)
	{
		// Replaces any earlier value, unlike Film, which appends.
		this.content = name;
	}
}
