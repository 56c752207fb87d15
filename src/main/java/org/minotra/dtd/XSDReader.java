/*
 * Converts a parsed XSD schema tree into a list of grammar rules whose roots are the schema's
 * top-level elements. readGrammar runs the phases in a fixed order: validateDocument checks the
 * schema root and the namespace prefix of the XSD nodes, and analyseDocument builds filters for
 * named simple types and rules for global attributes and elements. findGrammarRoots then drops
 * global elements used inside others, and addRootAttributes gives the remaining roots their
 * namespace attributes. The analyse methods recurse through complex types, compound groups,
 * references and facets, sharing rule objects through name-keyed maps so that a 'ref' and its
 * global definition become one rule. Failures are reported by throwing SchemaError through
 * schemaError.
 */
package org.minotra.dtd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.minotra.filter.Filter;
import org.minotra.filter.NameFilter;
import org.minotra.filter.NodeFilter;
import org.minotra.filter.PatternFilter;
import org.minotra.filter.PrefixFilter;
import org.minotra.filter.PropertyFilter;
import org.minotra.filter.RangeFilter;
import org.minotra.filter.RestrictFilter;
import org.minotra.filter.TypeFilter;
import org.minotra.filter.ValueFilter;
import org.minotra.filter.WidthFilter;
import org.minotra.xml.Attribute;
import org.minotra.xml.Content;
import org.minotra.xml.ContentError;
import org.minotra.xml.Element;

/**
 * Build with the parsed schema root and call readGrammar; the maps below start empty and are
 * filled, and partly consumed, by that call.
 */
public class XSDReader
{
	private Element schema;
	/**
	 * Rules of the global elements in schema order; findGrammarRoots narrows this to the roots
	 * that readGrammar returns.
	 */
	private List<ElementRule> topRules;
	/**
	 * Global element rules by name, including placeholders made by a 'ref' before its definition;
	 * readGrammar removes each entry it reaches from a root, so whatever remains afterwards is
	 * unreachable.
	 */
	private Map<String,ElementRule> elementRules;
	/**
	 * Rules of local element declarations, keyed by the declaring node itself so that two local
	 * elements with the same name get separate rules.
	 */
	private Map<Element,ElementRule> localRules;
	/**
	 * Global attribute rules and 'ref' placeholders, by name.
	 */
	private Map<String,AttributeRule> attributeRules;
	/**
	 * Filters of the schema's named simpleType definitions, by name, read by findSimpleFilter.
	 */
	private Map<String,Filter> simpleFilters;
	
	public XSDReader(Element xsd)
	{
		schema = xsd;
		topRules = new ArrayList<ElementRule>();
		elementRules = new HashMap<String,ElementRule>();
		localRules = new HashMap<Element,ElementRule>();
		attributeRules = new HashMap<String,AttributeRule>();
		simpleFilters = new HashMap<String,Filter>();
	}

	/**
	 * Each phase relies on the maps filled by the ones before it; the list returned is a copy of
	 * topRules.
	 */
	public List<GrammarRule> readGrammar() throws SchemaError
	{
		validateDocument(schema);
		analyseDocument(schema);
		// Roots are pruned before the namespace attributes are added, so only the remaining roots
		// receive them.
		findGrammarRoots(schema);
		addRootAttributes(schema);
		
		// all element rules must come from an XSD element
		for (ElementRule e : elementRules.values())
		{
			// After addRootAttributes each root already has four attribute children, so only a
			// non-root global rule that gained no content or attributes fails here.
			if (e.getChildren().isEmpty())
				schemaError("missing an XSD simple or complex type "
						+ "for '" + e.getIdentifier() + "'.", schema);
		}

		// every rule must have a path to the root
		List<GrammarRule> open = new ArrayList<GrammarRule>();
		List<GrammarRule> closed = new ArrayList<GrammarRule>();
		open.addAll(topRules);
		while (!open.isEmpty())
		{
			// Breadth-first walk from the roots; closed stops revisiting rules that are reachable
			// along several paths or that contain themselves.
			GrammarRule rule = open.remove(0);
			if (!closed.contains(rule))
			{
				// remove(key, value) deletes the entry only when the name currently maps to this
				// rule, so a local rule that shares a global's name does not mark the global as
				// reached.
				if (rule.isElementRule())
					elementRules.remove(rule.getIdentifier(), rule);
				open.addAll(rule.getChildren());
				closed.add(rule);
			}
		}
		// Any entry still present was never reached; the first one aborts with an error.
		for (ElementRule e : elementRules.values())
		{
			schemaError("unreachable XSD element rule for '"
					+ e.getIdentifier() + "'.", schema);
		}
		return new ArrayList<GrammarRule>(topRules);
	}

