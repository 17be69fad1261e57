// Stand-in for the arity expression library (org.javia.arity): an expression that can't be read.
package org.javia.arity;

public class SyntaxException extends Exception {

	public SyntaxException(String message, Throwable cause) {
		super(message, cause);
	}
}
