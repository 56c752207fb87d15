package org.minotra.dtd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.minotra.xml.Element;

/**
 * Rule for accepting any sequence of all of its children.
 * 
 */
public class UnorderedRule extends CompoundRule {

	// Whether unmatched child rules are allowed
	private boolean optional;
	
	/**
	 * Checks if all children match, in any order: generates
	 * a copy of the children, then searches for matches.  As
	 * long as it finds a match, it throws away the current rule.
	 * If it finds all children through this process, then the test
	 * succeeds.
	 * 
	 * @param element the element to match
	 * @return <code>true</code> if all children match; <code>false</code> otherwise.
	 */
	private boolean matchAllChildren(Element element) {
		// Works on a copy, so removing matched rules leaves this rule's children unchanged.
		List<GrammarRule> unusedRules = new ArrayList<GrammarRule>(getChildren());
		GrammarRule matched;
		
		// While there are unmatched rules...
		while (!unusedRules.isEmpty()) {
			// Try to find a match
			matched = matchAnyUnused(element, unusedRules);
			if (matched == null) {
				// No match in this round: abort search
				break;
			} else {
				// Trim down the list of unused rules
				unusedRules.remove(matched);
			}
		}
		
		// Fail if there are unmatched rules left and if this
		// is not an OPTIONAL unordered rule set.
		if (!unusedRules.isEmpty() && !optional) {
			// Fail: did not match all child rules.
			return false;
		} else {
			// Succeed: did not encounter any child mismatches.
			return true;
		}
	}
	
	/**
	 * Finds any rule in the unused list that matched the element.
	 * @param element the element
	 * @param unusedRules a list of unused rules
	 * @return a GrammarRule that matches; <code>null</code> if a match
	 * was not found.
	 */
	private GrammarRule matchAnyUnused(Element element, List<GrammarRule> unusedRules) {
		GrammarRule rule;
		Iterator<GrammarRule> iterator = unusedRules.iterator();
		while (iterator.hasNext()) {
			rule = iterator.next();
			// The first matching rule in list order is taken.
			if (matchChild(element, rule)) {
				 return rule;
			}
		}
		return null;
	}
	
	/**
	 * Default constructor - not optional
	 */
	public UnorderedRule() {
		optional = false;
	}
	
	/**
	 * Optional constructor 
	 * @param optional whether this unordered rule is optional
	 */
	public UnorderedRule(boolean optional) {
		this.optional = optional;
	}
	
	
	/**
	 * Accept a node if its contents can be accepted by all of the 
	 * rules described by  the rule body, in any order.
	 */
	@Override
	public boolean accept(Element element) {
		if (hasNoText(element) && matchAllChildren(element)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public CompoundRule addChild(GrammarRule node) throws SchemaError {
		// Only ElementRules may be children. The SchemaError carries the rejected child rule, not
		// this one.
		if (!node.isElementRule()) {
			throw new SchemaError(
					"rule may not be nested inside an unordered rule", node);			
		}
		return super.addChild(node);
	}

	@Override
	public boolean isNestedRule() {
		return false;
	}

}
