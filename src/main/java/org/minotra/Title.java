package org.minotra;

/**
 * Data class representing the title of a show. This data is contained within
 * a Title node.
 */
public class Title extends Named
{
	/**
	 * No toString override, so printing a Title shows Object's default form, unlike Director.
	 */
	public Title ()
	{
		super ();
	}
	
	public Title (String name)
	{
		super (name);
	}
}
