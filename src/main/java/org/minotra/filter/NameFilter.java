package org.minotra.filter;

import org.minotra.xml.Content;
import org.minotra.xml.Markup;

/**
 * The {@code NameFilter} class extends the abstract {@link MaskFilter} class
 * and implements a filter that matches node identifiers against a common name.
 *
 * <p>The {@code NameFilter} class offers methods to query the exemplar
 * content name a filter object was configured with.</p>
 *
 *
**/
public class NameFilter extends MaskFilter
{

  // Exemplar identifier
  private String name;

  // Flag to mark name as simple, i.e. without prefix
  private boolean simple;


  // Name predicate
  private boolean matchName( Markup node ) {

    // A simplified test for name matching
    return simple ? ( node.getName() == name ) : ( node.getIdentifier() == name );

  }


  // Filter constructor
  public NameFilter( String name ) {

    // 19 is 0x13, so only the type bits 0x01, 0x02 and 0x10 are allowed.
    super( 19 );
    // The name is interned so that matchName can compare by reference, which requires node names
    // and identifiers to be interned as well. A null name throws here.
    this.name = name.intern();
    // A name without ':' is matched against the node's name, and any other name against its full
    // identifier.
    simple = name.indexOf(':') == -1;

  }


  /**
   * Construct a name filter with another mask.
   *
   * @param  name  the exemplar identifier.
   * @param  mask  the selection mask to use.
   */

  public NameFilter( String name, int mask ) {

    super( 19 & mask );
    this.name = name.intern();
    simple = name.indexOf(':') == -1;

  }


  // Filter predicate
  public boolean accept( Content node ) {

    // The Markup cast only happens after the mask check, so every type the mask admits must be a
    // Markup node.
    if ( super.accept(node) && matchName((Markup)node) )
      return true;

    return false;

  }


  // And method
  public NameFilter and( NodeFilter restrict ) {

    return new NameFilter( name, mask & restrict.mask );

  }


  /**
   * Return the name the filter uses as an exemplar.
   *
   * @return  the filter's internal representation of
   *          the exemplar identifier.
   */

  public String getName() { return name; }

}
