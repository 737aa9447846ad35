// Plain stand-in for the card-payment engine (outside code that no registry serves).
package core;

public class RecordComponent extends EditionComponent {
	int recordCount = 0;

	public int getRecordCount() { return recordCount; }

	public void setRecordCount(int n) { recordCount = n; }
}
