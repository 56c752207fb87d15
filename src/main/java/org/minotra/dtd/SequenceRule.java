package org.minotra.dtd;

import java.util.Iterator;

import org.minotra.xml.Element;

/**
 * Rule for accepting a node with all of its children.
 * 
 */
public class SequenceRule extends CompoundRule {

	/**
	 * Check if all children match
	 * @param element the element to match
	 * @return <code>true</code> if all children match; <code>false</code> otherwise.
	 */
	private boolean matchAllChildren(Element element) {
		GrammarRule child;
		
		// Children are matched in declared order and the first failure ends the sequence. A
		// sequence with no child rules accepts.
		Iterator<GrammarRule> iterator = getChildren().iterator();
		while (iterator.hasNext()) {
			child = iterator.next();
			if (!matchChild(element, child)) {
				return false;
			}
		} 
		
		// Succeed: did not encounter any child mismatches.
		return true;
	}
	

	/**
	 * Accept a node if its contents can be accepted by all of the rules 
	 * described by the rule body.
	 */
	@Override
	public boolean accept(Element element) {
		if (hasNoText(element) && matchAllChildren(element)) {
			return true;
		} else {
			return false;
		}
	}
	
}
