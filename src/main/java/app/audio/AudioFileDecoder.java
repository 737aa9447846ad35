/*
 * Converts an audio file or URL into a 16-bit signed little-endian PCM WAVE file using the Java
 * Sound API. Each public convert method loads the source stream and wraps it in a decoding stream
 * in the target format. It then writes that stream as WAVE to the output path and closes both
 * streams. Failure gives a false return, with the message kept for getErrorMessage.
 */
package app.audio;

import java.io.File;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class AudioFileDecoder {

	private AudioInputStream sourceStream;
	private AudioInputStream decodedStream;
	private AudioFormat decodedFormat;
	private String errorMessage = null;

	private void convertToPcm() throws Exception {
		AudioFormat format = sourceStream.getFormat();
		System.out.println("AudioFileDecoder AudioFormat: " + format);

		// Keeps the source sample rate and channel count. Each sample takes 2 bytes, so the frame
		// size is channels*2, e.g. stereo gives 4 bytes per frame.
		decodedFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(),
				16, format.getChannels(), format.getChannels()*2,
				format.getSampleRate(), false);
		decodedStream = AudioSystem.getAudioInputStream(decodedFormat, sourceStream);
		System.out.println("AudioFileDecoder DecodedFormatWAV AudioFormat: " + decodedStream.getFormat());
	}

	private void loadUrl(URL url) throws Exception {
		try {
			sourceStream = AudioSystem.getAudioInputStream(url);
			convertToPcm();
		} catch (Exception e) {
			// Re-throws with the source location added, so the message the caller stores names the
			// input.
			throw new Exception("Unable to open audio file: " 
					+ url.toExternalForm() + " (" + e.getMessage() + ")");
		}
	}

	private void loadFile(File file) throws Exception {
		try {
			sourceStream = AudioSystem.getAudioInputStream(file);
			convertToPcm();
		} catch (Exception e) {
			throw new Exception("Unable to open audio file: " 
					+ file.getAbsolutePath() + " (" + e.getMessage() + ")");
		}
	}

	/**
	 * Closes the decoded stream before the source it reads from. Close errors are printed and
	 * ignored, and both fields end null so the next conversion starts fresh.
	 */
	private void closeStreams() {
		if (decodedStream != null) {
			try { 
				decodedStream.close();
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		decodedStream = null;

		if (sourceStream == null)
			return;

		try { 
			sourceStream.close();
		} catch (Exception e) { 
			e.printStackTrace();
		}
		sourceStream = null;
	}

	public boolean convertUrlToWav(URL url, String path) {
		try {
			loadUrl(url);
			File targetFile = new File(path); 
			System.out.println("AudioFileDecoder Converting to AudioFormat: " + decodedStream.getFormat());
			AudioSystem.write(decodedStream, AudioFileFormat.Type.WAVE, targetFile);
			closeStreams();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			// Set only on failure; a later successful conversion leaves an earlier message in
			// place.
			errorMessage = e.getMessage();
			closeStreams();
			return false;
		}
	}	

	public boolean convertFileToWav(File infile, String outPath) {
		try {
			loadFile(infile);
			File targetFile = new File(outPath); 
			System.out.println("AudioFileDecoder Converting to AudioFormat: " + decodedStream.getFormat());
			AudioSystem.write(decodedStream, AudioFileFormat.Type.WAVE, targetFile);	
			closeStreams();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			closeStreams();
			return false;
		}
	}

	public String getErrorMessage() { 
		return errorMessage; 
	}

}
