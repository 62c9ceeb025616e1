package com.soldevik.data.tableadapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A where condition, joined to the previous filter with "and" when
 * {@code logicalAnd} is true, else with "or".
 */
public class FilterExpression extends SQLExpression {

	public boolean logicalAnd = true;

	public FilterExpression(String expression) {
		super(expression);
	}

	public FilterExpression(String expression, int[] types, String[] values) {
		super(expression, toList(types), values == null ? null : Arrays.asList(values));
	}

	public FilterExpression(String expression, List<Integer> typeList, List<String> valueList) {
		super(expression, typeList, valueList);
	}

	public FilterExpression(boolean logicalAnd, String expression, List<Integer> typeList, List<String> valueList) {
		super(expression, typeList, valueList);
		this.logicalAnd = logicalAnd;
	}

	/**
	 * Add the values of one more execution.
	 */
	public void addValueGroup(List<String> valueList) {
		valueGroups.add(valueList);
	}

	private static List<Integer> toList(int[] types) {
		if (types == null) {
			return null;
		}
		List<Integer> list = new ArrayList<Integer>(types.length);
		for (int type : types) {
			list.add(type);
		}
		return list;
	}

}
