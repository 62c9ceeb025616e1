package com.soldevik.data;

import com.soldevik.example.Example;
import com.soldevik.example.billing.adapter.Invoice;
import com.soldevik.example.billing.adapter.InvoiceTableAdapter;
import com.soldevik.example.sales.adapter.Customer;
import com.soldevik.example.sales.adapter.CustomerTableAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Before;

/**
 * Fills CUSTOMER and INVOICE anew before each test, through the example's
 * adapters.
 */
public abstract class DatabaseTest {

	protected static DBOperator dbo;
	protected CustomerTableAdapter customers;
	protected InvoiceTableAdapter invoices;

	@Before
	public void fillTables() throws SQLException {
		if (dbo == null) {
			dbo = new DBOperator(Example.dataSource());
		}
		dbo.prepareStatement("drop table if exists CUSTOMER, INVOICE").execute();
		dbo.prepareStatement("create table CUSTOMER (ID int primary key, NAME varchar(50),"
				+ " BALANCE decimal(12,2), SINCE date, MD5 varchar(32))").execute();
		dbo.prepareStatement("create table INVOICE (ID int primary key, CUSTOMER_ID int,"
				+ " AMOUNT decimal(10,2), NOTE text)").execute();
		customers = new CustomerTableAdapter(dbo);
		invoices = new InvoiceTableAdapter(dbo);
		customers.insert(new Customer("1", "Ann", "123456789.50", "2020-01-31"),
				new Customer("2", "Bob", null, "2021-06-01"),
				new Customer("3", "O'Hara & <Co>", "3.00", null));
		invoices.insert(new Invoice("10", "1", "5.00", "first"), new Invoice("11", "1", "7.50", "second"),
				new Invoice("12", "2", "1.00", null));
	}

	protected ResultSet query(String sql) throws SQLException {
		return dbo.prepareStatement(sql).executeQuery();
	}

}
