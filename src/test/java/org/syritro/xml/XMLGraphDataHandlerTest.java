package org.syritro.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

import org.jdom2.Element;
import org.junit.Test;

public class XMLGraphDataHandlerTest {

	/**
	 * Sparksee's natives are x86-64 only: on another java the tests that need them are skipped
	 * (README: -Djvm).
	 */
	static void assumeSparksee() {
		assumeTrue("Sparksee needs an x86-64 java", System.getProperty("os.arch").matches("amd64|x86_64"));
	}

	static XMLGraphData load(String xml) {
		// getBytes uses the platform charset, so the test documents stay ASCII.
		return new XMLGraphDataHandler().loadData(new ByteArrayInputStream(xml.getBytes()));
	}

	@Test
	public void loadMapsOidsToElementsAndRemovesTheWrappers() {
		// Of three wrappers, the one with oid "x" is not a number. Only oids 1 and 2 are mapped,
		// and the wrappers around a and c are removed, leaving a and c directly under root.
		XMLGraphData data = load("<root xmlns:n3e=\"n3euri\"><n3e:dexObject oid=\"1\"><a/></n3e:dexObject>"
				+ "<n3e:dexObject oid=\"x\"><b/></n3e:dexObject><n3e:dexObject oid=\"2\"><c/></n3e:dexObject></root>");
		Element root = data.getDocument().getRootElement();
		Element a = root.getChild("a");
		Element c = root.getChild("c");
		assertEquals(2, data.getNodeMap().size());
		assertEquals(Collections.singleton(a), data.getNodeMap().get(1L));
		assertEquals(Collections.singleton(c), data.getNodeMap().get(2L));
		assertEquals(Collections.singleton(1L), data.getElementMap().get(a));
		assertEquals(Collections.singleton(2L), data.getElementMap().get(c));
		assertSame(root, a.getParentElement());
		assertSame(root, c.getParentElement());
	}

	@Test(expected = RuntimeException.class)
	public void xmlThatDoesNotParseIsNotLoaded() {
		// The unclosed element fails to parse. The failure surfaces as a RuntimeException.
		load("<root><a></root>");
	}

	@Test
	public void saveGivesBackEachWrapperAroundItsElementAndAddsNone() {
		assumeSparksee();
		String[] documents = {
				"<list xmlns:n3e=\"n3euri\"><item><n3e:dexObject oid=\"5\"><v>a</v></n3e:dexObject></item><item><v>b</v></item></list>",
				"<root xmlns:n3e=\"n3euri\"><x /><n3e:dexObject oid=\"1\"><p><y /><n3e:dexObject oid=\"2\"><c>x</c></n3e:dexObject></p></n3e:dexObject></root>" };
		for (String xml : documents) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new XMLGraphDataHandler().saveData(out, load(xml));
			// The output is the input text unchanged, apart from the XML declaration and CRLF line
			// ends. The second document nests one wrapper inside another.
			assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + xml + "\r\n", out.toString());
		}
	}

	@Test
	public void saveWrapsARootThatHasAnOid() {
		assumeSparksee();
		XMLGraphData data = load("<root><a /></root>");
		// The root gets oid 7 after loading. Saving must put a new wrapper above it, and that
		// wrapper then carries the n3e namespace declaration.
		data.loadData(Collections.singletonMap(7L, Collections.singleton(data.getDocument().getRootElement())));
		data.loadData(Collections.singletonMap(8L, Collections.singleton(data.getDocument().getRootElement().getChild("a"))));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMLGraphDataHandler().saveData(out, data);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<n3e:dexObject xmlns:n3e=\"n3euri\" oid=\"7\">"
				+ "<root><n3e:dexObject oid=\"8\"><a /></n3e:dexObject></root></n3e:dexObject>\r\n", out.toString());
	}

	@Test
	public void saveRaisesAWriteFailure() {
		assumeSparksee();
		try {
			new XMLGraphDataHandler().saveData(new OutputStream() {
				public void write(int b) throws IOException {
					// Every write fails. saveData is expected to rethrow the IOException as the
					// cause of a RuntimeException.
					throw new IOException("disk full");
				}
			}, load("<root />"));
			fail("saved to a stream that fails");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}

}
