package com.soldevik.data.tableadapter;

/**
 * A outer join: the text after the join keyword, "TABLE on CONDITION".
 */
public class OuterJoinExpression extends JoinExpression {

	public OuterJoinExpression(String expression) {
		super(expression);
	}

}
