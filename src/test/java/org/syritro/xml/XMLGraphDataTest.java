/*
 * Builds one Sparksee database per test class, with a protein node type carrying an attribute of
 * each data type, a global note attribute and an interacts edge type. Before each test it parses a
 * small XML document into a fresh XMLGraphData tied to the shared ObservableGraph. The tests bind
 * oids to elements through each loadData form, then check the lookups, findOids, conversion into
 * typed Values and the forgetting of dropped oids.
 */
package org.syritro.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sparsity.sparksee.gdb.AttributeKind;
import com.sparsity.sparksee.gdb.DataType;
import com.sparsity.sparksee.gdb.Database;
import com.sparsity.sparksee.gdb.Graph;
import com.sparsity.sparksee.gdb.Session;
import com.sparsity.sparksee.gdb.Sparksee;
import com.sparsity.sparksee.gdb.SparkseeConfig;
import com.sparsity.sparksee.gdb.Type;
import com.sparsity.sparksee.gdb.Value;

import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jdom2.Element;
import org.jdom2.Text;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.syritro.dex.EdgeKey;
import org.syritro.dex.ObservableGraph;

/**
 * XMLGraphData on a small Sparksee graph: proteins P1 and P2, keyed by a unique name and with
 * attributes of each data type, and an edge E1 from P1 to P2.
 */
public class XMLGraphDataTest {

	/**
	 * Static because the database is built only once, in createGraph; the int fields hold type and
	 * attribute ids, the long fields oids.
	 */
	static Sparksee sparksee;
	static Database database;
	static Session session;
	static Graph graph;
	static ObservableGraph observableGraph;
	static int protein, interacts, name, flag, count, big, mass, date, ref, note, edgeId;
	static long p1, p2, e1;
	/**
	 * Month index 0 is January in GregorianCalendar; the XML gets this day through the default
	 * DateFormat, and the Timestamp check expects it back.
	 */
	static final Date DAY = new GregorianCalendar(2020, 0, 31).getTime();

	XMLGraphData data;
	Element root;

	@BeforeClass
	public static void createGraph() throws Exception {
		XMLGraphDataHandlerTest.assumeSparksee();
		new File("target/sparksee").mkdirs();
		// Deletes the database of an earlier run so that sparksee.create starts afresh.
		new File("target/sparksee/test.gdb").delete();
		SparkseeConfig config = new SparkseeConfig();
		config.setLogFile("target/sparksee/test.log");
		sparksee = new Sparksee(config);
		database = sparksee.create("target/sparksee/test.gdb", "test");
		session = database.newSession();
		graph = session.getGraph();
		protein = graph.newNodeType("protein");
		// Unique, so the key-based loads can resolve P1 and P2 through it.
		name = graph.newAttribute(protein, "name", DataType.String, AttributeKind.Unique);
		flag = graph.newAttribute(protein, "flag", DataType.Boolean, AttributeKind.Basic);
		count = graph.newAttribute(protein, "count", DataType.Integer, AttributeKind.Basic);
		big = graph.newAttribute(protein, "big", DataType.Long, AttributeKind.Basic);
		mass = graph.newAttribute(protein, "mass", DataType.Double, AttributeKind.Basic);
		date = graph.newAttribute(protein, "date", DataType.Timestamp, AttributeKind.Basic);
		ref = graph.newAttribute(protein, "ref", DataType.OID, AttributeKind.Basic);
		// On the global type, so a node and an edge can both carry it, as the note check expects.
		note = graph.newAttribute(Type.GlobalType, "note", DataType.String, AttributeKind.Basic);
		interacts = graph.newEdgeType("interacts", true, true);
		edgeId = graph.newAttribute(interacts, "id", DataType.String, AttributeKind.Unique);
		p1 = graph.newNode(protein);
		graph.setAttribute(p1, name, new Value().setString("P1"));
		p2 = graph.newNode(protein);
		graph.setAttribute(p2, name, new Value().setString("P2"));
		// Sparksee takes the tail before the head, so e1 runs from p1 to p2.
		e1 = graph.newEdge(interacts, p1, p2);
		graph.setAttribute(e1, edgeId, new Value().setString("E1"));
		observableGraph = new ObservableGraph(graph);
	}

	@AfterClass
	public static void closeGraph() {
		// Null when createGraph stopped before creating Sparksee, leaving nothing to close; the
		// rest close in reverse order of opening.
		if (sparksee != null) {
			session.close();
			database.close();
			sparksee.close();
		}
	}

	@Before
	public void loadXML() {
		// The first protein holds a text for each attribute type, with ref set to p2's oid, and a
		// label with extra spaces. The second protein points by rdf:resource to the Description
		// with rdf:ID d.
		data = XMLGraphDataHandlerTest.load("<set xmlns:rdf=\"" + XMLGraphData.RDF_NAMESPACE.getURI() + "\">"
				+ "<protein name=\"P1\" flag=\"true\" count=\"3\" big=\"4000000000\" mass=\"1.5\" date=\""
				+ DateFormat.getDateInstance().format(DAY) + "\" ref=\"" + p2 + "\"><label> a  b </label></protein>"
				+ "<protein name=\"P2\"><ref rdf:resource=\"#d\"/></protein>"
				+ "<interaction id=\"E1\"/><interaction/><both name=\"N\" note=\"n\" count=\"x\" date=\"2020-01-31\"/>"
				+ "<rdf:Description rdf:ID=\"d\"/></set>");
		// droppedOidsAreForgotten relies on drops made through observableGraph reaching this data.
		data.setObservableGraph(observableGraph);
		root = data.getDocument().getRootElement();
	}

