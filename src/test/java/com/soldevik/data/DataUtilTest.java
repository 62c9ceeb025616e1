package com.soldevik.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldevik.data.tableadapter.TableAdapter;
import com.soldevik.example.billing.adapter.Invoice;
import com.soldevik.example.sales.adapter.Customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;

import org.junit.Test;

public class DataUtilTest extends DatabaseTest {

	@Test
	public void readAndCloseWritesEachTypeAsText() throws Exception {
		List<String[]> rows = DataUtil.readAndClose(query("select SINCE, cast('2020-01-31 10:11:12.345' as datetime(3)),"
				+ " cast(4 as double), cast(x'CAFE' as binary(2)), BALANCE from CUSTOMER where ID = 2"));
		assertArrayEquals(new String[] { "2021-06-01", "2020-01-31 10:11:12.345", "4", "yv4=", null }, rows.get(0));
		ResultSet rs = query("select BALANCE from CUSTOMER order by ID");
		String[] balances = new String[3];
		for (int i = 0; rs.next(); i++) {
			balances[i] = DataUtil.getStringValue(rs, 1, Types.NUMERIC);
		}
		assertArrayEquals(new String[] { "123456789.5", null, "3" }, balances);
	}

	@Test
	public void readAndCloseSplitsJoinedRowByAdapter() throws Exception {
		List<List<Object>> lists = DataUtil.readAndClose(
				query("select CUSTOMER.*, INVOICE.* from CUSTOMER join INVOICE on INVOICE.CUSTOMER_ID = CUSTOMER.ID where INVOICE.ID = 11"),
				new TableAdapter<?>[] { customers, invoices });
		Customer customer = (Customer) lists.get(0).get(0);
		Invoice invoice = (Invoice) lists.get(1).get(0);
		assertEquals("Ann", customer.name);
		assertEquals("7.50", invoice.amount);
		assertEquals("second", invoice.note);
		// The adapter's column names must stay as declared, so its hashes still match.
		assertTrue(customers.checkMD5(customer));
	}

	@Test
	public void toDotNETDataSetXMLWritesSchemaAndRows() throws Exception {
		ResultSet rs = query("select NAME, BALANCE, SINCE, null as nothing from CUSTOMER where ID > 1 order by ID");
		int[] types = new int[4];
		for (int i = 0; i < types.length; i++) {
			types[i] = rs.getMetaData().getColumnType(i + 1);
		}
		String xml = DataUtil.toDotNETDataSetXML(rs);
		assertTrue(xml.contains("<xs:element name=\"NAME\" type=\"xs:string\" minOccurs=\"0\" />"
				+ "<xs:element name=\"BALANCE\" type=\"xs:decimal\" minOccurs=\"0\" />"
				+ "<xs:element name=\"SINCE\" type=\"xs:date\" minOccurs=\"0\" />"
				+ "<xs:element name=\"nothing\" msdata:DataType=\"System.Object, "));
		assertTrue(xml.contains("<CUSTOMER><NAME>Bob</NAME><SINCE>2021-06-01</SINCE></CUSTOMER>"
				+ "<CUSTOMER><NAME>O'Hara &amp; &lt;Co&gt;</NAME><BALANCE>3.00</BALANCE></CUSTOMER></NewDataSet>"));
		assertEquals("System.String", DataUtil.parseDotNETType(types[0]));
		assertEquals("System.Decimal", DataUtil.parseDotNETType(types[1]));
		assertEquals("System.DateTime", DataUtil.parseDotNETType(types[2]));
		assertEquals("System.Object", DataUtil.parseDotNETType(types[3]));
	}

	@Test
	public void setStringValueAndSetValueBindText() throws Exception {
		PreparedStatement stmt = dbo.prepareStatement("select cast(? as date), hex(?), ? is null, ? is null, hex(?)");
		DataUtil.setStringValue(stmt, 1, Types.DATE, "2020-01-31");
		DataUtil.setStringValue(stmt, 2, Types.VARBINARY, "yv4=");
		DataUtil.setStringValue(stmt, 3, Types.VARCHAR, "");
		DataUtil.setValue(stmt, 4, Types.VARCHAR, "");
		DataUtil.setValue(stmt, 5, Types.BLOB, new byte[] { 1, 2 });
		assertArrayEquals(new String[] { "2020-01-31", "CAFE", "1", "0", "0102" },
				DataUtil.readAndClose(stmt.executeQuery()).get(0));
	}

}
