/*
 * Resolves namespace prefixes and URIs from a caller-supplied prefix-to-URI map, which it keeps
 * without copying.
 */
package org.syritro.xml;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

public class HashNamespaceContext implements NamespaceContext {

	Map<String, String> map;
	public HashNamespaceContext(Map<String, String> map) {
		this.map = map;
	}
	
	public String getNamespaceURI(String prefix) {
		return map.get(prefix);
	}

	public String getPrefix(String namespaceURI) {
		// The reverse lookup scans every entry; if several prefixes share one URI, the first met
		// in the map's iteration order is returned, and null if none match.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getValue().equals(namespaceURI)) {
				return entry.getKey();
			}
		}
		return null;
	}

	public Iterator<String> getPrefixes(String namespaceURI) {
		return map.keySet().iterator();
	}

}
