package org.minotra.ast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Allows the user to query an existing AST, with the goal of uncovering XML metadata and the content of nodes.
 * This marshaller can only be used on a single tree at a time.  For multiple trees, they may be merged into one,
 * or multiple instances of marshaller should be used.
 **/
public class Marshaller extends Repository {
    /** jAST property name lists, indexed by node class name. */
    private Map<String, List<String>> propertyTable = new HashMap<String, List<String>>();

    /** jAST association name lists, indexed by node class name. */
    private Map<String, List<String>> dependentTable = new HashMap<String, List<String>>();

    /** Whether a node class uses content, indexed by node class name. */
    private Map<String, Boolean> contentTable;

    /** Mapping between jAST field names and accessor methods for that field. */
    private Map<String, String> accessTable = new HashMap<String, String>();

    /** Returns the jAST fields of the given class and its ancestors. */
    private List<Field> getFields(Class<?> astClass) {
        // Walks from the class up to, but not including, Object, so Object's own fields never
        // appear. Static and private fields are included too.
        List<Field> result = new ArrayList<Field>();
        Class<?> cls = astClass;
        // The loop ends at Object, so every class passed in must have Object as an ancestor.
        while (cls != Object.class) {
            Field[] localFields = cls.getDeclaredFields();
            // added backwards, so that the final reversal puts ancestor fields first, each in declaration order
            for (int i = localFields.length - 1; i >= 0; i--)
                result.add(localFields[i]);
            cls = cls.getSuperclass();
        }
        // Example: A declares a1, a2 and B extends A with b1, b2. The loop builds b2, b1, a2, a1,
        // which reverses to a1, a2, b1, b2.
        Collections.reverse(result);
        return result;
    }

    /** Returns the accessor method for a field. */
    private String getAccessor(String property) {
        // Results are cached per property name, and setAccessor replaces the entry. After a
        // fallback to "is", this returns the "is" name for that property.
        String methodName = accessTable.get(property);
        if (methodName == null) {
            // Example: "name" becomes "getName". The property must be non-empty, or substring
            // throws.
            methodName = new StringBuilder("get")
                       . append(property.substring(0, 1).toUpperCase())
                       . append(property.substring(1))
                       . toString();
            accessTable.put(property, methodName);
        }
        return methodName;
    }

    /** Sets the accessor method for a field. */
    private String setAccessor(String property, String prefix) {
        // Unlike getAccessor, this always rebuilds the name and overwrites the cached entry for
        // the property.
        String methodName = new StringBuilder(prefix)
                          . append(property.substring(0, 1).toUpperCase())
                          . append(property.substring(1))
                          . toString();
        accessTable.put(property, methodName);
        return methodName;
    }

    /** Verifies a node class, chiefly to pick association methods. */
    private void registerClass(Class<?> astClass) {
        // All tables are keyed by simple name, so classes with the same simple name in different
        // packages share one entry. Whichever is registered first wins.
        String nodeName = astClass.getSimpleName();
        List<String> propertyNames = new ArrayList<String>();
        List<String> dependentNames = new ArrayList<String>();
        boolean hasContent = false;
        // Each field becomes a dependent, the content flag, or a property. A field that matches
        // none is left out silently.
        for (Field field : getFields(astClass)) {
            Class<?> fieldType = field.getType();
            String fieldName = field.getName();
            String fieldStem = new StringBuilder(fieldName.substring(0, 1).toUpperCase())
                             . append(fieldName.substring(1))
                             . toString();
            boolean isMap = false;
            // isMap is assigned only when the field is neither a List nor a Set, because ||
            // short-circuits.
            if (List.class.isAssignableFrom(fieldType) || Set.class.isAssignableFrom(fieldType) || (isMap = Map.class.isAssignableFrom(fieldType))) {
                // The field must be declared with a concrete type argument. A raw type, wildcard
                // or type variable throws ClassCastException here.
                ParameterizedType genType = (ParameterizedType)field.getGenericType();
                // A Map's element type is its value type (argument 1). Lists and Sets use argument
                // 0.
                Class<?> elemType = (Class<?>)genType.getActualTypeArguments()[isMap ? 1 : 0];
                String elemStem = elemType.getSimpleName();
                try {
                    // Example: List<Stmt> body qualifies only with addStmt(Stmt) and getBody().
                    astClass.getMethod(new StringBuilder("add"). append(elemStem).toString(), elemType);
                    astClass.getMethod(new StringBuilder("get"). append(fieldStem).toString());
                    dependentNames.add(fieldName);
                }
                catch (NoSuchMethodException ex) { }
            } else {
                String typeStem = fieldType.getSimpleName();
                try {
                    // Example: Expr cond qualifies only with addExpr(Expr) and getCond().
                    astClass.getMethod(new StringBuilder("add"). append(typeStem). toString(), fieldType);
                    astClass.getMethod(new StringBuilder("get"). append(fieldStem). toString());
                    dependentNames.add(fieldName);
                }
                catch (NoSuchMethodException ex) {
                    try {
                        String methodName =
                            new StringBuilder("set"). append(fieldStem). toString();
                        // A field named "content" is flagged without checking for accessors.
                        // getContent looks up the reader itself later.
                        if (methodName.equals("setContent"))
                            hasContent = true;
                        else {
                            // A property needs setX(fieldType) and a no-argument getX(). A reader
                            // named isX does not qualify here.
                            astClass.getMethod(methodName, fieldType);
                            astClass.getMethod(new StringBuilder("get"). append(fieldStem). toString());
                            propertyNames.add(fieldName);
                        }
                    }
                    catch (NoSuchMethodException e) { }
                }
            }
        }
        // All three tables are filled together, so a containsKey check on any one of them shows
        // the class is registered.
        propertyTable.put(nodeName, propertyNames);
        dependentTable.put(nodeName, dependentNames);
        contentTable.put(nodeName, hasContent);
    }

