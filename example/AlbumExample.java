import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.cyvano.jsonizer.Jsonizer;
import org.cyvano.jsonizer.PropertyGetter;

/**
 * Renders an album and its orders as JSON, as the {@link Jsonizer} Javadoc shows.
 * Run after the build: java -cp target/classes example/AlbumExample.java
 */
public class AlbumExample {

	/**
	 * An album on sale.
	 */
	static final class Album {
		/** Album id */
		int id = 7;
		/** Album name */
		String name = "Café \"Live\"";
		/** Price */
		double price = 12.5;
		/** Listed date, rendered by its toString() */
		LocalDate listed = LocalDate.of(2026, 12, 1);
		/** All orders */
		List<Order> orders = Arrays.asList(new Order("ann", 2), new Order("bob", 1));
	}

	/**
	 * An order of an album.
	 */
	static final class Order {
		/** Buyer name */
		final String buyer;
		/** Ordered count */
		final int quantity;

		/**
		 * Create an order.
		 *
		 * @param buyer buyer name
		 * @param quantity ordered count
		 */
		Order(final String buyer, final int quantity) {
			this.buyer = buyer;
			this.quantity = quantity;
		}
	}

	/**
	 * Binds the getters and prints the album.
	 *
	 * @param args unused
	 */
	public static void main(final String[] args) {
		Jsonizer jsonizer = new Jsonizer();
		jsonizer.type(Album.class).with(new PropertyGetter<Album>() {
			public void get(final Album album) {
				property("id", album.id);
				property("name", album.name);
				property("price", album.price);
				property("listed", album.listed);
				property(album.orders).as("orders");
			}
		});
		jsonizer.type(Order.class).with(new PropertyGetter<Order>() {
			public void get(final Order order) {
				property("buyer", order.buyer);
				property(order.quantity).as("quantity");
			}
		});
		System.out.println(jsonizer.jsonize(new Album()));
	}
}
