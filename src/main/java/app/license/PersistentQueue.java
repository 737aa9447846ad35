package app.license;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

// The "PersistentQueue" (PQ) class is a bounded queue that can also be attached to files.
public class PersistentQueue{
	private int capacity = 0;									// Stores how many records the Queue can hold
	private Vector items = new Vector();						// Holds the queued items
	private int ADD = 0; 										// Add command code
	private int REMOVE = 1;										// Remove command code
	private int CLEAR = 2;										// Clear command code
	private int PEEK = 3;										// Return command code
	private boolean overwrite = false;							// Normally NO overwrite, but if YES then first in is first out
	private DataOutputStream output = null;						// If not null, added items are also written to the file
	private DataInputStream input = null;						// If not null, read the Queue from the hard drive(s)
	private int peakSize = 0;									// Remember the maximum size of the queue

	// Main constructor
	public PersistentQueue(int size){ capacity = size; }

	// Once the PQ goes out-of-scope, then close any open files (if not already done)
	protected void finalize() throws Throwable{
		if(output != null || input != null) closeStreams();
		super.finalize();
	}

	// Internal method to handle accessing and interfacing with the queue
	private synchronized Object perform(int action, Object value){
		if(action == ADD){												// To Add, check to make sure the Queue isn't full
			if(overwrite){												// If overwriting is enabled, drop the oldest records
				while(isFull()) items.removeElementAt(0);				// If it is full, remove the oldest record
			}else{ if(isFull()) return(null); }							// If no over write, and full, return null as error
			items.addElement(value);									// Add to the end
			peakSize = Math.max(items.size(), peakSize);				// Track the largest size reached
			return(value);												// Return the added value
		}else if(action == REMOVE){										// To REMOVE, make sure queue isn't empty
		   	if(items.isEmpty()) return(null);							// Return null if empty
		   	Object result = getItem(0);									// Store the value
			items.removeElementAt(0);									// Remove object
		   	return(result);												// Return value
		}else if(action == PEEK){										// To PEEK, make sure queue isn't empty
		   	if(items.isEmpty()) return(null);							// Return null if empty
		   	return(getItem(0));											// Return value
	   	}else if(action == CLEAR){										// To CLEAR, check to make sure queue isn't empty
   			if(!items.isEmpty()) items.removeAllElements();				// If so, then remove all of the items
	   	}
		return(null);
	}

	// Write an individual item to the DataOutputStream
	public void writeItem(DataOutputStream s, Object o){		}

	// Read an individual item from the DataInputStream
	public Object readItem(DataInputStream s){ return(null);	}

	// Open a file for writing to
	public void openOutput(String fileName){
		try{
			closeStreams();
			output = new DataOutputStream(new FileOutputStream(fileName));
		}catch(Exception e){ e.printStackTrace(); }
	}

	// Open a File for reading from
	public void openInput(String fileName){
		try{
			closeStreams();
			input = new DataInputStream(new FileInputStream(fileName));
		}catch(Exception e){ e.printStackTrace(); }
	}

	// Close all open file streams
	public void closeStreams(){
		try{ if(output != null) output.close(); }catch(Exception e){ }
		try{ if(input != null) input.close(); }catch(Exception e){ }
		input = null;
		output = null;
	}

	// Returns the item at the given index
	public Object getItem(int index){  return(items.elementAt(index));	}

	// Identifies if the Queue is empty; never empty while reading from a file
	public boolean isEmpty(){ if(input != null) return(false); return(items.isEmpty());	}

	// Identifies if the Queue is full when manual (non-streaming)
	public boolean isFull(){ if(items.size() >= capacity) return(true); return(false); }

	// Identifies how much remaining capacity is available for the queue
	public int remaining(){ return(capacity - items.size());	}

	// Identifies the size of the queue
	public int size(){ return(items.size());	}

	// to see if file streams are present to determine whether manual or streaming mode
	public boolean isStreaming(){ if(input != null) return(true); return(false); }

	// Add an item to the queue
	public boolean add(Object value){
		if(input != null) return(true);												// If Reading, then never fail
		if(perform(ADD, value) != null){											// Try and add the item
			if(output != null) writeItem(output, value);							// If in Streaming mode, then write the item.
			return(true);
		}
   		return(false);
	}

	// Returns the next item from the queue
	public Object next(){
		if(input != null) return(readItem(input));
		return(perform(REMOVE, null));
	}

	// Returns the first item from the queue without removing it
	public Object peek(){ return(perform(PEEK, null));	}

	// Clear all of the items from the queue
	public void clear(){ perform(CLEAR, null); }

	// When no more space, "true" will cause the oldest item to be overwritten.
	// Otherwise, "false", and non space available will cause and error
	public void setOverwrite(boolean status){ overwrite = status; }

	public int peakPercent(){ return(peakSize * 100 / capacity); }
}
