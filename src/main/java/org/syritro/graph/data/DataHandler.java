package org.syritro.graph.data;

import java.io.InputStream;
import java.io.OutputStream;

import org.osgi.framework.Version;
import org.syritro.osgi.BundledService;

/**
 * A service that loads and saves one kind of data.
 */
public interface DataHandler<T extends Data> {

	/**
	 * Reads the data from the given stream.
	 */
	public T loadData(InputStream dataInputStream);

	/**
	 * Writes the given data to the given stream.
	 */
	public void saveData(OutputStream dataOutputStream, T data);

	/**
	 * @return the oldest version of the data that this handler reads
	 */
	public Version getMinimumVersion();

	/**
	 * @return the service that handles the current version of the data
	 */
	public BundledService<? extends DataHandler<? extends Data>> currentDataHandler();

}