	/**
	 * Always throws, so every call ends its caller even where the caller's code goes on after it.
	 */
	private void schemaError(String message, Element node) throws SchemaError
	{
		throw new SchemaError(message, node);
	}

	/**
	 * Searches only the direct children of the schema root and returns the first one whose node
	 * name is kind and whose 'name' attribute equals name, or null; callers treat null as a
	 * missing definition.
	 */
	private Element getSchema(String kind, String name)
	{
		Filter name_attribute = new NameFilter("name").and(new ValueFilter(name));
		Filter type = new NameFilter(kind).and
				(new PropertyFilter(name_attribute));
		return schema.getChild(type);
	}

	/**
	 * With several global elements, any global element reachable from another one's content is not
	 * a root. Example: globals A, B and C, where A contains B and C, leave only A. An element that
	 * contains itself is not removed by its own walk.
	 */
	private void findGrammarRoots(Element xsd) throws SchemaError
	{
		// With a single global element there is nothing to prune.
		if (topRules.size() == 1)
			return;
		
		// Loops over a copy because topRules shrinks inside the loop; a global that has already
		// been removed still gets its walk and may remove others.
		List<ElementRule> tops = new ArrayList<ElementRule>(topRules);
		for (ElementRule top : tops) 
		{
			List<GrammarRule> open = new ArrayList<GrammarRule>();
			List<GrammarRule> closed = new ArrayList<GrammarRule>();
			open.addAll(top.getChildren());
			while (!open.isEmpty())
			{
				GrammarRule rule = open.remove(0);
				if (!closed.contains(rule))
				{
					// The identity test keeps a self-containing element from removing itself; any
					// other element rule reached is dropped from topRules.
					if (rule.isElementRule() && rule != top)
					{
						topRules.remove(rule);
						// Stopping at one remaining root means removal never empties topRules.
						if (topRules.size() == 1)
							return;
					}	
					open.addAll(rule.getChildren());
					closed.add(rule);
				}
			}
		}
		// Since removal stops at one, this fires only when the schema declares no global element
		// at all.
		if (topRules.size() == 0)
			schemaError("XSD schema defines no root 'element'.", xsd);
	}
	
	/**
	 * Added after root pruning, so non-root globals do not get these four attribute rules.
	 */
	private void addRootAttributes(Element xsd) 
	{
		for (ElementRule e : topRules)
		{
			e.addChild(new AttributeRule("xmlns"));
			e.addChild(new AttributeRule("xmlns:xsi"));
			e.addChild(new AttributeRule("xsi:schemaLocation"));
			e.addChild(new AttributeRule("xsi:noNamespaceSchemaLocation"));
		}
	}
		
