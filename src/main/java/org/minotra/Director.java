package org.minotra;

/**
 * Data class representing the person who is the creative force behind the
 * production of a show.
 */
public class Director extends Named
{
	public Director ()
	{
	}
	
	public Director (String content)
	{
		super (content);
	}
	
	/**
	 * Simply return the text of the node.
	 */
	@Override
	public String toString ()
	{
		// Null when built with the no-argument constructor and never given content.
		return getContent ();
	}
}
