package org.minotra;

/**
 * Data class representing a film production. The film title is stored as the
 * text of the Film XML node.
 */
public class Film extends Show
{
	/**
	 * Starts empty so the first append does not begin with "null".
	 */
	private String content = "";
	
	/**
	 * Append text to the film content.
	 */
	public void setContent (String content)
	{
		// Appends instead of replacing, so text delivered in pieces is joined.
		this.content += content;
	}
	
	/**
	 * Return the film title.
	 */
	public String getContent ()
	{
		return content;
	}
}
