package org.minotra.filter;

import org.minotra.xml.Content;
import org.minotra.xml.ContentError;
import org.minotra.xml.Text;

/**
 * The {@code NumberFilter} class extends the abstract {@link MaskFilter}
 * class and implements a filter that matches the contents of textual leaf
 * nodes to numeric values of a specified IEEE type.
 *
 * <p>This filter may be as loose or as restrictive as possible, depending
 * on the desired filter behaviour.</p>
 *
<pre>
    // restrictive, 8-bit integers:
    new NumberFilter( "xs:byte" )

    // loose, 8-bit integers:
    new NumberFilter( "xs:long" )
</pre>
 * <p>The {@code NumberFilter} class supports all the IEEE types
 * defined by the W3C XSD specification, i.e. signed and unsigned
 * integers of 8, 16, 32, or 64 bits, and 32-bit and 64-bit floating
 * point numbers.</p>
 *
 *
**/
public class NumberFilter extends MaskFilter
{

  // Integral types (signed or unsigned)
  private final static int UNDEFINED = 0;
  private final static int BYTE      = 1;
  private final static int SHORT     = 2;
  private final static int INT       = 3;
  private final static int LONG      = 4;

  // Floating-point types
  private final static int FLOAT     = 5;
  private final static int DOUBLE    = 6;

  // IEEE type specification
  private int ieeeType = UNDEFINED;

  // Signedness, as per XSD specification
  private boolean signed = false;


  // Prefix normalisation
  private String normalise( String typespec ) throws NullPointerException {

    // A null type fails immediately with a descriptive NullPointerException.
    if ( typespec == null )
      throw new NullPointerException( "expected a non-null XSD IEEE number type." );

    // Only the text after the first ':' is kept, so "xs:byte" and "byte" select the same type
    // whatever the prefix.
    int index = typespec.indexOf(':');

    return ( index == -1 ) ? typespec : typespec.substring( index + 1 );

  }


  // Type determination
  private int getTypeFor( String typespec ) throws ContentError {

    if ( typespec.equals("byte") )
      if ( signed = true ) return BYTE;

    // Unsigned names share the type of their signed counterparts. matchType then parses them with
    // the unsigned range and rules out a sign by requiring a leading digit.
    if ( typespec.equals("unsignedByte") )
      return BYTE;

    if ( typespec.equals("short") )
      if ( signed = true ) return SHORT;

    if ( typespec.equals("unsignedShort") )
      return SHORT;

    if ( typespec.equals("int") )
      if ( signed = true ) return INT;

    if ( typespec.equals("unsignedInt") )
      return INT;

    if ( typespec.equals("long") )
      if ( signed = true ) return LONG;

    if ( typespec.equals("unsignedLong") )
      return LONG;

    if ( typespec.equals("float") )
      return FLOAT;

    if ( typespec.equals("double") )
      return DOUBLE;

    // Any other name is an error, and the offending name is attached as a Text node.
    throw new ContentError( new StringBuilder().append("Unrecognised XSD IEEE number type: '").append( typespec ).append("'.").toString(), new Text(typespec) );

  }


  // Number predicate
  private boolean matchType( String value ) {

    try {

      switch ( ieeeType ) {

        // The parse result is discarded and serves only as a format and range check. Out-of-range
        // text such as "128" is rejected through the exception. Unsigned types take values up to
        // their own maximum, such as "255" for an unsigned byte.
        case BYTE  : if ( signed ) Byte.parseByte(value);
                     else if ( Integer.parseInt(value) > 0xFF ) return false;

                     // The parse has already failed for empty text, so charAt(0) is reached only
                     // on non-empty input. If signed is false, "-1" and "+1" are rejected and "1"
                     // passes.
                     if ( signed || Character.isDigit( value.charAt(0) ) )
                       return true;
                     else
                       return false;

        case SHORT : if ( signed ) Short.parseShort(value);
                     else if ( Integer.parseInt(value) > 0xFFFF ) return false;

                     if ( signed || Character.isDigit( value.charAt(0) ) )
                       return true;
                     else
                       return false;

        case INT   : if ( signed ) Integer.parseInt(value);
                     else if ( Long.parseLong(value) > 0xFFFFFFFFL ) return false;

                     if ( signed || Character.isDigit( value.charAt(0) ) )
                       return true;
                     else
                       return false;

        case LONG  : if ( signed ) Long.parseLong(value);
                     else Long.parseUnsignedLong(value);

                     if ( signed || Character.isDigit( value.charAt(0) ) )
                       return true;
                     else
                       return false;

        // XSD writes infinity as INF, so it is rewritten first and "-INF" becomes "-Infinity".
        // Java's float parser also trims whitespace, accepts suffixes such as "1f", and turns
        // overflow into infinity instead of failing.
        case FLOAT  : Float.parseFloat( value.replace( "INF", "Infinity" ) );

                      return true;

        case DOUBLE : Double.parseDouble( value.replace( "INF", "Infinity" ) );

                      return true;

      }

    } catch ( NumberFormatException oops ) {

      // Text that cannot be parsed is a non-match, not an error.
      return false;

    }

    // This is reached only if ieeeType is none of the known types.
    return false;

  }


  // Clone constructor
  private NumberFilter( NumberFilter reference, int mask ) {

    super( mask );
    this.ieeeType = reference.ieeeType;
    this.signed = reference.signed;

  }


  // Filter constructor
  public NumberFilter( String typespec ) {

    // 15 limits the mask to the four lowest type bits.
    super( 15 );
    this.ieeeType = getTypeFor( normalise(typespec) );

  }


  /**
   * Construct a {@code NumberFilter} with an additional content mask.
   *
   * @param  typespec  the IEEE type qualification to use.
   * @param  mask      the content mask to use.
   */

  public NumberFilter( String typespec, int mask ) {

    super( 15 & mask );
    this.ieeeType = getTypeFor( normalise(typespec) );

  }


  // Filter predicate
  public boolean accept( Content node ) {

    // Integral text is parsed untrimmed, so " 12" is rejected.
    if ( super.accept(node) && matchType( node.getText() ) )
      return true;

    return false;

  }


  // And method
  public NumberFilter and( NodeFilter restrict ) {

    return new NumberFilter( this, this.mask & restrict.mask );

  }

}
