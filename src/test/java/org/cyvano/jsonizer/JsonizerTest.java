package org.cyvano.jsonizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * Tests of each job, through {@link Jsonizer} as a user calls it.
 */
public class JsonizerTest {

	/**
	 * A bean with a name, one more value and child nodes.
	 */
	static final class Node {
		/** Name */
		final String name;
		/** Any value */
		final Object extra;
		/** Child nodes */
		final List<Node> children;

		/**
		 * Create a node.
		 *
		 * @param name name
		 * @param extra any value
		 * @param children child nodes
		 */
		Node(final String name, final Object extra, final Node... children) {
			this.name = name;
			this.extra = extra;
			this.children = Arrays.asList(children);
		}
	}

	/**
	 * Jsonizer with the {@link Node} getter bound, using both forms of property().
	 *
	 * @return jsonizer
	 */
	private static Jsonizer nodes() {
		Jsonizer jsonizer = new Jsonizer();
		jsonizer.type(Node.class).with(new PropertyGetter<Node>() {
			@Override
			public void get(final Node node) {
				property("name", node.name);
				property(node.extra).as("extra");
				property("children", node.children);
			}
		});
		return jsonizer;
	}

	/**
	 * Getter that renders only which binding was chosen.
	 *
	 * @param label binding label
	 * @return getter
	 */
	private static <M> PropertyGetter<M> tag(final String label) {
		return new PropertyGetter<M>() {
			@Override
			public void get(final M object) {
				property("by", label);
			}
		};
	}

	/**
	 * Values, arrays and collections.
	 */
	@Test
	public void rendersValues() {
		Object[] values = {null, "\ta\"", 'c', true, (byte) 1, (short) 2, 3, 4L, 1.5f, 2.5d,
				Arrays.asList("x", 1), new Object[] {"y"}, new Object[0], new int[] {7, 8}, new char[] {'q', '"'}};
		assertEquals("[null,\"\\ta\\\"\",\"c\",true,1,2,3,4,1.5,2.5,[\"x\",1],[\"y\"],[],[7,8],[\"q\",\"\\\"\"]]",
				new Jsonizer().jsonize(values).toString());
	}

	/**
	 * Beans through their getters, nested, without getter, and with the empty getter.
	 */
	@Test
	public void rendersBeans() {
		Jsonizer jsonizer = nodes();
		jsonizer.type(Thread.class).with(PropertyGetter.<Thread>emptyGetter());
		Node root = new Node("root", new StringBuilder("x\"y"), new Node("leaf", Thread.currentThread()));
		assertEquals("{\"name\":\"root\",\"extra\":\"x\\\"y\",\"children\":[{\"name\":\"leaf\",\"extra\":{},\"children\":[]}]}",
				jsonizer.jsonize(root).toString());
	}

	/**
	 * An exact class binding wins, else the first bound supertype, in either order.
	 */
	@Test
	public void choosesExactClassThenFirstBoundSupertype() {
		Jsonizer objectFirst = new Jsonizer();
		objectFirst.type(Object.class).with(tag("Object"));
		objectFirst.type(CharSequence.class).with(tag("CharSequence"));
		assertEquals("{\"by\":\"Object\"}", objectFirst.jsonize(new StringBuilder()).toString());
		objectFirst.type(StringBuilder.class).with(tag("StringBuilder"));
		assertEquals("{\"by\":\"StringBuilder\"}", objectFirst.jsonize(new StringBuilder()).toString());

		Jsonizer sequenceFirst = new Jsonizer();
		sequenceFirst.type(CharSequence.class).with(tag("CharSequence"));
		sequenceFirst.type(Object.class).with(tag("Object"));
		assertEquals("{\"by\":\"CharSequence\"}", sequenceFirst.jsonize(new StringBuilder()).toString());
	}

	/**
	 * A property(value) without as() fails.
	 */
	@Test(expected = IllegalStateException.class)
	public void rejectsPropertyWithoutKey() {
		Jsonizer jsonizer = new Jsonizer();
		jsonizer.type(Node.class).with(new PropertyGetter<Node>() {
			@Override
			public void get(final Node node) {
				property(node.name);
			}
		});
		jsonizer.jsonize(new Node("n", null)).toString();
	}

	/**
	 * Write to a Writer, and JsonWriter used directly.
	 *
	 * @throws IOException never
	 */
	@Test
	public void writesToAppendable() throws IOException {
		StringWriter writer = new StringWriter();
		nodes().jsonize(new Node("n", 1)).write(writer);
		new JsonWriter(writer, Collections.<Class<?>, PropertyGetter<?>> singletonMap(StringBuilder.class, tag("sb")))
				.write(new StringBuilder());
		assertEquals("{\"name\":\"n\",\"extra\":1,\"children\":[]}{\"by\":\"sb\"}", writer.toString());
	}

	/**
	 * Send to a servlet response in a real container.
	 *
	 * @throws Exception when the server fails
	 */
	@Test
	public void sendsToServletResponse() throws Exception {
		final Jsonizer jsonizer = nodes();
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
				jsonizer.jsonize(new Node("Café", null)).send(response);
			}
		}), "/");
		server.setHandler(context);
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
			assertEquals("application/json;charset=utf-8", connection.getContentType().toLowerCase().replace(" ", ""));
			Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			assertEquals("{\"name\":\"Café\",\"extra\":null,\"children\":[]}", body.next());
			body.close();
		} finally {
			server.stop();
		}
	}

	/**
	 * String and char escaping.
	 */
	@Test
	public void escapes() {
		assertEquals("a\\\"\\\\\\n\\r\\t\\b\\f\\u0001é", JsUtil.escape("a\"\\\n\r\t\b\f\u0001é"));
		assertNull(JsUtil.escape((String) null));
		String plain = "plain é";
		assertSame(plain, JsUtil.escape(plain));
		assertEquals("\\n", JsUtil.escape('\n'));
		assertEquals("\\u001f", JsUtil.escape('\u001f'));
		assertEquals("é", JsUtil.escape('é'));
	}
}
