package org.minotra.dtd;

import java.util.Collections;
import java.util.List;

import org.minotra.filter.Filter;
import org.minotra.filter.TextFilter;
import org.minotra.xml.Content;
import org.minotra.xml.ContentError;
import org.minotra.xml.Element;

/**
 * Superclass of all grammar rules.
 * 
 */
public abstract class GrammarRule {
	
	/**
	 * Mismatch state is static and shared by every rule instance. setMismatch keeps only the first
	 * message until clearMismatch resets both fields.
	 */
	private static Content context;
	private static String message;
	
	protected static Filter textFilter = 
		new TextFilter();
	
	protected String identifier;
	protected GrammarRule parent = null;
	
	/**
	 * Identifiers are interned so they can be compared with ==, as XMLValidator.getGrammar does.
	 */
	protected GrammarRule(String identifier) {
		this.identifier = identifier.intern();		
	}
	
	protected GrammarRule() {
		identifier = getClass().getSimpleName().intern();
	}

	/**
	 * The first mismatch wins. Failures reported later, while outer rules unwind, leave the
	 * earliest message and location in place.
	 */
	protected void setMismatch(String text, Content location) {
		if (GrammarRule.message == null) {
			GrammarRule.message = text;
			GrammarRule.context = location;
		}
	}
	
	protected void clearMismatch() {
		GrammarRule.message = null;
		GrammarRule.context = null;
	}
	
	/**
	 * Get the current child index from the parent.
	 */
	protected int getChildIndex() {
		// The child index lives in the parent rule. Without a parent, this throws
		// NullPointerException, so setParent must run first.
		return parent.getChildIndex();
	}

	/**
	 * Set the current child index in the parent.
	 * @param index the new child index.
	 */
	protected void setChildIndex(int index) {
		parent.setChildIndex(index);
	}
	
	/**
	 * Add a parent to this rule.
	 * @param rule the parent rule
	 * @throws SchemaError if the rule already has an associated parent.
	 */
	protected void setParent(GrammarRule rule) throws SchemaError {
		// A rule has at most one parent, because the child index is read and written through it.
		if (parent != null) {
			throw new SchemaError(
					"rule may have at most one parent", this);
		} else {
			parent = rule;
		}
	}
	
	/**
	 * Check that an element matches this grammar rule.
	 * @param element the element
	 * @return <code>true</code> if this grammar rule matches the element.
	 */
	public boolean accept(Element element) {
		return false;
	}

	/**
	 * Append a child rule to this rule.
	 * @param child the child rule
	 * @throws SchemaError if this kind of rule can't have children.
	 */
	public GrammarRule addChild(GrammarRule child) throws SchemaError {
		throw new SchemaError("rule cannot add any children", this);
	}
	
	/**
	 * Get a list of this rule's children.
	 */
	public List<GrammarRule> getChildren() {
		// Leaf rules report no children. Rules that accept children override this.
		return Collections.emptyList();
	}
	
	/**
	 * Get the last error context associated with this rule.
	 */
	public ContentError getError() {
		// Built from the shared static state, so it reports the first recorded mismatch of any
		// rule, not necessarily this one. Both fields are null if none was recorded.
		return new ContentError(GrammarRule.message, 
				GrammarRule.context);
	}
	
	/**
	 * Get an identifier for this rule.
	 */
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * Check whether this rule is an attribute rule.
	 */
	public boolean isAttributeRule() {
		return false;
	}

	/**
	 * Check whether this rule is a nested rule.
	 * @return <code>true</code> if this rule is a nested rule;
	 * <code>false</code> otherwise.
	 */
	public boolean isNestedRule() {
		return true;
	}
	
	/**
	 * Check whether this rule is an element rule.
	 */
	public boolean isElementRule() {
		return false;
	}
	
	/**
	 * Restrict the set of values that can be held by this rule's content.
	 * @param filter a regular expression in filter notation.
	 * @return <code>this</code>
	 * @throws ContentError if this <code>GrammarRule</code> does not
	 * accept restrictions.
	 */
	public GrammarRule restrict(Filter filter) {
		String name = getClass().getSimpleName();
		throw new ContentError(name + " does not accept restrictions.", null);
	}
	
}
