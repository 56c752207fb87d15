package org.minotra.filter;

import org.minotra.xml.Content;

/**
 * The abstract {@code Filter} class is the base of every predicate
 * on {@link Content} nodes.
 *
 * <p>Each concrete filter implements {@link #accept(Content)} and a
 * {@link #and(NodeFilter) conjunction} with a {@link NodeFilter}, which
 * narrows a copy of the filter to the node filter's mask. Two arbitrary
 * filters combine into an {@link AndFilter}, an {@link OrFilter} or a
 * {@link NotFilter}.</p>
 *
**/
public abstract class Filter
{

  // Filter predicate
  public abstract boolean accept( Content node );


  // And method restricting the filter to the node filter's mask
  public abstract Filter and( NodeFilter restrict );


  // And method
  public Filter and( Filter filter ) { return new AndFilter( this, filter ); }


  // Or method
  public Filter or( Filter filter ) { return new OrFilter( this, filter ); }


  // Or method with a node filter, which NodeFilter.or(Filter) hands back
  public Filter or( NodeFilter filter ) { return new OrFilter( this, filter ); }


  // Not method
  public Filter not() { return new NotFilter( this ); }

}
