package org.minotra.ast;

/** Holds general information relating to an XML tree, and provides utility functions, mainly error handlers. */
public abstract class Repository {

    /** Repository of XML metadata for this AST. */
    protected Metadata metadata = new Metadata();

    // error handlers

    /** Reports that a method can not be found on class <code>nodeType</code>. */
    protected void methodMissing(Class<?> nodeType, String methodName, Class<?> paramType) throws NodeError {
        // Always throws, so callers need nothing after the call. Example: "Expr has no method
        // 'setSize(int)': wrong XML tree, or missing method."
        String message = new StringBuilder(nodeType.getSimpleName())
                       . append(" has no method '")
                       . append(methodName)
                       . toString();
        if (paramType == null)
            message = new StringBuilder(message). append("()': ").toString();
        else
            message = new StringBuilder(message).
                      append('(').
                      append(paramType.getSimpleName()).
                      append(")': ").
                      toString();
        message = new StringBuilder(message).
                  append("wrong XML tree, or missing method.").
                  toString();
        throw new NodeError(message);
    }

    /** Reports that a method exists, but that invoking it failed. */
    protected void methodFailed(Class<?> nodeType, String methodName,
      Class<?> paramType, Throwable cause) throws NodeError {
        // Always throws. Example: "Expr method 'getName()' failed: " followed by the cause's
        // message, or a final '.' when there is no cause.
        String message = new StringBuilder(nodeType.getSimpleName())
                       . append(" method '")
                       . append(methodName)
                       . toString();
        if (paramType == null)
            message = new StringBuilder(message). append("()' failed").toString();
        else
            message = new StringBuilder(message).
                      append('(').
                      append(paramType.getSimpleName()).
                      append(")' failed").
                      toString();
        if (cause != null)
            message = new StringBuilder(message).
                      append(": ").
                      append(cause.getMessage()).
                      toString();
        else
            message = new StringBuilder(message).
                      append('.').
                      toString();
        throw new NodeError(message);
    }

    /** Clears all internal structures, ready to construct a new AST. */
    protected abstract void clear();

    /** Constructs a new AST.  Should never be called directly. */
    protected Repository() { }

    /** Sets the stored top-level XML tree tag properties. */
    public void setProperty(String property, String value) {
        metadata.setProperty(property, value);
    }

    /** Returns the stored top-level tree tag properties. */
    public String getProperty(String property) {
        return metadata.getProperty(property);
    }

    /** Adds a namespace and its URI. */
    public void setNamespace(String name, String uri) {
        metadata.setNamespace(name, uri);
    }

    /** Retrieves the stored namespace URIs. */
    public String getNamespace(String name) {
        return metadata.getNamespace(name);
    }

    /**
     * Returns the Java class name of a node.
     **/
    public String getName(Object node) {
        // Returns the fully qualified name, which is the form toXML expects.
        return node.getClass().getName();
    }

    /**
     * Converts a Java class or field name into its XML name, or returns a previously cached value.
     * A package bound to a namespace becomes the namespace prefix; other packages are dropped.
     * @param javaID a Java class or field name.
     * @return the XML name of <code>javaID</code>.
     **/
    public String toXML(String javaID) {
        // Results are cached in the metadata bindings, which Unmarshaller also fills. A cached
        // name stays even if the package is bound later.
        String xmlID = metadata.getBinding(javaID);
        if (xmlID == null) {
            int index = javaID.lastIndexOf('.');
            if (index != -1) {
                String packageName = javaID.substring(0, index);
                String namespace = metadata.mapPackage(packageName);
                // An unbound package, or one bound to the default "xmlns", is dropped. Example:
                // "org.ex.Expr" becomes "Expr".
                if (namespace == null || namespace.equals("xmlns"))
                    xmlID = javaID.substring(index + 1);
                else
                    xmlID =
                      new StringBuilder(namespace.substring(6)).
                        append(':').
                        append(javaID.substring(index + 1)).
                        toString();
                metadata.setBinding(javaID, xmlID);
            } else
                xmlID = javaID;
        }
        return xmlID;
    }
}