	private void validateDocument(Element xsd) throws SchemaError
	{
		// The root check runs first; the filter it returns is the namespace prefix each XSD node
		// yielded by the iterator must carry.
		Filter ns = analyseSchemaRoot(xsd);
		Iterator<Content> iter = xsd.iterator(new NodeFilter(Content.ELEMENT));
		while (iter.hasNext())
		{
			Element e = (Element)iter.next();
			if (!ns.accept(e))
				schemaError("missing or wrong namespace prefix for XSD '"
						+ e.getName() + "' node.", xsd);
		}
		// Every direct child of the root, whatever its kind, must carry a 'name' attribute.
		for (Element e: schema.getChildren())
			if (e.getValue("name") == null)
				schemaError("missing 'name'"
						+ " attribute in global XSD '" + e.getName() + "' node.", xsd);
	}

	/**
	 * Named simple types come first so that attributes and elements naming them find their
	 * filters, and global attributes precede elements so that attribute refs inside element types
	 * get the defined rules instead of new placeholders.
	 */
	private void analyseDocument(Element xsd)
	{
		for (Element e : xsd.getChildren("simpleType"))
		{
			String name = e.getValue("name");
			Filter f = analyseSimpleType(e);
			simpleFilters.put(name, f);
		}
		for (Element e : xsd.getChildren("attribute"))
		{
			String name = e.getValue("name");
			AttributeRule a = analyseAttribute(e);
			attributeRules.put(name, a);
		}
		for (Element e : xsd.getChildren("element"))
		{
			// analyseElement has already registered a global rule under this name, so the put
			// stores the same object again; topRules keeps document order.
			String name = e.getValue("name");
			ElementRule r = analyseElement(e);
			elementRules.put(name, r);
			topRules.add(r);
		}
	}

	private Filter analyseSchemaRoot(Element xsd)
	{
		// The root must be an element named 'schema'.
		Filter xsdFilter = new NameFilter("schema", Content.ELEMENT);
		if (!xsdFilter.accept(xsd))
			schemaError("XSD root is not a 'schema' element.", xsd);
		// The first attribute with the xmlns prefix is taken as the XSD namespace binding; its
		// name becomes the prefix that validateDocument checks nodes against.
		Attribute xmlns = xsd.getAttribute(new PrefixFilter("xmlns"));
		if (xmlns == null)
			schemaError("XSD schema must refer to W3C XML Schema.", xsd);
		Filter xsdns = new PrefixFilter(xmlns.getName());

		Attribute ns = xsd.getAttribute("targetNamespace");
		// targetNamespace, when given, must equal the default namespace declared by the plain
		// 'xmlns' attribute.
		if (ns != null && !ns.getValue().equals(xsd.getValue("xmlns")))
			schemaError("XSD schema has invalid 'xmlns' namespace", xsd);

		Attribute element_form = xsd.getAttribute("elementFormDefault");
		// elementFormDefault is required and must be 'qualified'; attributeFormDefault may be
		// absent but otherwise must be 'unqualified'.
		if (element_form == null || !element_form.getValue().equals("qualified"))
			schemaError("XSD schema requires 'qualified' elements.", xsd);
		Attribute attribute_form = xsd.getAttribute("attributeFormDefault");
		if (attribute_form != null
				&& !attribute_form.getValue().equals("unqualified"))
			schemaError("XSD schema requires 'unqualified' attributes.", xsd);

		return xsdns;
	}

	/**
	 * A named simpleType of the schema, else the XSD built-in type of that name.
	 */
	private Filter findSimpleFilter(String type)
	{
		Filter f = simpleFilters.get(type);
		if (f == null)
			f = new TypeFilter(type);
		return f;
	}

	private ElementRule analyseElementRef(Element xsd)
	{
		// Reached only for an element declaration without a 'name'.
		String ref = xsd.getValue("ref");
		if (ref == null)
			schemaError("XSD element lacks a 'name' or 'ref' attribute", xsd);
		// A ref to an element not yet defined gets a placeholder under that name, which
		// analyseElement later fetches and fills at the global definition; a ref placed after the
		// definition gets the finished rule.
		ElementRule r = elementRules.get(ref);
		if (r == null)
		{
			r = new ElementRule(ref);
			elementRules.put(ref, r);
		}
		return r;
	}

