package org.minotra.filter;

import org.minotra.xml.Content;

/**
 * The {@code WidthFilter} class extends the abstract
 * {@link EvalFilter} class and implements a relation that
 * inspects the length of a content node and compares it
 * to a fixed integral value.
 *
 * <p><em>Note</em>: as inferred by the name, there is no
 * support for emulating other constraints such as character
 * encoding or regex patterns via the WidthFilter. Use another
 * filter type instead, even, if necessary, several generations
 * of post-filtering for AND-ing constraints together.</p>
 *
 *
**/
public class WidthFilter extends EvalFilter
{

  // Integral value representing the intended target width
  private int fieldWidth = 0;


  // Clone constructor
  private WidthFilter( WidthFilter reference, int mask ) {

    super( reference, mask );
    this.fieldWidth = reference.fieldWidth;

  }


  /**
   * Construct a {@code WidthFilter} using the specified operator.
   *
   * @param  operator    the relational operator to detect and use.
   * @param  fieldWidth  the integral value to use for comparison.
   */

  public WidthFilter( String operator, String fieldWidth ) throws NumberFormatException {

    super( operator );
    try {

      this.fieldWidth = Integer.parseInt( fieldWidth );

    } catch ( NumberFormatException failed ) {
      // A width that is not a number is an error, not a width of 0.
      throw new NumberFormatException( "expected an integral width, found '" + fieldWidth + "'." );
    }

  }


  /**
   * Construct a {@code WidthFilter} using a custom mask.
   *
   * @param  operator    the relational operator to detect and use.
   * @param  fieldWidth  the integral value to use for comparison.
   * @param  mask        the content mask to use.
   */

  public WidthFilter( String operator, String fieldWidth, int mask ) throws NumberFormatException {

    super( operator, mask );
    try {

      this.fieldWidth = Integer.parseInt( fieldWidth );

    } catch ( NumberFormatException failed ) {
      // A width that is not a number is an error, not a width of 0.
      throw new NumberFormatException( "expected an integral width, found '" + fieldWidth + "'." );
    }

  }


  // Filter predicate
  public boolean accept( Content node ) {

    // Length counts UTF-16 code units, so a character outside the BMP counts as 2. The text is the
    // left operand: "<=" with "3" accepts "abc".
    if ( super.accept(node) && compareIntegral( node.getText().length(), fieldWidth ) )
      return true;

    return false;

  }


  // And method
  public WidthFilter and( NodeFilter restrict ) {

    // Only the mask changes, while the operator and width are copied from this filter.
    return new WidthFilter( this, this.mask & restrict.mask );

  }

}
