/*
 * Maps rows of one database table to record objects of type T, and builds and runs insert, select,
 * update and delete statements for them. Each concrete subclass supplies the schema, table, column
 * names and JDBC column types through the init methods, and these are cached per subclass in
 * static maps. Column position i is also the field index used with JAXBUtil to read and write a
 * record, so both orders must agree. Statements are assembled from SQLExpression objects (filters,
 * joins, sort, distinct, update), passed through translateSQL to expand $-placeholders into
 * qualified names, then prepared on the DBOperator and bound as strings typed by column type.
 * Driver-name checks switch XML columns to DB2 XMLPARSE or Oracle xmltype syntax, and optional MD5
 * columns hold a hash of the other column values.
 */
package com.soldevik.data.tableadapter;

import com.soldevik.Log;
import com.soldevik.Util;
import com.soldevik.data.DBOperator;
import com.soldevik.data.DataUtil;
import com.soldevik.dto.DataSource;
import com.soldevik.dto.MD5Column;
import com.soldevik.xml.jaxb.JAXBObjectManager;
import com.soldevik.xml.jaxb.JAXBUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleTypes;

/**
 * Subclasses need a public constructor taking a DBOperator, because translateSQL creates other
 * adapters reflectively that way. Their record class needs an accessible no-argument constructor
 * for readAndClose.
 */
public abstract class TableAdapter<T> {

	/**
	 * Supplies prepared statements and the DataSource whose driver name and MD5 column lists steer
	 * SQL syntax and hashing.
	 */
	private DBOperator dbo;
	/**
	 * Caches keyed by the concrete subclass. getSchemaName, getTableName, getColumnNames,
	 * getColumnTypes and getIsMD5RecordColumns fill them lazily, so all instances of one adapter
	 * class share the values computed first.
	 */
	private static Map<Class<?>, String> schemaNameMap = new HashMap<Class<?>, String>();
	private static Map<Class<?>, String> tableNameMap = new HashMap<Class<?>, String>();
	private static Map<Class<?>, String[]> columnNamesMap = new HashMap<Class<?>, String[]>();
	private static Map<Class<?>, int[]> columnTypesMap = new HashMap<Class<?>, int[]>();
	/**
	 * Per column, true where the DataSource lists the column as holding the record's MD5 hash.
	 */
	private static Map<Class<?>, boolean[]> isMD5RecordColumnsMap = new HashMap<Class<?>, boolean[]>();
	/**
	 * Per column, true where the column is left out of the text that is hashed; columns flagged as
	 * MD5 record columns count as excluded too.
	 */
	private static Map<Class<?>, boolean[]> isMD5ExcludeColumnsMap = new HashMap<Class<?>, boolean[]>();
	/**
	 * Static, so setDebug on any instance turns SQL logging on or off for every adapter.
	 */
	public static boolean debug = true;
	/**
	 * Matches a $ followed by letters and dots, but only when the next character is a space,
	 * comma, line break, =, > or <, or the input ends; in "$Order.id = ?" it matches "$Order.id".
	 */
	private static Pattern placeholderPattern=Pattern.compile("\\$[A-Za-z\\.]+(?=([ ,\\r\\n=><]|$))");
	/**
	 * Matches the fourth dot-separated segment of a package name when another segment follows it,
	 * so translateSQL can swap that segment for a placeholder prefix; in "a.b.c.d.e" it matches
	 * "d".
	 */
	private static Pattern packagePattern=Pattern.compile("(?<=[A-Za-z]+\\.[A-Za-z]+\\.[A-Za-z]+\\.)[A-Za-z]+(?=\\.[A-Za-z]+)");

	public TableAdapter(DBOperator dbo) {
		this.dbo = dbo;
	}

	/**
	 * Takes the stored hash from the MD5 record column (the last one if several are flagged) and
	 * compares it with a freshly computed getMD5. With no such column the stored value stays null
	 * and the result is false.
	 */
	public boolean checkMD5(T record) {
		String md5 = null;
		for (int i = 0; i < getColumnCount(); i++) {
			if (getIsMD5RecordColumns()[i]) {
				md5 = (String) JAXBUtil.getValue(record, i);
			}
		}
		return getMD5(record).equals(md5);
	}

	/**
	 * A null or empty list deletes nothing. Otherwise one null-aware statement over every
	 * searchable column is executed once per record.
	 */
	public void delete(List<T> list) throws SQLException {
		if (list == null || list.size() == 0) {
			return;
		}
		delete(generateStrictFilterExpression(list));
	}

