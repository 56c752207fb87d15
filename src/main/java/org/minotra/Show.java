package org.minotra;

/**
 * Data class representing a TV show or film.
 * All shows have a rating, year and title.
 * A show can also have a Director.
 */
abstract public class Show 
{
	/**
	 * Stays 0 until setDate is called.
	 */
	private int date;
	private String rating;
	private Title title;
	private Director director;
	
	/**
	 * Save the value of the year when the show was issued.
	 */
	public Show setDate (int date)
	{
		// Setters return this so calls can be chained on one show.
		this.date = date;
		return this;
	}
	
	/**
	 * Save the star rating for a show.
	 */
	public Show setRating (String rating)
	{
		this.rating = rating;
		return this;
	}

	/**
	 * Retrieve the year date when the show was issued.
	 */
	public int getDate (){ return date; }
	
	/**
	 * Retrieve the star rating for a show.
	 */
	public String getRating (){ return rating; }
	
	/**
	 * Save the show title.
	 */
	public Show addTitle (Title title)
	{
		// Replaces any earlier title; a show holds at most one.
		this.title = title;
		return this;
	}
	
	/**
	 * Retrieve the show title.
	 */
	public Title getTitle (){ return title; }
	
	/**
	 * Save a show director name.
	 */
	public Show addDirector (Director director)
	{
		// Replaces any earlier director; a show holds at most one, and it may stay null.
		this.director = director;
		return this;
	}
	
	/**
	 * Retrieve the show director name.
	 */
	public Director getDirector (){ return director; }
}
