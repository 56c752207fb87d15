package org.minotra.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.minotra.xml.Content;

/**
 * The {@code PatternFilter} class extends the abstract {@link MaskFilter}
 * class and implements a filter that matches the contents of textual nodes
 * against a regular expression.
 *
<pre>
    // quick numeric match:
    new PatternFilter("[0-9]")

    // Java RE for ident (incl. Unicode support):
    new PatternFilter("\\p{L}\\w*")

    // XSD IDREFS support:
    new PatternFilter("\\p{L}\\w*(,\\p{L}\\w*)*")
</pre>
 * <p>All the constructors strip the match to the full text
 * to ensure correct filtering of XML content for Schema or
 * identifier uses. Please, do not send whitespace unless
 * it is really expected (and accounted for by the regular
 * expression).</p>
 *
 *
**/
public class PatternFilter extends MaskFilter
{

  // Regular expression
  private Pattern regex;


  // Pattern predicate
  private boolean matchRegex( String value ) {

    // Each call gets its own Matcher, while the compiled Pattern is reused across calls.
    Matcher matcher = regex.matcher( value );

    // Because of the \A and \z anchors, find succeeds only when the pattern spans the whole text,
    // so "5\n" does not match [0-9].
    return matcher.find();

  }


  // Pattern normalisation
  private Pattern compilePattern( String pattern ) throws NullPointerException {

    // The pattern is grouped before it is anchored, so "a|b" becomes \A(?:a|b)\z and both
    // alternatives must span the whole text.
    if ( pattern == null )
      throw new NullPointerException( "expected a non-null regular expression." );

    // Anchor the pattern to the full text
    return Pattern.compile( new StringBuilder().append("\\A(?:").append( pattern ).append(")\\z").toString() );

  }


  // Clone constructor
  private PatternFilter( PatternFilter reference, int mask ) {

    super( mask );
    // The compiled Pattern is shared with reference rather than recompiled.
    this.regex = reference.regex;

  }


  // Filter constructor
  public PatternFilter( String pattern ) throws PatternSyntaxException, NullPointerException {

    super( 15 );
    // A PatternSyntaxException from Pattern.compile propagates to the caller.
    this.regex = compilePattern( pattern );

  }


  /**
   * Construct a {@code PatternFilter} with an additional content mask.
   *
   * @param  pattern  the regular expression used for matching.
   * @param  mask     the content mask to use.
   */

  public PatternFilter( String pattern, int mask ) throws PatternSyntaxException, NullPointerException {

    super( 15 & mask );
    this.regex = compilePattern( pattern );

  }


  // Filter predicate
  public boolean accept( Content node ) {

    // node.getText() must not return null for nodes that pass the mask, because the matcher needs
    // a text.
    if ( super.accept(node) && matchRegex( node.getText() ) )
      return true;

    return false;

  }


  // And method
  public PatternFilter and( NodeFilter restrict ) {

    return new PatternFilter( this, this.mask & restrict.mask );

  }

}
