package com.soldevik.xml.jaxb;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * This class provides JAXB and record field utility methods. Failures are
 * rethrown unchecked.
 */
public final class JAXBUtil {

	private static Map<Class<?>, JAXBContext> contextMap = new HashMap<Class<?>, JAXBContext>();

	/**
	 * Get the value of the record's field.
	 * 
	 * @param record
	 *            the record
	 * @param index
	 *            the field index, see {@link JAXBObjectManager}
	 * @return the value.
	 */
	public static Object getValue(Object record, int index) {
		try {
			return JAXBObjectManager.getFields(record.getClass())[index].get(record);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get the XML of the object, without an XML declaration.
	 * 
	 * @param obj
	 *            the JAXB object
	 * @return the XML.
	 */
	public static String marshal(Object obj) {
		try {
			Marshaller marshaller = getContext(obj.getClass()).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			StringWriter writer = new StringWriter();
			marshaller.marshal(obj, writer);
			return writer.toString();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Set the value of the record's field.
	 * 
	 * @param record
	 *            the record
	 * @param index
	 *            the field index, see {@link JAXBObjectManager}
	 * @param value
	 *            the value
	 */
	public static void setValue(Object record, int index, String value) {
		try {
			JAXBObjectManager.getFields(record.getClass())[index].set(record, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Read the object from its XML.
	 * 
	 * @param xml
	 *            the XML, null gives null
	 * @param cls
	 *            the class of the object
	 * @return the object.
	 */
	public static <T> T unmarshal(String xml, Class<T> cls) {
		if (xml == null) {
			return null;
		}
		try {
			return cls.cast(getContext(cls).createUnmarshaller().unmarshal(new StringReader(xml)));
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	private static synchronized JAXBContext getContext(Class<?> cls) throws JAXBException {
		JAXBContext context = contextMap.get(cls);
		if (context == null) {
			context = JAXBContext.newInstance(cls);
			contextMap.put(cls, context);
		}
		return context;
	}

}
