package com.soldevik.dto;

/**
 * A column named in the MD5 settings of a {@link DataSource}. "*" as schema or
 * table name matches any.
 */
public class MD5Column {

	private String schemaName;
	private String tableName;
	private String columnName;

	public MD5Column(String schemaName, String tableName, String columnName) {
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.columnName = columnName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

}
