package org.minotra.dtd;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.minotra.xml.ContentError;
import org.minotra.xml.Doctype;
import org.minotra.xml.Document;
import org.minotra.xml.Element;

/**
 * Validates XML content against DTD/XSD grammars.
 * 
 */
public class XMLValidator {

	/**
	 * Describes only the latest accept or validate call. It is null after a success.
	 */
	private ContentError lastError;
	private List<GrammarRule> grammars;
	private Doctype doctype;
	private Element schema;
	
	/**
	 * Blames the grammar source this validator was built from. With neither source set, it points
	 * at the document itself.
	 */
	private ContentError grammarError(Document xml) {
		if (doctype != null) {
			return new ContentError(
					"Doctype does not describe the XML document.",
			doctype);
		}
		if (schema != null) {
			return new ContentError(
					"XML schema does not describe the XML document.", 
					schema);
		}
		return new ContentError(
				"No XSD/DTD grammar found for the XML document.", 
				xml);
	}
	
	/**
	 * Create a new validator for the given doctype.
	 * @param doctype the Doctype to use as DTD
	 * @throws IOException if the system identifier in the Doctype could not be resolved
	 */
	public XMLValidator(Doctype doctype) throws IOException, SchemaError {
        this.doctype = doctype;
		DTDReader reader = new DTDReader(doctype);
		// A DTD yields a single root rule, held in an immutable singleton list. An XSD reader may
		// return several root rules.
		grammars = Collections.singletonList(reader.readGrammar());
	}
	
	/**
	 * Create a new validator for the given XML schema.
	 * @param schema the root element of the XSD
	 * @throws SchemaError if the schema could not be read
	 */
	public XMLValidator(Element schema) throws SchemaError {
        this.schema = schema;
		XSDReader reader = new XSDReader(schema);
		grammars = reader.readGrammar();
	}
	
	/**
	 * Determines whether this XML matches the grammar
	 * associated with this validator.
	 */
	public boolean accept(Document xml) {
		// Look up a grammar for this document's root element name.
		GrammarRule rootRule = getGrammar(xml);
		if (rootRule == null) {
			lastError = grammarError(xml);
			return false;
		}
		
		// Try to match the root element, with no mismatch left from before.
		rootRule.clearMismatch();
		boolean valid = rootRule.accept(xml.getRootElement());
		if (valid) {
			// success
			lastError = null;
			return true;
		} else {
			// extract & store context error
			lastError = rootRule.getError();
			return false;
		}
	}

	/**
	 * Validates this XML against the grammar.
	 * @throws ContentError if the document does not match
	 * the grammar attached to this validator.
	 */
	public void validate(Document xml) throws ContentError {
		if (!accept(xml)) {
			// Throws the same object stored in lastError, so getError returns it afterwards.
			throw lastError;
		}	
	}
	
	/**
	 * Find and return the grammar matching the root element of the
	 * given document.
	 * @param document the document for which a grammar is needed
	 * @return a GrammarRule describing the root element.
	 * Returns <code>null</code> if no grammar is available.
	 */
	public GrammarRule getGrammar(Document document) {
		Element rootElement = document.getRootElement();
		Iterator<GrammarRule> iterator = grammars.iterator();
		while (iterator.hasNext()) {
			GrammarRule rule = iterator.next();
			// The identity comparison needs both identifiers interned. Rule identifiers are
			// interned in GrammarRule, and the element's identifier must be interned too, or no
			// grammar is found. The first matching rule wins.
			if (rule.getIdentifier() == rootElement.getIdentifier()) {
				return rule;
			}
		}
		
		return null;
	}
	
	/**
	 * Get the list of root rules in the grammar
	 * associated with this validator
	 */
	public List<GrammarRule> getGrammars() {
		// Returns the list held by this validator, not a copy. For a DTD it cannot be modified.
		return grammars;
	}
	
	/**
	 * Get the last validation error, if any
	 * @return a ContentError if the last call to one of the
	 * accept/validate methods of this object returned false.
	 */
	public ContentError getError() {
		return lastError;
	}
	
	/** 
	 * Get the Doctype that was used to create this validator,
	 * if any.
	 * @return the Doctype, or <code>null</code> if this 
	 * validator was not created with a Doctype.
	 */
	public Doctype getDoctype() {
		return doctype;
	}

	/** 
	 * Get the Schema that was used to create this validator,
	 * if any.
	 * @return the Schema, or <code>null</code> if this 
	 * validator was not created with a Schema
	 */
	public Element getSchema() {
		return schema;
	}
	
}
