package org.minotra.filter;

import org.minotra.xml.Content;

/**
 * The {@code RestrictFilter} class extends the abstract
 * {@link EvalFilter} class and implements a restrictive
 * relation mapping exclusively upon boolean, string,
 * {@link Long long}, or {@link Double double} values.
 *
 * <p>The right-hand side of the relation is heuristically
 * detected to match another static type if possible. There
 * is however no type inference for the left-hand value.</p>
 *
 * <p>A comparison operator is not expected to be used
 * on boolean nodes, unless both types match. Incompatible
 * content is rejected by the filter.</p>
 *
 * <p>The {@code RestrictFilter} class offers a method to
 * coerce the selection value to another type.</p>
 *
 *
**/
public class RestrictFilter extends EvalFilter
{

  // Constants for value type detection
  public  final static int BOOLEAN  = 0;
  public  final static int INTEGRAL = 1;
  public  final static int DECIMAL  = 2;
  public  final static int STRING   = 3;

  // Type indicator and values for selection
  private int valueType;

  private boolean booleanValue;
  private long    integralValue;
  private double  decimalValue;
  private String  stringValue;


  // Boolean conversion predicate
  private boolean parseBoolean( String value ) throws NumberFormatException {

    // The match ignores case, so "TRUE" and "False" are accepted. Anything else throws, which lets
    // callers fall back to another type.
    if ( value.equalsIgnoreCase("true") )
      return true;

    if ( value.equalsIgnoreCase("false") )
      return false;

    throw new NumberFormatException();

  }


  // Auto type detection
  private int detectValueType( String value ) {

    // Types are tried in the order boolean, integral, decimal, and the first that parses wins. "1"
    // becomes integral, "1.0" decimal and "abc" a string. The value must not be null.
    for ( int i = 0; i < STRING; i++ ) {

      try {

        switch ( i ) {

          case BOOLEAN  : booleanValue  = parseBoolean(value);
                          return BOOLEAN;

          case INTEGRAL : integralValue = Long.parseLong(value);
                          return INTEGRAL;

          case DECIMAL  : decimalValue  = Double.parseDouble(value);
                          return DECIMAL;

        }

      } catch ( NumberFormatException number ) {
      }
    }

    return STRING;

  }


  // Dispatcher method to compare selection value with dynamic type
  private boolean compareValue( String value ) {

    try {

      // The node text is the left operand, so ">" with value "5" accepts the text "7".
      switch ( valueType ) {

        // The node text is parsed to the selection's type. Text that does not parse rejects the
        // node, even under NOTEQUALS.
        case BOOLEAN  : return compareBoolean(  parseBoolean(value),       booleanValue  );
        case INTEGRAL : return compareIntegral( Long.parseLong(value),     integralValue );
        case DECIMAL  : return compareDecimal(  Double.parseDouble(value), decimalValue  );
        default       : return compareString(                     value,   stringValue   );

      }

    } catch ( NumberFormatException error ) {

      return false;

    }

  }


  // Clone constructor
  private RestrictFilter( RestrictFilter reference, int mask ) {

    super( reference, mask );
    this.valueType    = reference.valueType;
    this.booleanValue = reference.booleanValue;
    this.integralValue= reference.integralValue;
    this.decimalValue = reference.decimalValue;
    this.stringValue  = reference.stringValue;

  }


  // Filter constructor
  public RestrictFilter( String operator, String value ) {

    super( operator );
    this.valueType   = detectValueType( value );
    // stringValue is kept for every type so that compareAsType can reparse it later.
    this.stringValue = value;

  }


  /**
   * Construct a {@code RestrictFilter} with an explicit mask.
   *
   * @param  operator  the relational operator to detect and use.
   * @param  value     the selection value.
   * @param  mask      the content mask to use.
   */

  public RestrictFilter( String operator, String value, int mask ) {

    super( operator, mask );
    this.valueType   = detectValueType( value );
    this.stringValue = value;

  }


  // Filter predicate
  public boolean accept( Content node ) {

    if ( super.accept(node) && compareValue( node.getText() ) )
      return true;

    return false;

  }


  // And method
  public RestrictFilter and( NodeFilter restrict ) {

    return new RestrictFilter( this, this.mask & restrict.mask );

  }


  /**
   * Coerce the selection value of this {@code RestrictFilter}
   * to a certain type.
   *
   * @param  typeIndicator  the type constant indicating the casting.
   * @return                this modified {@code RestrictFilter}.
   *
   * <p><em>Note</em>: this method modifies the {@code RestrictFilter}
   * object itself and returns a reference to it.</p>
   */

  public RestrictFilter compareAsType( int typeIndicator ) {

    // If the value cannot be parsed as the requested type, valueType stays as it was. The
    // successfully parsed field is still overwritten.
    try {

      switch ( typeIndicator ) {

        case BOOLEAN  : booleanValue  = parseBoolean(stringValue);
                        break;

        case INTEGRAL : integralValue = Long.parseLong(stringValue);
                        break;

        case DECIMAL  : decimalValue  = Double.parseDouble(stringValue);
                        break;

        case STRING   : break;

        // An unknown indicator leaves the filter unchanged.
        default       : return this;

      }

      // All casts successful
      valueType = typeIndicator;

    } catch ( NumberFormatException error ) {
    }

    return this;

  }

}
