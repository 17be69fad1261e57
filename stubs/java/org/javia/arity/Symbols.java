// Stand-in for the arity expression library (org.javia.arity): evaluates arithmetic such as
// "(10-20)*2" or "160+-5" with exp4j, with double division (x/0 is infinite, as in arity).
package org.javia.arity;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.operator.Operator;

public class Symbols {
	private static final Operator DIVISION = new Operator("/", 2, true, Operator.PRECEDENCE_DIVISION) {
		@Override
		public double apply(double... args) {
			return args[0] / args[1];
		}
	};

	public double eval(String expression) throws SyntaxException {
		try {
			return new ExpressionBuilder(expression).operator(DIVISION).build().evaluate();
		} catch (IllegalArgumentException e) {
			throw new SyntaxException(expression, e);
		} catch (ArithmeticException e) {
			throw new SyntaxException(expression, e);
		}
	}
}
