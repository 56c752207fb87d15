package org.minotra;

/**
 * Data class representing a TV series item.
 */
public class TVShow extends Show 
{
	// Adds no values of its own.
}
