package com.soldevik.data.tableadapter;

/**
 * A left join: the text after the join keyword, "TABLE on CONDITION".
 */
public class LeftJoinExpression extends JoinExpression {

	public LeftJoinExpression(String expression) {
		super(expression);
	}

}
