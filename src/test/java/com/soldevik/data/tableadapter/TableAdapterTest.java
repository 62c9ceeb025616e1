package com.soldevik.data.tableadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soldevik.Util;
import com.soldevik.data.DataUtil;
import com.soldevik.data.DatabaseTest;
import com.soldevik.example.billing.adapter.Invoice;
import com.soldevik.example.sales.adapter.Customer;

import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.junit.Test;

public class TableAdapterTest extends DatabaseTest {

	private static String ids(List<Customer> list) {
		StringBuffer sb = new StringBuffer();
		for (Customer c : list) {
			sb.append(c.id).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void insertStoresRecordsWithTheirMD5() throws Exception {
		List<String[]> rows = DataUtil.readAndClose(query("select ID, NAME, BALANCE, MD5 from CUSTOMER order by ID"));
		assertEquals(3, rows.size());
		assertEquals("Ann", rows.get(0)[1]);
		assertEquals("123456789.50", rows.get(0)[2]);
		assertEquals(Util.getMD5("ID:1NAME:AnnBALANCE:123456789.50SINCE:2020-01-31".getBytes("UTF-8")), rows.get(0)[3]);
	}

	@Test
	public void selectByFilterTextRecordAndPlaceholders() throws Exception {
		assertEquals("3 2", ids(customers.select("$id > ?", new int[] { Types.INTEGER }, new String[] { "1" }, "$name desc")));
		Customer filter = new Customer();
		filter.name = "Bob";
		assertEquals("2", ids(customers.select(filter)));
		List<Customer> joined = customers.select(new DistinctExpression(),
				new LeftJoinExpression("$billing.Invoice on $billing.Invoice.customerId = $Customer.id"),
				new FilterExpression("$billing.Invoice.amount > ?", new int[] { Types.DECIMAL }, new String[] { "2" }),
				new SortExpression("$id"));
		assertEquals("1", ids(joined));
		assertEquals("Ann", joined.get(0).name);
	}

	@Test
	public void updateByFilterRecordChangesOnlyNonNullFields() throws Exception {
		Customer filter = new Customer();
		filter.id = "2";
		Customer change = new Customer();
		change.name = "Robert";
		customers.update(filter, change);
		List<Customer> all = customers.select((String) null, "$id");
		assertEquals("Ann", all.get(0).name);
		assertEquals("Robert", all.get(1).name);
		assertEquals("2021-06-01", all.get(1).since);
	}

	@Test
	public void deleteListMatchesStrictlyWithNulls() throws Exception {
		List<Customer> all = customers.select((String) null, "$id");
		// With logicalAnd false the strict filter is joined to the one before it with "or".
		assertEquals("1 2", ids(customers.select(new FilterExpression("$id = 1"),
				customers.generateStrictFilterExpression(false, all.get(1)), new SortExpression("$id"))));
		Customer changed = all.get(0);
		changed.name = "Nobody";
		// Bob's BALANCE is null: it must match "is null", not "= null".
		customers.delete(all.get(1), changed, all.get(2));
		assertEquals("1", ids(customers.select()));
	}

	@Test
	public void selectXmlBlankBlanksClobColumns() throws Exception {
		List<Invoice> list = invoices.selectXmlBlank("$id = ?", new int[] { Types.INTEGER }, new String[] { "10" });
		assertEquals("5.00", list.get(0).amount);
		assertEquals("", list.get(0).note);
	}

	@Test
	public void generateFilterSQLQuotesAndTrims() {
		String table = customers.getFullTableName();
		assertEquals(table + ".ID = 7 and " + table + ".NAME = 'O''Hara'",
				customers.generateFilterSQL(new Customer(" 7 ", "O'Hara", null, null)));
	}

	@Test
	public void checkMD5DetectsChangedRecord() throws Exception {
		Customer stored = customers.select("$id = ?", new int[] { Types.INTEGER }, new String[] { "1" }).get(0);
		assertTrue(customers.checkMD5(stored));
		stored.balance = "1.00";
		assertFalse(customers.checkMD5(stored));
	}

	@Test
	public void noFilterUpdatesAndDeletesNothing() throws Exception {
		customers.update(new UpdateExpression("NAME = 'X'"));
		customers.update(new UpdateExpression("NAME = 'X'"), new FilterExpression(" "));
		customers.update(new Customer(), new Customer("9", "X", null, null));
		customers.delete("");
		customers.delete(new SQLExpression[0]);
		assertEquals("1 2 3", ids(customers.select((String) null, "$id")));
		assertEquals("Ann", customers.select().get(0).name);
	}

	@Test
	public void unknownPlaceholderThrows() {
		try {
			customers.select("$nosuch = 1");
			fail();
		} catch (SQLException e) {
			assertEquals("\"$nosuch\" is not valid.", e.getMessage());
		}
	}

	@Test
	public void generateFilterSQLRefusesBadValues() {
		try {
			customers.generateFilterSQL(new Customer("7a", null, null, null));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Not a numeric value: 7a", e.getMessage());
		}
		try {
			customers.generateFilterSQL(new Customer(null, null, null, "2020-01-31"));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Not support sql type: " + Types.DATE, e.getMessage());
		}
	}

}
