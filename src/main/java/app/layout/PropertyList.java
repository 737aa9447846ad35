/*
 * Stores a page's property elements, and this class copies, reads and writes four kinds of them:
 * page codes, text boxes, connectors and callouts, each told apart by its type code. The stream
 * constructor reads a length, a count, and then a type byte before each element. Each write method
 * emits a tagged section whose length comes from the matching encodedSize method, so a write and
 * its size method must cover the same elements. mergeFrom folds flagged elements from another
 * collection into this list, replacing matching elements in place.
 */
package app.layout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PropertyList extends PropertyVector {

DrillDocument document;

public PropertyList(DrillDocument doc) {
	document = doc;
	}

public PropertyList(DrillDocument doc, PropertyList source) {
	this(doc); // populates document
	int count = source.size();
	// Each element is copied through its own copy constructor, chosen by its type code, and
	// elements of any other type are not copied.
	for (int i = 0; i < count; i++) {
		Element element = source.getProperty(i);
		int type = element.getType();
		if (type == PageCode.ELEMENT_TYPE)
			addElement(new PageCode((PageCode)element));
		if (type == 2)
			addElement(new TextBox((TextBox)element));
		if (type == 4)
			addElement(new Connector((Connector)element));
		if (type == 8)
			addElement(new Callout((Callout)element));
		}
	}

public PropertyList(DrillDocument doc, DataInputStream dis, int ftVersion) throws IOException {
	this(doc); // populates document
	int propertiesLength = dis.readInt();
	short propertiesCount = dis.readShort();
	for (int i = 0; i < propertiesCount; i++) {
		byte propertyType = dis.readByte();
		if (propertyType == PageCode.ELEMENT_TYPE)
			addElement(new PageCode(doc, dis));
		if (propertyType == 2)
			addElement(new TextBox(doc, dis));
		if (propertyType == 4) {
			// Files whose format version is below 6 hold connectors in the older layout, which
			// readLegacy decodes.
			if (ftVersion < 6)
				addElement(Connector.readLegacy(doc, dis));
			else
				addElement(Connector.read(doc, dis));
			}
		if (propertyType == 8)
			addElement(new Callout(doc, dis));
		}
	}

synchronized void writeProperties(DataOutputStream dos) throws IOException {
	dos.writeBytes("PRP6");
	// The length field covers the 2-byte count plus every element's V6 encoded size.
	int count = encodedSizeV6();
	dos.writeInt(count);
	count = size();
	dos.writeShort(count);
	for (int i = 0; i < count; i++) {
		Element element = getProperty(i);
		if (element.getType() == PageCode.ELEMENT_TYPE)
			((PageCode)element).write(dos);
		else if (element.getType() == TextBox.TYPE)
			((TextBox)element).write(dos);
		else if (element.getType() == Connector.ELEMENT_TYPE)
			((Connector)element).writeV6(dos);
		else if (element.getType() == Callout.ELEMENT_TYPE)
			((Callout)element).write(dos);
		}
	}

synchronized void writePropertiesV2(DataOutputStream dos) throws IOException {
	dos.writeBytes("PROP");
	int count = encodedSizeV2();
	dos.writeInt(count);
	count = size();
	dos.writeShort(count);
	for (int i = 0; i < count; i++) {
		Element element = getProperty(i);
		if (element.getType() == PageCode.ELEMENT_TYPE)
			((PageCode)element).write(dos);
		else if (element.getType() == TextBox.TYPE)
			((TextBox)element).write(dos);
		else if (element.getType() == Connector.ELEMENT_TYPE)
			((Connector)element).writeV2(dos);
		else if (element.getType() == Callout.ELEMENT_TYPE)
			((Callout)element).write(dos);
		}
	}

synchronized void writePropertiesV3(DataOutputStream dos) throws IOException {
	dos.writeBytes("PROP");
	int count = encodedSizeV3();
	dos.writeInt(count);
	// Type-8 elements are left out. The count comes from countPersistent and the length from
	// encodedSizeV3, both of which skip them, and the loop writes only the other three kinds.
	count = countPersistent();
	dos.writeShort(count);
	for (int i = 0; i < size(); i++) {
		Element element = getProperty(i);
		if (element.getType() == PageCode.ELEMENT_TYPE)
			((PageCode)element).write(dos);
		else if (element.getType() == TextBox.TYPE)
			((TextBox)element).write(dos);
		else if (element.getType() == Connector.ELEMENT_TYPE) {
			Connector conn = (Connector)element;
			conn.writeV3(dos);
			}
		}
	}

private int encodedSizeV6() {
	int count = size();
	int total = 0;
	total += 2;		// count;
	for (int i = 0; i < count; i++) {
		Element element = getProperty(i);
		total += element.getEncodedSizeV6();
		}
	return total;
	}

private int encodedSizeV2() {
	int count = size();
	int total = 0;
	total += 2;		// count;
	for (int i = 0; i < count; i++) {
		Element element = getProperty(i);
		total += element.getEncodedSizeV2();
		}
	return total;
	}

private int encodedSizeV3() {
	int count = size();
	int total = 0;
	total += 2;		// count;
	for (int i = 0; i < count; i++) {
		Element element = getProperty(i);
		// This must exclude the same elements that writePropertiesV3 skips, or the section length
		// would not match the bytes written.
		if (!element.isType(8))
			total += element.getEncodedSizeV3();
		}
	return total;
	}

private int countPersistent() {
	int count = 0;
	for (int i = 0; i < size(); i++)
		if (!getProperty(i).isType(8))
			count++;
	return count;
	}

public Element addProperty(Element element) {
	element.setDocument(document);
	addElement(element);
	document.modified = true;
	return element;
	}

public void removeProperty(Element element) {
	document.modified = true;
	removeElement(element);
	}

public void removeByType(int type) {
	// Walking from the end keeps each removal from shifting elements not yet visited.
	for (int i = size() - 1; i >= 0; i--)
		if (type == getProperty(i).getType())
			removeElement(getProperty(i));
	}

public boolean hasFlagged() {
	for (int i = 0; i < size(); i++)
		if (getProperty(i).isType(8))
			return true;
	return false;
	}

public void mergeFrom(PropertyVector clippings, DrillDocument document) {
	// copy elements with nonzero flags from the given collection
	int count = clippings.size();
	for (int i = 0; i < count; i++) {
		Element element = clippings.getProperty(i);
		boolean addNew = (element.getFlags() != 0x00);
		// skip page codes whose third part is missing
		addNew = addNew && (!element.isType(PageCode.ELEMENT_TYPE) ||
			(((PageCode)element).parts[2] != null));
		if (addNew) {
			// The clone is bound to this list's document, while findMatch is given the original
			// element. A match is overwritten at its own index so the order is kept; otherwise the
			// copy is appended through addProperty.
			Element copy = (Element)element.clone();
			copy.setDocument(this.document);
			Element match = findMatch(element);
			if (match == null)
				addProperty(copy);
			else
				setElementAt(copy, indexOf(match));
			// This marks the document passed in as the parameter, which shadows the field of the
			// same name.
			document.modified = true;
			}
		}
	}

}
