package org.minotra.filter;

import org.minotra.xml.Content;

/**
 * The {@code ValueFilter} class extends the abstract {@link MaskFilter}
 * class and implements a filter that matches the contents of
 * textual nodes against an exemplar value.
 *
 *
**/
public class ValueFilter extends MaskFilter
{

  // Exemplar literal of the node value to detect
  private String value;


  // Filter constructor
  public ValueFilter( String value ) {

    super( 15 );
    // value must not be null, because accept calls equals on it.
    this.value = value;

  }


  /**
   * Construct a {@code ValueFilter} with a custom mask.
   *
   * @param  value  the literal to detect on matching nodes.
   * @param  mask   the content mask to use.
   */

  public ValueFilter( String value, int mask ) {

    super( 15 & mask );
    this.value = value;

  }


  // Filter predicate
  public boolean accept( Content node ) {

    // The whole text is compared exactly and case-sensitively. A null text is a non-match.
    if ( super.accept(node) && value.equals( node.getText() ) )
      return true;

    return false;

  }


  // And method
  public ValueFilter and( NodeFilter restrict ) {

    return new ValueFilter( value, this.mask & restrict.mask );

  }

}
