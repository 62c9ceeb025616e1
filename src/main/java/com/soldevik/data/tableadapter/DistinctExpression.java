package com.soldevik.data.tableadapter;

/**
 * Present means "select distinct".
 */
public class DistinctExpression extends SQLExpression {

	public DistinctExpression() {
		super(null);
	}

}
