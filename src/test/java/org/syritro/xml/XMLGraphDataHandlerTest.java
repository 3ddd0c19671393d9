package org.syritro.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import org.jdom2.Element;
import org.junit.Test;

public class XMLGraphDataHandlerTest {

	static XMLGraphData load(String xml) {
		return new XMLGraphDataHandler().loadData(new ByteArrayInputStream(xml.getBytes()));
	}

	@Test
	public void loadMapsOidsToElementsAndRemovesTheWrappers() {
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

}
