package app.license;

// Encodes and decodes text in a simple scrambled form
public class StringCodec extends ByteCipher{

	// Converts an encoded text string into a regular string
	public String decodeText(String text){
		if(!text.startsWith("*")) return(text);
		return(decodeBytes(text.substring(1).getBytes()));
	}

	// Converts an encoded byte array into a regular string
	public String decodeBytes(byte[] bytes){
		long startDivider = (long)(bytes[0] - 30);
		long startAddition = (long)(bytes[1] - 30);
		long newValue;
		StringBuffer s = new StringBuffer();

		for(int x = 2; x < bytes.length;){
			newValue = (long)((bytes[x++] - 32) * startDivider);
			newValue += (long)(bytes[x++] - 33);
			s.append((char)(new Long(newValue).byteValue()));

			// Re-compute the variable divider for the next round
			startDivider = ((startDivider + startAddition) % 14) + 2;
		}

		return s.toString();
	}

	// Converts a raw byte array into an encoded byte array
	public byte[] encodeBytes(byte[] bytes){
		long startDivider = Math.round(Math.random() * 30.0) + 2;
		long startAddition = Math.round(Math.random() * 8.0) + 2;
		StringBuffer encryptedBytes = new StringBuffer();

		encryptedBytes.append((char)(new Long(startDivider + 30).byteValue()));
		encryptedBytes.append((char)(new Long(startAddition + 30).byteValue()));
		for(int x = 0; x < bytes.length; x++){
			encryptedBytes.append((char)(new Long((bytes[x] / startDivider) + 32).byteValue()));
			encryptedBytes.append((char)(new Long((bytes[x] % startDivider) + 33).byteValue()));
			startDivider = ((startDivider + startAddition) % 14) + 2;
		}

		// Convert to an array of bytes and return
		return(encryptedBytes.toString().getBytes());
	}

	// Encodes a regular string, marking the result with a leading "*"
	public String encodeText(String text){ return "*" + new String(encrypt(text)); }
}
