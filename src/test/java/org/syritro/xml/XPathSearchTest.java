/*
 * Parses a namespace-aware DOM document whose elements are in a default namespace and binds prefix
 * p to that namespace through HashNamespaceContext. It then checks that XPathSearch reads the id
 * attribute through the prefixed path and gives null for a malformed expression.
 */
package org.syritro.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XPathSearchTest {

	@Test(timeout = 60000)
	public void searchReturnsTheValueThroughTheNamespacePrefixOrNullForABadQuery() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
				"<entrySet xmlns=\"urn:psi\"><interactor><xref><secondaryRef db=\"UNIPROT\" id=\"P12345\"/></xref></interactor></entrySet>")));
		Map<String,String> prefixToUri = new HashMap<String,String>();
		prefixToUri.put("p", "urn:psi");
		XPathSearch search = new XPathSearch(new HashNamespaceContext(prefixToUri));
		assertEquals("P12345", search.xPathSearch("/p:entrySet/p:interactor/p:xref/p:secondaryRef[@db='UNIPROT']/@id", document));
		// The predicate is left open, so the expression cannot compile, and the search returns
		// null instead of throwing.
		assertNull(search.xPathSearch("/p:entrySet[", document));
	}

}
