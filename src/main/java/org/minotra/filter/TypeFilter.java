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
 * <p>Whitespace is collapsed before the check, so {@code " 42 "}
 * is an {@code int}. The integer types also check the value range their names
 * imply, so {@code "-000"} is a {@code nonNegativeInteger} while
 * {@code "+000"} is no {@code positiveInteger}.</p>
 *
**/
public class TypeFilter extends MaskFilter
{

  // Lexical forms of numbers, dates, times and time zones
  private final static String INTEGER  = "[+-]?[0-9]+";
  private final static String DECIMAL  = "[+-]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)";
  private final static String FLOATING = DECIMAL + "([eE][+-]?[0-9]+)?|-?INF|NaN";
  private final static String ZONE     = "(Z|[+-][0-9]{2}:[0-9]{2})?";
  private final static String YEAR     = "-?[0-9]{4,}";
  private final static String MONTH    = "(0[1-9]|1[0-2])";
  private final static String DAY      = "(0[1-9]|[12][0-9]|3[01])";
  private final static String TIME     = "([01][0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9](\\.[0-9]+)?";
  private final static String DURATION = "-?P(?=[0-9T])([0-9]+Y)?([0-9]+M)?([0-9]+D)?"
                                       + "(T(?=[0-9])([0-9]+H)?([0-9]+M)?([0-9]+(\\.[0-9]+)?S)?)?";

  // Lexical forms of binary data and names
  private final static String BASE64   = "[A-Za-z0-9+/] ?";
  private final static String NAMECHAR = "[\\p{L}\\p{Nd}\\p{M}._:-]";
  private final static String NCNAME   = "[\\p{L}_][\\p{L}\\p{Nd}\\p{M}._-]*";
  private final static String QNAME    = "(" + NCNAME + ":)?" + NCNAME;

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
    define( "normalizedString", "(?s).*",    null, null );
    define( "token",   "(?s).*",             null, null );
    define( "anySimpleType", "(?s).*",       null, null );
    define( "anyURI",  "(?s).*",             null, null );
    define( "boolean", "true|false|1|0",     null, null );
    define( "decimal", DECIMAL,              null, null );
    define( "float",   FLOATING,             null, null );
    define( "double",  FLOATING,             null, null );
    define( "date",    YEAR + "-" + MONTH + "-" + DAY + ZONE, null, null );
    define( "gYear",   YEAR + ZONE,          null, null );
    define( "dateTime",   YEAR + "-" + MONTH + "-" + DAY + "T" + TIME + ZONE, null, null );
    define( "time",       TIME + ZONE,                      null, null );
    define( "gYearMonth", YEAR + "-" + MONTH + ZONE,        null, null );
    define( "gMonthDay",  "--" + MONTH + "-" + DAY + ZONE,  null, null );
    define( "gDay",       "---" + DAY + ZONE,               null, null );
    define( "gMonth",     "--" + MONTH + ZONE,              null, null );
    define( "duration",   DURATION,                         null, null );

    define( "hexBinary",    "([0-9a-fA-F]{2})*", null, null );
    define( "base64Binary", "((" + BASE64 + "){4})*((" + BASE64 + "){3}=|(" + BASE64 + "){2}= ?=)?", null, null );

    define( "Name",     "[\\p{L}_:]" + NAMECHAR + "*", null, null );
    define( "NCName",   NCNAME,  null, null );
    define( "ID",       NCNAME,  null, null );
    define( "IDREF",    NCNAME,  null, null );
    define( "ENTITY",   NCNAME,  null, null );
    define( "NMTOKEN",  NAMECHAR + "+", null, null );
    define( "QName",    QNAME,   null, null );
    define( "NOTATION", QNAME,   null, null );
    define( "language", "[a-zA-Z]{1,8}(-[a-zA-Z0-9]{1,8})*", null, null );
    define( "NMTOKENS", NAMECHAR + "+( " + NAMECHAR + "+)*", null, null );
    define( "IDREFS",   NCNAME + "( " + NCNAME + ")*",   null, null );
    define( "ENTITIES", NCNAME + "( " + NCNAME + ")*",   null, null );

    define( "integer",            INTEGER, null, null );
    define( "nonPositiveInteger", INTEGER, null, "0" );
    define( "negativeInteger",    INTEGER, null, "-1" );
    define( "nonNegativeInteger", INTEGER, "0",  null );
    define( "positiveInteger",    INTEGER, "1",  null );
    define( "long",          INTEGER, "-9223372036854775808", "9223372036854775807" );
    define( "int",           INTEGER, "-2147483648", "2147483647" );
    define( "short",         INTEGER, "-32768", "32767" );
    define( "byte",          INTEGER, "-128", "127" );
    define( "unsignedInt",        INTEGER, "0",  "4294967295" );
    define( "unsignedLong",  INTEGER, "0", "18446744073709551615" );
    define( "unsignedShort", INTEGER, "0", "65535" );
    define( "unsignedByte",  INTEGER, "0", "255" );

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

    // Whitespace is collapsed first (the XSD whiteSpace facet); the string types accept any
    // text, so for them this changes nothing.
    String text = node.getText().replaceAll( "[ \\t\\r\\n]+", " " ).trim();
    if ( ! list )
      return matchType( text );

    for ( String item : text.split( " " ) )
      if ( ! matchType( item ) )
        return false;

    return true;

  }


  // And method
  public TypeFilter and( NodeFilter restrict ) {

    return new TypeFilter( this, this.mask & restrict.mask );

  }

}
