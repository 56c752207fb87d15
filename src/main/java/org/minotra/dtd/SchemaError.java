package org.minotra.dtd;

import org.minotra.xml.Doctype;
import org.minotra.xml.Element;

/**
 * Exception for schema errors.
 * 
 */
public class SchemaError extends Error {

	/**
	 * Only one of these three fields is set, by whichever constructor was used. The other two
	 * getters return null. Extending Error makes this an unchecked exception.
	 */
	private Doctype doctype;
	private Element schema;
	private GrammarRule rule;
	
	/**
	 * Creates a new schema error with the given message 
	 * pointing to the given Doctype.
	 */
	public SchemaError(String message, Doctype doctype) {
		super(message);
		this.doctype = doctype;
	}
	
	/**
	 * Creates a new schema error with the given message
	 * pointing to the given Schema.
	 */
	public SchemaError(String message, Element schema) {
		super(message);
		this.schema = schema;
	}
	
	/**
	 * Creates a new schema error with the given message
	 * pointing to the given GrammarRule.
	 */
	public SchemaError(String message, GrammarRule rule) {
		super(message);
		this.rule = rule;
	}
	
	/**
	 * Get the <code>Doctype</code> at which the error occurred, if
	 * the error is associated with a <code>Doctype</code>.
	 */
	public Doctype getDoctype() {
		return doctype;
	}
	
	/**
	 * Get the <code>Element</code> that is the XSD root in which the error 
	 * occurred, if the error is associated with an XSD.
	 */
	public Element getSchema() {
		return schema;
	}

	/**
	 * Get the <code>GrammarRule</code> that was the source of the
	 * error, if the error is associated with a <code>GrammarRule</code>.
	 */
	public GrammarRule getRule() {
		return rule;
	}
	
}
