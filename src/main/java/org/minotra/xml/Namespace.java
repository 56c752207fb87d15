package org.minotra.xml;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

//_____________________________________________________________________________
//                                                   N A M E S P A C E  -- CLASS
//_____________________________________________________________________________

/**
 *
 * The <code>Namespace</code> class contains information about name spaces.
 * The main part of this class is a uri reference to the namespace document.
 * 
 * @see Element
 *  	
 */

public class Namespace {

  /**
  *
  * Creates a default namespace.
  * 
  */
  public static Namespace createNamespace() {
    // The default namespace is the one declared by a bare xmlns attribute with an empty value.
    return createNamespace(xmlns,"");
  }


  //------------------------------------------------------
  /**
  *
  * Returns the namespace that is correspondent to the namespace attribute.
  *
  * @param node A namespace attribute.
  * @return The namespace that is correspondent to the namespace attribute.
  *
  */
  public static Namespace createNamespace (Attribute node) throws ContentError {
    Namespace namespace;
    // The key joins identifier and value with a space, which no identifier holds, e.g. "xmlns:m"
    // and "u" give "xmlns:m u".
    String key = node.getIdentifier()+" "+node.getValue();

    // pick namespace, create one if unknown
    namespace = namespaces.get(key);
    // Equal declarations share one instance; the first attribute seen is kept, and later ones with
    // the same key are not stored.
    if (namespace == null) {
      namespace = new Namespace(node);
      namespaces.put(key,namespace);
    }
    return namespace;
  }

  //------------------------------------------------------
  /**
  *
  * Returns the namespace that is correspondent to the namespace attribute.
  *
  * @param name The name of the namespace.
  * @param value The adress space of the namespace.
  * @return The namespace that is correspondent to the namespace attribute.
  *
  */
  public static Namespace createNamespace (String name, String value) throws ContentError {

    return createNamespace(new Attribute(name, value));
  }


  //------------------------------------------------------
  /**
  *
  * The known namespaces, keyed by identifier and value of their attribute.
  *
  */
  private static Map<String, Namespace> namespaces = new HashMap<String, Namespace>();


  //------------------------------------------------------
  /**
  *
  * The namespace prefix and default name.
  *
  */
  private static String xmlns = "xmlns";


  //------------------------------------------------------
  /**
  *
  * The attribute declaring this namespace.
  *
  */
  private Attribute node;


  //------------------------------------------------------
  /**
  *
  * Creates a namespace from its declaring attribute.
  *
  * @param node The attribute corresponding to this namespace.
  *
  */
  private Namespace(Attribute node)  throws ContentError {


    // check if the prefix is correct
    if (node.getPrefix() != xmlns && node.getName() != xmlns)
      throw new ContentError("illegal prefix or name, expected 'xmlns'.",node);

    // Reached only when prefix or name is "xmlns", i.e. for xmlns:p and for plain xmlns. The
    // identity test holds because Markup interns both parts and string literals are interned.
    this.node = node;
  }


  //------------------------------------------------------
  /**
  *
  * Returns the name of the namespace.
  *
  * @return The name of the namespace.
  *
  */
  public String getName() {

    // Gives the declared prefix for xmlns:p, and "xmlns" for the default declaration.
    return node.getName();
  }


  //------------------------------------------------------
  /**
  *
  * Returns the identifier of the namespace.
  *
  * @return The identifier of the namespace.
  *
  */
  public String getIdentifier() {

    return node.getIdentifier();
  }



  //------------------------------------------------------
  /**
  *
  * Returns the adress URI of the namespace.
  *
  * @return The adress URI of the namespace.
  *
  */
  public String getPathname() {

    return node.getValue();
  }



  //------------------------------------------------------
  /**
  *
  * Returns the adress URI of the namespace.
  *
  * @return The adress URI of the namespace.
  *
  */
  public java.net.URI getURI() {

    java.net.URI uri;

    try {
      // Parsed on every call; a malformed value yields null rather than an exception.
      uri = new java.net.URI(node.getValue());
    } catch (URISyntaxException ex) {
      ex.printStackTrace();
      return null;
    }
    return uri;
  }

  //------------------------------------------------------
  /**
  *
  * Returns default status.
  *
  * @return <b>true</b> if the default status is set,
  * <b>false</b> otherwise.
  *
  */
  public boolean isDefault() {
    
    // Identity comparison works because the name is interned; only a bare xmlns declaration counts
    // as default.
    if (getName() == xmlns)
      return true;
    else
      return false;
  }
    
  
  //------------------------------------------------------
  /**
  *
  * Returns <b>true</b> if the pathname of the <code>Namespace</code> is empty.
  *
  * @return <b>true</b> if the pathname is empty, 
  * <b>false</b> otherwise.
  */
  public boolean isEmpty() {

    if (getPathname() == "")
      return true;
    else
      return false;
  }


}
