/*
 * Reads this bundle's preferences into a static field when the bundle starts, and publishes one
 * XML data handler as an OSGi service under the data-handler interface name; stopping the bundle
 * does nothing.
 */
package org.syritro.xml;

import java.util.Hashtable;

import org.syritro.graph.data.DataHandler;
import org.syritro.workspace.PreferenceUtils;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.Preferences;

public class Activator implements BundleActivator {

	public static Preferences xmlPreferences;
	
	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		xmlPreferences = PreferenceUtils.getPreferences(context.getBundle());
	
		XMLGraphDataHandler xmlH = new XMLGraphDataHandler();
		Hashtable<String,String> prop = new Hashtable<String,String>();
		// The service property carries the handler's own class name, so consumers can pick this
		// handler out among other registered data handlers.
		prop.put("SERVICE_NAME", XMLGraphDataHandler.SERVICE_NAME);
		context.registerService(DataHandler.class.getName(),xmlH,prop);
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
	}

}
