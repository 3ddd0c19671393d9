package org.syritro.xml;

import java.util.Set;

import org.jdom2.Element;
import org.syritro.dex.NodeEntry;

/**
 * A node entry paired with the XML elements it was read from; the element set is stored and
 * returned by reference.
 */
public class NodeXMLEntry extends NodeEntry {

	  private final Set<Element> elements;

	  public Set<Element> getElements() {
	    return (this.elements);
	  }

	  /**
	   * Constructor
	   * 
	   * @param key the element's key
	   * @param columns the entry's columns
	   * @param elements
	   *   the elements associated with the entry
	   */
	  public NodeXMLEntry(String key, String[] columns, Set<Element> elements) {
	    super(key, columns);
	    this.elements = elements;
	  } 
	  
}
