package org.syritro.xml;

import com.sparsity.sparksee.gdb.DataType;
import com.sparsity.sparksee.gdb.Type;
import com.sparsity.sparksee.gdb.Value;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Set;

import org.jdom2.Attribute;
import org.jdom2.DataConversionException;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.Text;
import org.syritro.dex.EdgeKey;
import org.syritro.dex.GraphObserver;
import org.syritro.dex.ObservableGraph;
import org.syritro.dex.ObservableGraphEvent;
import org.syritro.graph.data.Data;
import org.syritro.graph.data.GraphData;

/**
 * Links XML elements to graph oids both ways, nodeMap from oid to elements and elementMap from
 * element to oids, and keeps both in step as oids are dropped from the observed graph.
 */
public class XMLGraphData implements GraphObserver, GraphData, Data {
	
	public final static String RDF_ID = "ID";
	public final static String RDF_ABOUT = "about";
	public final static String RDF_RESOURCE = "resource";
	
	public final static Namespace RDF_NAMESPACE = Namespace.getNamespace("http://www.w3.org/1999/02/22-rdf-syntax-ns#");
	
	/**
	 * A map from node id to elements.
	 */
	private Map<Long,Set<Element>> nodeMap = new HashMap<Long,Set<Element>>();
	/**
	 * Inverse of nodeMap: every element in a nodeMap value should list that oid here.
	 */
	private Map<Element,Set<Long>> elementMap = new HashMap<Element,Set<Long>>();
	/**
	 * Keyed by resolved rdf:resource id; each value holds the elements whose children reference
	 * that id.
	 */
	protected Map<String,Set<Element>> rdfIdMap = new HashMap<String,Set<Element>>();
	Document document;
	public ObservableGraph graph;
	
	public Iterator<Map.Entry<Long, Set<Element>>> getNodeMapIterator() {
		return nodeMap.entrySet().iterator();
	}
	
	/**
	 * 
	 * The map from element to oid(s)
	 */
	public Map<Element,Set<Long>> getElementMap() {
		return this.elementMap;
	}
	
	public Document getDocument() {
		return document;
	}
	
	public XMLGraphData(Document document) {
		this.document = document;
	}
	
	/**
	 * Add an element to oid map entry. This will create the set of oids
	 * in a map from element to oid set if it does not already exist.
	 * This is private as it assumes all matters concerned with consistancy
	 * were already resolved.
	 * 
	 * @param oid
	 * @param element
	 */
	private void addOid(Long oid, Element element) {
		Set<Long> oids = this.elementMap.get(element); // find the oid for the element
		if (oids == null) { 
			oids = new HashSet<Long>();
		}
		oids.add(oid);
		// Runs every time; it is needed for a new set and does no harm for an existing one.
		this.elementMap.put(element,oids);
	}
	
	/**
	 * Load the given nodeData maps into this object. 
	 * 
	 * @param attributeId The attribute id used to look up the nodes
	 * @param nodeElementsMap
	 */
	public void loadData(int attributeId, Map<String,Set<Element>> nodeElementsMap) {
		for (Entry<String,Set<Element>> nodeData : nodeElementsMap.entrySet()) {
			long oid = findObject(attributeId, nodeData.getKey(),graph);
			// put replaces any earlier element set for this oid, while addOid only adds to
			// elementMap and never removes.
			this.getNodeMap().put(oid, nodeData.getValue());
			
			for (Element element : nodeData.getValue()){
				addOid(oid,element);
			}
		}
	}
	
	public void loadNodeData(int attributeId, Collection<NodeXMLEntry> nodeEntries) {
		for (NodeXMLEntry nodeData : nodeEntries) {
			long oid = findObject(attributeId, nodeData.getKey(),graph);
			this.getNodeMap().put(oid, nodeData.getElements());
			
			for (Element element : nodeData.getElements()){
				addOid(oid,element);
			}
		}
	}
	
	public void loadEdgeData(int attributeId, Collection<EdgeXMLEntry> edgeEntries) {
		for (EdgeXMLEntry edgeData : edgeEntries) {
			long oid = findObject(attributeId, edgeData.getAttributeKey(),graph);
			this.getNodeMap().put(oid, edgeData.getElements());
			for (Element element : edgeData.getElements()){
				addOid(oid,element);
			}
		}
	}

