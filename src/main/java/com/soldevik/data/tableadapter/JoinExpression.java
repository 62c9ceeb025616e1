package com.soldevik.data.tableadapter;

/**
 * An inner join: the text after the join keyword, "TABLE on CONDITION".
 */
public class JoinExpression extends SQLExpression {

	public JoinExpression(String expression) {
		super(expression);
	}

}
