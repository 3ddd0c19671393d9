package org.syritro.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.syritro.graph.data.Data;
import org.syritro.graph.data.DataHandler;
import org.syritro.xml.XMLGraphDataHandler;

/**
 * A short example host: it does the application's part and no more. It launches Apache Felix with
 * the OSGi Preferences Service and the org.syritro.xml bundle, loads an XML file through the bundle's
 * DataHandler service, prints each oid with its elements and writes the saved document.
 * 
 * Arguments: the Preferences Service bundle, the org.syritro.xml bundle, the XML file to load and,
 * optionally, the file to save it to (stdout when left out).
 */
public class Host {

	/**
	 * The packages that the host shares with the bundles: the application's data API, and the
	 * libraries on the host's class path that the bundle imports.
	 */
	public final static String SHARED_PACKAGES = "org.syritro.graph.data;version=1.0.0,org.syritro.osgi;version=1.0.0,"
			+ "org.jdom2,org.jdom2.input.sax,org.jdom2.output,com.sparsity.sparksee.gdb";

	/**
	 * Starts Felix, then the Preferences Service bundle and the org.syritro.xml bundle, each given
	 * by its file (a jar, or a folder with its manifest).
	 */
	public static Framework start(String prefsBundle, String xmlBundle) throws Exception {
		Map<String,String> config = new HashMap<String,String>();
		// The bundles resolve against these packages only because the system bundle exports them.
		// If a package the xml bundle imports is left out, that bundle does not resolve and
		// starting it fails.
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, SHARED_PACKAGES);
		config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
		// The cache is wiped on the framework's first init, so bundles installed by an earlier run
		// under target/felix-cache are not picked up again.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		// With "reference:" Felix uses the file where it lies instead of copying it into the
		// cache, which is what lets a folder serve as a bundle. The Preferences Service starts
		// first, so it is already registered when the xml bundle starts.
		context.installBundle("reference:" + new File(prefsBundle).toURI()).start();
		context.installBundle("reference:" + new File(xmlBundle).toURI()).start();
		return framework;
	}

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		Framework framework = start(args[0], args[1]);
		try {
			BundleContext context = framework.getBundleContext();
			// The filter matches the handler's SERVICE_NAME property. When nothing matches, the
			// OSGi call returns null rather than an empty array.
			ServiceReference<?> reference = context.getServiceReferences(DataHandler.class.getName(),
					"(SERVICE_NAME=" + XMLGraphDataHandler.SERVICE_NAME + ")")[0];
			// The service object's class comes from the bundle. The host sees it only through the
			// shared DataHandler interface, hence the unchecked cast.
			DataHandler<Data> handler = (DataHandler<Data>) context.getService(reference);

			InputStream in = new FileInputStream(args[2]);
			Data data = handler.loadData(in);
			in.close();
			// the host knows the data only as Data: its map from oid to elements is read by name
			Map<?,?> nodeMap = (Map<?,?>) data.getClass().getMethod("getNodeMap").invoke(data);
			for (Map.Entry<?,?> entry : nodeMap.entrySet()) {
				System.out.println(entry.getKey() + " " + entry.getValue());
			}

			// With only three arguments the saved document goes to stdout.
			OutputStream out = args.length > 3 ? new FileOutputStream(args[3]) : System.out;
			handler.saveData(out, data);
			out.flush();
		} finally {
			// A timeout of 0 makes waitForStop wait until the framework has fully stopped.
			framework.stop();
			framework.waitForStop(0);
		}
	}

}