	public void loadData(int headAttribute, int tailAttribute, int edgeType, Map<EdgeKey,Set<Element>> edgeElementsMap) {
		for (Entry<EdgeKey,Set<Element>> edgeData : edgeElementsMap.entrySet()) {
			long head = findObject(headAttribute, edgeData.getKey().head,graph);
			long tail = findObject(tailAttribute, edgeData.getKey().tail,graph);
			// The edge is looked up tail first, the reverse of the key's head/tail order.
			long edge = graph.findEdge(edgeType, tail, head);
			this.getNodeMap().put(edge, edgeData.getValue());
			
			for (Element element : edgeData.getValue()){
				addOid(edge,element);
			}
		}
	}

	/**
	 * Load the given rdf map into this graph data.
	 * 
	 * @param rdfMap
	 * 		The map to be drawn from.
	 */
	public void loadRDF(Map<String,Set<Element>> rdfMap) {
		// A later set for the same id replaces the earlier one instead of merging with it.
		rdfIdMap.putAll(rdfMap);
	}
	
	/**
	 * Registers the given element in the rdf map under the resource id of
	 * each of its children that carries an RDF resource attribute.
	 */
	public static void parseRDF(Namespace namespace, Element element,Map<String,Set<Element>> rdfMap) {
		// Only direct children are checked; deeper descendants were handled when their own parents
		// closed.
		List<Element> children = element.getChildren();
		for (Element child : children) {
			Attribute attr = child.getAttribute(RDF_RESOURCE,namespace);
			if (attr != null) {
				String rdfName = getRDFResourceID(namespace, child);

				Set<Element> elements = rdfMap.get(rdfName);
				if (elements == null) {
					elements = new HashSet<Element>();
				}
				// The element holding the child is stored, not the child carrying the attribute.
				elements.add(element);
				rdfMap.put(rdfName,elements);
			}
			}
	}

	public static String getRDFResourceID(Namespace namespace, Element element) {
		// The attribute must exist; parseRDF checks it before calling.
		String id = element.getAttributeValue(RDF_RESOURCE,namespace);
		// A local reference "#x" becomes prefix plus "x": with prefix "r", "#n1" becomes "rn1".
		// Any other value is returned unchanged.
		if (id.startsWith("#")) {
			return namespace.getPrefix() + id.substring(1);
		}
		return id;
	}
	
	/**
	 * Add the given node data to this objects graphic elements map.
	 * 
	 * @param nodeData
	 */
	public void loadData(Map<Long,Set<Element>> nodeData) {
		for (Entry<Long,Set<Element>> entry : nodeData.entrySet()) {
			getNodeMap().put(entry.getKey(), entry.getValue());
			
			for (Element element : entry.getValue()){
				addOid(entry.getKey(),element);
			}
		}
	}
	
	/**
	 * Return true if the given oid is associated with elements in this
	 * graph data.
	 */
	public boolean containsElement(long oid) {
		return getNodeMap().containsKey(oid);
	}
	
	public Set<Element> getElement(long oid) {
		return getNodeMap().get(oid);
	}

	long findObject(int attribute, String key, ObservableGraph graph) {
		return graph.findObject(attribute, new Value().setString(key));
	}

	@SuppressWarnings("unchecked")
	public void update(Observable observable, Object update) {
		assert observable instanceof ObservableGraph; // must be an observable graph
		
		// Check graph events to see if any oids have been dropped and if so delete
		// them from the node map.
		if (update instanceof ObservableGraphEvent) {
			ObservableGraphEvent event = (ObservableGraphEvent)update;
			if (ObservableGraphEvent.Type.OID_DROPPED == event.getType()) {
				// The first event object is taken to be the set of dropped oids.
				Set<Long> oids = (Set<Long>) event.getObjects()[0];
				assert oids != null;
				for (Long oid : oids) {
					Set<Element> elements = getNodeMap().remove(oid);
					if (elements != null) {
						for (Element element : elements) {
							// Relies on every element in a nodeMap value having an elementMap
							// entry.
							Set<Long> elementOids = elementMap.get(element);
							elementOids.remove(oid);
							// Empty sets are removed so findOids climbs to the parents instead of
							// returning an empty exact match.
							if (elementOids.isEmpty()) {
								elementMap.remove(element);
							}
						}
					}
				}
			}
		}
	}

