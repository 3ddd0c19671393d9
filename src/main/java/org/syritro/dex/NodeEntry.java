package org.syritro.dex;

/**
 * An entry for a node: its key and columns.
 */
public class NodeEntry {

	private final String key;
	protected final String[] columns;

	/**
	 * @return the node's key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key the node's key
	 * @param columns the entry's columns
	 */
	public NodeEntry(String key, String[] columns) {
		this.key = key;
		// The columns array is kept as passed, not copied. Changes made by the caller remain
		// visible.
		this.columns = columns;
	}

}
