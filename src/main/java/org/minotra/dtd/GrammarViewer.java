/*
 * Prints each root's grammar in a BNF-like notation to standard output. For each root, display
 * clears the closed list and queues the root on the open list. It then takes element rules off the
 * front of that list one at a time and prints each as a production line. While a production's body
 * is written, displayRule picks the printer that matches the rule's class and recurses into
 * compound rules. Any ElementRule it reaches is written by name and queued only if not already
 * closed, so each reachable element gets one production per root.
 */
package org.minotra.dtd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Pretty-printer for GrammarRules, using Backus-Naur notation
 * 
 *
 */
public class GrammarViewer {
	
	/**
	 * Rules whose grammars are printed in turn, each under its own header.
	 */
	private List<GrammarRule> roots;
	/**
	 * Rules already queued for the current root; it is cleared per root, so an element shared by
	 * two roots is printed under both.
	 */
	private List<GrammarRule> closed;
	/**
	 * Queue of element rules whose productions are still to be printed; displayElementRule
	 * appends, display removes from the front, giving breadth-first order.
	 */
	private List<GrammarRule> open = new ArrayList<GrammarRule>();
	
	private void write(String text) {
		System.out.print(text);
	}

	private void writeln(String text) {
		System.out.println(text);
	}

	private void writeln() {
		System.out.println();
	}
	
	public GrammarViewer(GrammarRule root) {
		closed = new ArrayList<GrammarRule>();
		roots = Collections.singletonList(root);
	}

	public GrammarViewer(List<GrammarRule> roots) {
		closed = new ArrayList<GrammarRule>();
		this.roots = roots;
	}
	
	public void display() {
		Iterator<GrammarRule> iterator = roots.iterator();
		while (iterator.hasNext()) {
			GrammarRule root = iterator.next();
			
			// Clear closed list
			closed.clear();
			
			// Start with this root
			open.add(root);
			// Closing the root up front stops a recursive reference to it from queuing a second
			// production for it.
			closed.add(root);
			
			// Print header
			writeln();
			writeln("BNF Grammar for root: " + root.getIdentifier());
			writeln();
			
			// Process the open list
			while (!open.isEmpty()) {
				GrammarRule head = open.remove(0);
				
				// Display body of the top production
				displayProduction((ElementRule)head);
			}
			
			writeln();
		}
	}	
	
	/**
	 * Compound rules call back into this method for each child, so parentheses and braces in the
	 * output nest the way the rules nest.
	 */
	private void displayRule(GrammarRule rule) {
		
		// Unfold composite rule expressions
		if (rule instanceof ElementRule ) {
			displayElementRule((ElementRule)rule);
		} else if (rule instanceof AttributeRule ) {
			displayAttributeRule((AttributeRule)rule);
		} else if (rule instanceof EmptyRule ) {
			displayEmptyRule((EmptyRule)rule);
		} else if (rule instanceof IgnoreRule ) {
			displayIgnoreRule((IgnoreRule)rule);
		} else if (rule instanceof WildcardRule ) {
			displayWildcardRule((WildcardRule)rule);
		} else if (rule instanceof SequenceRule ) {
			displaySequenceRule((SequenceRule)rule);
		} else if (rule instanceof SelectRule ) {
			displaySelectRule((SelectRule)rule);
		} else if (rule instanceof IterateRule ) {
			displayIterateRule((IterateRule)rule);
		} else if (rule instanceof UnorderedRule ) {
			displayUnorderedRule((UnorderedRule)rule);
		} else if (rule instanceof TextRule ) {
			displayTextRule((TextRule)rule);
		} else {
			write("Unknown kind of GrammarRule!");
		}		
	}
	
