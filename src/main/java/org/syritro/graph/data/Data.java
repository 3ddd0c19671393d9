package org.syritro.graph.data;

/**
 * Data that a {@link DataHandler} loads and saves.
 */
public interface Data {

}
