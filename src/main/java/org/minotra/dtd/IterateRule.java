package org.minotra.dtd;

import org.minotra.xml.Element;

/**
 * Rule for accepting multiple repetitions of a single child rule.
 * 
 */
public class IterateRule extends CompoundRule {

	/**
	 * Repetition bounds, inclusive. The no-argument constructor gives 0..Integer.MAX_VALUE, which
	 * GrammarViewer prints as "*".
	 */
	private int lowerBound; 
	private int upperBound;
	
	/**
	 * Repeatedly match the node against the rule obtained as the
	 * only child of this compound rule.
	 * @param element the element to match
	 * @return <code>true</code> if the body of the rule was repeatedly
	 * matched against the nodes encountered in the incoming element.
	 */
	private boolean matchChildRepeatedly(Element element) {
		int count = 0;

		// Obtain the first & only child of this rule.
		GrammarRule child = getChildren().get(0);        
		
		// Try to match the node against the child rule.
		while ((count < upperBound) && matchChild(element, child)) {
			count++;
		} 
		
		// Have we matched enough times?
		if (count >= lowerBound) {
			return true;	// Yes: success
		} else {
			return false;	// No: fail
		}
	}
	
	/**
	 * Create a new IterateRule with a lower bound of 0 and an upper
	 * bound of {@link Integer#MAX_VALUE}.
	 */
	public IterateRule() {
		super(true);
		lowerBound = 0;
		upperBound = Integer.MAX_VALUE;
	}
	
	/**
	 * Create a new IterateRule that matches exactly N times, where N
	 * is given in the constructor.
	 * @param exactly the exact number of times to match
	 */
	public IterateRule(int exactly) {
		super(true);
		lowerBound = exactly;
		upperBound = exactly;
	}
	
	/**
	 * Create a new IterateRule that matches at least A and at most B times, 
	 * where A and B are given in the constructor.
	 * @param lower lower bound
	 * @param upper upper bound
	 */
	public IterateRule(int lower, int upper) {
		super(true);
		lowerBound = lower;
		upperBound = upper;
	}
	
	/**
	 * Accept a node if there is at least lowerBound and at most upperBound 
	 * adjacent copies of any of the rules described by the rule body.
	 */
	@Override
	public boolean accept(Element element) {
		// hasNoText is checked first, so repetitions are tried only when it passes.
		if (hasNoText(element) && matchChildRepeatedly(element)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get the lower bound of this rule.
	 */
	public int getLowerBound() {
		return lowerBound;
	}
	
	/**
	 * Get the upper bound of this rule.
	 */
	public int getUpperBound() {
		return upperBound;
	}
	
}
