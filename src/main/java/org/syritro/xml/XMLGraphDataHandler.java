/*
 * Reads and writes graph-linked XML. Loading parses a stream with a namespace-aware SAX parser
 * into an XMLContentHandler and copies its oid and RDF maps into a new XMLGraphData. Saving clones
 * the document root, wraps each element that has an oid in an n3e dexObject element carrying that
 * oid, which is the wrapper loading strips off, then writes the clone.
 */
package org.syritro.xml;

import com.sparsity.sparksee.gdb.Objects;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.Parent;
import org.jdom2.output.XMLOutputter;
import org.syritro.graph.data.Data;
import org.syritro.graph.data.DataHandler;
import org.syritro.osgi.BundledService;
import org.osgi.framework.Version;

public class XMLGraphDataHandler implements DataHandler<XMLGraphData> {

	public final static String SERVICE_NAME = XMLGraphDataHandler.class.getName();

	/**
	 * Wrapper namespace shared with the content handler, which compares against it to recognise
	 * wrappers when loading.
	 */
	public final static Namespace n3eNamespace = Namespace.getNamespace("n3e","n3euri");
	
	public XMLGraphDataHandler() {
	}
	
	public XMLGraphData loadData(InputStream dataInputStream) {
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);

		try {
			// If the parser rejects a requested feature, the exception is ignored and parsing goes
			// ahead without that feature.
			spf.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
		} catch (final Exception ex) {
		}

		// do not resolve external entities
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (final Exception ex) {
		}
		
		XMLContentHandler xmlContentHandler = new XMLContentHandler();
		try
		{
			SAXParser saxParser = spf.newSAXParser();
			// Any parse failure is rethrown unchecked, so no partial data object is returned.
			saxParser.parse(dataInputStream, xmlContentHandler);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
		
		XMLGraphData graphData = new XMLGraphData(xmlContentHandler.getDocument());

		graphData.loadData(xmlContentHandler.nodeElementMap);
		graphData.loadRDF(xmlContentHandler.rdfIDMap);
		
		return graphData;
	}

	public void saveData(OutputStream dataOutputStream, XMLGraphData graphData) {
		// reverse lookup from element paths to oids
		final Map<XMLPath,Long> reverseLookup = new HashMap<XMLPath,Long>();
		// Elements in the clone are new objects, so oids are matched through the path built from
		// each original element; if two oids share a path, the one iterated last wins.
		for (final Map.Entry<Long,Set<Element>> entry : graphData.getNodeMap().entrySet()) {
			for (Element element : entry.getValue()) {
				final XMLPath xmlPath = new XMLPath(element);
				reverseLookup.put(xmlPath, entry.getKey());
			}
		}

		final Document out = new Document();
		final Element newRoot = graphData.document.getRootElement().clone();
		
		out.setRootElement(newRoot);
		
		processElement(newRoot,graphData,reverseLookup);
		
		final XMLOutputter xmlOut = new XMLOutputter();
		try {
			xmlOut.output(out, dataOutputStream);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public long getOid(Element element, Map<XMLPath,Long> reverseLookup) {
		Long output = reverseLookup.get(new XMLPath(element));
		// Elements with no recorded path get Objects.InvalidOID, which processElement treats as
		// leave unwrapped.
		if (output == null) {
			return Objects.InvalidOID;
		} else {
			return output;
		}
	}

	/**
	 * Wraps the element in a dexObject element carrying its oid if it has one,
	 * then processes its children the same way.
	 */
	public void processElement(Element element,XMLGraphData graphData, Map<XMLPath,Long> reverseLookup) {
		long oid = getOid(element,reverseLookup);
		if (oid != Objects.InvalidOID) {
			final Parent parent = element.getParent();
			final Element oidElem = new Element("dexObject",n3eNamespace);
			final Attribute oidAttr = new Attribute("oid",Long.toString(oid));
			oidElem.setAttribute(oidAttr);
			// For example, an element with oid 17 at index 2 of its parent ends up inside a
			// dexObject wrapper with oid 17 at index 2; the index is read before removal, and the
			// element is detached first since JDOM content has only one parent.
			int i = parent.indexOf(element);
			parent.removeContent(element);
			oidElem.addContent(element);
			parent.addContent(i,oidElem);
		}
		// Children are copied first because wrapping a child during recursion replaces it in this
		// element's child list.
		List<Element> children = new LinkedList<Element>(element.getChildren());
		for (Element child : children) {
			processElement(child,graphData,reverseLookup);
		}
	}

	public Version getMinimumVersion() {
		return new Version(1,0,0);
	}

	public BundledService<? extends DataHandler<? extends Data>> currentDataHandler() {
		return null;
	}

}
