/*
 * Binds one INVOICE row for JAXB, which reads and writes the fields directly; values such as
 * AMOUNT stay Strings, so nothing here parses or rounds numbers.
 */
package com.soldevik.example.billing.adapter;

import com.soldevik.xml.jaxb.JAXBObject;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A row of INVOICE: field i is column i of {@link InvoiceTableAdapter}.
 */
@XmlRootElement(name = "Invoice")
@XmlAccessorType(XmlAccessType.FIELD)
public class Invoice extends JAXBObject {

	private static final long serialVersionUID = 1L;

	public String id;
	public String customerId;
	public String amount;
	public String note;

	public Invoice() {
	}

	/**
	 * Arguments run in column order: ID, CUSTOMER_ID, AMOUNT, NOTE.
	 */
	public Invoice(String id, String customerId, String amount, String note) {
		this.id = id;
		this.customerId = customerId;
		this.amount = amount;
		this.note = note;
	}

}