	/**
	 * Only the first child is printed as the body, so the element rule must hold its body rule at
	 * index 0; get(0) throws on a rule with no children.
	 */
	private void displayProduction(ElementRule rule) {
		// E.g. "foo{att1, att2, att3} ::= (((bar+ | blat+)))*"
		
		int count;
		
		// Write the LHS - element + attributes
		write(rule.getIdentifier());
		write("{");
		
		count = 0;
		Iterator<AttributeRule> iterator = rule.getProperties().iterator();
		while (iterator.hasNext()) {
			AttributeRule child = iterator.next();
			// The separator goes before every attribute but the first, so three attributes give
			// "a, b, c".
			if (count > 0) {
				write(", ");
			}
			displayAttributeRule(child);
			count++;
		}
		
		write("} ::= ");
		
		// Write the RHS - Rules under the only child
		GrammarRule bodyRule = rule.getChildren().get(0);
		
		displayRule(bodyRule);
		writeln();
	}

	private void displayElementRule(ElementRule rule) {
		write(rule.getIdentifier());
		
		// Add this element to the open list, if it has not 
		// been there before.
		if (!closed.contains(rule)) {
			open.add(rule);
		}
		// Adding an already closed rule again only duplicates the entry; contains gives the same
		// answer either way.
		closed.add(rule);
	}

	private void displayAttributeRule(AttributeRule rule) {
		write(rule.getIdentifier());
		// A trailing "?" marks an attribute that is not required, e.g. "lang?".
		if (!rule.isRequired()) {
			write("?");
		}
	}

	private void displayEmptyRule(EmptyRule rule) {
		write("$Empty");
	}

	private void displayIgnoreRule(IgnoreRule rule) {
		write("$AnyContent");
	}

	private void displayWildcardRule(WildcardRule rule) {
		write("$AnyElement");
	}

	private void displaySequenceRule(SequenceRule rule) {
		int count;
		write("(");
		
		count = 0;
		Iterator<GrammarRule> iterator = rule.getChildren().iterator();
		while (iterator.hasNext()) {
			GrammarRule child = iterator.next();
			if (count > 0) {
				write(", ");
			}
			displayRule(child);
			count++;
		}
		write(")");
	}

	private void displaySelectRule(SelectRule rule) {
		int count;
		write("(");
		
		count = 0;
		Iterator<GrammarRule> iterator = rule.getChildren().iterator();
		while (iterator.hasNext()) {
			GrammarRule child = iterator.next();
			if (count > 0) {
				write(" | ");
			}
			displayRule(child);
			count++;
		}
		write(")");
	}

	private void displayIterateRule(IterateRule rule) {
		GrammarRule child = rule.getChildren().get(0);
		
		displayRule(child);
		
		// Bounds map to a suffix: (0,1) gives "?", (0,MAX) "*", (1,MAX) "+", equal bounds such as
		// (3,3) give "[3]", and any other pair such as (2,5) gives "[2..5]".
		int lower = rule.getLowerBound();
		int upper = rule.getUpperBound();
		if ((lower == 0) && (upper == 1)) {
			// X?
			
			write("?");
			
		} else if ((lower == 0) && (upper == Integer.MAX_VALUE)) {
			// X*
			
			write("*");
			
		} else if ((lower == 1) && (upper == Integer.MAX_VALUE)) {
			// X+
			
			write("+");
			
		} else if (lower == upper) {
			// X[42]
			
			write("[" + upper + "]");
			
		} else {
			// X[42..69]
			
			write("[" + lower + ".." + upper + "]");
			
		}
	}

	private void displayUnorderedRule(UnorderedRule rule) {
		int count;
		// Braces set unordered groups apart from sequences, which use the same comma separator
		// inside parentheses.
		write("{");
		
		count = 0;
		Iterator<GrammarRule> iterator = rule.getChildren().iterator();
		while (iterator.hasNext()) {
			GrammarRule child = iterator.next();
			if (count > 0) {
				write(", ");
			}
			displayRule(child);
			count++;
		}
		
		write("}");	
	}

	private void displayTextRule(TextRule rule) {
		write("$Text");		
	}
}
