package org.minotra.filter;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.minotra.xml.Content;
import org.minotra.xml.ContentError;
import org.minotra.xml.Text;

/**
 * The {@code TypeFilter} class extends the abstract {@link MaskFilter}
 * class and implements a filter that matches the contents of textual
 * nodes against the lexical space of an XSD 1.0 built-in simple type.
 *
<pre>
    // any prefix is ignored:
    new TypeFilter( "xs:decimal" )

    // a whitespace-separated list of integers:
    new TypeFilter( "xs:integer", true )
</pre>
 * <p>The integer types also check the value range their names
 * imply, so {@code "-000"} is a {@code nonNegativeInteger} while
 * {@code "+000"} is no {@code positiveInteger}.</p>
 *
**/
public class TypeFilter extends MaskFilter
{

  // Lexical forms of numbers and time zones
  private final static String INTEGER  = "[+-]?[0-9]+";
  private final static String DECIMAL  = "[+-]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)";
  private final static String FLOATING = DECIMAL + "([eE][+-]?[0-9]+)?|-?INF|NaN";
  private final static String ZONE     = "(Z|[+-][0-9]{2}:[0-9]{2})?";

  // Known types: lexical pattern, and for integers the lower and upper bounds (null if open)
  private final static Map<String,Pattern>    patterns = new HashMap<String,Pattern>();
  private final static Map<String,BigInteger> minimums = new HashMap<String,BigInteger>();
  private final static Map<String,BigInteger> maximums = new HashMap<String,BigInteger>();

  private static void define( String type, String pattern, String minimum, String maximum ) {

    patterns.put( type, Pattern.compile( pattern ) );
    if ( minimum != null )
      minimums.put( type, new BigInteger( minimum ) );
    if ( maximum != null )
      maximums.put( type, new BigInteger( maximum ) );

  }

  static {

    define( "string",  "(?s).*",             null, null );
    define( "boolean", "true|false|1|0",     null, null );
    define( "decimal", DECIMAL,              null, null );
    define( "double",  FLOATING,             null, null );
    define( "date",    "-?[0-9]{4,}-[0-9]{2}-[0-9]{2}" + ZONE, null, null );
    define( "gYear",   "-?[0-9]{4,}" + ZONE, null, null );

    define( "integer",            INTEGER, null, null );
    define( "nonPositiveInteger", INTEGER, null, "0" );
    define( "negativeInteger",    INTEGER, null, "-1" );
    define( "nonNegativeInteger", INTEGER, "0",  null );
    define( "positiveInteger",    INTEGER, "1",  null );
    define( "unsignedInt",        INTEGER, "0",  "4294967295" );

  }

  // Type name without prefix
  private String type;

  // Whether the text is a whitespace-separated list of items
  private boolean list;


  // Type predicate for a single item
  private boolean matchType( String value ) {

    if ( ! patterns.get(type).matcher( value ).matches() )
      return false;

    // The pattern admits only integral text where a bound is set, which BigInteger parses with
    // its sign, so "-000" is zero.
    BigInteger minimum = minimums.get(type), maximum = maximums.get(type);
    if ( minimum == null && maximum == null )
      return true;

    BigInteger number = new BigInteger( value );
    return ( minimum == null || number.compareTo(minimum) >= 0 )
        && ( maximum == null || number.compareTo(maximum) <= 0 );

  }


  // Clone constructor
  private TypeFilter( TypeFilter reference, int mask ) {

    super( mask );
    this.type = reference.type;
    this.list = reference.list;

  }


  // Filter constructor
  public TypeFilter( String typespec ) {

    this( typespec, false );

  }


  /**
   * Construct a {@code TypeFilter} for a list of items of the type.
   *
   * @param  typespec  the XSD built-in type, with or without prefix.
   * @param  list      whether the text is a whitespace-separated list.
   */

  public TypeFilter( String typespec, boolean list ) {

    super( 15 );
    // Only the text after the first ':' is kept, whatever the prefix.
    this.type = typespec.substring( typespec.indexOf(':') + 1 );
    this.list = list;

    if ( ! patterns.containsKey( type ) )
      throw new ContentError( "Unrecognised XSD built-in type: '" + type + "'.", new Text(typespec) );

  }


  // Filter predicate
  public boolean accept( Content node ) {

    if ( ! super.accept(node) )
      return false;

    if ( ! list )
      return matchType( node.getText() );

    for ( String item : node.getText().trim().split( "\\s+" ) )
      if ( ! matchType( item ) )
        return false;

    return true;

  }


  // And method
  public TypeFilter and( NodeFilter restrict ) {

    return new TypeFilter( this, this.mask & restrict.mask );

  }

}
