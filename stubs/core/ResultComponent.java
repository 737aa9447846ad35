// Plain stand-in for the card-payment engine's results (outside code that no registry serves).
package core;

import java.util.Vector;

public abstract class ResultComponent extends SecurityComponent {
	public String cardToken = "";
	public String cardMask = "";
	public String authCode = "";
	public String retrievalRef = "";
	public String recordId = "";
	public String resultCode = "";
	public String resultText = "";
	public String avsResult = "";
	int flags = 0;
	Vector config = new Vector();
	Vector values = new Vector();

	public void setFlags(int v) { flags = v; }

	public int getBatchCount() { return 0; }

	public String getConfigByIndex(int i) { return (i < config.size()) ? (String)config.get(i) : ""; }

	public void setConfigByIndex(int i, String v) { put(config, i, v); }

	public String getIndexedValue(int i) { return (i < values.size()) ? (String)values.get(i) : ""; }

	public void setIndexedValue(int i, String v) { put(values, i, v); }

	public void setNamedValue(String name, String v) { fields.put(name, v); }

	private static void put(Vector list, int i, String v) {
		if (i < 0) { throw new CoreException(1, "Index out of range."); }
		while (list.size() <= i) { list.add(""); }
		list.set(i, v);
	}
}
