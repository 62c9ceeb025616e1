package com.soldevik.data.tableadapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a SQL statement. The expression may hold "$" placeholders and "?"
 * markers; each group of values fills the markers for one execution.
 */
public class SQLExpression {

	public String expression;
	protected List<Integer> typeList = new ArrayList<Integer>();
	protected List<List<String>> valueGroups = new ArrayList<List<String>>();

	public SQLExpression(String expression) {
		this.expression = expression;
	}

	public SQLExpression(String expression, List<Integer> typeList, List<String> valueList) {
		this.expression = expression;
		if (typeList != null) {
			this.typeList.addAll(typeList);
		}
		if (valueList != null) {
			this.valueGroups.add(valueList);
		}
	}

}
