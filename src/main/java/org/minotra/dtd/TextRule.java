package org.minotra.dtd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.minotra.filter.Filter;
import org.minotra.filter.NodeFilter;
import org.minotra.xml.Content;
import org.minotra.xml.Element;

/**
 * Rule for accepting elements with text content.
 * 
 */
public class TextRule extends GrammarRule {

	/**
	 * Stays null until the first addChild. While null, any child element is rejected. Otherwise
	 * child elements are looked up here by identifier.
	 */
	private Map<String, GrammarRule> grammar;
	/**
	 * restrict narrows this filter. It is checked only when the element has no child elements.
	 */
	private Filter valueFilter = new NodeFilter(Content.ELEMENT);
	
	/**
	 * Accept a node if it has text content and it matches this rule's
	 * value filter (if any).
	 */
	@Override
	public boolean accept(Element element) {
		String identifier;
		
		// Does the element have child elements?
		if (element.hasChildren()) {
			
			// Yes. Check if grammar was defined.
			if (grammar == null) {
				// No. Then, any element is unexpected.
				setMismatch("unexpected mixed content found under element '" + 
						element.getIdentifier() + "'.", element);
				return false;
			}
			
			// Yes: records current child index from the parent
			int index = getChildIndex();
			
			// Check against the grammar
			Iterator<Element> iterator = element.getChildren().iterator();
			while (iterator.hasNext()) {
				Element child = iterator.next();
				identifier = child.getIdentifier();
				// Lookup is by identifier only, so child order and repetition are not constrained.
				GrammarRule childRule = grammar.get(identifier);
				if (childRule == null) {
					// Not defined: abort immediately
					setMismatch("unexpected element '" + identifier +
							"' found under element '" + 
							element.getIdentifier() + "'.", 
							element);
					return false;
				}
				
				if (!childRule.accept(child)) {
					// Nested rule must set error message
					return false;
				}
				
				// Increment child index: up to the child just accepted
				index++;
				setChildIndex(index);
			}
			
			// Did not find a mismatch.
			return true;
			
		} else if (element.getContents(textFilter).isEmpty()) {
			
			// No; there are no text or whitespace nodes.
			setMismatch("missing textual content under element '" +
					element.getIdentifier() + "'.", element);
			return false;			
						
		} else if (!valueFilter.accept(element)) {
			setMismatch("invalid textual content under element '" + 
					element.getIdentifier() + "'.", element);
			return false;
		}
		
		// All is well.
		return true;
	}

	/**
	 * Attempts to add a child to the TextRule.  The child rule is
	 * stored in a map of ElementRules under its identifier, and the
	 * child rule's parent is set to this rule.
	 * @param child the child rule.
	 * @throws SchemaError if the child rule is not an {@link ElementRule}.
	 */
	@Override
	public GrammarRule addChild(GrammarRule child) throws SchemaError {
		// Adding a rule with an identifier already present replaces the earlier map entry. Adding
		// a rule that already has a parent throws SchemaError from setParent.
		if (!child.isElementRule()) {
			throw new SchemaError(
					"child rule must be an ElementRule.", this);
		} else {
			if (grammar == null) {
				grammar = new HashMap<String, GrammarRule>();
			}
			
			// Add child under its identifier.
			grammar.put(child.getIdentifier(), child);
			
			// Add this rule as a parent
			child.setParent(this);
		}
		return this;
	}
	
	@Override
	public List<GrammarRule> getChildren() {
		// Builds a new list on each call, in HashMap iteration order, which is unspecified.
		if (grammar == null) {
			return Collections.emptyList();
		} else {
			// Turn the grammar into a list for easy iteration
			return new ArrayList<GrammarRule>(grammar.values());
		}
	}
	
	@Override
	public boolean isNestedRule() {
		return false;
	}

	@Override
	public TextRule restrict(Filter filter) {
		// Each call combines the new filter with the current one, so earlier restrictions are
		// kept.
		valueFilter = valueFilter.and(filter);
		return this;
	}

	
}
