package org.minotra.filter;

import org.minotra.xml.Content;
import org.minotra.xml.Text;

/**
 * The {@code TextFilter} class extends the abstract {@link MaskFilter}
 * class and implements a filter that matches textual nodes especially
 * for indexing.
 *
 *
 *
**/
public class TextFilter extends MaskFilter
{

  /**
   * Construct a {@code TextFilter} with the default mask.
   */

  public TextFilter() {

    super( TEXTNODES );

  }


  /**
   * Construct a {@code TextFilter} with an additional content mask.
   *
   * @param  mask  the content mask to use for inspecting
   *               matching nodes.
   */

  public TextFilter( int mask ) {

    super( TEXTNODES & mask );

  }


  // Filter predicate
  public boolean accept( Content node ) {

    // The Text cast relies on every type the mask admits being a Text node. Of those, only nodes
    // whose isContent holds are accepted.
    if ( super.accept(node) && ((Text)node).isContent() )
      return true;

    return false;

  }


  // Mask of the textual node types
  public static final int TEXTNODES = 12;


  // And method
  public TextFilter and( NodeFilter restrict ) {

    // The masks intersect, so the result never covers bits outside 12.
    return new TextFilter( this.mask & restrict.mask );

  }

}
