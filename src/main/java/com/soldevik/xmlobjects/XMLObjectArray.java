/*
 * Wraps a sequence of values as a JAXB "List" root holding one nillable "Element" string per
 * entry. The factory methods store each value's toString text, and toArray and toList rebuild
 * typed values in the same order by passing each string to JAXBUtil.unmarshal. All access goes
 * through getElements, which creates the backing list on first use.
 */
package com.soldevik.xmlobjects;

import com.soldevik.xml.jaxb.JAXBObject;
import com.soldevik.xml.jaxb.JAXBUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "List")
@XmlAccessorType(XmlAccessType.FIELD)
public class XMLObjectArray extends JAXBObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Being nillable lets a null entry be written as a nil element, so it keeps its position in
	 * the list.
	 */
	@XmlElement(name = "Element", nillable = true)
	protected List<String> elements;

	public XMLObjectArray() {
		super();
	}

	// //////////////////////////////////////////////
	// Utility methods
	// //////////////////////////////////////////////

	public static XMLObjectArray fromArray(Object[] array) {
		XMLObjectArray xml = new XMLObjectArray();
		for (Object o : array) {
			// A null entry is stored as null, so ["a", null, 3] becomes "a", null, "3"; a null
			// array throws here.
			xml.getElements().add(o == null ? null : o.toString());
		}
		return xml;
	}

	public static XMLObjectArray fromList(List<?> list) {
		XMLObjectArray xml = new XMLObjectArray();
		for (Object o : list) {
			xml.getElements().add(o == null ? null : o.toString());
		}
		return xml;
	}

	public List<String> getElements() {
		// The constructor leaves the field null, so this lazy creation is what lets the factories
		// add to it.
		if (this.elements == null) {
			this.elements = new ArrayList<String>();
		}
		return elements;
	}

	@SuppressWarnings("unchecked")
	public <T> T[] toArray(Class<T> clazz) {
		// Array.newInstance creates an array whose runtime element type is clazz, which the
		// unchecked cast relies on.
		T[] result = (T[]) Array.newInstance(clazz, this.getElements().size());
		for (int i = 0; i < this.getElements().size(); i++) {
			result[i] = JAXBUtil.unmarshal(this.getElements().get(i), clazz);
		}
		return result;
	}

	public <T> List<T> toList(Class<T> clazz) {
		List<T> result = new ArrayList<T>();
		for (String element : this.getElements()) {
			result.add(JAXBUtil.unmarshal(element, clazz));
		}
		return result;
	}

}
