package org.syritro.dex;

/**
 * An entry for an edge: its key and columns.
 */
public class EdgeEntry {

	protected final EdgeKey edgeKey;
	/**
	 * The array is stored as given, not copied, so later changes by the caller show here.
	 */
	protected final String[] columns;

	/**
	 * @param edgeKey the keys of the edge's end nodes
	 * @param columns the entry's columns
	 */
	public EdgeEntry(EdgeKey edgeKey, String[] columns) {
		this.edgeKey = edgeKey;
		this.columns = columns;
	}

}
