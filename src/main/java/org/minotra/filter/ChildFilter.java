package org.minotra.filter;

import org.minotra.xml.Content;

/**
 * The {@code ChildFilter} class extends the abstract {@link MaskFilter} class
 * and implements an existential filter looking for at least one child node
 * that passes another, restrictive filter.
 *
 * <p>The {@code ChildFilter} class offers methods to further restrict or
 * broaden the way child nodes are qualified as filter hits.</p>
 *
 * <p>When cascading {@code ChildFilter}s using a common restriction filter
 * (such as an exemplar object of the {@link NameFilter} class), any such
 * restriction may affect all the filters, depending on whether it was
 * applied before or after new {@code ChildFilter}s are constructed.</p>
 *
 * <p>For example, calling
 *    {@code restrict( MaskTool.WHITESPACE )}
 * on the
 *    {@code ChildFilter( new NameFilter("catechism:answer") )}
 * object
 *    {@code childFilter}
 * and establishing the cascaded object:
 * <pre>
 *    childFilter.and( new ChildFilter( new NameFilter("catechism:answer") ) )
 * </pre>
 * will impose the restriction only on the first filter in the existential
 * pair of filters, but
 *    {@code childFilter.restrict( MaskTool.WHITESPACE ).and( new ChildFilter( new NameFilter("catechism:answer") ) )}
 * will restrict both child elements to be named
 *    {@code catechism:answer}.</p>
 *
**/
public class ChildFilter extends MaskFilter
{

  // A filter for restricting/broadening child node bindings
  private Filter restrict;


  /**
   * Construct a {@code ChildFilter} that selects content models
   * with any child content.
   */

  public ChildFilter() {

    // The node keeps the 0xFF default mask, and the child filter accepts any child whose type has
    // no bits outside 0xFF.
    restrict = new NodeFilter();

  }


  /**
   * Construct a {@code ChildFilter} that selects content models
   * with any type of child content matching the specified mask.
   *
   * @param  mask  the selection mask.
   */

  public ChildFilter( int mask ) {

    super( mask );
    restrict = new NodeFilter();

  }


  /**
   * Construct a {@code ChildFilter} that selects content models
   * only with child elements matching the specified filter.
   *
   * @param  restrict  the child node filter.
   */

  public ChildFilter( Filter restrict ) {

    // There is no explicit super call, so the node's own mask stays at the 0xFF default and only
    // the children are narrowed.
    this.restrict = restrict;

  }


  /**
   * Construct a {@code ChildFilter} that selects content models
   * only with child content of certain types (as specified by
   * the mask), where such child content in turn matches the
   * supplied filter.
   *
   * @param  restrict  the child node filter.
   * @param  mask      the selection mask.
   */

  public ChildFilter( Filter restrict, int mask ) {

    super( mask );
    this.restrict = restrict;

  }


  // Filter predicate
  public boolean accept( Content node ) {

    // The node's own type is checked first, so getContents is only called on nodes that pass the
    // mask.
    boolean result = super.accept( node );
    if ( result ) {

      // Nodes without any matching child are rejected
      result = false;

      // A node with no children is always rejected. The loop stops at the first matching child.
      for ( Content child : node.getContents() ) {

        if ( restrict.accept(child) ) {

          result = true;
          break;

        }

      }

    }

    return result;

  }


  // And method
  public ChildFilter and( NodeFilter filter ) {

    // Only the node mask is narrowed. The new filter holds the same child filter object as this
    // one.
    return new ChildFilter( this.restrict, this.mask & filter.mask );

  }


  // And method for two child filters
  public ChildFilter and( ChildFilter filter ) {

    // The joined child filter is tested child by child, so a single child must satisfy both
    // restrictions, not one child for each. The masks intersect, e.g. 0x13 & 0x0F gives 0x03.
    return new ChildFilter( this.restrict.and(filter.restrict), this.mask & filter.mask );

  }


  /**
   * Change the child filter of this {@code ChildFilter}.
   * <p>This is more efficient than extending more and more
   * {@code ChildFilter}s and ensures that this filter
   * imposes the new restriction by itself.</p>
   *
   * @param  filter  the new filter that child elements need to pass.
   * @return         the modified {@code ChildFilter};
   *
   * <p><em>Note</em>: This method modifies the {@code ChildFilter} object
   * itself and returns a reference to it.</p>
   */

  public ChildFilter restrict( Filter filter ) {

    // This reassigns the field and does not change the old child filter, so ChildFilters built
    // from this one earlier keep their former restriction.
    restrict = restrict.and( filter );
    return this;

  }


  /**
   * Broaden the child filter of this {@code ChildFilter}.
   * <p>This is more efficient than extending more and more
   * {@code ChildFilter}s and ensures that this filter
   * accepts the alternative by itself.</p>
   *
   * @param  filter  the alternative filter that child elements may pass.
   * @return         the modified {@code ChildFilter};
   *
   * <p><em>Note</em>: This method modifies the {@code ChildFilter} object
   * itself and returns a reference to it.</p>
   */

  public ChildFilter broaden( Filter filter ) {

    // Like restrict, this replaces the field. Filters derived earlier keep the narrower child
    // filter.
    restrict = restrict.or( filter );
    return this;

  }

}
