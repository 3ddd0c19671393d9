package org.syritro.dex;

import com.sparsity.sparksee.gdb.Attribute;
import com.sparsity.sparksee.gdb.Graph;
import com.sparsity.sparksee.gdb.Value;

import java.util.Collections;
import java.util.Observable;

/**
 * A Sparksee graph whose observers are told of the changes made through it.
 */
public class ObservableGraph extends Observable {

	private final Graph graph;

	public ObservableGraph(Graph graph) {
		this.graph = graph;
	}

	public long findObject(int attribute, Value value) {
		return graph.findObject(attribute, value);
	}

	public long findEdge(int edgeType, long tail, long head) {
		return graph.findEdge(edgeType, tail, head);
	}

	public Attribute getAttribute(int attribute) {
		return graph.getAttribute(attribute);
	}

	public int getObjectType(long oid) {
		return graph.getObjectType(oid);
	}

	/**
	 * Drops the object from the graph, then sends an OID_DROPPED event
	 * with the set of its oid to the observers.
	 */
	public void drop(long oid) {
		// The drop comes first, so observers hear of it only if it did not throw.
		graph.drop(oid);
		// Without setChanged, Observable.notifyObservers sends nothing.
		setChanged();
		// Observers run on this thread before drop returns. The oid is already gone from the
		// graph.
		notifyObservers(new ObservableGraphEvent(ObservableGraphEvent.Type.OID_DROPPED, Collections.singleton(oid)));
	}

}
