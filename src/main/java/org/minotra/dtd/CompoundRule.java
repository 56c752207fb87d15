package org.minotra.dtd;

import java.util.ArrayList;
import java.util.List;

import org.minotra.xml.Element;

/**
 * Superclass of the rules that combine child rules: sequences,
 * selections, repetitions and unordered groups.
 * 
 */
public abstract class CompoundRule extends GrammarRule {

	private List<GrammarRule> children = new ArrayList<GrammarRule>();
	
	/**
	 * Whether this rule takes exactly one child, as a repetition does.
	 */
	private boolean single;

	protected CompoundRule() {
		this(false);
	}

	/**
	 * @param single whether this rule takes exactly one child.
	 */
	protected CompoundRule(boolean single) {
		this.single = single;
	}

	/**
	 * Append a child rule and become its parent.
	 * @param child the child rule
	 * @throws SchemaError if the child can't be nested, or if this
	 * rule takes one child and has it already.
	 */
	@Override
	public CompoundRule addChild(GrammarRule child) throws SchemaError {
		if (!child.isNestedRule()) {
			throw new SchemaError(
					"rule may not be nested inside a compound rule", child);
		}
		if (single && !children.isEmpty()) {
			throw new SchemaError(
					"rule takes exactly one child rule", this);
		}
		child.setParent(this);
		children.add(child);
		return this;
	}

	@Override
	public List<GrammarRule> getChildren() {
		return children;
	}

	/**
	 * What the last failed match of an element rule expected and found.
	 * A body rule may try alternatives, so this becomes a mismatch only 
	 * when the element rule whose body failed records it.
	 */
	static String expectation;

	/**
	 * Match a child rule at the current child index. An element rule
	 * takes the child element there if the identifiers are equal; any
	 * other rule is matched against the element itself. On failure the
	 * child index is put back.
	 * @param element the element whose children are matched
	 * @param rule the child rule
	 * @return <code>true</code> if the rule matched.
	 */
	protected boolean matchChild(Element element, GrammarRule rule) {
		int index = getChildIndex();
		boolean matched;
		
		if (rule.isElementRule()) {
			Element child = element.getChild(index);
			matched = (child != null) 
					&& (child.getIdentifier() == rule.getIdentifier());
			if (matched) {
				matched = rule.accept(child);
				setChildIndex(index + 1);
			} else {
				expectation = "expected element '" + rule.getIdentifier() + 
						"' but found " + ((child == null) ? "no element" 
								: "element '" + child.getIdentifier() + "'") + 
						" under element '" + element.getIdentifier() + "'.";
			}
		} else {
			matched = rule.accept(element);
		}
		
		if (!matched) {
			setChildIndex(index);
		}
		return matched;
	}

	/**
	 * Check that an element holds no text but whitespace.
	 * @param element the element
	 * @return <code>true</code> if the element has no textual content.
	 */
	protected boolean hasNoText(Element element) {
		if (element.getContents(textFilter).isEmpty()) {
			return true;
		}
		setMismatch("unexpected text found under element '" + 
				element.getIdentifier() + "'.", element);
		return false;
	}

}
