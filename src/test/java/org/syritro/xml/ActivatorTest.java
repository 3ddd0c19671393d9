/*
 * Starts Felix through Host.start with the bundle from the prefs.bundle system property and this
 * project's compiled classes. It then checks that exactly one DataHandler with the XML handler's
 * SERVICE_NAME comes from bundle org.syritro.xml and that its Activator set xmlPreferences.
 */
package org.syritro.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.syritro.example.Host;
import org.syritro.graph.data.DataHandler;

public class ActivatorTest {

	@Test
	public void frameworkStartsTheBundleWhichRegistersItsDataHandler() throws Exception {
		Framework framework = Host.start(System.getProperty("prefs.bundle"), "target/classes");
		try {
			BundleContext context = framework.getBundleContext();
			ServiceReference<?>[] references = context.getServiceReferences(DataHandler.class.getName(),
					"(SERVICE_NAME=" + XMLGraphDataHandler.SERVICE_NAME + ")");
			assertEquals(1, references.length);
			Bundle bundle = references[0].getBundle();
			assertEquals("org.syritro.xml", bundle.getSymbolicName());
			// Loaded through the bundle because org.syritro.xml is not among the host's shared
			// packages, so the bundle's class differs from the test's own.
			assertEquals(bundle.loadClass(XMLGraphDataHandler.class.getName()), context.getService(references[0]).getClass());
			assertNotNull(bundle.loadClass(Activator.class.getName()).getField("xmlPreferences").get(null));
		} finally {
			framework.stop();
			framework.waitForStop(0);
		}
	}

}
