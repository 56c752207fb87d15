package org.minotra.filter;

import org.minotra.xml.Content;

/**
 * The {@code AndFilter} class extends the abstract {@link Filter} class
 * and implements a logical conjunction of two AST node predicates.
 * Both need to fire on a given node for the conjunction to be valid.
 *
 * <p>Note that it is first the lefthand predicate that is applied to
 * a node, then the righthand one (which has no effect if the lefthand
 * one rejects the node already, as no further testing is done).</p>
 *
 * <p>The {@code AndFilter} class offers a method to further restrict the
 * filtering of chained {@code AndFilter}s. Any such restriction is
 * <q>pushed down</q> to the individual filters forming the conjunction
 * so that each can apply it separately.</p>
 *
**/
public class AndFilter extends Filter
{

  /**
   * Both operands must be set before accept is called; neither is checked for null.
   */
  private Filter first, second;

  // Default constructor
  public AndFilter( Filter filter1, Filter filter2 ) {

    first  = filter1;
    second = filter2;

  }

  // Filter predicate
  public boolean accept( Content node ) {

    // The second filter only runs on nodes the first one accepted, so the first one acts as a
    // guard.
    if ( first.accept(node) && second.accept(node) )
      return true;

    return false;

  }

  // And method
  public AndFilter and( NodeFilter restrict ) {

    // The restriction is pushed into each operand separately, and a node passes only if both
    // restricted operands accept it.
    return new AndFilter( first.and(restrict), second.and(restrict) );

  }

}
