package org.minotra.filter;

import org.minotra.xml.Content;
import org.minotra.xml.Markup;

/**
 * The {@code PrefixFilter} class extends the abstract {@link MaskFilter} class
 * and implements a filter that matches markup node identifiers against a common
 * prefix.
 *
 *
**/
public class PrefixFilter extends MaskFilter
{

  // Exemplar identifier
  private String prefix;


  // Prefix predicate
  private boolean matchPrefix( Markup node ) {

    // A simple shortcut for prefix matching
    return ( node.getPrefix() == prefix );

  }


  // Filter constructor
  public PrefixFilter( String prefix ) {

    // 19 is 0x13, so only the type bits 0x01, 0x02 and 0x10 are allowed, as in NameFilter.
    super( 19 );
    // The prefix is interned so matchPrefix can compare by reference, which requires node prefixes
    // to be interned too. A null prefix throws here.
    this.prefix = prefix.intern();
  }


  /**
   * Construct a prefix filter with a custom mask.
   *
   * @param  prefix  the prefix identifier to match.
   * @param  mask    the selection mask to use.
   */

  public PrefixFilter( String prefix, int mask ) {

    super( 19 & mask );
    this.prefix = prefix.intern();

  }


  // Filter predicate
  public boolean accept( Content node ) {

    // The Markup cast is reached only after the mask check, so every type the mask admits must be
    // Markup.
    if ( super.accept(node) && matchPrefix((Markup)node) )
      return true;

    return false;

  }


  // And method
  public PrefixFilter and( NodeFilter restrict ) {

    return new PrefixFilter( prefix, this.mask & restrict.mask );

  }

}
