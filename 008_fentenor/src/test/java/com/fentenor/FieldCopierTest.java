/*
 * Checks that FieldCopier copies private fields declared in a superclass as well as the class's
 * own fields, including a final one.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class FieldCopierTest {

	static class Base {
		private int count;
	}

	static class Item extends Base {
		private final String name;

		Item(String name, int count) {
			this.name = name;
			((Base) this).count = count;
		}
	}

	@Test
	public void copyHasTheFieldsOfTheSourceAndItsSuperclasses() {
		Item copy = (Item) new FieldCopier().createCopy(Item.class, new Item("a", 3));
		assertNotNull(copy);
		assertEquals("a", copy.name);
		assertEquals(3, ((Base) copy).count);
	}
}
