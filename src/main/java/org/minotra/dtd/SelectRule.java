package org.minotra.dtd;

import java.util.Iterator;

import org.minotra.xml.Element;

/**
 * Rule for accepting a node with any one of its children.
 * 
 */
public class SelectRule extends CompoundRule {

	/**
	 * Check if the node matches any of the child rules. 
	 * @param element the element to match
	 * @return <code>true</code> if the node matches at least
	 * one of the child rules; <code>false</code> otherwise.
	 */
	private boolean matchAnyChild(Element element) {
		GrammarRule child;
		
		// The first matching alternative wins and later ones are not tried, so order decides among
		// overlapping alternatives. With no child rules, the select always fails.
		Iterator<GrammarRule> iterator = getChildren().iterator();
		while (iterator.hasNext()) {
			child = iterator.next();
			if (matchChild(element, child)) {
				return true;
			}
		} 
		
		// Fail: did not match any single child rule.
		return false;
	}
	

	/**
	 * Accept a node if its contents can be accepted by any of the rules 
	 * described by the rule body.
	 */
	@Override
	public boolean accept(Element element) {
		if (hasNoText(element) && matchAnyChild(element)) {
			return true;
		} else {
			return false;
		}
	}
	
}
