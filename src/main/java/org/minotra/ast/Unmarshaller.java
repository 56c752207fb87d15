package org.minotra.ast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Loads an XML tree into an AST. */
public class Unmarshaller extends Repository {

    /**
     * Returns the type of a field.
     **/
    private Class<?> getFieldType(Class<?> type, String property) {
        Class<?> nodeType = type;
        // The nearest class declaring the field wins, so a subclass field shadows an ancestor's.
        // NodeError is thrown if no class below Object declares it.
        while (nodeType != Object.class)
            try {
                Field field = nodeType.getDeclaredField(property);
                return field.getType();
            }
            catch (NoSuchFieldException ex) {
                nodeType = nodeType.getSuperclass();
            }
        throw new NodeError(new StringBuilder(type.getSimpleName()).
          append(" expected a field '").
          append(property).
          append("'.").
          toString());
    }

    /**
     * Normalises a class or field name loaded from an XML tree.
     * @param xmlID an XML class or field name.
     * @param isType whether the name is a class name, which starts with a capital.
     * @return the XML ID transformed to camel case.
     **/
    private String normalise(String xmlID, boolean isType) {
        // Characters that cannot start an identifier, such as '-', are dropped and capitalise the
        // next character that is kept. Example: "if-stmt" gives "IfStmt" as a type and "ifStmt" as
        // a field.
        boolean isCapital = isType;
        StringBuilder buffer = new StringBuilder();
        int length = xmlID.length();
        int charCount = 0;
        while (charCount < length) {
            int codePoint = xmlID.codePointAt(charCount);
            if (Character.isUnicodeIdentifierStart(codePoint)) {
                if (isCapital)
                    buffer.appendCodePoint(Character.toUpperCase(codePoint));
                else if (charCount == 0)
                    buffer.appendCodePoint(Character.toLowerCase(codePoint));
                else
                    buffer.appendCodePoint(codePoint);
                isCapital = false;
            } else
                isCapital = true;
            // Advances by the code point's width, so a surrogate pair counts as one character.
            charCount += Character.charCount(codePoint);
        }
        return buffer.toString();
    }

    /**
     * Creates a value of the given type from a string, using its String constructor.
     * @param type the type of the value to create.
     * @param value the value to be used to initialise the object.
     * @return an object of class <code>type</code> initialised with <code>value</code>.
     **/
    private Object coerce(Class<?> type, String value) throws NodeError {
        String creatorName = type.getSimpleName();
        try {
            // The type needs a public (String) constructor, as Integer and BigDecimal have. Any
            // failure becomes a NodeError that omits the cause's message.
            Constructor<?> creator = type.getConstructor(String.class);
            return creator.newInstance(value);
        }
        catch (NoSuchMethodException ex) {
            throw new NodeError(new StringBuilder(creatorName).
              append(" expected constructor '").
              append(creatorName).
              append("(String)'.").
              toString());
        }
        catch (Exception ex) {
            throw new NodeError(new StringBuilder("constructor '").
              append(creatorName).
              append("(String)' failed in ").
              append(creatorName).
              toString());
        }
    }

    /**
     * Fetches the setter method for a field.
     * @param property the property to create the setter for.
     **/
    private String getSetter(String property) {
        String methodName = setterTable.get(property);
        if (methodName == null) {
            // Example: "size" becomes "setSize". The cache is shared across all node classes
            // because it is keyed only by property name.
            methodName = new StringBuilder("set").
                         append(property.substring(0, 1).toUpperCase()).
                         append(property.substring(1)).
                         toString();
            setterTable.put(property, methodName);
        }
        return methodName;
    }

    /**
     * Tells whether a class name lies in the default package or in a package bound to a namespace.
     * @param nodeName a fully qualified Java class name.
     **/
    private boolean isBoundClass(String nodeName) {
        int index = nodeName.lastIndexOf('.');
        // A name without a dot is in the default package and is always accepted.
        if (index == -1)
            return true;
        String packageName = nodeName.substring(0, index);
        // The package counts as bound when this unmarshaller mapped it, or when the metadata holds
        // a namespace for it.
        return packageTable.containsValue(packageName) || metadata.mapPackage(packageName) != null;
    }

    /** Clears the transient data. */
    protected void clear() {
        // toClassID resolves prefixes only through packageTable. After this, earlier prefix
        // bindings are not used again until bindPackage is repeated.
        classIdentifiers.clear();
        fieldIdentifiers.clear();
        setterTable.clear();
        packageTable.clear();
    }

    /** Map of class identifiers cached as they are encountered in the XML tree. */
    private Map<String, String> classIdentifiers = new HashMap<String, String>();