	private ElementRule analyseElement(Element xsd)
	{
		String name = xsd.getValue("name");
		if (name == null)
			return analyseElementRef(xsd);
		// A global element reuses a placeholder made by an earlier 'ref', so the references and the
		// definition share one rule object. A local element has a rule of its own declaration, since
		// local elements of the same name may differ.
		boolean global = xsd.getParent() == schema;
		ElementRule r = global ? elementRules.get(name) : localRules.get(xsd);
		// Registering the rule before its content is analysed lets a 'ref' to this global element
		// inside its own content resolve to this same object instead of recursing.
		if (r == null)
		{
			r = new ElementRule(name);
			if (global)
				elementRules.put(name, r);
			else
				localRules.put(xsd, r);
		}
		List<GrammarRule> children = null;
		if (xsd.hasChildren())
		{
			// Only the first child is read; it must be an anonymous simpleType or complexType.
			Element child = xsd.getChild(0);
			String type = child.getName();
			if (type.equals("simpleType"))
			{
				Filter f = analyseSimpleType(child);
				r.restrict(f);
			} 
			else if (type.equals("complexType"))
			{
				children = analyseComplexType(child);
				for (GrammarRule c : children)
					r.addChild(c);
			} 
			else
				schemaError("expected XSD simpleType or complexType.", child);
		}
		else // search for global simpleType or complexType
		{
			String xsdType = xsd.getValue("type");
			if (xsdType == null)
			{
				schemaError("XSD element '" + name + "' has no defined type." ,xsd);
				return r;
			}
			// Lookup order is global complexType, then named simpleType, then a TypeFilter built
			// from the type name itself (findSimpleFilter).
			Element schema = getSchema("complexType", xsdType);
			if (schema != null)
			{
				// A named complexType is analysed afresh for each element that uses it, so those
				// elements get separate content rules.
				children = analyseComplexType(schema);
				for (GrammarRule c : children)
					r.addChild(c);
			}
			else
				r.restrict(findSimpleFilter(xsdType));
		}
		return r;
	}

	private AttributeRule analyseAttributeRef(Element xsd)
	{
		String ref = xsd.getValue("ref");
		if (ref == null)
			schemaError("XSD attribute lacks a 'name' or 'ref' attribute."
					,xsd);
		// An attribute 'ref' with no global definition yet gets a placeholder stored under that
		// name.
		AttributeRule a = attributeRules.get(ref);
		if (a == null)
		{
			a = new AttributeRule(ref);
			attributeRules.put(ref, a);
		}
		// use="required" holds for this reference only, so it marks a copy of the shared rule.
		String use = xsd.getValue("use");
		if (use != null && use.equals("required"))
		{
			a = a.copy();
			a.setRequired(true);
		}
		return a;
	}

	private AttributeRule analyseAttribute(Element xsd)
	{
		AttributeRule r = null;
		String name = xsd.getValue("name");
		if (name == null)
			return analyseAttributeRef(xsd);
		// A global attribute reuses a placeholder from an earlier 'ref'. A local attribute gets a
		// rule of its own and is not stored in attributeRules; only global ones are, by
		// analyseDocument.
		if (xsd.getParent() == schema)
			r = attributeRules.get(name);
		if (r == null)
			r = new AttributeRule(name);
		// Only the first child is read, and it must be an anonymous simpleType.
		if (xsd.hasChildren())
		{
			Element child = xsd.getChild(0);
			String type = child.getName();
			if (type.equals("simpleType"))
			{
				Filter f = analyseSimpleType(child);
				r.restrict(f);
			} 
			else
				schemaError("XSD attribute expected "
						+ "'simpleType' child.", xsd);
		} 
		else
		{
			String xsdType = xsd.getValue("type");
			if (xsdType == null)
				schemaError("XSD attribute has no defined type.", xsd);
			else
				r.restrict(findSimpleFilter(xsdType));
		}
		// Here use="required" marks the declaration's own rule, unlike in analyseAttributeRef.
		String use = xsd.getValue("use");
		if (use != null && use.equals("required"))
			r.setRequired(true);
		return r;
	}

