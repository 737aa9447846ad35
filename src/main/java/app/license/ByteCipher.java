package app.license;

/**
 * Turns text into bytes and back. This base keeps the bytes as they are; StringCodec encodes them.
 */
public class ByteCipher {

	public byte[] encrypt(String text) {
		return encodeBytes(text.getBytes());
	}

	public String decrypt(byte[] bytes) {
		return decodeBytes(bytes);
	}

	public byte[] encodeBytes(byte[] bytes) {
		return bytes;
	}

	public String decodeBytes(byte[] bytes) {
		return new String(bytes);
	}
}
