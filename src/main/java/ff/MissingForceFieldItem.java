/*
 * Error that carries the force-field items found missing, and builds its message from how many
 * there are.
 */
package ff;

import java.util.Collection;
import java.util.Iterator;

public class MissingForceFieldItem extends ForceFieldError {

	public MissingForceFieldItem(ForceFieldItem item) {
		// A single item is wrapped in a one-element array.
		this(new ForceFieldItem[]{item});
	}
	
	/**
	 * 
	 * @param items Missing items
	 */
	public MissingForceFieldItem(ForceFieldItem[] items) {
		super("There are " + items.length + " missing item(s) ");
		this.items = items;
	}
	
	public ForceFieldItem[] getMissingItems() {
		return items;
	}
	
	/**
	 * 
	 * @param items Missing items
	 */
	public MissingForceFieldItem(Collection items) {
		super("The force field miss " + items.size() + " term(s).");
		// Copies the items in iteration order, prints each one, and then calls show.
		this.items = new ForceFieldItem[items.size()];
		Iterator it = items.iterator();
		for (int i = 0; i < items.size(); i++) {
			this.items[i] = (ForceFieldItem)it.next();
			System.out.println(this.items[i].toString());
		}
		this.show();
	}
	
	private ForceFieldItem[] items;
}