	private List<GrammarRule> analyseComplexType(Element xsd)
	{
		// complex counts content-model children; more than one is an error, and none appends an
		// EmptyRule. Example: two attributes and a sequence give [attribute, attribute, sequence
		// rule] with complex 1; the two attributes alone give [attribute, attribute, EmptyRule].
		int complex = 0;
		List<GrammarRule> result = new ArrayList<GrammarRule>();
		for (Element child : xsd.getChildren())
		{
			String type = child.getName();
			if (type.equals("attribute"))
			{
				result.add(analyseAttribute(child));
				continue;
			} 
			if (type.equals("attributeGroup"))
			{
				for (GrammarRule r : analyseAttributeGroupRef(child))
					result.add(r);
				continue;
			} 
			if (type.equals("anyAttribute"))
			{
				schemaError("XSD anyAttribute not yet supported", xsd);
				continue;
			} 
			if (type.equals("simpleContent"))
			{
				for (GrammarRule r : analyseSimpleContent(child))
				{
					// Attributes are not counted. The TextRule of an extension or a
					// restriction is.
					if (!r.isAttributeRule())
						complex++;
					result.add(r);
				}
				continue;
			} 
			// Every other child counts as content; names other than complexContent go to
			// analyseCompoundType, which accepts only sequence, choice and all, so a 'group'
			// placed directly here is rejected.
			complex++;
			GrammarRule r = null;
			if (type.equals("complexContent"))
			{
				// This call throws when the base complexType is missing, so the getSchema call
				// below never passes null to analyseAttributes.
				r = analyseComplexContent(child);
				// The base's attributes come first, so the derivation's own replace those of
				// the same name.
				Element derivation = child.getChild(0);
				result.addAll(analyseAttributes(getSchema("complexType", derivation.getValue("base"))));
				result.addAll(analyseAttributes(derivation));
			}
			else
				r = analyseCompoundType(child);
			// minOccurs and maxOccurs on the child wrap its rule in an IterateRule.
			GrammarRule m = analyseMultiplicity(child);
			if (m == null)
				result.add(r);
			else
			{
				m.addChild(r);
				result.add(m);
			}
		}
		if (complex > 1)
			schemaError("XSD complexType has superfluous child.", xsd);
		else if (complex == 0)
			result.add(new EmptyRule());
		return result;
	}

	private CompoundRule analyseCompoundType(Element xsd)
	{
		// An unknown node name throws in schemaError before r is used.
		CompoundRule r = null;
		String type = xsd.getName();
		if (type.equals("sequence"))
			r = new SequenceRule();
		else if (type.equals("choice"))
			r = new SelectRule();
		else if (type.equals("all"))
			r = new UnorderedRule();
		else
			schemaError("illegal XSD compound group node '"
					+ type + "'.", xsd);
		// Each child becomes one member of the group, in schema order.
		for (Element child : xsd.getChildren())
		{
			GrammarRule c = analyseCompoundContent(child);
			r.addChild(c);
		}
		return r;
	}

	private GrammarRule analyseCompoundContent(Element xsd)
	{
		String type = xsd.getName();
		GrammarRule r = null;
		// Element, group reference and wildcard are the leaf kinds; any other name is treated as a
		// nested sequence, choice or all.
		if (type.equals("element"))
			r = analyseElement(xsd);
		else if (type.equals("group"))
			r = analyseGroupRef(xsd);
		else if (type.equals("any"))
			r = new WildcardRule();
		else
			r = analyseCompoundType(xsd);
		// Occurrence bounds sit on the particle node, so the wrapper encloses the rule built from
		// that node.
		GrammarRule m = analyseMultiplicity(xsd);
		if (m == null)
			return r;
		m.addChild(r);
		return m;
	}

