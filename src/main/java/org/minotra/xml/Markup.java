package org.minotra.xml;

//    G E N E R A L    C L A S S
//______________________________________________________________________________

/**

The <code>Markup</code> class represents valid XML tags. 
Both <i>prefix</i> and <i>name</i>  make up the <i>identifier</i>, 
which has the syntax
<pre>  

    &lt;<i>prefix</i>:<i>name</i>&gt;

  </pre>
something like
<pre> 

    &lt;xhtml:h1&gt;

    &lt;mml:mi&gt;

</pre>
where the <i>prefix</i> refers to a <i>namespace</i>. <code>Markup</code>
object hide this structure, when given by their identifiers, and
are resolved inside the enclosing <code>Element</code> object they are used in. 

*/

//______________________________________________________________________________
//                                                        M A R K U P  -  C L A S S
//______________________________________________________________________________

public abstract class Markup extends Content {


  /**
  *
  *  Stores the identifier of the markup.
  * 
  */
  private String identifier;

  /**
  *
  *	Stores the prefix of identifier of the markup.
  * 
  */
   private String prefix;

  /**
  *
  *	Stores the element name of the markup.
  * 
  */
    private String name;


  //------------------------------------------------------
  /**
  *
  *  Throws a ContentError. 
  * 
  *  @param s The error description.
  *  @param m The invalid name or identifier.
  *
  *  @exception ContentError The thrown error.
  * 
  *  @see ContentError
  * 
  */

  private void invalidID(String s, String m) throws ContentError {

    // Always throws, so callers may treat the call as the end of the method. With no offending
    // text the message is used as is; otherwise the text is quoted in front of it.
    if (m==null)
      throw new ContentError(s, this);
    else
      throw new ContentError("'"+m+"' "+s, this);
  }


  //------------------------------------------------------
  /**
  *
  *  Checks the syntax of the name of the markup. <br>
  *  <br>
  * 
  *  @param    name The name of the markup.
  *  @exception ContentError is thrown, if the given name is invalid.
  * 
  *  @see ContentError
  * 
  */

  private void setName(String name) throws ContentError{

    // check the name
    if (name==null || name.length()==0)
      invalidID("name is null or empty.",null);

    // convert the string to a character array
    char[] nm = name.toCharArray();

    // check the first character syntax
    if (!(Character.isUnicodeIdentifierStart(nm[0])))
      invalidID("name has illegal first character.",name);

    // check the syntax
    for (int i=1; i<nm.length; i++)
      if (!(Character.isUnicodeIdentifierPart(nm[i])) && nm[i]!='-')
        invalidID("name contains illegal character.",name);

    // Interned so that names compare by identity; Namespace checks against the literal "xmlns"
    // with == and !=.
    this.name=name.intern();
  }


  //------------------------------------------------------
  /**
  *
  *  Checks the syntax of the prefix of the markups identifier. <br>
  *  <br>
  * 
  *  @param prefix The prefix of the markups identifier.
  *  @exception ContentError is thrown, if the given prefix is invalid.
  * 
  *  @see ContentError
  * 
  */

  private void setPrefix(String prefix) throws ContentError{

    // check the prefix
    if (prefix==null || prefix.length()==0)
      invalidID("prefix is null or empty.",null);

    // convert the string to a character array
    char[] p = prefix.toCharArray();

    // check the first character syntax
    if (!(Character.isUnicodeIdentifierStart(p[0])))
      invalidID("prefix has illegal first character.",prefix);

    // check the syntax
    for (int i=1; i<p.length; i++)
      if (!(Character.isUnicodeIdentifierPart(p[i])))
        invalidID("prefix contains illegal character.",prefix);

    // Interned for the same identity comparisons as the name. Unlike a name, a prefix may not
    // contain '-'.
    this.prefix=prefix.intern();
  }

  /**
  *
  *  The constructor creates a new unique instance of an identifier.
  *  If the identifier has no prefix, the prefix is left unset.
  *  <br>
  * 
  *  @param identifier The identifier of the markup (like <i>prefix:name</i>). 
  * 
  */

  public Markup(String identifier) {

    // search the given identifier for a colon
    int pos=identifier.indexOf(':');

    // if the identifier contains no colon, just set the default name.
    if (pos==-1) {
      // The name is set first, since the identifier is taken from the validated, interned name. A
      // null identifier already fails at indexOf with a NullPointerException.
      prefix=null; this.setName(identifier); this.identifier=name;

    // otherwise, set prefix and elementname.
    } else {
      // Splits at the first colon only: "a:b:c" leaves "b:c" as the name, which setName rejects,
      // and ":x" or "x:" fail on the empty part.
      this.setPrefix(identifier.substring(0,pos)); 
      this.setName(identifier.substring(pos+1)); 
      this.identifier=identifier.intern();
    } 
  }


  //------------------------------------------------------
  /**
  *
  *  Creates a <code>Markup</code> with the given prefix 
  *  and the elementname.
  *  <br>
  * 
  *  @param prefix The prefix of the new <code>Markup</code>.
  *  @param elementname The elementname of the new <code>Markup</code>.
  * 
  */

  public Markup(String prefix, String elementname) {

    this.setPrefix(prefix); 
    this.setName(elementname); 
    // Built only after both parts passed validation, e.g. ("mml", "mi") gives "mml:mi".
    identifier = (prefix+":"+elementname).intern();
  }

  
  //------------------------------------------------------
  /**
  *
  *  Returns the identifier of this node. 
  *  <br>
  *  @return The identifier of this node.
  * 
  */

  public String getIdentifier() {

    return identifier;
  }


  //------------------------------------------------------
  /**
  *
  *  Returns the prefix of this node. 
  *  <br>
  *  @return The prefix of this node.
  * 
  */

  public String getPrefix() {

    return prefix;
  }


  //------------------------------------------------------
  /**
  *
  *  Returns the name of this node. 
  *  <br>
  *  @return The name of this node.
  * 
  */

  @Override
  public String getName() {

    return name;
  }


  //------------------------------------------------------
  /**
  *
  *  Returns the namespace of this node. 
  *  If there is no appropriate namespace, the default is retrieved.
  *  <br>
  *  @return The namepsace of this node.
  * 
  */

  public Namespace getNamespace() {

    // Looks for the declaring attribute, "xmlns:mml" for prefix mml or plain "xmlns" when
    // unprefixed. A prefixed attribute starts the search at its parent element; an unprefixed
    // attribute is in no namespace, so it searches nowhere and gets the empty default.
    String ns;
    Content node; Attribute a;

    // create the namespace identifier
    if (prefix != null)
      ns = "xmlns:" + prefix ;
    else
      ns = "xmlns";

    // start searching
    node = (this instanceof Attribute)
        ? (prefix == null ? null : this.getParent())
        : this;
    // Walks up the ancestors, so the nearest declaration wins; the walk ends at the first parent
    // that is not an Element.
    while (node != null && node instanceof Element) {
      a = ((Element) node).getAttribute(ns);
      if (a != null) {
        return Namespace.createNamespace(a);
      }
      node = node.getParent();
    }
    // No declaration found: falls back to the default namespace with an empty value.
    return Namespace.createNamespace();
  }

}
