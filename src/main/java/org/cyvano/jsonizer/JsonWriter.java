package org.cyvano.jsonizer;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON doc generator.
 *
 */
public final class JsonWriter {
	
	/**
	 * Output stream.
	 */
	private final Appendable appendable;

	/**
	 * map of {@link PropertyGetter}.
	 */
	private final Map<Class<?>, PropertyGetter<?>> propertyGetterMap;
	
	/**
	 * Create instance with {@link Appendable}.
	 * @param appendable output stream
	 */
	public JsonWriter(final Appendable appendable) {
		this(appendable, Collections.<Class<?>, PropertyGetter<?>> emptyMap());
	}

	/**
	 * Create instance with {@link Appendable} and {@link PropertyGetter}s.
	 * @param appendable appendable
	 * @param map {@link PropertyGetter} map
	 */
	public JsonWriter(final Appendable appendable, final Map<Class<?>, PropertyGetter<?>> map) {
		this.appendable = appendable;
		// The map is held by reference, so getters added to it later show up in later renders.
		this.propertyGetterMap = map;
	}

	/**
	 * Render JSON for the given object.
	 * 
	 * @param object source object
	 * @exception IOException some {@link IOException} when rendering
	 */
	public final void write(final Object object) throws IOException {
		writeObject(object);
	}
	
	/**
	 * Render JSON for the given object.
	 * 
	 * @param object source object
	 * @exception IOException some {@link IOException} when rendering
	 */
	@SuppressWarnings("unchecked")
	private final void writeObject(final Object object) throws IOException {
		if (object == null) {
			appendable.append("null");
		} else if (object instanceof String) {
			// Strings and chars are quoted and escaped; numbers and booleans below are written
			// bare via toString(), NaN and infinities as null.
			appendable.append('"').append(JsUtil.escape((String) object)).append('"');
		} else if (object instanceof Character) {
			appendable.append('"').append(JsUtil.escape(((Character) object).charValue())).append('"');
		} else if (object instanceof Boolean) {
			appendable.append(object.toString());
		} else if (object instanceof Byte) {
			appendable.append(object.toString());
		} else if (object instanceof Short) {
			appendable.append(object.toString());
		} else if (object instanceof Integer) {
			appendable.append(object.toString());
		} else if (object instanceof Long) {
			appendable.append(object.toString());
		} else if (object instanceof Float) {
			appendable.append(Float.isFinite((Float) object) ? object.toString() : "null");
		} else if (object instanceof Double) {
			appendable.append(Double.isFinite((Double) object) ? object.toString() : "null");
		} else if (object.getClass().isArray()) {
			writeArray(object);
		} else if (object instanceof Collection) {
			writeCollection((Collection<Object>) object);
		} else {
			writeAnother(object);
		}
	}
	
	/**
	 * Select and render the given object using property getter.
	 * 
	 * @param object the object
	 */
	@SuppressWarnings("unchecked")
	private <M> void writeAnother(final M object) throws IOException {
		//	select getter by exactMatch; this is for performance
		PropertyGetter<?> getter = propertyGetterMap.get(object.getClass());
		if (getter != null) {
			writeHash(object, (PropertyGetter<M>) getter);
		} else {
			//	select getter by isInstance  
			for (Map.Entry<Class<?>, PropertyGetter<?>> entry: propertyGetterMap.entrySet()) {
				// No exact match, so the first registered supertype or interface that matches wins.
				if (entry.getKey().isInstance(object)) {
					getter = entry.getValue();
					writeHash(object, (PropertyGetter<M>) getter);
					return;
				}
			}
			
			//	nothing matched so use toString()
			appendable.append('"').append(JsUtil.escape(object.toString())).append('"');
		}
	}
	
	/**
	 * Render the given object as JSON Object format
	 * 
	 * @param object the object
	 * @param getter the property getter
	 */
	private <M> void writeHash(final M object, final PropertyGetter<M> getter) throws IOException {
		appendable.append('{');
		//	collect pairs from the getter
		List<String> keys = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		getter.setInternalKeys(keys);
		getter.setInternalValues(values);
		getter.get(object);
		
		// Sizes differ when property(value) gets no as(), or as() is called extra; the '{' is
		// already written when this throws.
		if (keys.size() != values.size()) {
			throw new IllegalStateException("key and value don't match at " + getter.getClass().getName() + "#get()");
		}
		Iterator<String> ik = keys.iterator();
		Iterator<Object> iv = values.iterator();
		//	render pairs
		while (ik.hasNext()) {
			appendable.append('"').append(JsUtil.escape(ik.next())).append("\":");
			writeObject(iv.next());
			//	if remain pairs, add delimiter and continue
			if (ik.hasNext()) {
				appendable.append(',');
			} else {
				break;
			}
		}
		appendable.append('}');
	}
	
	/**
	 * Render the given array.
	 * 
	 * @param array the array
	 */
	private void writeArray(final Object array) throws IOException {
		appendable.append('[');
		
		int length = Array.getLength(array);
		if (length != 0) {
			int i = 0;
			// The comma goes only between elements, giving [] when empty and no trailing comma.
			while (true) {
				writeObject(Array.get(array, i));
				if (++i >= length) break;
				appendable.append(',');
			}
		}
		appendable.append(']');
	}
	
	/**
	 * Render the given collection.
	 * 
	 * @param collection collection
	 */
	private void writeCollection(final Collection<?> collection) throws IOException {
		appendable.append('[');
		
		Iterator<?> iterator = collection.iterator();
		if (iterator.hasNext()) {
			while (true) {
				writeObject(iterator.next());
				if (!iterator.hasNext()) break;
				appendable.append(',');
			}
		}
		appendable.append(']');
	}

}