	private CompoundRule analyseGroupRef(Element xsd)
	{
		String ref = xsd.getValue("ref");
		if (ref == null)
			schemaError("missing 'ref' attribute in XSD group node"
					,xsd);
		Element schema = getSchema("group", ref);
		if (schema == null)
			schemaError("missing XSD group definition for '"
					+ ref + "'.", xsd);
		// Only the group's first child is analysed, and each use of the group builds new rules
		// from the definition; the reference's own occurrence bounds are applied by
		// analyseCompoundContent.
		Element child = schema.getChild(0);
		if (child == null)
			schemaError("XSD group expected single compound "
					+ "child.", schema);
		return analyseCompoundType(child);
	}

	private List<GrammarRule> analyseAttributeGroupRef(Element xsd)
	{
		String ref = xsd.getValue("ref");
		if (ref == null)
			schemaError("missing 'ref' attribute in XSD "
					+ "attributeGroup node.", xsd);
		Element schema = getSchema("attributeGroup", ref);
		if (schema == null)
			schemaError("missing XSD attributeGroup definition "
					+ "for '" + ref + "'.", xsd);
		List<GrammarRule> result = new ArrayList<GrammarRule>();
		// Members are expanded in place, with nested attributeGroup references followed
		// recursively, so the caller receives one flat list of attribute rules.
		for (Element child : schema.getChildren())
		{
			String name = child.getName();
			if (name.equals("attribute"))
				result.add(analyseAttribute(child));
			else if (name.equals("attributeGroup"))
				result.addAll(analyseAttributeGroupRef(child));
			else
				schemaError("illegal XSD attributeGroup member '"
						+ name + "'.", child);
		}
		return result;
	}

	private List<GrammarRule> analyseAttributes(Element xsd)
	{
		List<GrammarRule> result = new ArrayList<GrammarRule>();
		// Unlike analyseAttributeGroupRef, other children are skipped rather than rejected,
		// because the nodes passed here, a base complexType or a derivation, also hold their
		// compound group.
		for (Element child : xsd.getChildren())
		{
			if (child.getName().equals("attribute"))
				result.add(analyseAttribute(child));
			else if (child.getName().equals("attributeGroup"))
				result.addAll(analyseAttributeGroupRef(child));
		}
		return result;
	}

	private List<GrammarRule> analyseSimpleContent(Element xsd)
	{
		Element child = xsd.getChild(0);
		if (child == null)
			schemaError("XSD simpleContent expected one child.", xsd);
		String type = child.getName();
		List<GrammarRule> result = new ArrayList<GrammarRule>();
		if (type.equals("extension"))
		{
			// The content is text of the base type.
			String base = child.getValue("base");
			if (base == null)
				schemaError("missing 'base' attribute in XSD extension.", child);
			// The text rule comes first, then the extension's attributes; any other child of the
			// extension is rejected.
			result.add(new TextRule().restrict(findSimpleFilter(base)));
			for (Element e : child.getChildren())
			{
				String name = e.getName();
				if (name.equals("attribute"))
					result.add(analyseAttribute(e));
				else
					schemaError("illegal child '" + name
							+ " under XSD simpleContent extension.", child);
			}
		} 
		else if (type.equals("restriction"))
		{
			GrammarRule r = new TextRule();
			// The simpleContent node is passed, not the restriction; its first child is the
			// restriction, so analyseSimpleType reads it just as it would under a simpleType.
			Filter f = analyseSimpleType(xsd);
			r.restrict(f);
			result.add(r);
		}
		else
			schemaError("expected XSD extension or restriction."
					,child);
		return result;
	}

