/*
 * Maps Invoice rows to the INVOICE table by supplying TableAdapter with column names, SQL types,
 * schema and table name.
 */
package com.soldevik.example.billing.adapter;

import com.soldevik.data.DBOperator;
import com.soldevik.data.tableadapter.TableAdapter;

import java.sql.Types;

public class InvoiceTableAdapter extends TableAdapter<Invoice> {

	public InvoiceTableAdapter(DBOperator dbo) {
		super(dbo);
	}

	protected String[] initColumnNames() {
		return new String[] { "ID", "CUSTOMER_ID", "AMOUNT", "NOTE" };
	}

	/**
	 * Entry i types column i of initColumnNames, so keep both arrays aligned.
	 */
	protected int[] initColumnTypes() {
		return new int[] { Types.INTEGER, Types.INTEGER, Types.DECIMAL, Types.CLOB };
	}

	protected String initSchemaName() {
		return System.getProperty("db.schema", "test");
	}

	protected String initTableName() {
		return "INVOICE";
	}

}
