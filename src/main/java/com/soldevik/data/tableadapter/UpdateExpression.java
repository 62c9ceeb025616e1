package com.soldevik.data.tableadapter;

import java.util.List;

/**
 * The assignments after "set".
 */
public class UpdateExpression extends SQLExpression {

	public UpdateExpression(String expression) {
		super(expression);
	}

	public UpdateExpression(String expression, List<Integer> typeList, List<String> valueList) {
		super(expression, typeList, valueList);
	}

}