	public void setObservableGraph(ObservableGraph observableGraph) {
		this.graph = observableGraph;
		// Observing the graph keeps both maps purged of dropped oids.
		observableGraph.addObserver(this);
	}

	public ObservableGraph getObservableGraph() {
		return graph;
	}
	
	public Map<Long,Set<Element>> getNodeMap() {
		return nodeMap;
	}

	/**
	 * Parses the attribute text as the given type; unparsable text raises
	 * IllegalArgumentException, and unlisted types yield an empty Value.
	 */
	public Value getValue(Attribute attribute, DataType dataType) {
		Value dexValue = new Value();
		try {
			switch (dataType) {
				case Boolean:
					dexValue.setBoolean(attribute.getBooleanValue());
					break;
				case Integer:
					dexValue.setInteger(attribute.getIntValue());
					break;
				case Long:
					dexValue.setLong(attribute.getLongValue());
					break;
				case Double:
					dexValue.setDouble(attribute.getDoubleValue());
					break;
				case Timestamp:
					try {
						// Uses the default-locale date style, so the text must match that format.
						dexValue.setTimestamp(DateFormat.getDateInstance().parse(attribute.getValue()));
					} catch (ParseException e) {
						throw new IllegalArgumentException(e);
					}
					break;
				case String:
					dexValue.setString(attribute.getValue());
					break;
				case OID:
					dexValue.setOID(attribute.getLongValue());
					break;
				default:
					break;
			}
		} catch (DataConversionException e) {
			throw new IllegalArgumentException(e);
		}
		return dexValue;
	}
	
