package com.soldevik.example;

import com.soldevik.data.DBOperator;
import com.soldevik.data.DataUtil;
import com.soldevik.dto.DataSource;
import com.soldevik.dto.MD5Column;
import com.soldevik.example.sales.adapter.Customer;
import com.soldevik.example.sales.adapter.CustomerTableAdapter;
import com.soldevik.xml.jaxb.JAXBUtil;
import com.soldevik.xmlobjects.XMLObjectArray;

import java.sql.Types;
import java.util.List;

/**
 * The README's example: the library's caller, on the MariaDB test database.
 * System properties db.url, db.user, db.password and db.schema point
 * elsewhere.
 */
public class Example {

	public static DataSource dataSource() {
		DataSource ds = new DataSource();
		ds.setDriver("org.mariadb.jdbc.Driver");
		ds.setUrl(System.getProperty("db.url", "jdbc:mariadb://localhost:3306/test"));
		ds.setUser(System.getProperty("db.user", "root"));
		ds.setPassword(System.getProperty("db.password", ""));
		// MD5 holds the hash of the rest of its record.
		ds.getMD5RecordColumns().add(new MD5Column("*", "CUSTOMER", "MD5"));
		return ds;
	}

	public static void main(String[] args) throws Exception {
		DBOperator dbo = new DBOperator(dataSource());
		dbo.prepareStatement("drop table if exists CUSTOMER").execute();
		dbo.prepareStatement("create table CUSTOMER (ID int primary key, NAME varchar(50),"
				+ " BALANCE decimal(12,2), SINCE date, MD5 varchar(32))").execute();
		CustomerTableAdapter adapter = new CustomerTableAdapter(dbo);

		adapter.insert(new Customer("1", "Ann", "123456789.50", "2020-01-31"),
				new Customer("2", "Bob & Co", "10.25", "2021-06-01"));

		List<Customer> rich = adapter.select("$balance > ?", new int[] { Types.DECIMAL }, new String[] { "100" }, "$id");
		System.out.println("Balance over 100: " + rich);

		Customer filter = new Customer();
		filter.id = "2";
		Customer change = new Customer();
		change.name = "Robert";
		adapter.update(filter, change);
		System.out.println("After update: " + adapter.select(filter));

		adapter.delete(rich.get(0));
		List<Customer> left = adapter.select();
		System.out.println("After delete: " + left);

		System.out.println("DataSet: " + DataUtil.toDotNETDataSetXML(
				dbo.prepareStatement("select * from CUSTOMER").executeQuery()));

		String xml = XMLObjectArray.fromList(left).toString();
		System.out.println("XMLObjectArray: " + xml);
		List<Customer> back = JAXBUtil.unmarshal(xml, XMLObjectArray.class).toList(Customer.class);
		System.out.println("Read back: " + back.get(0).id + " " + back.get(0).name + " " + back.get(0).balance);
	}

}
