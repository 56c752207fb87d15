package org.minotra.ast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Repository of general information relating to an XML tree.
 * This includes file properties, such as version and encoding, e.g. &lt;?xml version="1.0" encoding="Cp1252"?&gt;.
 * It also includes namespaces, package bindings, and Java class and field naming.
 * @see Marshaller
 * @see Unmarshaller
 **/
public class Metadata {

    /**
     * Requires exactly "xmlns" or a name starting "xmlns:". A null name throws
     * NullPointerException.
     */
    private void validateNamespace(String namespace) throws NodeError {
        if (! (namespace.equals("xmlns") || namespace.startsWith("xmlns:")))
            throw new NodeError(new StringBuilder("illegal namespace name: '").append(namespace).append("'.").toString());
    }

    /**
     * An empty name throws StringIndexOutOfBoundsException at charAt(0).
     */
    private void validatePackage(String packageName) throws NodeError {
        // package names: lower case letters and dots, starting in lower case and ending with a letter
        int last = packageName.length() - 1;
        boolean valid =
            Character.isLowerCase(packageName.charAt(0)) &&
            Character.isLetter(packageName.charAt(last));
        // Only the inner characters are checked here; the first and last were tested above.
        // Example: "org.minotra" passes, while "org.minotra.", "org.Jast" and "v2" fail.
        int index = 1;
        while (valid && index < last) {
            char ch = packageName.charAt(index);
            valid = (Character.isLowerCase(ch) || ch == '.');
            ++ index;
        }
        if (! valid)
            throw new NodeError(new StringBuilder("illegal package name: '").append(packageName).append("'.").toString());
    }

    /** XML tree metadata, such as <code>"version"</code>. */
    private Map<String, String> metadata = new HashMap<String, String>();

    /** Map of namespace names to URIs. */
    private Map<String, String> namespaces = new HashMap<String, String>();

    /** Map of Java packages to namespace names. */
    private Map<String, String> packages = new HashMap<String, String>();

    /** Map of Java class and field names to XML ones. */
    private Map<String, String> bindings = new HashMap<String, String>();

    /** Constructs the metadata for an XML tree. */
    public Metadata() {
        // Every instance starts with version 1.0, encoding UTF-8 and the default namespace "xmlns"
        // with an empty URI. No method removes a key, so "xmlns" is always present.
        setProperty("version", "1.0");
        setProperty("encoding", "UTF-8");
        setNamespace("xmlns", "");
    }

    /** Returns the names of the top-level properties. */
    public Set<String> allProperties() {
        // Returns a new set; changing it leaves the map untouched. The same holds for the other
        // all* methods.
        return new HashSet<String>(metadata.keySet());
    }

    /** Registers a top-level property and its value. */
    public void setProperty(String property, String value) {
        metadata.put(property, value);
    }

    /** Fetches the value of a top-level property. */
    public String getProperty(String property) {
        return metadata.get(property);
    }

    /** Returns the namespaces in the XML tree. */
    public Set<String> allNamespaces() {
        return new HashSet<String>(namespaces.keySet());
    }

    /** Sets the XML namespace and its URI. */
    public void setNamespace(String namespace, String uri) throws NodeError {
        validateNamespace(namespace);
        namespaces.put(namespace, uri);
    }

    /** Fetches the URI associated with the given namespace. */
    public String getNamespace(String namespace) {
        return namespaces.get(namespace);
    }

    /** Returns the packages bound to namespaces. */
    public Set<String> allPackages() {
        return new HashSet<String>(packages.keySet());
    }

    /** Registers a namespace-to-package binding in the AST. */
    public void bindPackage(String packageName, String namespace) throws NodeError {
        // Both names are validated before any put, so an invalid name leaves every map unchanged.
        validateNamespace(namespace);
        validatePackage(packageName);
        packages.put(packageName, namespace);
        // An existing URI is kept. Otherwise the package name is stored as the namespace's URI.
        if (! namespaces.containsKey(namespace))
          namespaces.put(namespace, packageName);
    }

    /** Fetches the namespace associated with the given package. */
    public String mapPackage(String packageName) {
        return packages.get(packageName);
    }

    /** Returns the Java names that have class and field bindings. */
    public Set<String> allBindings() {
        return new HashSet<String>(bindings.keySet());
    }

    /** Sets a mapping between a class or field name in Java and that in the XML. */
    public void setBinding(String javaID, String xmlID) {
        bindings.put(javaID, xmlID);
    }

    /** Retrieves a class or field mapping. */
    public String getBinding(String javaID) {
        return bindings.get(javaID);
    }
}
