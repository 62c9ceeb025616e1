package com.soldevik.data.tableadapter;

/**
 * The text after "order by".
 */
public class SortExpression extends SQLExpression {

	public SortExpression(String expression) {
		super(expression);
	}

}
