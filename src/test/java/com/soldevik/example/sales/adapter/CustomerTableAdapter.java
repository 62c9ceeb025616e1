/*
 * Maps Customer rows to the CUSTOMER table, giving TableAdapter five column names with matching
 * SQL types, plus a schema and table name.
 */
package com.soldevik.example.sales.adapter;

import com.soldevik.data.DBOperator;
import com.soldevik.data.tableadapter.TableAdapter;

import java.sql.Types;

public class CustomerTableAdapter extends TableAdapter<Customer> {

	public CustomerTableAdapter(DBOperator dbo) {
		super(dbo);
	}

	protected String[] initColumnNames() {
		return new String[] { "ID", "NAME", "BALANCE", "SINCE", "MD5" };
	}

	protected int[] initColumnTypes() {
		return new int[] { Types.INTEGER, Types.VARCHAR, Types.DECIMAL, Types.DATE, Types.VARCHAR };
	}

	/**
	 * The schema comes from the db.schema system property and defaults to test when that property
	 * is unset.
	 */
	protected String initSchemaName() {
		return System.getProperty("db.schema", "test");
	}

	protected String initTableName() {
		return "CUSTOMER";
	}

}
