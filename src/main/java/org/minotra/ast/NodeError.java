package org.minotra.ast;

/** The error type used within the jAST framework. */
public class NodeError extends Error {

    /** The node that produced the error. */
    private Object node;

    /**
     * Creates an error with the given message.
     * @param message a description of the problem.
     **/
    public NodeError(String message) {
        // NodeError extends Error, so it is unchecked and is not caught by catch (Exception)
        // blocks. This node constructor leaves the node null.
        super(message);
    }

    /**
     * Creates an error with the given message and node object.
     * @param message a description of the problem.
     * @param node the node that produced the error.
     **/
    public NodeError(String message, Object node) {
        super(message);
        this.node = node;
    }

    /** Returns the node that produced the error (or <code>null</code>). */
    public Object getNode() {
        return node;
    }
}
