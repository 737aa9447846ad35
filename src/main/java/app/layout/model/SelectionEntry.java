package app.layout.model;

import java.util.Vector;

/**
 * A stored selection: the cast ids of the chosen performers, the tool that made it, a name the
 * user may give it, and whether it is kept when old selections are dropped.
 */
public class SelectionEntry {

private String	toolName;
private String	name = "";
private boolean	kept = false;
private Vector	ids = new Vector();

public SelectionEntry(String tool) {
	toolName = (tool == null) ? "" : tool;
	}

public SelectionEntry(SelectionEntry from) {
	toolName = from.toolName;
	name = from.name;
	kept = from.kept;
	ids = (Vector)from.ids.clone();
	}

public void add(short id) {
	ids.addElement(new Short(id));
	}

public int count() {
	return ids.size();
	}

public short get(int i) {
	return ((Short)ids.elementAt(i)).shortValue();
	}

public boolean contains(short id) {
	return ids.contains(new Short(id));
	}

public String getToolName() {
	return toolName;
	}

public String getName() {
	return name;
	}

public void setName(String value) {
	name = (value == null) ? "" : value;
	}

public boolean isKept() {
	return kept;
	}

public void setKept(boolean bv) {
	kept = bv;
	}

}
