package org.syritro.dex;

/**
 * What an {@link ObservableGraph} tells its observers.
 */
public class ObservableGraphEvent {

	public enum Type {
		/** objects were dropped from the graph; the first object is the Set of their oids */
		OID_DROPPED
	}

	private final Type type;
	private final Object[] objects;

	/**
	 * The varargs array is kept as passed. For OID_DROPPED, ObservableGraph passes exactly one Set
	 * of oids.
	 */
	public ObservableGraphEvent(Type type, Object... objects) {
		this.type = type;
		this.objects = objects;
	}

	public Type getType() {
		return type;
	}

	public Object[] getObjects() {
		return objects;
	}

}