    /** Map of field identifiers cached as they are encountered in the XML tree. */
    private Map<String, String> fieldIdentifiers = new HashMap<String, String>();

    /** Table of setter methods cached as they are encountered in the XML tree. */
    private Map<String, String> setterTable = new HashMap<String, String>();

    /** Table of namespace-to-package bindings, used for efficiency. */
    private Map<String, String> packageTable = new HashMap<String, String>();

    public Metadata getMetadata() {
        clear();
        return metadata;
    }

    /**
     * Transforms the name of a node from the XML tree into a Java class identifier.
     * @param xmlID an XML node name or identifier.
     * @return the Java class name of XML element named <code>xmlID</code>.
     **/
    public String toClassID(String xmlID) {
        // Example: after bindPackage("org.ex", "xmlns:ex"), "ex:if-stmt" maps to "org.ex.IfStmt".
        // An unknown prefix gives a class name with no package.
        String javaID = classIdentifiers.get(xmlID);
        if (javaID == null) {
            // try finding the package
            String prefix = "xmlns";
            String symbol = xmlID;
            int index = xmlID.indexOf(':');
            if (index != -1) {
                prefix = new StringBuilder("xmlns:").
                         append(xmlID.substring(0, index)).
                         toString();
                symbol = xmlID.substring(index + 1);
            }
            String pkgID = packageTable.get(prefix);
            if (pkgID == null)
                javaID = normalise(symbol, true);
            else
                javaID = new StringBuilder(pkgID).
                           append('.').
                           append(normalise(symbol, true)).
                           toString();
            classIdentifiers.put(xmlID, javaID);
            // Storing the reverse binding lets toXML return the original XML name.
            metadata.setBinding(javaID, xmlID);
        }
        return javaID;
    }

    /**
     * Transforms the local name of a field from the XML tree into a Java identifier.
     * @param xmlID an XML field name or identifier.
     * @return the Java field name of XML element named <code>xmlID</code>.
     **/
    public String toFieldID(String xmlID) {
        String javaID = fieldIdentifiers.get(xmlID);
        if (javaID == null) {
            int index = xmlID.indexOf(':');
            if (index != -1) {
                // The prefix is dropped. Example: "xlink:href" becomes "href".
                String symbol = xmlID.substring(index + 1);
                javaID = normalise(symbol, false);
            } else
                javaID = normalise(xmlID, false);
            fieldIdentifiers.put(xmlID, javaID);
            // A binding is stored only when the name changed. It is keyed by field name alone, so
            // it covers that name in every class.
            if (! xmlID.equals(javaID))
                metadata.setBinding(javaID, xmlID);
        }
        return javaID;
    }

    /**
     * Stores a package with its associated namespace in a table, used to transform namespace prefixes into packages.
     * @param packageName the package name associated with <code>namespace</code>.
     * @param namespace the namespace name of an XML tree element.
     **/
    public void bindPackage(String packageName, String namespace) {
        // Keyed by namespace, the reverse of the metadata's package-keyed map.
        packageTable.put(namespace, packageName);
        metadata.bindPackage(packageName, namespace);
    }

    /**
     * Instantiates the AST class corresponding to an XML node.
     * @param nodeName the name of the AST class node to be created.
     * @return an entity object of class <code>nodeName</code> with default values.
     **/
    public Object createNode(String nodeName) throws NodeError {
        // The binding is checked first, so a class in an unbound package is never loaded.
        if (! isBoundClass(nodeName))
            throw new NodeError(new StringBuilder("no user-defined class for '").
              append(nodeName).
              append("'.").
              toString());
        try {
            Class<?> nodeType = Class.forName(nodeName);
            // Needs a public no-argument constructor. Class.forName also runs the class's static
            // initialisation.
            return nodeType.newInstance();
        }
        catch (NoClassDefFoundError er) {
            throw new NodeError(new StringBuilder("no user-defined class for '").
              append(nodeName).
              append("'.").
              toString());
        }
        catch (ClassNotFoundException ex) {
            throw new NodeError(new StringBuilder("no user-defined class for '").
              append(nodeName).
              append("'.").
              toString());
        }
        catch (InstantiationException ex) {
            throw new NodeError(new StringBuilder("'").
              append(nodeName).
              append("' has no public default constructor.").
              toString());
        }
        catch (IllegalAccessException ex) {
            throw new NodeError(new StringBuilder("'").
              append(nodeName).
              append("' does not grant public access.").
              toString());
        }
    }

