package org.minotra.filter;

import org.minotra.xml.Content;

/**
 * The {@code MaskFilter} class extends the abstract {@link Filter}
 * class and implements a bitwise comparator that checks whether a
 * given {@link Content} element matches a type specification.
 *
 * <p>The {@code MaskFilter} uses an integer mask to represent one
 * of the element node's fixed types. The mask's bits are filled with
 * the constants defined in the {@link Content} class.</p>
 *
 *
**/
public abstract class MaskFilter extends Filter
{

  /// Selection mask to filter for one or more types
  protected int mask;

  // Filter predicate
  public boolean accept( Content node ) {

    // A null node gets type -1, which has every bit set. Since the constructors cut masks to 8
    // bits, a null node fails the check.
    int type = ( node == null ) ? -1 : node.getType();

    // A node passes when its type bits are a subset of the mask. Type 0x04 passes mask 0x0C, but
    // type 0x10 does not.
    if ( ( type & mask ) == type )
      return true;

    return false;

  }


  protected MaskFilter() {
    mask = 0xFF;
  }


  /**
   * Construct a {@code MaskFilter} with the specified mask as detector.
   *
   * @param  mask  the type filter to use.
   */

  protected MaskFilter( int mask ) {
    // Keeping only the low 8 bits also brings complemented masks such as ~0x0C back to 0xF3.
    this.mask = mask & 0xFF;
  }


  /**
   * Query the filter's current type mask.
   *
   * @return  the mask the filter uses to detect node types.
   */

  public int getMask() { return mask; }
  
}
