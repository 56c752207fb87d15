package org.minotra.dtd;

import org.minotra.xml.Element;

/**
 * Rule for accepting exactly one element of any kind.
 * 
 */
public class WildcardRule extends GrammarRule {

	/**
	 * Accept a node regardless of its contents; increment the current 
	 * child index by 1.
	 */
	@Override
	public boolean accept(Element element) {
		
		int index = getChildIndex();
		int count = element.getChildren().size();
		
		// Consumes exactly one child if any remain. Example: index 2 of 3 children moves to 3;
		// index 3 of 3 fails.
		if (index < count) {
			setChildIndex(index + 1);
			return true;
		}
		setMismatch("expected any single element under element '" +
				element.getIdentifier() + "'", element);
		return false;
	}
	
}
