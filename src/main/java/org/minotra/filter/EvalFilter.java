/*
 * Provides the relational core shared by value-comparing filters: an operator string such as "<="
 * is decoded once at construction into an internal code kept in the private operator field.
 * Subclasses parse a node's text and pass it, together with their own fixed value, to one of the
 * compare methods, which all switch on that code. The node's value goes first and the fixed value
 * second, so "<" accepts a node when its value is smaller. The linking constructor copies the
 * operator from an existing filter so a masked copy compares in the same way.
 */
package org.minotra.filter;

/**
 * The {@code EvalFilter} class extends the abstract
 * {@link MaskFilter} class with methods for evaluating
 * the textual contents of AST nodes with relation to
 * certain filter parameters.
 *
 * <p>The {@code EvalFilter} class offers methods to distinguish
 * between various types of content for evaluation.</p>
 *
**/
public abstract class EvalFilter extends MaskFilter
{

  // Operators for relational filters
  private final static int UNDEFINED    = 0;
  /**
   * Codes 1 to 6 select a relation; UNDEFINED (0) falls to the default branch of every compare
   * method, so such a filter rejects every node.
   */
  private final static int EQUALS       = 1;
  private final static int NOTEQUALS    = 2;
  private final static int LESSTHAN     = 3;
  private final static int GREATERTHAN  = 4;
  private final static int LESSEQUAL    = 5;
  private final static int GREATEREQUAL = 6;

  // Relational operator
  private int operator;

  // Method to convert operator specification to internal encoding
  private int detectOperator( String operator ) {

    // A null operator is treated as length 0 and therefore decodes to UNDEFINED instead of
    // throwing.
    int length = ( operator != null ) ? operator.length() : 0;

    // Only one- or two-character operators are recognised; for example "===" or "" yield
    // UNDEFINED.
    if ( length <= 0 || length >= 3 )
      return UNDEFINED;

    switch ( operator.charAt(0) ) {

      case '=' :
        // Both "=" and "==" decode to EQUALS.
        if ( length > 1 && operator.charAt(1) == '=' )
          return EQUALS;
        else
          return EQUALS;

      case '!' :
        // A lone "!" has no relation of its own and is UNDEFINED; only "!=" gives NOTEQUALS.
        if ( length > 1 && operator.charAt(1) == '=' )
          return NOTEQUALS;
        else
          return UNDEFINED;

      case '>' :
        // The second character decides between strict and non-strict, so ">" gives GREATERTHAN and
        // ">=" gives GREATEREQUAL.
        if ( length > 1 && operator.charAt(1) == '=' )
          return GREATEREQUAL;
        else
          return GREATERTHAN;

      case '<' :
        if ( length > 1 && operator.charAt(1) == '=' )
          return LESSEQUAL;
        else
          return LESSTHAN;

      default : return UNDEFINED;

    }

  }


  protected boolean compareIntegral( long value1, long value2 ) {

    switch ( operator ) {

      case EQUALS       : if ( value1 == value2 )
                            return true;
                          else
                            return false;
      case NOTEQUALS    : if ( value1 != value2 )
                            return true;
                          else
                            return false;
      case LESSTHAN     : if ( value1 <  value2 )
                            return true;
                          else
                            return false;
      case GREATERTHAN  : if ( value1 >  value2 )
                            return true;
                          else
                            return false;
      case LESSEQUAL    : if ( value1 <= value2 )
                            return true;
                          else
                            return false;
      case GREATEREQUAL : if ( value1 >= value2 )
                            return true;
                          else
                            return false;
      default           : return false;

    }    

  }


  /**
   * Follows Java double semantics, so a NaN operand fails every relation except NOTEQUALS, which
   * then succeeds.
   */
  protected boolean compareDecimal( double value1, double value2 ) {

    switch ( operator ) {

      case EQUALS       : if ( value1 == value2 )
                            return true;
                          else
                            return false;
      case NOTEQUALS    : if ( value1 != value2 )
                            return true;
                          else
                            return false;
      case LESSTHAN     : if ( value1 <  value2 )
                            return true;
                          else
                            return false;
      case GREATERTHAN  : if ( value1 >  value2 )
                            return true;
                          else
                            return false;
      case LESSEQUAL    : if ( value1 <= value2 )
                            return true;
                          else
                            return false;
      case GREATEREQUAL : if ( value1 >= value2 )
                            return true;
                          else
                            return false;
      default           : return false;

    }    

  }


  protected boolean compareString( String value1, String value2 ) {

    switch ( operator ) {

      // String.compareTo orders by UTF-16 code units, so "10" is less than "9" here, unlike in
      // compareIntegral.
      case EQUALS       : if ( value1.compareTo(value2) == 0 )
                            return true;
                          else
                            return false;
      case NOTEQUALS    : if ( value1.compareTo(value2) != 0 )
                            return true;
                          else
                            return false;
      case LESSTHAN     : if ( value1.compareTo(value2) <  0 )
                            return true;
                          else
                            return false;
      case GREATERTHAN  : if ( value1.compareTo(value2) >  0 )
                            return true;
                          else
                            return false;
      case LESSEQUAL    : if ( value1.compareTo(value2) <= 0 )
                            return true;
                          else
                            return false;
      case GREATEREQUAL : if ( value1.compareTo(value2) >= 0 )
                            return true;
                          else
                            return false;
      default           : return false;

    }    

  }


  /**
   * Orders false below true, so for example LESSTHAN holds only for (false, true).
   */
  protected boolean compareBoolean( boolean value1, boolean value2 ) {

    switch ( operator ) {

      case EQUALS       : if ( value1 == value2 )
                            return true;
                          else
                            return false;
      case NOTEQUALS    : if ( value1 ^ value2 )
                            return true;
                          else
                            return false;
      case LESSTHAN     : if ( ! value1 && value2 )
                            return true;
                          else
                            return false;
      case GREATERTHAN  : if ( ! value2 && value1 )
                            return true;
                          else
                            return false;
      // Less-or-equal holds unless value1 is true and value2 is false; for example (false, false)
      // gives true.
      case LESSEQUAL    : return ! value1 || value2;
      case GREATEREQUAL : return value1 || ! value2;
      default           : return false;

    }    

  }

  // Link to another restriction filter
  protected EvalFilter( EvalFilter reference, int mask ) {

    // The mask is taken as given, not intersected with 15 as the other constructors do, so a clone
    // keeps whatever mask the caller computed.
    super( mask );
    this.operator = reference.operator;

  }

  // Filter constructor
  protected EvalFilter( String operator ) {

    // The default mask is 15; only operator decoding differs between the two public-facing
    // constructors.
    super( 15 );
    this.operator = detectOperator( operator );

  }

  // Filter constructor
  protected EvalFilter( String operator, int mask ) {

    // Intersecting with 15 means a caller's mask can only narrow the default, never add bits
    // outside it.
    super( 15 & mask );
    this.operator = detectOperator( operator );

  }

}
