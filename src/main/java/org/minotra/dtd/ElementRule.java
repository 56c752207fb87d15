package org.minotra.dtd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.minotra.filter.Filter;
import org.minotra.xml.Attribute;
import org.minotra.xml.Element;

/**
 * Rule for accepting an element: its attributes and its content.
 * 
 */
public class ElementRule extends GrammarRule {

	private List<AttributeRule> properties = new ArrayList<AttributeRule>();
	
	/**
	 * The body rule for the element's content, if it has one.
	 */
	private GrammarRule body;
	
	/**
	 * The child index of the element being accepted. An element rule
	 * is shared by all the rules that name it, so it keeps its own.
	 */
	private int childIndex;

	public ElementRule(String identifier) {
		super(identifier);
	}
	
	/**
	 * Accept an element if its attributes are declared and valid, and
	 * its body rule takes all of its child elements.
	 */
	@Override
	public boolean accept(Element element) {
		// An element may nest in one of the same name: keep the outer index.
		int outerIndex = childIndex;
		childIndex = 0;
		boolean valid = acceptAttributes(element);
		
		if (valid && !body.accept(element)) {
			// Unless a fault was found inside, the content did not match.
			setMismatch(CompoundRule.expectation, element);
			valid = false;
		} else if (valid && element.getChild(childIndex) != null) {
			setMismatch("unexpected element '" + 
					element.getChild(childIndex).getIdentifier() + 
					"' found under element '" + element.getIdentifier() + 
					"'.", element);
			valid = false;
		}
		childIndex = outerIndex;
		return valid;
	}
	
	/**
	 * Check the attributes of an element against the attribute rules.
	 */
	private boolean acceptAttributes(Element element) {
		for (AttributeRule rule : properties) {
			if (!rule.accept(element)) {
				return false;
			}
		}
		for (Attribute attribute : element.getAttributes()) {
			if (getProperty(attribute.getIdentifier()) == null) {
				setMismatch("undeclared attribute '" + attribute.getIdentifier() + 
						"' found in element '" + element.getIdentifier() + 
						"'.", attribute);
				return false;
			}
		}
		return true;
	}
	
	private AttributeRule getProperty(String identifier) {
		for (AttributeRule rule : properties) {
			if (rule.getIdentifier() == identifier) {
				return rule;
			}
		}
		return null;
	}

	/**
	 * Add an attribute rule, or set the body rule. A rule given again
	 * replaces the one it names.
	 * @param child the child rule
	 * @throws SchemaError if the body rule has another parent.
	 */
	@Override
	public ElementRule addChild(GrammarRule child) throws SchemaError {
		if (child.isAttributeRule()) {
			// Attribute rules may be shared, so they get no parent.
			properties.remove(getProperty(child.getIdentifier()));
			properties.add((AttributeRule)child);
		} else {
			child.setParent(this);
			body = child;
		}
		return this;
	}
	
	/**
	 * Get the body rule, in a list of one, or an empty list.
	 */
	@Override
	public List<GrammarRule> getChildren() {
		if (body == null) {
			return Collections.emptyList();
		}
		return Collections.singletonList(body);
	}
	
	/**
	 * Get the attribute rules of this element.
	 */
	public List<AttributeRule> getProperties() {
		return properties;
	}
	
	/**
	 * Make the body a text rule restricted by the filter.
	 */
	@Override
	public ElementRule restrict(Filter filter) {
		return addChild(new TextRule().restrict(filter));
	}
	
	@Override
	protected int getChildIndex() {
		return childIndex;
	}
	
	@Override
	protected void setChildIndex(int index) {
		childIndex = index;
	}
	
	/**
	 * Element rules accept any number of parents.
	 */
	@Override
	protected void setParent(GrammarRule rule) {
		parent = rule;
	}
	
	@Override
	public boolean isElementRule() {
		return true;
	}

}
