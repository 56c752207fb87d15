package org.minotra.filter;

import org.minotra.xml.Content;

/**
 * The {@code PropertyFilter} class extends the abstract {@link MaskFilter} class
 * and implements an existential filter looking for at least one attribute node that
 * passes another, restrictive filter.
 *
 * <p>The {@code PropertyFilter} class offers methods to further restrict or
 * broaden the way attribute nodes are qualified as filter hits.</p>
 *
 * <p>When cascading {@code PropertyFilter}s using a common restriction filter (such
 * as an exemplar object of the {@link NameFilter} class), any such restriction may
 * affect all the filters, depending on whether it was applied before or after new
 * {@code PropertyFilter}s are constructed.</p>
 *
 * <p>For example, calling
    {@code restrict( MaskTool.WHITESPACE )}
 * on the
    {@code PropertyFilter( new NameFilter("xml:lang") )}
 * object
    {@code propertyFilter}
 * and establishing the cascaded object:
 * <pre>
    propertyFilter.and( new PropertyFilter( new NameFilter("xml:lang") ) )
 * </pre>
 * will impose the restriction only on the first filter in the existential pair of
 * filters, but
    {@code propertyFilter.restrict( MaskTool.WHITESPACE ).and( new PropertyFilter( new NameFilter("xml:lang") ) )}
 * will restrict both attributes to be named
    {@code xml:lang}.</p>
 *
**/
public class PropertyFilter extends MaskFilter
{

  // A filter for restricting/broadening attribute node bindings
  private Filter restrict;


  /**
   * Construct a {@code PropertyFilter} that selects content models
   * with any attribute node.
   */

  public PropertyFilter() {

    // An attribute passes only if its type has no bits outside 0x01. The node itself keeps the
    // 0xFF default mask.
    restrict = new NodeFilter( Content.ATTRIBUTE );

  }


  /**
   * Construct a {@code PropertyFilter} that selects content models that
   * would pass the specified mask.
   *
   * @param  mask  the selection mask.
   */

  public PropertyFilter( int mask ) {

    // The attribute filter stays at mask 1 whatever node mask is given.
    super( mask );
    restrict = new NodeFilter( Content.ATTRIBUTE );

  }


  /**
   * Construct a {@code PropertyFilter} that selects content models
   * only with attributes matching the specified filter.
   *
   * @param  restrict  the attribute filter.
   */

  public PropertyFilter( Filter restrict ) {

    // There is no explicit super call, so the node's own mask stays at the 0xFF default and only
    // the attributes are narrowed.
    this.restrict = restrict;

  }


  /**
   * Construct a {@code PropertyFilter} that selects content models
   * only with attributes matching the supplied filter and that would
   * pass the additional mask.
   *
   * @param  restrict  the attribute filter.
   * @param  mask      the selection mask.
   */

  public PropertyFilter( Filter restrict, int mask ) {

    super( mask );
    this.restrict = restrict;

  }


  // Filter predicate
  public boolean accept( Content node ) {

    // The node's own type is checked first, so getAttributes is only called on nodes that pass the
    // mask.
    boolean result = super.accept( node );
    if ( result ) {

      // Nodes without any matching attribute are rejected
      result = false;

      // A node without attributes is always rejected. The loop stops at the first matching
      // attribute.
      for ( Content child : node.getAttributes() ) {

        if ( restrict.accept(child) ) {

          result = true;
          break;

        }

      }

    }

    return result;

  }


  // And method
  public PropertyFilter and( NodeFilter filter ) {

    // Only the node mask is narrowed. The new filter holds the same attribute filter object as
    // this one.
    return new PropertyFilter( this.restrict, this.mask & filter.mask );

  }


  // And method for two property filters
  public PropertyFilter and( PropertyFilter filter ) {

    // Each attribute is tested against the joined filter, so a single attribute must satisfy both
    // restrictions, not one attribute for each. The masks intersect, e.g. 0x13 & 0x0F gives 0x03.
    return new PropertyFilter( this.restrict.and(filter.restrict), this.mask & filter.mask );

  }


  /**
   * Change the attribute filter of this {@code PropertyFilter}.
   * <p>This is more efficient than extending more and more
   * {@code PropertyFilter}s and ensures that this filter
   * imposes the new restriction by itself.</p>
   *
   * @param  filter  the new filter that attribute nodes need to pass.
   * @return         the modified {@code PropertyFilter};
   *
   * <p><em>Note</em>: This method modifies the {@code PropertyFilter} object
   * itself and returns a reference to it.</p>
   */

  public PropertyFilter restrict( Filter filter ) {

    // This reassigns the field and does not change the old attribute filter, so PropertyFilters
    // built from this one earlier keep their former restriction.
    restrict = restrict.and( filter );
    return this;

  }


  /**
   * Broaden the attribute filter of this {@code PropertyFilter}.
   * <p>This is more efficient than extending more and more
   * {@code PropertyFilter}s and ensures that this filter
   * accepts the alternative by itself.</p>
   *
   * @param  filter  the alternative filter that attribute nodes may pass.
   * @return         the modified {@code PropertyFilter};
   *
   * <p><em>Note</em>: This method modifies the {@code PropertyFilter} object
   * itself and returns a reference to it.</p>
   */

  public PropertyFilter broaden( Filter filter ) {

    // Like restrict, this replaces the field. Filters derived earlier keep the narrower attribute
    // filter.
    restrict = restrict.or( filter );
    return this;

  }

}
