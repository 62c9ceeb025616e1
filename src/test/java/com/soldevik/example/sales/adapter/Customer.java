/*
 * Binds one CUSTOMER row for JAXB through direct field access; every value, including BALANCE and
 * SINCE, is held as a String.
 */
package com.soldevik.example.sales.adapter;

import com.soldevik.xml.jaxb.JAXBObject;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A row of CUSTOMER: field i is column i of {@link CustomerTableAdapter}.
 */
@XmlRootElement(name = "Customer")
@XmlAccessorType(XmlAccessType.FIELD)
public class Customer extends JAXBObject {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String balance;
	public String since;
	/**
	 * Matches the MD5 column; the four-argument constructor leaves it null.
	 */
	public String md5;

	public Customer() {
	}

	/**
	 * Arguments follow column order.
	 */
	public Customer(String id, String name, String balance, String since) {
		this.id = id;
		this.name = name;
		this.balance = balance;
		this.since = since;
	}

}
