/*
 * Evaluates XPath queries as strings against a W3C DOM document, resolving prefixes through the
 * namespace context given at construction, and dumps node trees to standard error.
 */
package org.syritro.xml;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jdom2.JDOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathSearch {
	String testString = "/*:interactor/*:xref/*:secondaryRef[@db='UNIPROT']";
	XPathFactory factory;
	XPath xpath;
	NamespaceContext nsContext;

	public XPathSearch(NamespaceContext nsContext) {
		this.nsContext = nsContext;
		initXPath();
	}

	/**
	 * Each call replaces the XPath object with a fresh one bound to the current nsContext.
	 */
	public void initXPath() {
		factory = XPathFactory.newInstance();
		xpath = factory.newXPath();
		xpath.setNamespaceContext(nsContext);
	}

	public String xPathSearch(String query, Document document)
			throws JDOMException {
		try {
			XPathExpression expr = xpath.compile(query);
			// With XPathConstants.STRING, a query that matches nothing yields an empty string, not
			// null.
			String result = (String) expr.evaluate(document, XPathConstants.STRING);
			if (result != null) {
				System.out.println(result);
			}
			return result;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			// Null thus signals only a compile or evaluation failure.
			return null;
		}
	}

	public static void printNode(Node input) {
		printNode("", input);
	}

	/**
	 * Depth-first, one tab deeper per level; getTextContent includes all descendant text, so
	 * parents repeat their children's text.
	 */
	private static void printNode(String indent, Node input) {
		System.err.println(indent + input.getNodeName() + " ["
				+ input.getNodeType() + "]: " + input.getNamespaceURI()
				+ " (" + input.getTextContent() + ")");
		NodeList nodeList = input.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			printNode(indent + "\t", nodeList.item(i));
		}
	}

}
