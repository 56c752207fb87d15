package org.minotra.filter;

import org.minotra.xml.Content;

/**
 * The {@code NotFilter} class extends the abstract {@link Filter}
 * class and implements a logical negation of another AST node predicate.
 *
 * <p>In other words, a {@code NotFilter} object passes all nodes
 * the original filter would not pass and vice versa.</p>
 *
 * <p>The {@code NotFilter} class offers a method to construct a
 * logical conjunction of {@code NotFilter}s.</p>
 *
 *
**/
public class NotFilter extends Filter
{

  /**
   * The negated filter is never null-checked, and accept calls it on every node.
   */
  private Filter filter;


  // Default constructor to negate another filter
  public NotFilter( Filter filter ) { this.filter = filter; }


  // Filter predicate
  public boolean accept( Content node ) { return ! filter.accept( node ); }


  // Double negation simplified as original filter
  public Filter not() { return filter; }


  // And method
  public AndFilter and( NodeFilter restrict ) {

    // The restriction is tested first and is not pushed into the negated filter. The negation only
    // sees nodes whose type fits the restriction's mask.
    return new AndFilter( restrict, this );

  }

}
