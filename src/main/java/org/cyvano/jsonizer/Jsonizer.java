package org.cyvano.jsonizer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * JSON rendering engine.
 * Use {@link #type(Class)} to bind property getters.
 * Use  {@link #jsonize(Object)} to execute rendering.
 * For example;
 * <pre>
 * Jsonizer jsonizer = new Jsonizer();
 * jsonizer.type(Album.class).with(new PropertyGetter&lt;Album&gt;() {
 *     public void get(final Album album) {
 *         property("id", album.getId());
 *         property("name", album.getName());
 *         property("price", album.getPrice());
 *         property("listed", album.getListedDate());
 *         property(album.getAllOrders()).as("orders");
 *     }
 * });
 * jsonizer.jsonize(someAlbum).send(response);
 * </pre>
 */
public class Jsonizer {

	/**
	 * Bridge class for {@link PropertyGetter} finalization.
	 * 
	 * @see Jsonizer#type(Class)
	 */
	public final class Type<M> {
		
		/**
		 * Target class
		 */
		private final Class<M> clazz;
		
		/**
		 * Create instance with target class.
		 * 
		 * @param clazz target class
		 */
		public Type(final Class<M> clazz) {
			super();
			this.clazz = clazz;
		}

		/**
		 * Assign {@link PropertyGetter} to bound class.
		 * 
		 * @param propertyGetter property getter
		 */
		public void with(final PropertyGetter<M> propertyGetter) {
			// Replaces any getter already bound to the same class; rendering looks up by exact
			// class first, then by isInstance.
			Jsonizer.this.map.put(clazz, propertyGetter);
		}
	}
	
	/**
	 * Bridge class for rendering.
	 * 
	 * @see Jsonizer#jsonize(Object)
	 */
	public final class Result {
		
		/**
		 * Target object
		 */
		private final Object target;

		/**
		 * Create instance with target object.
		 * 
		 * @param bean target object
		 */
		private Result(final Object bean) {
			// Only the target is captured; the getter map is read at write time, so getters bound
			// after jsonize() but before writing still apply.
			this.target = bean;
		}

		/**
		 * Render the result to {@link HttpServletResponse}.
		 * @param response will be used {@link HttpServletResponse#getWriter()}
		 * @throws IOException when some {@link IOException} occured
		 */
		public void send(final HttpServletResponse response) throws IOException {
			// Content type and encoding must be set before getWriter(); the servlet API ignores
			// the encoding once the writer has been obtained.
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			write(response.getWriter());
		}
		
		/**
		 * Render the result to {@link Appendable}.
		 * @param appendable appendable
		 * @throws IOException when some {@link IOException} occured
		 */
		public void write(final Appendable appendable) throws IOException {
			// A new writer per call, so one Result can be written several times, each with the
			// current getters.
			JsonWriter jsw = new JsonWriter(appendable, Jsonizer.this.map);
			jsw.write(target);
		}
		
		/**
		 * Render the result to String.
		 * @return String
		 */
		@Override
		public String toString() {
			try {
				// StringBuilder appends never throw IOException, so the catch only satisfies the
				// checked signature.
				StringBuilder builder = new StringBuilder();
				write(builder);
				return builder.toString();
			} catch (IOException exception) {
				throw new RuntimeException(exception);  // NOSONAR builder will not throw any IOException
			}
		}
	}
	
	/**
	 * Getter map
	 */
	private final Map<Class<?>, PropertyGetter<?>> map = new LinkedHashMap<Class<?>, PropertyGetter<?>>();
	
	/**
	 * Bind {@link PropertyGetter} to a class.
	 * 
	 * @param clazz class
	 * @return type instance
	 */
	public final <M> Type<M> type(final Class<M> clazz) {
		return new Type<M>(clazz);
	}

	/**
	 * Render JSON for the given object.
	 * 
	 * @param bean target object
	 * @return result instance
	 */
	public final Result jsonize(final Object bean) {
		return new Result(bean);
	}
}
