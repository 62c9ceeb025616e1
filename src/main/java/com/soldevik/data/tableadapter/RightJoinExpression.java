package com.soldevik.data.tableadapter;

/**
 * A right join: the text after the join keyword, "TABLE on CONDITION".
 */
public class RightJoinExpression extends JoinExpression {

	public RightJoinExpression(String expression) {
		super(expression);
	}

}