	private CompoundRule analyseComplexContent(Element xsd)
	{
		Element child = xsd.getChild(0);
		if (child == null)
			schemaError("XSD complexContent expected "
					+ "one child.", xsd);
		CompoundRule result = null;
		String type = child.getName();
		if (!type.equals("extension") && !type.equals("restriction"))
			schemaError("expected XSD extension or "
					+ "restriction.", child);
		else
		{
			String base = child.getValue("base");
			if (base == null)
				schemaError("missing 'base' attribute in "
						+ "XSD " + type + ".", child);
			Element sequence = getSchema("complexType", base);
			if (sequence == null)
				schemaError("missing XSD complexType '"
						+ base + "' referenced by XSD "
						+ type + ".", child);
			// Both the base complexType and the derivation must hold a sequence, choice or all,
			// found by this filter, and the two must be of the same kind.
			Filter f = new NameFilter("sequence").or(new NameFilter("choice")
					.or(new NameFilter("all")));
			Element lhs = sequence.getChild(f);
			if (lhs == null)
				schemaError("missing compound child under XSD "
						+ "complexType.", sequence);
			Element rhs = child.getChild(f);
			if (rhs == null)
				schemaError("missing compound child under XSD "
						+ type + ".", child);
			if (!lhs.getName().equals(rhs.getName()))
				schemaError("XSD " + type + " and base complexType "
						+ "have different compound types.", rhs);
			if (type.equals("extension"))
			{
				// For an extension the derivation's particles are appended, as clones, after the
				// base's, so a base sequence (a, b) extended by (c) becomes one sequence (a, b,
				// c).
				Element compound = lhs.clone();
				for (Element e : rhs.getChildren())
					compound.addContent(e.clone());
				result = analyseCompoundType(compound);
			} else if (type.equals("restriction"))
				result = analyseCompoundType(rhs); // ignore base for now
		}

		return result;
	}

	private Filter analyseSimpleType(Element xsd)
	{
		Element child = xsd.getChild(0);
		if (child == null)
			schemaError("missing restriction under XSD simpleType node."
					, xsd);
		// A restriction with enumeration children becomes a value set, one with a pattern child a
		// pattern match, otherwise a facet filter. Enumeration is tested first, so mixing it with
		// other facets fails in analyseEnumeration. Any child other than restriction goes to
		// analyseListType, which accepts only list and union.
		if (child.getName().equals("restriction"))
		{
			String basetype = child.getValue("base");
			if (basetype == null)
				schemaError("missing 'base' attribute in "
						+ "XSD restriction.", child);
			if (child.getChild("enumeration") != null)
				return analyseEnumeration(child);
			if (child.getChild("pattern") != null)
				return analysePattern(child);
			return analyseRestriction(child);
		} 
		else
			return analyseListType(child);
	}

	private Filter analyseListType(Element xsd) throws SchemaError
	{
		try
		{
			String type = xsd.getName();
			if (type.equals("list"))
			{
				String lt = xsd.getValue("itemType");
				if (lt == null)
					schemaError("missing 'itemType' attribute in XSD list"
							, xsd);
				return new TypeFilter(lt, true);
			} 
			else if (type.equals("union"))
			{
				String ut = xsd.getValue("memberTypes");
				if (ut == null)
					schemaError("missing 'memberTypes' attribute in XSD union"
							, xsd);
				// memberTypes is split on single spaces and the member filters are ORed left to
				// right, so three names a, b and c give (a or b) or c.
				String[] uts = ut.split(" ");
				Filter f = new TypeFilter(uts[0]);
				for (int i = 1; i < uts.length; i++)
					f = f.or(new TypeFilter(uts[i]));
				return f;
			} else
				schemaError("expected XSD 'restriction', "
						+ "found XSD '" + type + "'.", xsd);
		}
		catch (ContentError e)
		{
			// A ContentError raised while building the type filters is rethrown as a SchemaError
			// pointing at this node.
			throw new SchemaError(e.getMessage(), xsd);
		}
		return null;
	}

