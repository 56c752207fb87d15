package org.minotra.filter;

/**
 * The {@code NodeFilter} class extends the abstract
 * {@link MaskFilter} class and negotiates the filtering
 * of some node type.
 *
 * <p>The {@code NodeFilter} class offers the typical
 * {@link #and(NodeFilter) conjunction} and
 * {@link #or(NodeFilter) disjunction} methods. It
 * further implements a {@link #not() negation} that
 * looks for any node the filter's type mask leaves out.</p>
 *
 *
**/
public class NodeFilter extends MaskFilter
{

  /**
   * Construct a basic node filter.
   * <p>By default, the filter assumes all types of content,
   * major as well as minor.</p>
   */

  public NodeFilter() {
  }


  /**
   * Construct a node filter with a specific mask.
   *
   * @param  mask  the type mask the filter should use.
   */

  public NodeFilter( int mask ) {
    // MaskFilter cuts the mask to its low 8 bits.
    super( mask );
  }


  /**
   * Constructs a <em>logical conjunction</em> of another node filter
   * with the present filter object.
   * <p>The new filter filters exactly those elements that both parent
   * filters would match.</p>
   *
   * @param  filter  the other node filter object.
   * @return         the logical conjunction of both filters.
   */

  public NodeFilter and( NodeFilter filter ) {

    // The masks intersect, so 0x0C and 0x13 give 0x00.
    return new NodeFilter( this.mask & filter.mask );

  }


  /**
   * Constructs a <em>logical disjunction</em> of another node filter
   * with the present filter object.
   * <p>The new filter filters exactly those elements that at least
   * one of the parent filters would match.</p>
   *
   * @param  filter  the other node filter object.
   * @return         the logical disjunction of both filters.
   */

  public NodeFilter or( NodeFilter filter ) {

    // The masks are united, so 0x0C and 0x13 give 0x1F.
    return new NodeFilter( this.mask | filter.mask );

  }


  /**
   * Constructs a <em>logical negation</em> of this node filter.
   * <p>The new filter filters exactly those elements that the
   * present filter object would not match.</p>
   *
   * @return         the negation of the present filter.
   */

  public NodeFilter not() {

    // The complement is taken within 8 bits. ~0x0C becomes 0xF3 once MaskFilter truncates it.
    return new NodeFilter( ~this.mask );
    
  }


  // And method on the abstract class
  public Filter and( Filter filter ) { return filter.and( this ); }


  // Or method on the abstract class
  public Filter or( Filter filter ) { return filter.or( this ); }


}