    /**
     * Invokes a node's structural mutator method.  The child is added to the node based on its actual class type.
     * If no method matching the object's class can be found on the node (i.e. no such method exists), then the
     * method is invoked using the superclass type.  This enables more general add-node methods, e.g. methods
     * specific to abstract supertypes.
     * @param node the parent node (to which the child is added).
     * @param child the child node (to add to <code>node</code>).
     **/
    public void addDependent(Object node, Object child) throws NodeError {
        Class<?> nodeType = node.getClass();
        Class<?> childType = child.getClass();
        // Tries add<SimpleName>(type) for the child's class, then for each superclass. Example: an
        // IfStmt extending Stmt tries addIfStmt(IfStmt), then addStmt(Stmt). Interfaces are never
        // tried.
        while (childType != Object.class) {
            String childName = childType.getSimpleName();
            try {
                Method method = nodeType.getMethod(new StringBuilder("add").append(childName).toString(), childType);
                method.invoke(node, child);
                return;
            }
            catch (NoSuchMethodException ex) {
                childType = childType.getSuperclass();
            }
            catch (InvocationTargetException ex) {
                // methodFailed always throws, which ends the loop.
                methodFailed(nodeType, new StringBuilder("add").append(childName).toString(), childType, ex.getCause());
            }
            catch (Exception ex) {
                methodFailed(nodeType, new StringBuilder("add").append(childName).toString(), childType, ex);
            }
        }
        // Resets to the actual class so the error names the most specific add method.
        childType = child.getClass();
        methodMissing(nodeType, new StringBuilder("add").append(childType.getSimpleName()).toString(), childType);
    }

    /**
     * Sets the simple value of a node (string).
     * @param node the parent XML node, which may have a simple value.
     * @param value the content for <code>node</code>.
     **/
    public void setContent(Object node, String value) {
        // The node class must declare a field named "content", or getFieldType throws. A null
        // value throws NullPointerException.
        setProperty(node, "content", value.trim());
    }

    /**
     * Invokes a setter method on <code>node</code> with state <code>value</code>.
     * The property name is used to fetch the Java field type, then a suitable setter method for parsing
     * <code>value</code> and storing it.  If no matching setter method can be found (i.e. no such method exists),
     * then the method-missing handler for <code>nodeType</code> is called with the field type.
     * The method parameter type is <code>String</code> if and only if the above-described field is also of that type.
     * @param node the parent XML node, to take the setter method.
     * @param property the attribute name for which to seek a setter method on <code>node</code>.
     * @param value the value to be set (corresponding to the <code>property</code> attribute).
     **/
    public void setProperty(Object node, String property, String value) throws NodeError {
        Class<?> nodeType = node.getClass();
        Class<?> fieldType = getFieldType(nodeType, property);
        String methodName = getSetter(property);
        try {
            // The setter's parameter must match the field type exactly.
            Method method = nodeType.getMethod(methodName, fieldType);
            // Parse errors, and charAt on an empty value, are caught below and reported through
            // methodFailed. parseBoolean yields false for anything but "true", ignoring case.
            if (fieldType.isPrimitive())
                if (fieldType == int.class) // ints are used often enough
                    method.invoke(node, Integer.parseInt(value));
                else if (fieldType == double.class)
                    method.invoke(node, Double.parseDouble(value));
                else if (fieldType == boolean.class)
                    method.invoke(node, Boolean.parseBoolean(value));
                else if (fieldType == char.class)
                    method.invoke(node, value.charAt(0));
                else if (fieldType == short.class)
                    method.invoke(node, Short.parseShort(value));
                else if (fieldType == long.class)
                    method.invoke(node, Long.parseLong(value));
                else if (fieldType == float.class)
                    method.invoke(node, Float.parseFloat(value));
                else if (fieldType == byte.class)
                    method.invoke(node, Byte.parseByte(value));
                else
                    methodFailed(nodeType, methodName, void.class, null);
            else if (fieldType.isEnum()) {      // fetch enum values
                // Enum constants are matched on toString exactly. If nothing matches, the setter
                // is not called and no error is raised.
                for (Object constant : fieldType.getEnumConstants())
                    if (constant.toString().equals(value))
                        method.invoke(node, constant);
            }
            else if (fieldType == String.class)
                method.invoke(node, value);
            else
                method.invoke(node, coerce(fieldType, value));
        }
        catch (NoSuchMethodException ex) {
            methodMissing(nodeType, methodName, fieldType);
        }
        catch (InvocationTargetException ex) {
            methodFailed(nodeType, methodName, fieldType, ex.getCause());
        }
        catch (Exception ex) {
            // A NodeError thrown inside the try is an Error, so it passes these handlers
            // unchanged.
            methodFailed(nodeType, methodName, fieldType, ex);
        }
    }
}
