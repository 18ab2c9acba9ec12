/*
 * Copies XML text values into the public fields of an object made by a subclass, then adds that
 * object to the subclass's list. resetRoot maps public field names to Field objects, initTarget
 * creates the object to fill, setField converts each value to its field's type and flush hands the
 * object over. For each object these must run in that order.
 */
package com.pelrolio.listing;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.List;

public abstract class FieldBinder {
	private final XmlItemParser owner;
	private String rootName;
	private final boolean hasFixedRoot;
	/**
	 * Stays empty until resetRoot runs, so setField matches nothing before then.
	 */
	private final Hashtable fieldMap;
	private Object target;

	/**
	 * Constructor for FieldBinder, no fixed root tag
	 * 
	 * @param xmlParser
	 *            The parser associated with this binder
	 */
	public FieldBinder(XmlItemParser xmlParser) {
		owner = xmlParser;
		hasFixedRoot = false;
		rootName = null;
		fieldMap = new Hashtable();
	}

	/**
	 * Constructor for FieldBinder, with fixed root tag
	 * 
	 * @param xmlParser
	 *            The parser associated with this binder
	 * @param rootTag
	 *            The root tag to bind
	 */
	public FieldBinder(XmlItemParser xmlParser, String rootTag) {
		owner = xmlParser;
		hasFixedRoot = true;
		rootName = rootTag;
		fieldMap = new Hashtable();
	}

	/**
	 * Return a container as list which the bound objects can attach to
	 * 
	 * @return An instance of list
	 */
	protected abstract List getTargetList();

	/**
	 * Create a fresh target object to bind fields to
	 * 
	 */
	public void initTarget() {
		target = createTarget();
	}

	/**
	 * Create a new object, which will take the XML deserialized fields(No need
	 * to add into container)
	 */
	protected abstract Object createTarget();

	/**
	 * Reset root tag to bind
	 * 
	 * @param rootTag
	 *            The root tag to bind
	 */
	public void resetRoot(String rootTag) {
		// A fixed root is kept as it is, but the field map is rebuilt either way, from a throwaway
		// createTarget object.
		if (!hasFixedRoot) {
			rootName = rootTag;
		}
		fieldMap.clear();
		Field[] fields = createTarget().getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			fieldMap.put(field.getName(), field);
		}
	}

	/**
	 * Determine whether a root tag is bound by this binder
	 * 
	 * @param rootTag
	 *            The root tag to bind
	 */
	public abstract boolean acceptsTag(String rootTag);

	public void setField(String name, String value) {
		// acceptsTag and the map both check the same name, so acceptsTag must also accept field
		// names, not only root tags, or nothing is set.
		if (acceptsTag(name) && fieldMap.containsKey(name)) {
			Field field = (Field) fieldMap.get(name);
			try {
				if (field.getType() == String.class) {
					// If initTarget has not run, target is null, and setting an instance field
					// throws NullPointerException, which neither catch clause handles.
					field.set(target, value);
				} else if (field.getType() == int.class) {
					int iv = Integer.parseInt(value);
					field.setInt(target, iv);
				} else if (field.getType() == long.class) {
					long lv = Long.parseLong(value);
					field.setLong(target, lv);
				} else if (field.getType() == float.class) {
					float f = Float.parseFloat(value);
					field.setFloat(target, f);
				} else if (field.getType() == double.class) {
					double d = Double.parseDouble(value);
					field.setDouble(target, d);
				} else if (field.getType() == boolean.class) {
					boolean b = Boolean.parseBoolean(value);
					field.setBoolean(target, b);
				} else {
					applyCustomField(field, target, value);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	private void applyCustomField(Field field, Object target, String value) {
	}

	public void flush() {
		// target is cleared below, so a second flush without initTarget adds nothing.
		if (target != null) {
			List list = getTargetList();
			if (list != null)
				list.add(target);
		}
		target = null;
	}
}
