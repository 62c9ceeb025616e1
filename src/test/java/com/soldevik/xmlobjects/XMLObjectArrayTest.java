/*
 * Round-trips Customer records through XMLObjectArray: the test wraps an array, serializes it to
 * XML, unmarshals it with JAXBUtil and checks the fields.
 */
package com.soldevik.xmlobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soldevik.example.sales.adapter.Customer;
import com.soldevik.xml.jaxb.JAXBUtil;

import org.junit.Test;

public class XMLObjectArrayTest {

	@Test
	public void recordsRoundTripThroughXML() {
		// The & and <> in the name test escaping.
		Customer ann = new Customer("1", "Ann & <Co>", "10.25", null);
		// The null middle element must come back in place.
		String xml = XMLObjectArray.fromArray(new Object[] { ann, null, new Customer("2", "Bob", null, null) }).toString();
		Customer[] back = JAXBUtil.unmarshal(xml, XMLObjectArray.class).toArray(Customer.class);
		assertEquals(3, back.length);
		assertEquals("1|Ann & <Co>|10.25|null", back[0].id + "|" + back[0].name + "|" + back[0].balance + "|" + back[0].since);
		assertNull(back[1]);
		assertEquals("Bob", back[2].name);
	}

}