	/**
	 * Returns true iff the given element has an RDF 'ID' attribute
	 * @param element
	 * @return
	 */
	private boolean isRDFID(Element element) {
		if (element.getAttribute(RDF_ID,RDF_NAMESPACE) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true iff the given element has an RDF 'about' attribute
	 * @param element
	 * @return
	 */
	private boolean isRDFAbout(Element element) {
		if (element.getAttribute(RDF_ABOUT,RDF_NAMESPACE) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * If the given element has the named RDF attribute, this method returns the elements
	 * its value refers to in the given map. Otherwise return an empty set.
	 * @param element
	 * @return
	 */
	private Set<Element> followRDF(String attributeName, Map<String,Set<Element>> rdfMap, Element element, Set<Element> searchedElements) {
		Set<Element> output = new HashSet<Element>();
		Attribute rdfId = element.getAttribute(attributeName,RDF_NAMESPACE); // get the rdf attribute
		if (rdfId != null) {
			assert rdfMap != null;
			if (rdfMap.containsKey(rdfId.getValue())) {
				output.addAll(rdfMap.get(rdfId.getValue()));
			}
		}
		return output;
	}
	

	
	/**
	 * If the given RDF element has the rdf id, this method returns the elements the id is refers to.
	 * Otherwise return an empty set.
	 * @param element
	 * @return
	 */
	private Set<Element> followRDFID(Element element, Set<Element> searchedElements) {
		Set<Element> output = new HashSet<Element>();
		Attribute rdfId = element.getAttribute(RDF_ID,RDF_NAMESPACE); // get the rdf id
		if (rdfId != null) {
			assert rdfIdMap != null;
			if (rdfIdMap.containsKey(rdfId.getValue())) {
				output.addAll(rdfIdMap.get(rdfId.getValue()));
			}
		}
		return output;
	}
	
	public Set<Long> findOids(Element element, boolean recurse, boolean followRDFID, boolean followRDFAbout) {
		return this.findOids(element, recurse, followRDFID, followRDFAbout, new HashSet<Element>());
	}
	
	/**
	 * Finds the oids an element belongs to: its own entry if it has one, otherwise oids reached
	 * through RDF links and through its ancestors.
	 */
	public Set<Long> findOids(Element element, boolean recurse, boolean followRDFID, boolean followRDFAbout, Set<Element> searchedElements) {
		
		// The element has already been searched which can lead to infinite loops.
		if (searchedElements.contains(element)) {
			return new HashSet<Long>();
		}
		searchedElements.add(element);
		
		Set<Long> oids = elementMap.get(element);
		if (oids != null) {
			// The stored set itself is returned, so a caller that modifies the result changes
			// elementMap.
			return oids; // found exact match
		}
		oids = new HashSet<Long>();
		// Without recurse, only exact matches count; the root is never climbed past.
		if (recurse && (!element.isRootElement())) {
				if (followRDFID && isRDFID(element)) {
					Set<Element> rdfElements = followRDF(XMLGraphData.RDF_ID,rdfIdMap,element, new HashSet<Element>());
					for (Element rdfElement : rdfElements) {
						oids.addAll(findOids(rdfElement,recurse,followRDFID,followRDFAbout,searchedElements));
					}
				}
				if (followRDFAbout && isRDFAbout(element)) {
					// rdf:about values are looked up in rdfIdMap as well.
					Set<Element> rdfElements = followRDF(XMLGraphData.RDF_ABOUT,rdfIdMap,element, new HashSet<Element>());
					for (Element rdfElement : rdfElements) {
						oids.addAll(findOids(rdfElement,recurse,followRDFID,followRDFAbout,searchedElements));
					}
				}
			
				// Always climbs to the parent, even when RDF links already yielded oids.
				oids.addAll(findOids(element.getParentElement(),recurse,followRDFID,followRDFAbout,searchedElements));
				return oids;
		} else {
				return oids; // top of document
		}
	}

	/**
	 * Maps each oid the attribute's element resolves to onto the converted value, keeping only
	 * oids of the attribute's type. Any exception is printed and the map built so far is returned.
	 */
	public Map<Long, Value> convertAttribute(Attribute attribute,
			int dexAttributeId, char stringDelimeter,
			boolean recurse, boolean followRDFID, boolean followRDFAbout) {
		
		Map<Long,Value> attributeMap = new HashMap<Long,Value>();
		try {
			com.sparsity.sparksee.gdb.Attribute dexAttribute = graph.getAttribute(dexAttributeId);
			DataType dataType =  dexAttribute.getDataType();
			
			Element parentElement = attribute.getParent();
			
			Set<Long> oids = findOids(parentElement,recurse,followRDFID,followRDFAbout);

			for (long oid : oids) {
				// check if oids type matches the attribute. if not ignore it.
				int oidType = graph.getObjectType(oid);
				// A GlobalType attribute applies to objects of every type.
				if ((dexAttribute.getTypeId() == oidType) || (dexAttribute.getTypeId() == Type.GlobalType)) {
					// A conversion error is caught below, so the map comes back empty.
					Value dexValue = getValue(attribute, dataType);
					attributeMap.put(oid, dexValue);
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return attributeMap;
	}

	public Map<Long, Value> convertText(Text text, int dexAttributeId,
			char stringDelimeter, boolean recurse, boolean followRDFID, boolean followRDFAbout) {
		Map<Long,Value> attributeMap = new HashMap<Long,Value>();
		try {
			com.sparsity.sparksee.gdb.Attribute dexAttribute = graph.getAttribute(dexAttributeId);
			DataType dataType =  dexAttribute.getDataType();
			assert(dataType == DataType.String); // text must match a string
			Element parentElement = text.getParent();
			Set<Long> oids = findOids(parentElement,recurse,followRDFID,followRDFAbout);
			for (long oid : oids) {
				// check if oids type matches the attribute. if not ignore it.
				int oidType = graph.getObjectType(oid);
				if ((dexAttribute.getTypeId() == oidType) || (dexAttribute.getTypeId() == Type.GlobalType)) {
					Value dexValue = new Value();
					// Normalized: runs of whitespace collapse to single spaces and the ends are
					// trimmed.
					dexValue.setString(text.getTextNormalize());
					attributeMap.put(oid, dexValue);
				}
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return attributeMap;
	}

}
