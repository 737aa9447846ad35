package app.layout;

import game.field.Point2F;

import java.util.Vector;

/**
 * A list of page elements. Each element is found by its type and id.
 */
public class PropertyVector extends Vector {

public PropertyVector() {
	}

public Element getProperty(int index) {
	if ((index < 0) || (index >= size()))
		return null;
	return (Element)elementAt(index);
	}

/**
 * Puts the element first, so it is drawn beneath the others.
 */
public Element insertElement(Element element) {
	insertElementAt(element, 0);
	return element;
	}

public void appendElement(Element element) {
	addElement(element);
	}

public void deleteAt(int index) {
	removeElementAt(index);
	}

/**
 * The element of the same type and id, or null.
 */
public Element findMatch(Element element) {
	for (int i = 0; i < size(); i++) {
		Element e = getProperty(i);
		if ((e.getType() == element.getType()) && (e.getId() == element.getId()))
			return e;
		}
	return null;
	}

/**
 * The first element with an anchor, corner or end on the given spot, or null.
 */
public Element findElement(Point2F p) {
	for (int i = 0; i < size(); i++) {
		Element e = getProperty(i);
		Point2F[] points = null;
		if (e instanceof PageCode)
			points = ((PageCode)e).parts;
		else if (e instanceof TextBox)
			points = ((TextBox)e).corners;
		else if (e instanceof Connector)
			points = ((Connector)e).ends;
		else if (e instanceof Callout)
			points = ((Callout)e).points;
		for (int j = 0; (points != null) && (j < points.length); j++)
			if ((points[j] != null) && points[j].isNear(p))
				return e;
		}
	return null;
	}

public Element findElementById(short id) {
	for (int i = 0; i < size(); i++)
		if (getProperty(i).getId() == id)
			return getProperty(i);
	return null;
	}

/**
 * The position of the first element of the given type, or -1.
 */
public int indexOfType(int type) {
	for (int i = 0; i < size(); i++)
		if (getProperty(i).isType(type))
			return i;
	return -1;
	}

/**
 * Gives every element an id that no earlier element of the list holds, so handles and pasted
 * copies find the one they mean. Ids already unique are kept.
 */
public void rebuildIndex() {
	short next = 1;
	for (int i = 0; i < size(); i++)
		next = (short)Math.max(next, getProperty(i).id + 1);
	for (int i = 0; i < size(); i++) {
		Element e = getProperty(i);
		boolean taken = (e.id <= 0);
		for (int j = 0; (j < i) && !taken; j++)
			taken = (getProperty(j).id == e.id);
		if (taken)
			e.id = next++;
		}
	}

}
