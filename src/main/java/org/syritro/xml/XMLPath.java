package org.syritro.xml;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom2.Element;

/**
 * calculates and holds the path through an xml-document
 * path consists of entries of name and position of a certain element
 * 
 */
public class XMLPath {
	/**
	 * One step of a path: the element's qualified name and its index within its parent's content.
	 */
	protected class XMLPathElement {
		final String name;
		final int position;

		/**
		 * an entry of absolute path through a hierarchical xml document saves
		 * the name and position of the element it points to
		 * 
		 * @param name
		 * @param position
		 */
		public XMLPathElement(String name, int position) {
			this.name = name;
			this.position = position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object object) {
			if (object instanceof XMLPathElement) {
				XMLPathElement other = (XMLPathElement) object;
				if (name.equals(other.name) && position == other.position) {
					return true;
				}
				return false;
			}
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// Built from the same two fields equals compares, so equal entries always hash alike.
			return name.hashCode() + position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return name + ":" + position;
		}
	}

	protected List<XMLPathElement> path;
	private final Element element;

	/**
	 * a path to a certain known element through hierarchical xml document
	 * 
	 * @param element
	 *            the element of which to determine absolute path
	 */
	public XMLPath(Element element) {
		this.element = element;
		path = new LinkedList<XMLPathElement>();
		for (Element currentElement = element; currentElement != null; currentElement = currentElement
				.getParentElement()) {
			// Elements in the n3e namespace get no entry of their own, so wrapping an element in
			// one leaves its path unchanged.
			if (currentElement.getNamespace().equals(XMLGraphDataHandler.n3eNamespace))
				continue;
			// Stays -1 for the root, and for an element whose wrapper is the root.
			int index = -1;
			Element parentElement = currentElement.getParentElement();
			if (parentElement != null && parentElement.getNamespace().equals(XMLGraphDataHandler.n3eNamespace))
				index = parentElement.isRootElement() ? -1 : parentElement.getParent().indexOf(parentElement); // a wrapper stands where its element stood
			else if (parentElement != null)
				index = parentElement.indexOf(currentElement);
			XMLPathElement xmlPathElement = new XMLPathElement(
					currentElement.getQualifiedName(), index);
			// Inserted at the front while climbing upwards, so the list runs from the root down to
			// the element.
			path.add(0, xmlPathElement);
		}
	}

	/**
	 * @return the element
	 */
	public Element getElement() {
		return element;
	}

	/**
	 * Checks if two paths are of equal length and whether all equivalent
	 * elements have both same name and position.
	 * 
	 * @return true if paths are equal. false otherwise.
	 */
	@Override
	public boolean equals(Object object) {
		// Works like the Object equals() with no checking for null
		// because of the additional instanceof check

		if (object instanceof XMLPath)
			return equals((XMLPath) object);
		else
			return false;
	}

	@Override
	public int hashCode() {
		// List hashing is ordered and element-wise like equals, so equal paths hash alike.
		return path.hashCode();
	}

	/**
	 * Checks if two paths are of equal length and whether all equivalent
	 * elements have both same name and position.
	 * 
	 * @param target
	 *            the XMLPath that is compared to this
	 * @return true if paths are equal. false otherwise.
	 */
	public boolean equals(XMLPath target) {
		// Target must not be null.
		Iterator<XMLPathElement> i1 = path.iterator();
		Iterator<XMLPathElement> i2 = target.path.iterator();
		XMLPathElement e1, e2;
		while (i1.hasNext() && i2.hasNext()) {
			e1 = i1.next();
			e2 = i2.next();
			if (!e1.equals(e2))
				return false;
		}
		// Both must run out together; a path that is only a prefix of the other is not equal.
		if (!i1.hasNext() && !i2.hasNext())
			return true;
		return false;
	}

}