	Element element(String elementName, int index) {
		return root.getChildren(elementName).get(index);
	}

	@Test
	public void nodesAreBoundByTheirKeys() {
		// Both forms resolve a key through the unique name attribute: the NodeXMLEntry to p1, the
		// map to p2.
		data.loadNodeData(name, Collections.singleton(new NodeXMLEntry("P1", new String[0], Collections.singleton(element("protein", 0)))));
		Map<String,Set<Element>> byKey = new HashMap<String,Set<Element>>();
		byKey.put("P2", Collections.singleton(element("protein", 1)));
		data.loadData(name, byKey);
		assertEquals(Collections.singleton(element("protein", 0)), data.getElement(p1));
		assertEquals(Collections.singleton(element("protein", 1)), data.getElement(p2));
		assertEquals(Collections.singleton(p2), data.getElementMap().get(element("protein", 1)));
	}

	@Test
	public void edgesAreBoundByTheirKeyAndByTheirEnds() {
		// EdgeKey takes the head, then the tail, so head P2 and tail P1 match e1.
		data.loadEdgeData(edgeId, Collections.singleton(new EdgeXMLEntry(new EdgeKey("P2", "P1"), "E1", new String[0],
				Collections.singleton(element("interaction", 0)))));
		assertEquals(Collections.singleton(element("interaction", 0)), data.getElement(e1));
		Map<EdgeKey,Set<Element>> byEnds = new HashMap<EdgeKey,Set<Element>>();
		byEnds.put(new EdgeKey("P2", "P1"), Collections.singleton(element("interaction", 1)));
		// Finds the edge from its two end names and the type interacts; afterwards e1 holds only
		// this second element.
		data.loadData(name, name, interacts, byEnds);
		assertEquals(Collections.singleton(element("interaction", 1)), data.getElement(e1));
	}

	@Test
	public void oidsAreFoundOnTheElementItsAncestorsAndThroughRDFIds() {
		data.loadData(Collections.singletonMap(p1, Collections.singleton(element("protein", 0))));
		data.loadData(Collections.singletonMap(p2, Collections.singleton(element("protein", 1))));
		Element label = element("protein", 0).getChild("label");
		Element description = root.getChild("Description", XMLGraphData.RDF_NAMESPACE);
		// The second flag lets the label reach p1 through its parent; the third lets the
		// Description reach p2 through the #d reference inside P2's element.
		assertEquals(Collections.singleton(p1), data.findOids(element("protein", 0), false, false, false));
		assertEquals(Collections.singleton(p1), data.findOids(label, true, false, false));
		assertTrue(data.findOids(label, false, false, false).isEmpty());
		assertEquals(Collections.singleton(p2), data.findOids(description, true, true, false));
		assertTrue(data.findOids(description, true, false, false).isEmpty());
	}

	@Test
	public void valuesTakeTheAttributesDataType() throws Exception {
		data.loadData(Collections.singletonMap(p1, Collections.singleton(element("protein", 0))));
		Element element = element("protein", 0);
		int[] attributes = { name, flag, count, big, mass, date, ref };
		Value[] values = { new Value().setString("P1"), new Value().setBoolean(true), new Value().setInteger(3),
				new Value().setLong(4000000000L), new Value().setDouble(1.5), new Value().setTimestamp(DAY), new Value().setOID(p2) };
		// Each text must come back in its attribute's type for p1: 4000000000 needs the Long, and
		// ref's text becomes an OID.
		for (int i = 0; i < attributes.length; i++) {
			String attributeName = graph.getAttribute(attributes[i]).getName();
			Map<Long,Value> converted = data.convertAttribute(element.getAttribute(attributeName), attributes[i], ',', false, false, false);
			assertEquals(attributeName, Collections.singletonMap(p1, values[i]), converted);
		}
		// With the first flag set, the label's text, with its outer and doubled spaces, comes back
		// as a b.
		Map<Long,Value> text = data.convertText((Text) element.getChild("label").getContent(0), name, ',', true, false, false);
		assertEquals(Collections.singletonMap(p1, new Value().setString("a b")), text);
	}

	@Test
	public void valuesGoToTheOidsOfTheAttributesTypeOrToAllForAGlobalAttribute() {
		Element both = element("both", 0);
		data.loadData(Collections.singletonMap(p1, Collections.singleton(both)));
		data.loadData(Collections.singletonMap(e1, Collections.singleton(both)));
		// name belongs to protein, so only p1 gets it; note is global, so p1 and e1 both do.
		assertEquals(Collections.singleton(p1), data.convertAttribute(both.getAttribute("name"), name, ',', false, false, false).keySet());
		assertEquals(new HashSet<Long>(Arrays.asList(p1, e1)), data.convertAttribute(both.getAttribute("note"), note, ',', false, false, false).keySet());
		// The count text x is not an integer, and the date text is also expected to give no
		// values.
		assertTrue(data.convertAttribute(both.getAttribute("count"), count, ',', false, false, false).isEmpty());
		assertTrue(data.convertAttribute(both.getAttribute("date"), date, ',', false, false, false).isEmpty());
	}

	@Test
	public void droppedOidsAreForgotten() {
		// A node of its own, so dropping it leaves p1 and p2 for the other tests.
		long dropped = graph.newNode(protein);
		data.loadData(Collections.singletonMap(dropped, Collections.singleton(element("protein", 0))));
		observableGraph.drop(dropped);
		assertFalse(data.containsElement(dropped));
		assertTrue(data.findOids(element("protein", 0), false, false, false).isEmpty());
	}

}
