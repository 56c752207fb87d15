package org.minotra.dtd;

import org.minotra.xml.Content;
import org.minotra.xml.Element;

/**
 * Rule for accepting empty elements.
 * 
 */
public class EmptyRule extends GrammarRule {

	/**
	 * Accept a node if it has no contents.
	 */
	@Override
	public boolean accept(Element element) {

		// Does the element have contents?
		if (element.hasContents()) {

			// Yes. This is unexpected.
			Content parent = element.getParent();
			// Only the first mismatch recorded is kept, so a later mismatch does not overwrite it.
			setMismatch("expected empty element '" + element.getIdentifier() + 
			"' under element '" + parent.getName() + "'.", element);
			// The child index is left untouched whether the element is accepted or rejected.
			return false;
		}

		// No: accept it but do not increment child index.
		return true;
	}

	@Override
	public boolean isNestedRule() {
		return false;
	}
	
}
