package app.license;

import java.net.URL;

public class OptionValue{
	public static int TYPE_INT = 1;
	public static int TYPE_NONE = 2;
	public static int TYPE_STRING_INT = 3;

	// Codes
	public static int CODE_0 = 0;
	public static int CODE_1 = 1;
	public static int CODE_2 = 2;
	public static int CODE_3 = 3;
	public static int CODE_4 = 4;
	public static int CODE_5 = 5;
	public static int CODE_6 = 6;

	// Roles
	public static int ROLE_0 = 0;
	public static int ROLE_1 = 1;
	public static int ROLE_2 = 2;
	public static int ROLE_3 = 3;
	public static int ROLE_4 = 4;
	public static int ROLE_5 = 5;
	public static int ROLE_6 = 6;

	// Provate Properties
	private int kind = 0;
	private CacheWorker source;
	private Object value;
	private Object number; // Should be an integer

	public static OptionValue ofStringAndInt(CacheWorker source, int theInt, String theString){
		OptionValue result = new OptionValue();
		result.kind = TYPE_STRING_INT;
		result.source = source;
		result.value = theString;
		result.number = new Integer(theInt);
		return result;
	}

	public static OptionValue ofInt(CacheWorker source, int theInt){
		OptionValue result = new OptionValue();
		result.kind = TYPE_INT;
		result.source = source;
		result.value = new Integer(theInt);
		return result;
	}

	// Create a value that holds no data
	public static OptionValue ofNone(CacheWorker source){
		OptionValue result = new OptionValue();
		result.kind = TYPE_NONE;
		result.source = source;
		return result;
	}

	public CacheWorker getSource(){ return source; }

	public boolean isKind(int theKind){
		if(kind == theKind) return true;
		return false;
	}

	// Retrieve the string from a TYPE_STRING_INT combination, otherwise return ""
	public String getString(){ return kind == TYPE_STRING_INT ? (String)value : ""; }

	// Retrieve the value from a TYPE_STRING_INT combination, otherwise return -1
	public int getInt(){ return (kind == TYPE_STRING_INT) ? ((Integer)number).intValue() : -1; }

	// Verify the value from a TYPE_INT combination
	public boolean matchesInt(int compareTo){
		if(getIntValue() == compareTo) return(true);
		return(false);
	}

	// Retrieve the value from a TYPE_INT combination, otherwise return -1
	public int getIntValue(){ return (kind == TYPE_INT) ? ((Integer)value).intValue() : -1; }

	public float getRatio(){ return source.getProgress(); }

	public float getSourceRate(){ return source.getQueue().getRate(); }

	public URL getUrl(){ return source.getUrl(); }
	public URL getAltUrl(){ return source.getCacheUrl(); }
	public SourceTable getSourceTable(){ return source.getQueue(); }
	public boolean isSourceEnabled(){ return source.isCached(); }
}
