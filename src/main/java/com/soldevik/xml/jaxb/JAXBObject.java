package com.soldevik.xml.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

/**
 * The base class of the JAXB records.
 */
@XmlTransient
public abstract class JAXBObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Get the XML of the object, without an XML declaration.
	 * 
	 * @return the XML.
	 */
	@Override
	public String toString() {
		return JAXBUtil.marshal(this);
	}

}
