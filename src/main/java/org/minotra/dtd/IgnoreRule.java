package org.minotra.dtd;

import org.minotra.xml.Element;

/**
 * Rule for ignoring the contents of an element entirely.
 * 
 */
public class IgnoreRule extends GrammarRule {

	/**
	 * Accept any kind of nodes; move the current child index past
	 * all child elements.
	 */
	@Override
	public boolean accept(Element element) {
		// Moves the child index to the end. Any sibling rules after this one find no children
		// left.
		setChildIndex(element.getChildren().size());
		return true;
	}
	
	@Override
	public boolean isNestedRule() {
		return false;
	}
	
}
