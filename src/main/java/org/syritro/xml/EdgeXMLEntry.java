package org.syritro.xml;

import java.util.Set;

import org.jdom2.Element;
import org.syritro.dex.EdgeEntry;
import org.syritro.dex.EdgeKey;

/**
 * An edge entry that also keeps the XML elements it was read from and a separate key for finding
 * its external attributes.
 */
public class EdgeXMLEntry extends EdgeEntry {

	  private final Set<Element> elements;

	  public Set<Element> getElements() {
	    return (this.elements);
	  }

	  String attributeKey;

	  /**
	   * @return
	   *   an key used for finding external attributes
	   */
	  public String getAttributeKey() {
	    return (attributeKey);
	  }

	  /**
	   * Constructor
	   * 
	   * @param edgeKey
	   *   the key of the edge
	   * @param attributeKey
	   *   an key for finding external attributes
	   * @param columns
	   *   the entry's columns
	   * @param elements
	   *   the elements associated with the entry
	   */
	  public EdgeXMLEntry(EdgeKey edgeKey, String attributeKey, String[] columns, Set<Element> elements) {
	    super(edgeKey, columns);
	    this.attributeKey = attributeKey;
	    // The set is stored by reference and getElements returns that same set, so changes made
	    // through either show in the other.
	    this.elements = elements;
	  } 

}
