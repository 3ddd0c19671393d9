/*
 * Builds a JDOM document from SAX events through its parent builder, filling two indexes as each
 * element closes: oids read from n3e wrapper elements, mapped to the elements they wrap, and RDF
 * resource ids, mapped to the elements that refer to them. After the whole document is built,
 * every wrapped element is moved out of its wrapper into the wrapper's position.
 */
package org.syritro.xml;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jdom2.Attribute;
import org.jdom2.DataConversionException;
import org.jdom2.Element;
import org.jdom2.input.sax.SAXHandler;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

class XMLContentHandler extends SAXHandler implements ContentHandler {

		/**
		 * Insertion-ordered map from oid to the elements found inside wrappers carrying that oid.
		 */
		protected LinkedHashMap<Long,Set<Element>> nodeElementMap = new LinkedHashMap<Long,Set<Element>>();
		protected Map<String,Set<Element>> rdfIDMap = new HashMap<String,Set<Element>>();
		protected Map<String,Set<Element>> rdfAboutMap = new HashMap<String,Set<Element>>();

		protected XMLContentHandler() {
		}

		/**
		 * Creates the set on first use, so an oid seen in several wrappers collects all of their
		 * elements.
		 */
		private void addElement(Map<Long,Set<Element>> elementMap, Long oid, Element element) {
			Set<Element> elements = elementMap.get(oid);
			if (elements == null) {
				elements = new HashSet<Element>();
				elementMap.put(oid, elements);
			}
			elements.add(element);
		}
		
  	  	@Override
  	  	public void startElement(String namespaceURI, String localName,
  	  			  String rawName, Attributes atts) throws SAXException {
  	  		// A failure while building the start tag is printed and swallowed, so parsing
  	  		// continues past it.
  	  		try {
  	  			super.startElement(namespaceURI,localName,rawName,atts);
  	  		} catch (SAXException ex) {
  	  			System.out.println(localName + " " + atts);
  	  			ex.printStackTrace();
  	  		}
		}

  	  	@Override
  	  	public void endElement(String namespaceURI, String localName,
  	  			String rawName) throws SAXException {
  	  		Element currentElement = getCurrentElement();
  	  		XMLGraphData.parseRDF(XMLGraphData.RDF_NAMESPACE, currentElement,rdfIDMap);
  	  		if (currentElement.getNamespace().equals(XMLGraphDataHandler.n3eNamespace)) {
  	  			// The wrapped element is taken to be the wrapper's first child; the oid attribute
  	  			// is read as a long, and a non-numeric value is printed and skipped.
  	  			Element e = currentElement.getChildren().get(0);
  	  			Attribute attr = currentElement.getAttribute("oid");
  	  			try {
					addElement(this.nodeElementMap,attr.getLongValue(),e);
				} catch (DataConversionException e1) {
					e1.printStackTrace();
				}
  	  		}
  	  		super.endElement(namespaceURI, localName, rawName);
  	  	}
  	  	
  	  	@Override
  	  	public void characters(char[] ch, int start, int end) throws SAXException {
  	  		super.characters(ch,start,end);
		}
  	  	
  	    @Override
  	    public void setDocumentLocator(final Locator locator) {
  	        super.setDocumentLocator(locator);
  	    }
  	    
  	    @Override
  	    public void endDocument() throws SAXException {
  	    	super.endDocument();
  	    	for (Set<Element> elements : nodeElementMap.values()) {
				for (Element element : elements) {
					removeN3EElements(element);
				}
			}
  	    }

		/**
		 * Replaces the n3e wrapper around the element with the element itself, keeping its
		 * position among the parent's children.
		 */
		private void removeN3EElements(Element element) {
			assert element.getParentElement() != null;
			assert element.getParentElement().getNamespace().equals(XMLGraphDataHandler.n3eNamespace);
			assert !element.getParentElement().isRootElement();
			Element n3eElement = element.getParentElement();
			Element parentElement = n3eElement.getParentElement();
			// The index is captured before removal so the element lands in the wrapper's old slot;
			// it is detached from the wrapper first because JDOM content can have only one parent.
			int loc = parentElement.indexOf(n3eElement);
			n3eElement.removeContent(element);
			parentElement.removeContent(n3eElement);
			parentElement.addContent(loc, element);
		}

  	  	@Override
  	  	public void startPrefixMapping(String prefix, String uri) {
  	        try {
  	            super.startPrefixMapping(prefix, uri);
  	        } catch (SAXException e) {
  	            e.printStackTrace();
  	        }  			
  	  	}
  	  	
		@Override
		public void skippedEntity(String name) throws SAXException {
			super.skippedEntity(name);
		}
    }
