/*
 * Builds TypeFilter instances for ten type names and prints the result of accept on a set of
 * sample strings for each. Every string is wrapped in a Text node, so the filter receives it as
 * text content. The type names are given bare, with an xsd: prefix and with an xs: prefix. Each
 * group mixes well-formed values with near misses such as stray letters, signs, leading zeros and
 * exponents. Nothing is asserted; the printed lines are read by eye.
 */
package org.minotra;

import org.minotra.filter.Filter;
import org.minotra.filter.TypeFilter;
import org.minotra.xml.Text;

/**
 * Test class for the primitive type filters. This class uses a TypeFilter to
 * test various values against different primitive types.
 */
public class Test_Filter 
{
	public static void main (String [] args)
	{
		System.out.println ("Testing Filter package on example data.\n");
		
		// The string filter is given letters, digits, punctuation and the empty string, so the
		// last line shows how a zero-length value is handled.
		Filter f1 = new TypeFilter ("string");
		System.out.println ("String filter accepts: 'abc' : "  + f1.accept (new Text ("abc" )));
		System.out.println ("String filter accepts: '123' : "  + f1.accept (new Text ("123" )));
		// The value holds a single quote, so the label shows @'. between the outer quotes.
		System.out.println ("String filter accepts: '@'.' : "  + f1.accept (new Text ("@'." )));
		System.out.println ("String filter accepts: '' : "    + f1.accept (new Text ("" )));
		System.out.println ();
		
		// This type name carries an xsd: prefix. XML Schema's boolean lexical forms are true,
		// false, 1 and 0, in lower case only, so 'TRUE' probes case, 'true1' probes trailing
		// characters and '0' probes the numeric form.
		Filter f2 = new TypeFilter ("xsd:boolean");
		System.out.println ("Boolean filter accepts: 'abc' : "   + f2.accept (new Text ("abc"   )));
		System.out.println ("Boolean filter accepts: 'true' : "  + f2.accept (new Text ("true"  )));
		System.out.println ("Boolean filter accepts: 'TRUE' : "  + f2.accept (new Text ("TRUE"  )));
		System.out.println ("Boolean filter accepts: 'false' : " + f2.accept (new Text ("false" )));
		System.out.println ("Boolean filter accepts: '0' : "     + f2.accept (new Text ("0"     )));
		System.out.println ("Boolean filter accepts: 'true1' : " + f2.accept (new Text ("true1" )));
		System.out.println ();
		
		// This one uses the xs: prefix. An XML Schema decimal is an optional sign, digits and an
		// optional fractional part with no exponent; the zero, signed and all-zero-fraction inputs
		// probe sign and zero handling.
		Filter f3 = new TypeFilter("xs:decimal");
		System.out.println ("Decimal filter accepts: '123' : "   + f3.accept (new Text ("123"   )));
		// '123e1' is also given to the double filter further down, where XML Schema allows an
		// exponent.
		System.out.println ("Decimal filter accepts: '123e1' : " + f3.accept (new Text ("123e1" )));
		System.out.println ("Decimal filter accepts: 'abc' : "   + f3.accept (new Text ("abc"   )));
		System.out.println ("Decimal filter accepts: 'a123' : "  + f3.accept (new Text ("a123"  )));
		System.out.println ("Decimal filter accepts: '1.23' : "  + f3.accept (new Text ("1.23"  )));
		System.out.println ("Decimal filter accepts: '-1.23' : " + f3.accept  (new Text ("-1.23" )));
		System.out.println ("Decimal filter accepts: '0.03' : "  + f3.accept (new Text ("0.03"  )));
		System.out.println ("Decimal filter accepts: '-0.03' : " + f3.accept (new Text ("-0.03" )));
		System.out.println ("Decimal filter accepts: '+0.03' : " + f3.accept (new Text ("+0.03" )));
		System.out.println ("Decimal filter accepts: '0.00' : "  + f3.accept (new Text ("0.00"  )));
		System.out.println ();
		
		// The integer probes add a trailing letter, a leading letter, a decimal point and both
		// explicit signs.
		Filter f4 = new TypeFilter ("integer");
		System.out.println ("Integer filter accepts: '123' : "  + f4.accept (new Text ("123"  )));
		System.out.println ("Integer filter accepts: '123z' : " + f4.accept (new Text ("123z" )));
		System.out.println ("Integer filter accepts: 'a123' : " + f4.accept (new Text ("a123" )));
		System.out.println ("Integer filter accepts: '1.23' : " + f4.accept (new Text ("1.23" )));
		System.out.println ("Integer filter accepts: '+123' : " + f4.accept (new Text ("+123" )));
		System.out.println ("Integer filter accepts: '-123' : " + f4.accept (new Text ("-123" )));
		// XML Schema integers allow leading zeros and a sign on zero, so '000' and '-000' both
		// denote zero.
		System.out.println ("Integer filter accepts: '000' : "  + f4.accept (new Text ("000"  )));
		System.out.println ("Integer filter accepts: '-000' : "  + f4.accept (new Text ("-000"  )));
		System.out.println ();
		
		// This filter and the next four share one input set: 123 with no sign, a plus and a minus,
		// then zero written as 000 with the same three sign choices. Zero is the boundary between
		// these types: nonPositiveInteger and nonNegativeInteger include it, while negativeInteger
		// and positiveInteger exclude it, so the zero rows show how each treats a signed zero.
		Filter f5 = new TypeFilter ("nonPositiveInteger");
		System.out.println ("NonPositiveInteger filter accepts: '123' : "  + f5.accept (new Text ("123"  )));
		System.out.println ("NonPositiveInteger filter accepts: '+123' : " + f5.accept (new Text ("+123" )));
		System.out.println ("NonPositiveInteger filter accepts: '-123' : " + f5.accept (new Text ("-123" )));
		System.out.println ("NonPositiveInteger filter accepts: '000' : "  + f5.accept (new Text ("000"  )));
		System.out.println ("NonPositiveInteger filter accepts: '+000' : " + f5.accept (new Text ("+000" )));
		System.out.println ("NonPositiveInteger filter accepts: '-000' : " + f5.accept (new Text ("-000" )));
		System.out.println ();

		// A negative integer must be below zero, so every zero form here sits just outside the
		// type.
		Filter f6 = new TypeFilter ("negativeInteger");
		System.out.println ("NegativeInteger filter accepts: '123' : "  + f6.accept (new Text ("123"  )));
		System.out.println ("NegativeInteger filter accepts: '+123' : " + f6.accept (new Text ("+123" )));
		System.out.println ("NegativeInteger filter accepts: '-123' : " + f6.accept (new Text ("-123" )));
		System.out.println ("NegativeInteger filter accepts: '000' : "  + f6.accept (new Text ("000"  )));
		System.out.println ("NegativeInteger filter accepts: '+000' : " + f6.accept (new Text ("+000" )));
		System.out.println ("NegativeInteger filter accepts: '-000' : " + f6.accept (new Text ("-000" )));
		System.out.println ();

		// XML Schema also caps unsignedInt at 4294967295, but these inputs stay small, so only the
		// lower bound and signs are probed.
		Filter f7 = new TypeFilter ("unsignedInt");
		System.out.println ("UnsignedInt filter accepts: '123' : "  + f7.accept (new Text ("123"  )));
		System.out.println ("UnsignedInt filter accepts: '+123' : " + f7.accept (new Text ("+123" )));
		System.out.println ("UnsignedInt filter accepts: '-123' : " + f7.accept (new Text ("-123" )));
		System.out.println ("UnsignedInt filter accepts: '000' : "  + f7.accept (new Text ("000"  )));
		System.out.println ("UnsignedInt filter accepts: '+000' : " + f7.accept (new Text ("+000" )));
		System.out.println ("UnsignedInt filter accepts: '-000' : " + f7.accept (new Text ("-000" )));
		System.out.println ();
		
		Filter f8 = new TypeFilter ("nonNegativeInteger");
		System.out.println ("NonNegativeInteger filter accepts: '123' : "  + f8.accept (new Text ("123"  )));
		System.out.println ("NonNegativeInteger filter accepts: '+123' : " + f8.accept (new Text ("+123" )));
		System.out.println ("NonNegativeInteger filter accepts: '-123' : " + f8.accept (new Text ("-123" )));
		System.out.println ("NonNegativeInteger filter accepts: '000' : "  + f8.accept (new Text ("000"  )));
		System.out.println ("NonNegativeInteger filter accepts: '+000' : " + f8.accept (new Text ("+000" )));
		System.out.println ("NonNegativeInteger filter accepts: '-000' : " + f8.accept (new Text ("-000" )));
		System.out.println ();

		// positiveInteger starts at 1, the mirror of negativeInteger above.
		Filter f9 = new TypeFilter ("positiveInteger");
		System.out.println ("PositiveInteger filter accepts: '123' : "  + f9.accept (new Text ("123"  )));
		System.out.println ("PositiveInteger filter accepts: '+123' : " + f9.accept (new Text ("+123" )));
		System.out.println ("PositiveInteger filter accepts: '-123' : " + f9.accept (new Text ("-123" )));
		System.out.println ("PositiveInteger filter accepts: '000' : "  + f9.accept (new Text ("000"  )));
		System.out.println ("PositiveInteger filter accepts: '+000' : " + f9.accept (new Text ("+000" )));
		System.out.println ("PositiveInteger filter accepts: '-000' : " + f9.accept (new Text ("-000" )));
		System.out.println ();
		
		// The double probes repeat the decimal inputs. They then add exponents with no sign, a
		// minus and a plus, an exponent on an integer mantissa, a fractional exponent, and the
		// special values with and without signs.
		Filter f10 = new TypeFilter ("double");
		System.out.println ("Double filter accepts: '123' : "   + f10.accept (new Text ("123"   )));
		System.out.println ("Double filter accepts: '123z' : "  + f10.accept (new Text ("123z"  )));
		System.out.println ("Double filter accepts: 'abc' : "   + f10.accept (new Text ("abc"   )));
		System.out.println ("Double filter accepts: 'a123' : "  + f10.accept (new Text ("a123"  )));
		System.out.println ("Double filter accepts: '1.23' : "  + f10.accept (new Text ("1.23"  )));
		System.out.println ("Double filter accepts: '-1.23' : " + f10.accept (new Text ("-1.23" )));
		System.out.println ("Double filter accepts: '0.03' : "  + f10.accept (new Text ("0.03"  )));
		System.out.println ("Double filter accepts: '-0.03' : " + f10.accept (new Text ("-0.03" )));
		System.out.println ("Double filter accepts: '+0.03' : " + f10.accept (new Text ("+0.03" )));
		System.out.println ("Double filter accepts: '0.00' : "  + f10.accept (new Text ("0.00"  )));
		System.out.println ("Double filter accepts: '12.3e1' : "  + f10.accept (new Text ("12.3e1"  )));
		System.out.println ("Double filter accepts: '12.3e-1' : " + f10.accept (new Text ("12.3e-1"  )));
		System.out.println ("Double filter accepts: '12.3e+1' : " + f10.accept (new Text ("12.3e+1"  )));
		System.out.println ("Double filter accepts: '123e1' : " + f10.accept (new Text ("123e1"  )));
		// XML Schema requires an integer exponent, so 1.2 after the e is the malformed case.
		System.out.println ("Double filter accepts: '12.3e1.2' : " + f10.accept (new Text ("12.3e1.2"  )));
		// XML Schema spells the special values NaN and INF and gives INF a minus form but NaN
		// none, so '-NaN' and the signed INF lines probe sign handling on them.
		System.out.println ("Double filter accepts: 'NaN' : "   + f10.accept (new Text ("NaN"   )));
		System.out.println ("Double filter accepts: '-NaN' : "   + f10.accept (new Text ("-NaN"   )));
		System.out.println ("Double filter accepts: 'INF' : "   + f10.accept (new Text ("INF"   )));
		System.out.println ("Double filter accepts: '-INF' : "   + f10.accept (new Text ("-INF"   )));
		// '+INF' pairs with '-INF' to check whether an explicit plus is taken the same way as a
		// minus.
		System.out.println ("Double filter accepts: '+INF' : "   + f10.accept (new Text ("+INF"   )));
		System.out.println ();
	}
}
