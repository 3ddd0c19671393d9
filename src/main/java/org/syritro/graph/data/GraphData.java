package org.syritro.graph.data;

/**
 * Data that is held beside a graph.
 */
public interface GraphData {

}
