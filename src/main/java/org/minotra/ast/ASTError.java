package org.minotra.ast;

/** Thrown on syntax errors in a document read with an {@link ASTReader}. Carries the line and
 * character position of the error and the partial syntax tree built so far.
 * @see ASTReader#readDocument()
 */
public class ASTError extends Error {
	private int lineNumber;
	private int charNumber;
	private Object syntaxTree;
	
	/**
	 * The tree is whatever had been assembled when the error arose, so it may be incomplete or
	 * null.
	 */
	public ASTError(String message, Object tree, int line, int column) {
		super(message);
		lineNumber = line;
		charNumber = column;
		syntaxTree = tree;
	}
	
	@Override
	public String getMessage() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("line ");
		buffer.append(lineNumber);
		buffer.append(", char ");
		buffer.append(charNumber);
		buffer.append(": ");
		buffer.append(super.getMessage());
		return buffer.toString();		
	}
	
	public int getLineNumber() {
		return lineNumber;
	}
	
	public int getCharNumber() {
		return charNumber;
	}
	
	public Object getSyntaxTree() {
		return syntaxTree;
	}
}