	/**
	 * Refuses to run without at least one filter, so a call with no conditions cannot empty the
	 * table.
	 */
	public void delete(SQLExpression... expressions) throws SQLException {
		SQLExpressionManager expMgr = new SQLExpressionManager(expressions);
		if (expMgr.getFilterExpressionList().size() == 0) {
			Log.warning("please use \"deleteAll\" method to delete all records");
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("delete from ");
		sb.append(getFullTableName());
		StringBuffer filter = new StringBuffer();
		// Filters are joined in order, and each expression's logicalAnd picks the connector placed
		// before it; for filters A and B where B.logicalAnd is false, the clause is "where (A) or
		// (B)".
		for (FilterExpression expression : expMgr.getFilterExpressionList()) {
			if (filter.length() > 0) {
				filter.append(expression.logicalAnd ? " and " : " or ");
			}
			filter.append("(");
			filter.append(expression.expression);
			filter.append(")");
		}
		if (filter.length() > 0) {
			sb.append(" where ");
			sb.append(filter.toString());
		}
		// Placeholders such as $Name.field are expanded to schema.table.column before the
		// statement is prepared.
		String sql = translateSQL(sb.toString());
		if(debug){
			Log.debug(sql);
		}
		DataSource ds=dbo.getDataSource();
		PreparedStatement stmt = dbo.prepareStatement(sql);
		try {
			// The statement is executed once per value group, binding the same type list each
			// time; a strict filter built from several records thereby deletes each record with
			// one prepared statement.
			if (expMgr.hasParameters()) {
				for (int i = 0; i < expMgr.getValueGroupCount(); i++) {
					List<String> valueGroup = expMgr.getValueGroup(i);
					for (int j = 0; j < expMgr.getTypeList().size(); j++) {
						int sqlType=expMgr.getTypeList().get(j);
						// On an Oracle driver, parameters typed Types.OTHER are bound as
						// OracleTypes.OPAQUE.
						if(sqlType==Types.OTHER && ds.getDriver()!=null && ds.getDriver().indexOf("oracle")>-1){
							sqlType=OracleTypes.OPAQUE;
						}
						DataUtil.setStringValue(stmt, j + 1,
								sqlType, valueGroup.get(j));
					}
					stmt.executeUpdate();
				}
			} else {
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			// Closing in finally releases the statement whether execution succeeded or threw.
			stmt.close();
		}
	}

	public void delete(String filterExpression) throws SQLException {
		delete(new FilterExpression(filterExpression));
	}

	/**
	 * The types and values are bound in order to the ? markers of the filter text.
	 */
	public void delete(String filterExpression, int[] types, String[] values)
			throws SQLException {
		delete(new FilterExpression(filterExpression, types, values));
	}

	/**
	 * Varargs form: wraps the array and uses the same strict per-record matching as delete(List).
	 */
	public void delete(T... array) throws SQLException {
		if (array == null || array.length == 0) {
			return;
		}
		delete(Arrays.asList(array));
	}

	/**
	 * Builds "col = ?" terms joined by and, one for each searchable column whose value in rec is
	 * non-null, and collects each value with its column type for binding. Null fields add no
	 * condition, so they match anything. Returns null when rec is null or no column qualifies.
	 */
	public FilterExpression generateFilterExpression(boolean logicalAnd,
			T rec) {
		if (rec == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		List<Integer> typeList = new ArrayList<Integer>();
		List<String> valueList = new ArrayList<String>();
		for (int i = 0; i < getColumnCount(); i++) {
			int columnType = getColumnType(i);
			if (!isSearchable(columnType)) {
				continue;
			}
			String value = (String) JAXBUtil.getValue(rec, i);
			if (value != null) {
				if (sb.length() > 0) {
					sb.append(" and ");
				}
				sb.append(getFullColumnName(getColumnName(i)) + " = ?");
				typeList.add(columnType);
				valueList.add(value);
			}
		}
		if (sb.length() == 0) {
			return null;
		}
		return new FilterExpression(logicalAnd, sb.toString(), typeList,
				valueList);
	}

	public FilterExpression generateFilterExpression(T rec) {
		return generateFilterExpression(true, rec);
	}

	/**
	 * Works like generateFilterExpression but writes the values into the SQL as literals instead
	 * of parameters.
	 */
	public String generateFilterSQL(T rec) {
		if (rec == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < getColumnCount(); i++) {
			int columnType = getColumnType(i);
			if (!isSearchable(columnType)) {
				continue;
			}
			String value = (String) JAXBUtil.getValue(rec, i);
			if (value != null) {
				if (sb.length() > 0) {
					sb.append(" and ");
				}
				sb.append(getFullColumnName(getColumnName(i)) + " = ");
				switch (columnType) {
				case Types.CHAR:
				case Types.VARCHAR:
					// Single quotes are doubled, so O'Brien becomes 'O''Brien'.
					sb.append("'");
					sb.append(value.replaceAll("'", "''"));
					sb.append("'");
					break;
				case Types.INTEGER:
				case Types.BIGINT:
				case Types.DECIMAL:
				case Types.SMALLINT:
				case Types.NUMERIC:
				case Types.TINYINT:
				case Types.DOUBLE:
				case Types.FLOAT:
					// The value must parse as a BigDecimal and is written trimmed, so " 42 "
					// becomes 42, while "4x" throws.
					sb.append(toNumericLiteral(value));
					break;
				// Any other searchable type, such as a date, has no literal form here and throws.
				default:
					throw new RuntimeException("Not support sql type: "
							+ columnType);
				}
			}
		}
		if (sb.length() == 0) {
			return null;
		}
		return sb.toString();
	}

	/**
	 * Builds one condition covering every searchable column, each written as "(col = ? or (col is
	 * null and 1 = ?))", so a null field matches only NULL. The first record supplies the initial
	 * value group, and each further record adds another group for the same SQL.
	 */
	public FilterExpression generateStrictFilterExpression(boolean logicalAnd,
			List<T> list) {
		if (list == null || list.size() == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		List<Integer> typeList = new ArrayList<Integer>(getColumnCount());
		List<String> valueList = new ArrayList<String>(getColumnCount() * 2);
		for (int i = 0; i < getColumnCount(); i++) {
			int columnType = getColumnType(i);
			if (!isSearchable(columnType)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(" and ");
			}
			String columnName = getFullColumnName(getColumnName(i));
			sb.append("(");
			sb.append(columnName);
			sb.append(" = ? or (");
			sb.append(columnName);
			sb.append(" is null and 1 = ?)");
			sb.append(")");
			typeList.add(columnType);
			typeList.add(Types.INTEGER);
			// For a record with NAME "x" and CODE null, the bound values are "x", "0", null, "1".
			// NAME is compared by equality, while for CODE the equality with null fails and 1 = 1
			// selects the is-null branch.
			String value = (String) JAXBUtil.getValue(list.get(0), i);
			valueList.add(value);
			valueList.add(value == null ? "1" : "0");
		}
		FilterExpression expression = new FilterExpression(logicalAnd, sb.toString(),
				typeList, valueList);
		// Records after the first reuse the SQL and type list and only add new value lists in the
		// same column order.
		for (int i = 1; i < list.size(); i++) {
			valueList = new ArrayList<String>(getColumnCount() * 2);
			for (int j = 0; j < getColumnCount(); j++) {
				int columnType = getColumnType(j);
				if (!isSearchable(columnType)) {
					continue;
				}
				String value = (String) JAXBUtil.getValue(list.get(i), j);
				valueList.add(value);
				valueList.add(value == null ? "1" : "0");
			}
			expression.addValueGroup(valueList);
		}
		return expression;
	}

	/**
	 * Single-record convenience that wraps rec in a one-element list.
	 */
	public FilterExpression generateStrictFilterExpression(boolean logicalAnd,
			T rec) {
		if (rec == null) {
			return null;
		}
		List<T> list = new ArrayList<T>(1);
		list.add(rec);
		return generateStrictFilterExpression(logicalAnd, list);
	}

	public FilterExpression generateStrictFilterExpression(List<T> list) {
		return generateStrictFilterExpression(true, list);
	}

	public FilterExpression generateStrictFilterExpression(T rec) {
		return generateStrictFilterExpression(true, rec);
	}

	/**
	 * Writes every column of the table, null values included. MD5 columns receive a hash
	 * recomputed from rec rather than its stored field.
	 */
	public UpdateExpression generateStrictUpdateExpression(T rec) {
		if (rec == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		List<Integer> typeList = new ArrayList<Integer>();
		List<String> valueList = new ArrayList<String>(getColumnCount());
		for (int i = 0; i < getColumnCount(); i++) {
			int columnType = getColumnType(i);
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(getFullColumnName(getColumnName(i)) + " = ?");
			typeList.add(columnType);
			String value = null;
			// The hash is recomputed from the record's current values.
			if (getIsMD5RecordColumns()[i]) {
				value = getMD5(rec);
			} else {
				value = (String) JAXBUtil.getValue(rec, i);
			}
			valueList.add(value);
		}
		return new UpdateExpression(sb.toString(), typeList, valueList);
	}

	/**
	 * Sets only columns whose value is non-null, leaving the others unchanged in the row, and puts
	 * a recomputed hash into MD5 columns.
	 */
	public UpdateExpression generateUpdateExpression(T rec) {
		if (rec == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		List<Integer> typeList = new ArrayList<Integer>();
		List<String> valueList = new ArrayList<String>(getColumnCount());
		DataSource ds=dbo.getDataSource();
		for (int i = 0; i < getColumnCount(); i++) {
			String value = null;
			if (getIsMD5RecordColumns()[i]) {
				value = getMD5(rec);
			} else {
				value = (String) JAXBUtil.getValue(rec, i);
			}
			if (value != null) {
				int columnType = getColumnType(i);
				if (sb.length() > 0) {
					sb.append(",");
				}
				// DB2 needs XML text parsed through XMLPARSE. On Oracle, xmltype wraps only
				// non-blank text, and blank XML values are bound as plain parameters.
				if(columnType==Types.OTHER && ds.getDriver()!=null && ds.getDriver().indexOf("db2")>-1){
					sb.append(getFullColumnName(getColumnName(i)) + " = XMLPARSE (DOCUMENT cast(? as clob(10M)) PRESERVE WHITESPACE) ");
				} else if((columnType==Types.OTHER || columnType==OracleTypes.OPAQUE) && ds.getDriver()!=null && ds.getDriver().indexOf("oracle")>-1 && value.trim().length()>0){
					sb.append(getFullColumnName(getColumnName(i)) + " = xmltype(?)");
				} else {
					sb.append(getFullColumnName(getColumnName(i)) + " = ?");
				}
				typeList.add(columnType);
				valueList.add(value);
			}
		}
		return new UpdateExpression(sb.toString(), typeList, valueList);
	}

	/**
	 * Lazily fills the per-subclass cache from initColumnNames; the cached array itself is
	 * returned, so every caller shares it.
	 */
	public String[] getColumnNames() {
		String[] columnNames = columnNamesMap.get(getClass());
		if (columnNames == null) {
			columnNames = initColumnNames();
			columnNamesMap.put(getClass(), columnNames);
		}
		return columnNames;
	}

	/**
	 * Resolves the name case-insensitively against the declared columns and returns null for an
	 * unknown name, so a non-null result uses the declared spelling; "name" becomes
	 * SCHEMA.TABLE.NAME when the column is declared NAME.
	 */
	public String getFullColumnName(String columnName) {
		columnName = getColumnName(columnName);
		if (columnName == null) {
			return null;
		}
		return getFullTableName() + "." + columnName;
	}

	public String getFullTableName() {
		return getSchemaName() + '.' + getTableName();
	}

	/**
	 * Hashes the UTF-8 bytes of toString(record); any failure, including the checked encoding
	 * exception, is rethrown unchecked.
	 */
	public String getMD5(T record) {
		try {
			return Util.getMD5(toString(record).getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getSchemaName() {
		String schemaName = schemaNameMap.get(getClass());
		if (schemaName == null) {
			schemaName = initSchemaName();
			schemaNameMap.put(getClass(), schemaName);
		}
		return schemaName;
	}

	public String getTableName() {
		String tableName = tableNameMap.get(getClass());
		if (tableName == null) {
			tableName = initTableName();
			tableNameMap.put(getClass(), tableName);
		}
		return tableName;
	}

	/**
	 * Builds one insert listing every column, with XML columns wrapped in XMLPARSE for DB2 or
	 * xmltype for Oracle, then binds and executes it once per record.
	 */
	public void insert(List<T> list) throws SQLException {
		if (list == null || list.size() == 0) {
			return;
		}
		boolean oracleFlag=false;
		DataSource ds=dbo.getDataSource();
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ");
		sb.append(getFullTableName());
		sb.append("(");
		sb.append(Util.join(getColumnNames(), ","));
		sb.append(") values(");
		for (int i = 0; i < getColumnCount(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			int sqlType=getColumnType(i);
			if(sqlType==Types.OTHER && ds.getDriver()!=null && ds.getDriver().indexOf("db2")>-1){
				sb.append("XMLPARSE (DOCUMENT cast(? as clob(10M)) PRESERVE WHITESPACE)");
			} else if((sqlType==Types.OTHER || sqlType==OracleTypes.OPAQUE) && ds.getDriver()!=null && ds.getDriver().indexOf("oracle")>-1){
				sb.append("xmltype(?)");
				// Records that the SQL contains xmltype markers, which triggers the per-record
				// re-preparation below.
				oracleFlag=true;
			} else {
				sb.append("?");
			}
		}
		sb.append(")");
		String sql = sb.toString();
		if(debug){
			Log.debug(sql);
		}
		PreparedStatement stmt = dbo.prepareStatement(sql);
		try {
			for (T record : list) {
				if(oracleFlag){
					// an empty XML value cannot go through xmltype(), so bind it as a plain parameter
					for( int i=0;i<getColumnCount();i++){
						int sqlType=getColumnType(i);
						// Only the first column typed Types.OTHER decides the statement, because
						// both branches leave the loop after it.
						if(sqlType==Types.OTHER){
							String value = (String) JAXBUtil.getValue(record, i);
							// the statement of the previous record is closed before it is replaced
							stmt.close();
							if(value==null || value.trim().length()==0){
								stmt = dbo.prepareStatement(Util.replace(sql, "xmltype(?)", "?"));
								break;
							} else {
								stmt = dbo.prepareStatement(sql);
								break;
							}
						}
					}
				}
				stmt.clearParameters();
				for (int i = 0; i < getColumnCount(); i++) {
					String value = null;
					// MD5 columns are filled with a hash of the record's other values, not with
					// the field's own content.
					if (getIsMD5RecordColumns()[i]) {
						value = getMD5(record);
					} else {
						value = (String) JAXBUtil.getValue(record, i);
					}
					int sqlType=getColumnType(i);
					// On Oracle, XML columns are bound as OracleTypes.OPAQUE, matching the
					// xmltype(?) marker.
					if(sqlType==Types.OTHER && ds.getDriver()!=null && ds.getDriver().indexOf("oracle")>-1){
						sqlType=OracleTypes.OPAQUE;
					}
					DataUtil.setStringValue(stmt, i + 1, sqlType,
							value);
				}
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			stmt.close();
		}
	}

	public void insert(T... array) throws SQLException {
		if (array == null || array.length == 0) {
			return;
		}
		insert(Arrays.asList(array));
	}

	/**
	 * With no expressions there is no filter, so every row is returned.
	 */
	public List<T> select() throws SQLException {
		return select(new SQLExpression[0]);
	}

	/**
	 * Selects all columns qualified by the full table name, in declared order, because
	 * readAndClose copies result column i into record field i.
	 */
	public List<T> select(SQLExpression... expressions) throws SQLException {
		SQLExpressionManager expMgr = new SQLExpressionManager(expressions);
		StringBuffer sb = new StringBuffer();
		sb.append("select ");
		if (expMgr.getDistinctExpression() != null) {
			sb.append("distinct ");
		}
		sb.append(Util.join(getColumnNames(), ",", getFullTableName() + ".",
				null));
		sb.append(" from ");
		sb.append(getFullTableName());
		// The join keyword is chosen from the expression's class; any other JoinExpression gives
		// an inner join.
		for (JoinExpression expression : expMgr.getJoinExpressionList()) {
			if (expression instanceof OuterJoinExpression) {
				sb.append(" outer join ");
			} else if (expression instanceof LeftJoinExpression) {
				sb.append(" left join ");
			} else if (expression instanceof RightJoinExpression) {
				sb.append(" right join ");
			} else {
				sb.append(" inner join ");
			}
			sb.append(expression.expression);
		}
		StringBuffer filter = new StringBuffer();
		for (FilterExpression expression : expMgr.getFilterExpressionList()) {
			if (filter.length() > 0) {
				filter.append(expression.logicalAnd ? " and " : " or ");
			}
			filter.append("(");
			filter.append(expression.expression);
			filter.append(")");
		}
		if (filter.length() > 0) {
			sb.append(" where ");
			sb.append(filter.toString());
		}
		if (expMgr.getSortExpression() != null) {
			sb.append(" order by ");
			sb.append(expMgr.getSortExpression().expression);
		}
		String sql = translateSQL(sb.toString());
		if(debug){
			Log.debug(sql);
		}
		PreparedStatement stmt = dbo.prepareStatement(sql);
		try {
			// A query binds the first value group only.
			if (expMgr.hasParameters()) {
				for (int i = 0; i < expMgr.getTypeList().size(); i++) {
					DataUtil.setStringValue(stmt, i + 1, expMgr.getTypeList()
							.get(i), expMgr.getValueGroup(0).get(i));
				}
			}
			ResultSet rs = stmt.executeQuery();
			// readAndClose closes the result set, and the statement is closed in finally after the
			// rows are read.
			return readAndClose(rs);
		} catch (SQLException e) {
			throw e;
		} finally {
			stmt.close();
		}
	}

	public List<T> select(String filterExpression) throws SQLException {
		return select(new FilterExpression(filterExpression));
	}

	public List<T> select(String filterExpression, int[] types, String[] values)
			throws SQLException {
		return select(new FilterExpression(filterExpression, types, values));
	}

	public List<T> select(String filterExpression, int[] types,
			String[] values, String sort) throws SQLException {
		return select(new FilterExpression(filterExpression, types, values),
				new SortExpression(sort));
	}

	public List<T> select(String filterExpression, String sort)
			throws SQLException {
		return select(new FilterExpression(filterExpression), new SortExpression(
				sort));
	}

	/**
	 * Uses the non-null searchable fields of filterRecord as equality conditions.
	 */
	public List<T> select(T filterRecord) throws SQLException {
		return select(generateFilterExpression(filterRecord));
	}

	public List<T> select(T filterRecord, String sort) throws SQLException {
		return select(generateFilterExpression(filterRecord),
				new SortExpression(sort));
	}

	/**
	 * Writes the static flag, so the change affects all adapters, not just this instance.
	 */
	public void setDebug(boolean value) {
		debug = value;
	}

	/**
	 * Concatenates name:value pairs with no separator between pairs, for non-null fields outside
	 * the excluded columns; NAME "x" and CODE "7" give "NAME:xCODE:7". Excluding the MD5 columns
	 * keeps the hash from depending on itself.
	 */
	public String toString(T record) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < getColumnCount(); i++) {
			if (getIsMD5ExcludeColumns()[i]) {
				continue;
			}
			String value = (String) JAXBUtil.getValue(record, i);
			if (value != null) {
				String columnName = getColumnName(i);
				sb.append(columnName);
				sb.append(":");
				sb.append(value);
			}
		}
		return sb.toString();
	}

	/**
	 * Requires at least one filter and an UpdateExpression among the arguments; the update text
	 * becomes the set clause. Binding loops over value groups in the same way as delete.
	 */
	public void update(SQLExpression... expressions) throws SQLException {
		SQLExpressionManager mgr = new SQLExpressionManager(expressions);
		if (mgr.getFilterExpressionList().size() == 0) {
			Log.warning("please use \"updateAll\" method to delete all records");
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("update ");
		sb.append(getFullTableName());
		sb.append(" set ");
		sb.append(mgr.getUpdateExpression().expression);
		StringBuffer filter = new StringBuffer();
		for (FilterExpression expression : mgr.getFilterExpressionList()) {
			if (filter.length() > 0) {
				filter.append(expression.logicalAnd ? " and " : " or ");
			}
			filter.append("(");
			filter.append(expression.expression);
			filter.append(")");
		}
		if (filter.length() > 0) {
			sb.append(" where ");
			sb.append(filter.toString());
		}
		String sql = translateSQL(sb.toString());
		if(debug){
			Log.debug(sql);
		}
		DataSource ds=dbo.getDataSource();
		PreparedStatement stmt = dbo.prepareStatement(sql);
		try {
			if (mgr.hasParameters()) {
				for (int i = 0; i < mgr.getValueGroupCount(); i++) {
					List<String> valueGroup = mgr.getValueGroup(i);
					for (int j = 0; j < mgr.getTypeList().size(); j++) {
						int sqlType=mgr.getTypeList().get(j);
						if(sqlType==Types.OTHER && ds.getDriver()!=null && ds.getDriver().indexOf("oracle")>-1){
							sqlType=OracleTypes.OPAQUE;
						}
						DataUtil.setStringValue(stmt, j + 1,
								sqlType, valueGroup.get(j));
					}
					stmt.executeUpdate();
				}
			} else {
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			stmt.close();
		}
	}

	public void update(String filterExpression, int[] types, String[] values,
			T record) throws SQLException {
		update(generateUpdateExpression(record), new FilterExpression(
				filterExpression, types, values));
	}

	public void update(String filterExpression, String updateExpression)
			throws SQLException {
		update(new UpdateExpression(updateExpression), new FilterExpression(
				filterExpression));
	}

	public void update(String filterExpression, T record) throws SQLException {
		update(generateUpdateExpression(record), new FilterExpression(
				filterExpression));
	}

	/**
	 * Rows matching the non-null searchable fields of filterRecord receive the non-null fields of
	 * record.
	 */
	public void update(T filterRecord, T record) throws SQLException {
		update(generateUpdateExpression(record),
				generateFilterExpression(filterRecord));
	}

	/**
	 * Compares names case-insensitively. A "*" in an entry's schema or table stands for any schema
	 * or table, but the column name has no wildcard.
	 */
	private boolean exists(List<MD5Column> list, String columnName) {
		for (MD5Column column : list) {
			if (("*".equals(column.getSchemaName()) || getSchemaName()
					.compareToIgnoreCase(column.getSchemaName()) == 0)
					&& ("*".equals(column.getTableName()) || getTableName()
							.compareToIgnoreCase(column.getTableName()) == 0)
					&& columnName.compareToIgnoreCase(column.getColumnName()) == 0) {
				return true;
			}
		}
		return false;
	}

	private int getColumnCount() {
		return getColumnNames().length;
	}

	/**
	 * Validates the text as a BigDecimal but returns the trimmed text itself, so "1.50" stays
	 * 1.50.
	 */
	private String toNumericLiteral(String value) {
		String trimmed = value.trim();
		try {
			new BigDecimal(trimmed);
		} catch (NumberFormatException e) {
			throw new RuntimeException("Not a numeric value: " + value, e);
		}
		return trimmed;
	}

	private String getColumnName(int columnIndex) {
		return getColumnNames()[columnIndex];
	}

	/**
	 * Case-insensitive lookup that returns the declared spelling, or null if the name is not a
	 * column.
	 */
	private String getColumnName(String columnName) {
		if (columnName == null) {
			return null;
		}
		for (String name : getColumnNames()) {
			if (name.compareToIgnoreCase(columnName) == 0) {
				return name;
			}
		}
		return null;
	}

	private int getColumnType(int columnIndex) {
		return getColumnTypes()[columnIndex];
	}

	public int[] getColumnTypes() {
		int[] columnTypes = columnTypesMap.get(getClass());
		if (columnTypes == null) {
			columnTypes = initColumnTypes();
			columnTypesMap.put(getClass(), columnTypes);
		}
		return columnTypes;
	}

	/**
	 * Marks a column when it is an MD5 record column or is listed among the DataSource's
	 * exclusions; without a DataSource, no column is excluded.
	 */
	private boolean[] getIsMD5ExcludeColumns() {
		boolean[] isMD5ExcludeColumns = isMD5ExcludeColumnsMap.get(getClass());
		if (isMD5ExcludeColumns == null) {
			isMD5ExcludeColumns = new boolean[getColumnCount()];
			DataSource ds = dbo.getDataSource();
			if (ds != null) {
				for (int i = 0; i < getColumnCount(); i++) {
					isMD5ExcludeColumns[i] = exists(
							ds.getMD5RecordColumns(), getColumnName(i));
					if (!isMD5ExcludeColumns[i]) {
						isMD5ExcludeColumns[i] = exists(
								ds.getMD5ExcludeColumns(), getColumnName(i));
					}
				}
			}
		}
		return isMD5ExcludeColumns;
	}

	/**
	 * Without a DataSource every flag stays false, so no column is treated as holding a hash.
	 */
	private boolean[] getIsMD5RecordColumns() {
		boolean[] isMD5RecordColumns = isMD5RecordColumnsMap.get(getClass());
		if (isMD5RecordColumns == null) {
			isMD5RecordColumns = new boolean[getColumnCount()];
			DataSource ds = dbo.getDataSource();
			if (ds != null) {
				for (int i = 0; i < getColumnCount(); i++) {
					isMD5RecordColumns[i] = exists(
							ds.getMD5RecordColumns(), getColumnName(i));
				}
			}
			isMD5RecordColumnsMap.put(getClass(), isMD5RecordColumns);
		}
		return isMD5RecordColumns;
	}

	/**
	 * XML, LOB and long character or binary types are left out of generated filters, which compare
	 * only the remaining types by equality.
	 */
	private boolean isSearchable(int columnType) {
		if (columnType == Types.OTHER || columnType == OracleTypes.OPAQUE
				|| columnType == Types.CLOB
				|| columnType == Types.LONGVARCHAR // Type -1
				|| columnType == Types.BLOB
				|| columnType == Types.LONGVARBINARY // Type -4
		) {
			return false;
		}
		return true;
	}

	/**
	 * Result column i is written to field index i of a new record, so the select list order must
	 * match the record's field order. Each value is read as a string according to the column's
	 * reported JDBC type.
	 */
	private List<T> readAndClose(ResultSet rs) throws SQLException {
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			int[] columnTypes = new int[columnCount];
			for (int i = 0; i < columnCount; i++) {
				columnTypes[i] = rsmd.getColumnType(i + 1);
			}
			List<T> list = new ArrayList<T>();
			Class<T> cls = (Class<T>) Util.getGenericClass(this.getClass());
			DataSource ds=dbo.getDataSource();
			while (rs.next()) {
				try {
					T rec = cls.newInstance();
					for (int i = 0; i < columnCount; i++) {
						int sqlType=columnTypes[i];
						// On Oracle, columns reported as Types.OTHER are read as
						// OracleTypes.OPAQUE, matching how they are bound.
						if(sqlType==Types.OTHER && ds.getDriver()!=null && ds.getDriver().indexOf("oracle")>-1){
							sqlType=OracleTypes.OPAQUE;
						}
						String value = DataUtil.getStringValue(rs, i + 1,
								sqlType);
						JAXBUtil.setValue(rec, i, value);
					}
					list.add(rec);
				} catch (InstantiationException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			return list;
		} catch (SQLException e) {
			throw e;
		} finally {
			// The result set is closed even when reading or instantiation fails.
			rs.close();
		}

	}

	/**
	 * Replaces each $-placeholder with a qualified table or column name, resolving other tables by
	 * instantiating their adapter classes. The map reuses those adapters within one call.
	 */
	private String translateSQL(String sql) throws SQLException {
		Matcher m=placeholderPattern.matcher(sql);
		//cache
		Map<String,TableAdapter<?>> map=new HashMap<String,TableAdapter<?>>();
		StringBuffer sb=new StringBuffer();
		while(m.find()){
			String[] values=m.group().substring(1).split("\\.");
			TableAdapter<?> adapter=null;
			String columnName=null;
			// A single lowercase word such as $name is a column of this table. A single
			// capitalized word such as $Customer is the full table name of CustomerTableAdapter in
			// this package.
			if(values.length==1){
				char c=values[0].charAt(0);
				if(c>='a' && c<='z'){
					adapter=this;
					columnName=values[0];
				} else {
					String className=getClass().getPackage().getName()+"."+values[0]+"TableAdapter";
					if(getClass().getName().equals(className)){
						adapter=this;
					} else if(map.containsKey(className)){
						adapter=map.get(className);
					} else {
						try{
							adapter=(TableAdapter<?>)Class.forName(className).getConstructor(DBOperator.class).newInstance(dbo);
							map.put(className, adapter);
						} catch (Exception e){
							// Any failure to load or construct the adapter is reported as an
							// invalid placeholder.
							throw new SQLException("\""+m.group()+"\" is not valid.");
						}
					}
				}
			} else if(values.length==2) {
				// With two parts, a lowercase first part is a package segment: $sales.Order names
				// the table of OrderTableAdapter in the package where "sales" replaces the fourth
				// segment. A capitalized first part, as in $Order.amount, names a column of an
				// adapter in this package.
				char c=values[0].charAt(0);
				if(c>='a' && c<='z'){
					String className=packagePattern.matcher(getClass().getPackage().getName()).replaceFirst(values[0])+"."+values[1]+"TableAdapter";
					if(getClass().getName().equals(className)){
						adapter=this;
					} else if(map.containsKey(className)){
						adapter=map.get(className);
					} else {
						try{
							adapter=(TableAdapter<?>)Class.forName(className).getConstructor(DBOperator.class).newInstance(dbo);
							map.put(className, adapter);
						} catch (Exception e){
							throw new SQLException("\""+m.group()+"\" is not valid.");
						}
					}
				} else {
					String className=getClass().getPackage().getName()+"."+values[0]+"TableAdapter";
					if(getClass().getName().equals(className)){
						adapter=this;
					} else if(map.containsKey(className)){
						adapter=map.get(className);
					} else {
						try{
							adapter=(TableAdapter<?>)Class.forName(className).getConstructor(DBOperator.class).newInstance(dbo);
							map.put(className, adapter);
						} catch (Exception e){
							throw new SQLException("\""+m.group()+"\" is not valid.");
						}
					}
					columnName=values[1];
				}			
			} else if(values.length==3) {
				// Three parts combine both forms, giving package segment, adapter prefix and field
				// name, as in $sales.Order.amount.
				String className=packagePattern.matcher(getClass().getPackage().getName()).replaceFirst(values[0])+"."+values[1]+"TableAdapter";
				if(getClass().getName().equals(className)){
					adapter=this;
				} else if(map.containsKey(className)){
					adapter=map.get(className);
				} else {
					try{
						adapter=(TableAdapter<?>)Class.forName(className).getConstructor(DBOperator.class).newInstance(dbo);
						map.put(className, adapter);
					} catch (Exception e){
						throw new SQLException("\""+m.group()+"\" is not valid.");
					}
				}
				columnName=values[2];
			} else {
				throw new SQLException("\""+m.group()+"\" is not valid.");
			}
			String tableName=adapter.getFullTableName();
			if(columnName!=null){
				Class<?> cls=Util.getGenericClass(adapter.getClass());
				// The column part is a record field name, mapped to its index and then to the
				// adapter's declared column name, so $Order.amount can become SCHEMA.ORDERS.AMT.
				int columnIndex=JAXBObjectManager.getIndexByFieldName(cls, columnName);
				if(columnIndex==-1){
					throw new SQLException("\""+m.group()+"\" is not valid.");
				}
				columnName=adapter.getColumnName(columnIndex);
			}
			// Without a column part, the placeholder becomes the full table name.
			m.appendReplacement(sb, columnName==null?tableName:(tableName+"."+columnName));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Must list the column names in the record's field-index order; getColumnNames caches the
	 * result per subclass.
	 */
	protected abstract String[] initColumnNames();

	/**
	 * Must return one JDBC type per column, in the same order as initColumnNames.
	 */
	protected abstract int[] initColumnTypes();

	protected abstract String initSchemaName();

	protected abstract String initTableName();
	
	/**
	 * Works like select, but XML and CLOB columns come back empty instead of holding their
	 * content.
	 */
	public List<T> selectXmlBlank() throws SQLException {
		return selectXmlBlank(new SQLExpression[0]);
	}
	
	public List<T> selectXmlBlank(SQLExpression... expressions) throws SQLException {
		SQLExpressionManager expMgr = new SQLExpressionManager(expressions);
		List<String> columnNames=new ArrayList<String>();
		for(int i=0;i<getColumnCount();i++){
			int columnType=getColumnType(i);
			// These columns are replaced by an empty literal aliased to the column name, which
			// keeps every position so readAndClose still maps columns to the right fields.
			if(columnType==Types.OTHER || columnType==OracleTypes.OPAQUE || columnType==Types.CLOB ){
				columnNames.add(" '' as "+getColumnNames()[i]);
			} else {
				columnNames.add(getColumnNames()[i]);
			}
		}
		StringBuffer sb = new StringBuffer();
		sb.append("select ");
		if (expMgr.getDistinctExpression() != null) {
			sb.append("distinct ");
		}
		sb.append(Util.joinBlankXml(columnNames.toArray(), ",", getFullTableName() + ".",
				null));
		sb.append(" from ");
		sb.append(getFullTableName());
		for (JoinExpression expression : expMgr.getJoinExpressionList()) {
			if (expression instanceof OuterJoinExpression) {
				sb.append(" outer join ");
			} else if (expression instanceof LeftJoinExpression) {
				sb.append(" left join ");
			} else if (expression instanceof RightJoinExpression) {
				sb.append(" right join ");
			} else {
				sb.append(" inner join ");
			}
			sb.append(expression.expression);
		}
		StringBuffer filter = new StringBuffer();
		for (FilterExpression expression : expMgr.getFilterExpressionList()) {
			if (filter.length() > 0) {
				filter.append(expression.logicalAnd ? " and " : " or ");
			}
			filter.append("(");
			filter.append(expression.expression);
			filter.append(")");
		}
		if (filter.length() > 0) {
			sb.append(" where ");
			sb.append(filter.toString());
		}
		if (expMgr.getSortExpression() != null) {
			sb.append(" order by ");
			sb.append(expMgr.getSortExpression().expression);
		}
		String sql = translateSQL(sb.toString());
		if(debug){
			Log.debug(sql);
		}
		PreparedStatement stmt = dbo.prepareStatement(sql);
		try {
			if (expMgr.hasParameters()) {
				for (int i = 0; i < expMgr.getTypeList().size(); i++) {
					DataUtil.setStringValue(stmt, i + 1, expMgr.getTypeList()
							.get(i), expMgr.getValueGroup(0).get(i));
				}
			}
			ResultSet rs = stmt.executeQuery();
			return readAndClose(rs);
		} catch (SQLException e) {
			throw e;
		} finally {
			stmt.close();
		}
	}

	/**
	 * Filter-text form of selectXmlBlank with no parameters or sort.
	 */
	public List<T> selectXmlBlank(String filterExpression) throws SQLException {
		return selectXmlBlank(new FilterExpression(filterExpression));
	}

	public List<T> selectXmlBlank(String filterExpression, int[] types, String[] values)
			throws SQLException {
		return selectXmlBlank(new FilterExpression(filterExpression, types, values));
	}

	public List<T> selectXmlBlank(String filterExpression, int[] types,
			String[] values, String sort) throws SQLException {
		return selectXmlBlank(new FilterExpression(filterExpression, types, values),
				new SortExpression(sort));
	}

	public List<T> selectXmlBlank(String filterExpression, String sort)
			throws SQLException {
		return selectXmlBlank(new FilterExpression(filterExpression), new SortExpression(
				sort));
	}

	public List<T> selectXmlBlank(T filterRecord) throws SQLException {
		return selectXmlBlank(generateFilterExpression(filterRecord));
	}

	public List<T> selectXmlBlank(T filterRecord, String sort) throws SQLException {
		return selectXmlBlank(generateFilterExpression(filterRecord),
				new SortExpression(sort));
	}
	
}