    /**
     * Empties every cache. Class layouts are then re-registered on first use.
     */
    protected void clear() {
        propertyTable.clear();
        dependentTable.clear();
        contentTable.clear();
        accessTable.clear();
    }

    public Marshaller() {
        contentTable = new HashMap<String, Boolean>();
    }

    public void setMetadata(Metadata metadata) {
        // Caches are cleared before the new metadata takes effect.
        clear();
        this.metadata = metadata;
    }

    public void bindPackage(String packageName, String namespace) {
        metadata.bindPackage(packageName, namespace);
    }

    /** Returns the simple content of a node, or <code>null</code> if it has none or it is empty. */
    public Object getContent(Object node) {
        Class<?> nodeType = node.getClass();
        String typeName = nodeType.getSimpleName();
        if (! contentTable.containsKey(typeName))
            registerClass(nodeType);
        // The class is registered by now, so unboxing cannot meet null.
        if (contentTable.get(typeName)) {
            try {
                Method method = nodeType.getMethod("getContent");
                Object content = method.invoke(node);
                // An empty string reads as no content, just like null. Non-string content is
                // returned unchanged.
                return "".equals(content) ? null : content;
            }
            catch (NoSuchMethodException ex) {
                // methodMissing and methodFailed always throw. The final return is reached only
                // for classes without a content field.
                methodMissing(nodeType, "getContent", null);
            }
            catch (InvocationTargetException ex) {
                methodFailed(nodeType, "getContent", null, ex.getCause());
            }
            catch (Exception ex) {
                methodFailed(nodeType, "getContent", null, ex);
            }
        }
        return null;
    }

    /** Returns the value of a field, where it is a property (i.e. not a dependent node or association). */
    public Object getProperty(Object node, String property) {
        Class<?> nodeType = node.getClass();
        Method method = null;
        try {
            // Tries getX first, then isX. Example: "visible" tries getVisible, then isVisible.
            method = nodeType.getMethod(getAccessor(property));
        }
        catch (NoSuchMethodException ex) {
            try {
                method = nodeType.getMethod(setAccessor(property, "is"));
            }
            catch (NoSuchMethodException ey) {
                // Resets the cached name to the "get" form before throwing. The method is
                // therefore non-null below.
                methodMissing(nodeType, setAccessor(property, "get"), null);
            }
        }
        Object result = null;
        try {
            result = method.invoke(node);
        }
        catch (InvocationTargetException ex) {
            methodFailed(nodeType, method.getName(), null, ex.getCause());
        }
        catch (Exception ex) {
            methodFailed(nodeType, method.getName(), null, ex);
        }
        return result;
    }

    /** Returns all of the dependent nodes for a field/association. */
    @SuppressWarnings("unchecked")
    public List<Object> getDependents(Object node, String property) {
        String methodName = getAccessor(property);
        Class<?> nodeType = node.getClass();
        List<Object> result = null;
        try {
            Method method = nodeType.getMethod(methodName);
            // A null child gives an immutable empty list. A List is returned as the getter gave it
            // and is not copied here. A Set or Map is copied, with a Map contributing only its
            // values. Any other object becomes an immutable one-element list.
            Object child = method.invoke(node);
            if (child == null)
                result = Collections.emptyList();
            else if (child instanceof List)
                result = (List<Object>)child;
            else if (child instanceof Set)
                result = new ArrayList<Object>((Set<Object>)child);
            else if (child instanceof Map)
                result = new ArrayList<Object>(((Map<?,Object>)child).values());
            else
                result = Collections.singletonList(child);
        }
        catch (NoSuchMethodException ex) {
            methodMissing(nodeType, methodName, null);
        }
        catch (InvocationTargetException ex) {
            methodFailed(nodeType, methodName, null, ex.getCause());
        }
        catch (Exception ex) {
            methodFailed(nodeType, methodName, null, ex);
        }
        return result;
    }

    /** Returns all of the atomic fields of a given node. */
    public List<String> propertyNames(Object node) {
        Class<?> nodeType = node.getClass();
        String typeName = nodeType.getSimpleName();
        if (! propertyTable.containsKey(typeName))
            registerClass(nodeType);
        // Returns the cached list itself, so a caller's changes alter the table.
        return propertyTable.get(typeName);
    }

    /** Returns all of the complex fields of a given node (corresponding to object associations). */
    public List<String> dependentNames(Object node) {
        Class<?> nodeType = node.getClass();
        String typeName = nodeType.getSimpleName();
        if (! dependentTable.containsKey(typeName))
            registerClass(nodeType);
        return dependentTable.get(typeName);
    }

    /** Returns all of the namespace names registered with the AST. */
    public Set<String> namespaceNames() {
        // A copy of the namespace names, which always includes "xmlns".
        return metadata.allNamespaces();
    }
}
