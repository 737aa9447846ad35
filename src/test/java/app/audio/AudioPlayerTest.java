/*
 * Checks that AudioPlayer, AudioRecorder and AudioMixer report failures through an AudioListener's
 * onError. In each test the listener adds the event type to the shared errors vector, and the test
 * asserts on the first one. The tests that depend on a device use Assume, so they run only where
 * the needed line is not supported for the test format. Each test waits by polling in a bounded
 * sleep loop.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * A player that cannot play reports why and can still be stopped.
 */
public class AudioPlayerTest
{
	private static final AudioFormat MONO_16_LE = new AudioFormat(8000f, 16, 1, true, false);

	private File dir;
	/**
	 * Holds Integer event types in the order they arrive; firstElement() is the first error
	 * reported, and it throws if none came.
	 */
	private final Vector errors = new Vector();
	private final AudioPlayer player = new AudioPlayer();

	@Before
	public void setUp()
	throws IOException
	{
		dir = Files.createTempDirectory("player").toFile();
		dir.deleteOnExit();
		player.addListener(new AudioListener()
		{
			public void onError(MixerEvent event)
			{
				errors.add(Integer.valueOf(event.getType()));
			}
		});
	}

	private void playAndStop(File file)
	throws Exception
	{
		// The player is opened with a file: URL string, not a plain path.
		player.openPath(file.toURI().toURL().toString());
		player.play();
		// Polls up to 100 times at 50 ms, 5 seconds in all, for the playback thread to end on its
		// own after the error.
		for (int i = 0; i < 100 && player.isRunning(); i++)
			Thread.sleep(50);
		assertFalse("the playback thread ended", player.isRunning());
		// stop() runs after the thread has already ended, so the test also checks that stopping
		// works in that state.
		player.stop();
	}

	@Test(timeout = 20000)
	public void unreadableFileReportsItsFormat()
	throws Exception
	{
		File file = new File(dir, "notes.wav");
		FileWriter out = new FileWriter(file);
		// Plain text under a .wav name, so opening fails on the format rather than on a missing
		// file.
		out.write("not audio");
		out.close();

		playAndStop(file);

		assertEquals(Integer.valueOf(MixerEvent.UNSUPPORTED_FORMAT), errors.firstElement());
	}

	@Test(timeout = 20000)
	public void recordingWithoutMicrophoneReportsIt()
	throws Exception
	{
		// Skipped on any machine where a capture line for this format exists, because the test
		// needs recording to fail.
		Assume.assumeFalse(AudioSystem.isLineSupported(new DataLine.Info(TargetDataLine.class, MONO_16_LE)));
		AudioRecorder recorder = new AudioRecorder(new LineManager(MONO_16_LE));
		recorder.setOutputPath(new File(dir, "take.wav").getPath());
		recorder.addListener(new AudioListener()
		{
			public void onError(MixerEvent event)
			{
				errors.add(Integer.valueOf(event.getType()));
			}
		});

		recorder.startRecording();
		// The error arrives from another thread, so the test waits at most 5 seconds for the first
		// one.
		for (int i = 0; i < 100 && errors.isEmpty(); i++)
			Thread.sleep(50);

		assertEquals(Integer.valueOf(MixerEvent.NO_MICROPHONE), errors.firstElement());
		assertFalse(recorder.isRecording());
	}

	@Test(timeout = 20000)
	public void withoutAudioDeviceTheLineErrorIsReported()
	throws Exception
	{
		Assume.assumeFalse(AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, MONO_16_LE)));
		File file = new File(dir, "tone.wav");
		// 1600 zero bytes are 800 two-byte frames, a tenth of a second at 8000 Hz.
		byte[] silence = new byte[1600];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), MONO_16_LE, 800),
			AudioFileFormat.Type.WAVE, file);

		playAndStop(file);

		assertEquals(Integer.valueOf(MixerEvent.OPEN_ERROR), errors.firstElement());
	}

	@Test(timeout = 20000)
	public void mixerWithoutAudioDeviceReportsTheLineError()
	throws Exception
	{
		Assume.assumeFalse(AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, MONO_16_LE)));
		File first = new File(dir, "first.wav");
		File second = new File(dir, "second.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[1600]), MONO_16_LE, 800),
			AudioFileFormat.Type.WAVE, first);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[1600]), MONO_16_LE, 800),
			AudioFileFormat.Type.WAVE, second);
		AudioMixer mixer = new AudioMixer(new LineManager(MONO_16_LE));
		mixer.addListener(new AudioListener()
		{
			public void onError(MixerEvent event)
			{
				errors.add(Integer.valueOf(event.getType()));
			}
		});

		mixer.open(first, second);
		mixer.start();
		for (int i = 0; i < 100 && errors.isEmpty(); i++)
			Thread.sleep(50);

		// The isEmpty check turns a missing report into an assertion failure against null, rather
		// than an exception from firstElement.
		assertEquals(Integer.valueOf(MixerEvent.LINE_ERROR), errors.isEmpty() ? null : errors.firstElement());
	}
}
