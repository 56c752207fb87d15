package org.minotra;

import java.util.ArrayList;
import java.util.List;

/**
 * Data class representing the root of the XML document.
 * The root node of the document is a Catalogue tag. The root is represented by a
 * Catalogue instance. The only content is a list of Show objects.
 */
public class Catalogue
{
	/**
	 * Returned as is by getShows, so callers see and change this same list.
	 */
	private List<Show> shows;
	
	public Catalogue ()
	{
		shows = new ArrayList<Show> ();
	}
	
	public Catalogue addShow (Show show)
	{
		shows.add (show);
		// Returns this so several addShow calls can be chained.
		return this;
	}
	
	public List<Show> getShows ()
	{
		// Returns the live list, not a copy; changes made by callers alter the catalogue.
		return shows;
	}
}
