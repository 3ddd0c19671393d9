package org.syritro.workspace;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.Preferences;
import org.osgi.service.prefs.PreferencesService;

public class PreferenceUtils {

	/**
	 * Returns the preferences of the given bundle from the framework's
	 * Preferences Service, looked up through the bundle's own context.
	 * 
	 * @param bundle
	 *            a started bundle
	 */
	public static Preferences getPreferences(Bundle bundle) {
		// OSGi returns a context only while the bundle is starting, active or stopping.
		BundleContext context = bundle.getBundleContext();
		// This is null when no Preferences Service is registered.
		ServiceReference<?> reference = context.getServiceReference(PreferencesService.class.getName());
		PreferencesService service = (PreferencesService) context.getService(reference);
		// These are the system preferences, not a per-user node.
		return service.getSystemPreferences();
	}

}