	private Filter analyseEnumeration(Element xsd)
	{
		// Every child must be an enumeration with a 'value'; each value is added to one
		// RangeFilter.
		RangeFilter f = new RangeFilter();
		for (Element c : xsd.getChildren())
		{
			String type = c.getName();
			if (!type.equals("enumeration"))
				schemaError("XSD restriction expected  "
						+ "only 'enumeration' children.", xsd);
			String value = c.getValue("value");
			if (value == null)
				schemaError("missing 'value' attribute "
						+ "in XSD enumeration.", c);
			f.addValue(value);
		}
		return f;
	}

	private Filter analysePattern(Element xsd)
	{
		// The pattern must be the restriction's only child, so a pattern combined with any other
		// facet fails here.
		if (xsd.getChildren().size() > 1)
			schemaError("XSD restriction expected only "
					+ "one 'pattern' child.", xsd);
		Element c = xsd.getChild("pattern");
		String value = c.getValue("value");
		if (value == null)
			schemaError("XSD pattern missing a 'value' attribute."
					,c);
		return new PatternFilter(value);
	}

	private Filter analyseRestriction(Element xsd)
	{
		// Each facet narrows this start filter. Example: minInclusive 1 and maxExclusive 10 give
		// the start filter AND >= 1 AND < 10. Facets not handled below, such as fractionDigits or
		// whiteSpace, are rejected.
		Filter f = new NodeFilter(15);
		for (Element child : xsd.getChildren())
		{
			String type = child.getName();
			String value = child.getValue("value");
			if (value == null)
				schemaError("XSD " + type + " missing a 'value'"
						+ " attribute.", child);
			// Each facet is ANDed onto the filter. length becomes a width equality, and
			// totalDigits, like maxLength, an upper bound on the width.
			if (type.equals("minInclusive"))
				f = f.and(new RestrictFilter(">=", value));
			else if (type.equals("minExclusive"))
				f = f.and(new RestrictFilter(">", value));
			else if (type.equals("maxInclusive"))
				f = f.and(new RestrictFilter("<=", value));
			else if (type.equals("maxExclusive"))
				f = f.and(new RestrictFilter("<", value));
			else if (type.equals("length"))
				f = f.and(new WidthFilter("==", value));
			else if (type.equals("minLength"))
				f = f.and(new WidthFilter(">=", value));
			else if (type.equals("maxLength") || type.equals("totalDigits"))
				f = f.and(new WidthFilter("<=", value));
			else
				schemaError("unsupported XSD restriction "
						+ "child: '" + type + "'.", child);
		}
		return f;
	}

	private GrammarRule analyseMultiplicity(Element xsd)
			throws SchemaError
	{
		try 
		{
			// Missing bounds default to 1, so a node without either attribute gets no wrapper,
			// minOccurs="0" alone gives IterateRule(0, 1), and maxOccurs="unbounded" gives
			// Integer.MAX_VALUE as the upper bound.
			int min = parseOccurrence(xsd.getValue("minOccurs"));
			int max = parseOccurrence(xsd.getValue("maxOccurs"));
			// For example minOccurs="3" with no maxOccurs is 3 > 1 and fails.
			if (min > max)
			{
				schemaError("inconsistent multiplicity range"
						+ " in XSD node '" + xsd.getValue("name") + "'.", xsd);
				return null;
			}
			if (min == 1 && max == 1)
				return null;
			return new IterateRule(min, max);
		} catch (NumberFormatException e) 
		{
			// A bound that is neither a number nor 'unbounded' makes parseInt throw
			// NumberFormatException, which is reported here.
			schemaError("illegal multiplcity value in XSD "
					+ "node '" + xsd.getValue("name") + "'.", xsd);
			return null;
		}
	}

	private int parseOccurrence(String occurs) throws NumberFormatException
	{
		if (occurs == null)
			return 1;
		if (occurs.equals("unbounded"))
			return Integer.MAX_VALUE;
		return Integer.parseInt(occurs);
	}
}
