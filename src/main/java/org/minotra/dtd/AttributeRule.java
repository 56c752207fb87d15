package org.minotra.dtd;

import org.minotra.filter.Filter;
import org.minotra.filter.NodeFilter;
import org.minotra.xml.Attribute;
import org.minotra.xml.Content;
import org.minotra.xml.Element;

/**
 * Rule for accepting an attribute of an element.
 * 
 */
public class AttributeRule extends GrammarRule {

	private boolean required = false;
	
	/**
	 * The filter the attribute node must pass; restrict narrows it.
	 */
	private Filter valueFilter = new NodeFilter(Content.ATTRIBUTE);

	public AttributeRule(String identifier) {
		super(identifier);
	}
	
	/**
	 * Accept an element if it has this attribute with a valid value,
	 * or lacks it and the attribute is optional.
	 */
	@Override
	public boolean accept(Element element) {
		Attribute attribute = element.getAttribute(identifier);
		if (attribute == null) {
			if (required) {
				setMismatch("missing required attribute '" + identifier + 
						"' in element '" + element.getIdentifier() + "'.", element);
			}
			return !required;
		}
		if (!valueFilter.accept(attribute)) {
			setMismatch("invalid value '" + attribute.getValue() + 
					"' of attribute '" + identifier + "' in element '" + 
					element.getIdentifier() + "'.", attribute);
			return false;
		}
		return true;
	}
	
	@Override
	public AttributeRule restrict(Filter filter) {
		valueFilter = valueFilter.and(filter);
		return this;
	}
	
	/**
	 * A copy of this rule with the same filter, for one use of a shared rule.
	 */
	public AttributeRule copy() {
		AttributeRule rule = new AttributeRule(identifier);
		rule.valueFilter = valueFilter;
		rule.required = required;
		return rule;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
	
	public boolean isRequired() {
		return required;
	}
	
	@Override
	public boolean isAttributeRule() {
		return true;
	}

}
