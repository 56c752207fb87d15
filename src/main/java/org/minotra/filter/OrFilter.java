package org.minotra.filter;

import org.minotra.xml.Content;

/**
 * The {@code OrFilter} class extends the abstract {@link Filter} class
 * and implements a logical disjunction of two AST node predicates.
 * Only one, or both, need to fire for the disjunction to be valid.
 *
 * <p>Note that it is first the lefthand predicate that is applied to
 * a node, then the righthand one.</p>
 *
 * <p>The {@code OrFilter} class offers a method to further restrict the
 * filtering of chained {@code OrFilter}s. Any such restriction is
 * <q>pushed down</q> to the individual filters forming the disjunction
 * so that each can apply it separately.</p>
 *
**/
public class OrFilter extends Filter
{

  /**
   * Both operands must be set before accept is called; neither is checked for null.
   */
  private Filter first, second;

  // Default constructor
  public OrFilter( Filter first, Filter second ) {

    this.first  = first;
    this.second = second;

  }

  // Filter predicate
  public boolean accept( Content node ) {

    // The second filter is never called for nodes the first one accepts.
    if ( first.accept(node) || second.accept(node) )
      return true;

    return false;

  }

  // And method
  public OrFilter and( NodeFilter restrict ) {

    // Restricting each side is the same as restricting the whole disjunction: a node passes if
    // either restricted operand accepts it.
    return new OrFilter( first.and(restrict), second.and(restrict) );

  }

}
