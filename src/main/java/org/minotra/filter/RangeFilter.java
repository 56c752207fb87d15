package org.minotra.filter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.minotra.xml.Content;

/**
 * The {@code RangeFilter} class extends the abstract {@link MaskFilter}
 * class and implements a filter that matches the contents of textual leaf
 * nodes against a range of allowed values.
 *
 * <p>The {@code RangeFilter} class supports inspection of content models
 * for a number of values, such as constraint values on XSD element nodes,
 * or Schema enumeration ranges.</p>
 *
 *
**/
public class RangeFilter extends MaskFilter
{

  // Range of values
  private Set<String> range;


  // Converter methods
  private Set<String> convert( String enumRange ) {

    // The separator regex is ",|\|", so the text splits on commas or pipes. For example, "a, b|c"
    // gives "a", " b" and "c" before trimming.
    String[] array = enumRange.split( "," + "|" + "\\|" );

    // If no such separator found, try space instead
    if ( array.length == 1 )
      array = enumRange.split( " " );

    // Trimming comes after splitting. With space splitting, a double space leaves an empty entry.
    for ( int i = 0; i < array.length; i++ ) {

      array[i] = array[i].trim();

    }

    return convert( Arrays.asList(array) );

  }

  private Set<String> convert( List<String> enumRange ) {

    // Duplicates collapse. The set is built anew, so later changes to the caller's list do not
    // reach the filter.
    return new HashSet<String>( enumRange );

  }

  // Clone constructor
  private RangeFilter( RangeFilter reference, int mask ) {

    // The range set is shared with reference, so addValue on either filter changes both. The mask
    // is again limited by 15.
    super( mask & 15 );
    this.range = reference.range;

  }


  /**
   * Construct an empty {@code RangeFilter}.
   */

  public RangeFilter() {

    super( 15 );
    // An empty range accepts no text at all.
    this.range = new HashSet<String>();

  }


  /**
   * Construct an empty {@code RangeFilter} with a custom mask.
   *
   * @param  mask  the content mask to use.
   */

  public RangeFilter( int mask ) {

    super( 15 & mask );
    this.range = new HashSet<String>();

  }


  // Filter constructors
  public RangeFilter( String enumRange ) {

    super( 15 );
    this.range = convert( enumRange );

  }


  /**
   * Construct a {@code RangeFilter} with a custom mask.
   *
   * @param  enumRange  the range of values to use.
   * @param  mask       the content mask to use.
   */

  public RangeFilter( String enumRange, int mask ) {

    super( 15 & mask );
    this.range = convert( enumRange );

  }


  // Filter constructor from list
  public RangeFilter( List<String> enumRange ) {

    super( 15 );
    this.range = convert( enumRange );

  }


  /**
   * Construct a {@code RangeFilter} with a custom mask.
   *
   * @param  enumRange  the range of values to use.
   * @param  mask       the content mask to use.
   */

  public RangeFilter( List<String> enumRange, int mask ) {

    super( 15 & mask );
    this.range = convert( enumRange );

  }


  // Filter predicate
  public boolean accept( Content node ) {

    // The whole node text must equal a member exactly and case-sensitively, so " a" does not match
    // "a".
    if ( super.accept(node) && range.contains( node.getText() ) )
      return true;

    return false;

  }


  /**
   * Expand the range of values.
   *
   * @param  value  the value to add to the range.
   * @return        this {@code RangeFilter}.
   *
   * <p><em>Note</em>: this method modifies the {@code RangeFilter} object
   * and returns a reference to it for chainability.</p>
   */

  public RangeFilter addValue( String value ) { range.add( value ); return this; }


  // And method
  public RangeFilter and( NodeFilter restrict ) {

    return new RangeFilter( this, this.mask & restrict.mask );

  }

}
