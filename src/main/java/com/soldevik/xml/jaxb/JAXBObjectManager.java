package com.soldevik.xml.jaxb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class keeps the field order of the record classes: the class's own
 * non-static fields in declaration order. Field i is the table adapter's
 * column i.
 */
public final class JAXBObjectManager {

	private static Map<Class<?>, Field[]> fieldsMap = new HashMap<Class<?>, Field[]>();

	/**
	 * Get the index of the field.
	 * 
	 * @param cls
	 *            the record class
	 * @param fieldName
	 *            the field name
	 * @return the index, -1 if there is no such field.
	 */
	public static int getIndexByFieldName(Class<?> cls, String fieldName) {
		Field[] fields = getFields(cls);
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals(fieldName)) {
				return i;
			}
		}
		return -1;
	}

	static synchronized Field[] getFields(Class<?> cls) {
		Field[] fields = fieldsMap.get(cls);
		if (fields == null) {
			List<Field> list = new ArrayList<Field>();
			for (Field field : cls.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
					field.setAccessible(true);
					list.add(field);
				}
			}
			fields = list.toArray(new Field[list.size()]);
			fieldsMap.put(cls, fields);
		}
		return fields;
	}

}
