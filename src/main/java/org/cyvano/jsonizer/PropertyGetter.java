package org.cyvano.jsonizer;

import java.util.List;

/**
 * Property getter for a target object.
 */
public abstract class PropertyGetter<M> {

	/**
	 * Empty getter, to render {}.
	 *
	 */
	private static final class EmptyGetter<M> extends PropertyGetter<M> {
		@Override
		public void get(final M object) {
			// Adds no pairs, so the object renders as {}.
			return;
		}
	}

	/**
	 * Property element bridge.
	 */
	protected final class AsElement {

		/**
		 * Declare the variable name later.
		 * 
		 * @param key variable name
		 */
		public final void as(final CharSequence key) {
			// Keys pair with values by position, so as() must come right after property(value); a
			// property(key, value) in between shifts the pairs without the size check noticing.
			keys.add(key.toString());
		}
		
		/**
		 * Private constructor.
		 */
		private AsElement() {
		}
		
	}
	
	/**
	 * {@link AsElement} instance.
	 */
	private final AsElement asElement = new AsElement();
	
	/**
	 * Element name list.
	 */
	private List<String> keys;
	
	/**
	 * Element value list.
	 */
	private List<Object> values;
	
	/**
	 * Create empty getter instance, to render as {}.
	 *
	 * @return empty instance
	 */
	public static final <M> PropertyGetter<M> emptyGetter() {
		return new EmptyGetter<M>();
	}
	
	/**
	 * Render object property into JSON. Define value by property("key", value), or by
	 * property(value).as("key").
	 * 
	 * @param object the bean
	 */
	public abstract void get(M object);

	/**
	 * Define value with a label.
	 * @param key variable name
	 * @param value value
	 */
	protected final void property(final CharSequence key, final Object value) {
		// The lists are null until JsonWriter binds them, so property() only works inside a get()
		// called during rendering.
		keys.add(key.toString());
		values.add(value);
	}
	
	/**
	 * Define value without a label; the label is given later by {@link AsElement#as(CharSequence)}.
	 * @param value the value
	 * @return AsElement instance
	 */
	protected final AsElement property(final Object value) {
		values.add(value);
		return asElement;
	}
	
	/**
	 * Set internal key set.
	 * Called only from {@link JsonWriter}.
	 * @param keySet key set
	 */
	final void setInternalKeys(final List<String> keySet) {
		// Rebound on every render, so one instance serves many objects, including nested ones of
		// the same type.
		this.keys = keySet;
	}
	
	/**
	 * Set internal value set.
	 * Called only from {@link JsonWriter}.
	 * @param valSet value set
	 */
	final void setInternalValues(final List<Object> valSet) {
		this.values = valSet;
	}

}
