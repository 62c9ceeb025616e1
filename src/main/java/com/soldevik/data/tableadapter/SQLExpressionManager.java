package com.soldevik.data.tableadapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts the expressions of one statement by kind. Parameters are kept in the
 * order their "?" markers stand in the SQL: the update expression's first,
 * then each filter's.
 */
public class SQLExpressionManager {

	private List<FilterExpression> filterExpressionList = new ArrayList<FilterExpression>();
	private List<JoinExpression> joinExpressionList = new ArrayList<JoinExpression>();
	private SortExpression sortExpression;
	private DistinctExpression distinctExpression;
	private UpdateExpression updateExpression;
	/**
	 * The expressions that bind parameters, in marker order.
	 */
	private List<SQLExpression> parameterExpressionList = new ArrayList<SQLExpression>();
	private List<Integer> typeList = new ArrayList<Integer>();

	/**
	 * Nulls are skipped, and so are filters whose text is null or blank, so an
	 * empty filter never becomes an unconditional update or delete.
	 */
	public SQLExpressionManager(SQLExpression... expressions) {
		for (SQLExpression expression : expressions) {
			if (expression instanceof FilterExpression) {
				if (expression.expression != null && expression.expression.trim().length() > 0) {
					filterExpressionList.add((FilterExpression) expression);
				}
			} else if (expression instanceof JoinExpression) {
				joinExpressionList.add((JoinExpression) expression);
			} else if (expression instanceof SortExpression) {
				sortExpression = (SortExpression) expression;
			} else if (expression instanceof DistinctExpression) {
				distinctExpression = (DistinctExpression) expression;
			} else if (expression instanceof UpdateExpression) {
				updateExpression = (UpdateExpression) expression;
			}
		}
		if (updateExpression != null) {
			parameterExpressionList.add(updateExpression);
		}
		parameterExpressionList.addAll(filterExpressionList);
		for (SQLExpression expression : parameterExpressionList) {
			typeList.addAll(expression.typeList);
		}
	}

	public DistinctExpression getDistinctExpression() {
		return distinctExpression;
	}

	public List<FilterExpression> getFilterExpressionList() {
		return filterExpressionList;
	}

	public List<JoinExpression> getJoinExpressionList() {
		return joinExpressionList;
	}

	public SortExpression getSortExpression() {
		return sortExpression;
	}

	public List<Integer> getTypeList() {
		return typeList;
	}

	public UpdateExpression getUpdateExpression() {
		return updateExpression;
	}

	/**
	 * The number of executions: the largest group count, at least 1.
	 */
	public int getValueGroupCount() {
		int count = 1;
		for (SQLExpression expression : parameterExpressionList) {
			count = Math.max(count, expression.valueGroups.size());
		}
		return count;
	}

	/**
	 * The values of execution i. An expression with one group repeats it in
	 * every execution.
	 */
	public List<String> getValueGroup(int i) {
		List<String> list = new ArrayList<String>();
		for (SQLExpression expression : parameterExpressionList) {
			if (expression.valueGroups.size() == 1) {
				list.addAll(expression.valueGroups.get(0));
			} else if (expression.valueGroups.size() > 1) {
				list.addAll(expression.valueGroups.get(i));
			}
		}
		return list;
	}

	public boolean hasParameters() {
		return typeList.size() > 0;
	}

}
