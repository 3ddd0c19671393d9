package org.syritro.dex;

/**
 * The key of an edge: the keys of its head and tail nodes.
 */
public class EdgeKey {

	public final String head;
	public final String tail;

	/**
	 * Both values are node keys, not oids. Neither is checked for null.
	 */
	public EdgeKey(String head, String tail) {
		this.head = head;
		this.tail = tail;
	}

}
