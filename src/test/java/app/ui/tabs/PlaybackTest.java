/*
 * Tests the drill playback panel's transport as the track view drives it. setUp builds a fresh
 * program fixture and starts a new drill at tempo 120. It then records each page-change event into
 * changes as {nanoTime, start index, min limit}, read by the tests as time, count and frame, and
 * makes sure allButton ends up checked. The timed test reads those records after two clicks on
 * Play, and the sync test replaces the panel's private audio field with the Music stub. Tests that
 * expect a modal dialog queue their click with invokeLater and reply through answer. tearDown
 * stops playback on the EDT before disposing the fixture.
 */
package app.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.theater.ProgramFixture;
import game.field.MediaPlayback;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import javax.media.Time;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The transport of the track as the program joins it: a new drill played at its tempo, sync
 * points recorded while the music plays choosing the count in sound mode, and sound mode on a
 * machine without an audio device.
 */
public class PlaybackTest
{
	/**
	 * Built anew for each test in setUp and disposed in tearDown, so no drill or sync state
	 * carries over between tests.
	 */
	private ProgramFixture p;
	private TrackView track;
	private DrillPlaybackPanel panel;
	/**
	 * Holds long[3] entries appended by the page listener on the EDT and read from the test
	 * thread; Vector's methods are synchronized.
	 */
	private final Vector changes = new Vector();

	/** Music whose time the test sets, in place of a player on an audio device. */
	private static class Music extends MediaPlayback
	{
		/**
		 * Both fields are volatile so that values the test thread writes are seen by any other
		 * thread that reads them.
		 */
		volatile double seconds = 0;
		volatile boolean playing = false;

		/**
		 * Nothing is opened. open returns 0, the same value the last test expects from a real open
		 * of a valid file, and isLoaded reports true.
		 */
		public int open(String fileName) { return 0; }
		public void release() {}
		public boolean isLoaded() { return true; }
		public boolean isRealized() { return false; }
		public boolean isPlaying() { return playing; }
		public void start() { playing = true; }
		public void stop() { playing = false; }
		/**
		 * getMediaTime and setMediaTime share seconds, so a seek by the panel and a time set by
		 * the test change the same value.
		 */
		public Time getMediaTime() { return new Time(seconds); }
		public void setMediaTime(Time time) { seconds = time.getSeconds(); }
	}

	@Before
	public void setUp()
	throws Exception
	{
		p = ProgramFixture.build();
		track = p.view.getToolPanel();
		// The panel is read from the track's private animationPanel field by reflection.
		panel = (DrillPlaybackPanel) field(track, "animationPanel");
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				p.context.getFileManager().newFile(p.drill);
				p.drill.tempo = 120;
				track.addPageListener(new PageTabAdapter()
				{
					public void onChange(ViewStateEvent event)
					{
						changes.add(new long[] { System.nanoTime(), event.getStartIndex(), event.getMinLimit() });
					}
				});
				// The click runs only when the button is not yet checked, so allButton ends up
				// checked whatever state the fixture left it in.
				if (!panel.allButton.isChecked())
					panel.allButton.doClick();
			}
		});
	}

	@After
	public void tearDown()
	throws Exception
	{
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				// Playback is stopped on the EDT before dispose, so the play loop does not keep
				// running against a disposed program.
				panel.stopAll();
			}
		});
		p.dispose();
	}

	/**
	 * getDeclaredField looks only at the object's own runtime class, so a field declared in a
	 * superclass throws NoSuchFieldException.
	 */
	private static Object field(Object o, String name)
	throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * With wait false the click is only queued and the method returns at once. A click that opens
	 * a modal dialog blocks the EDT until the dialog closes, so answer has to run on the test
	 * thread meanwhile.
	 */
	private static void click(final AbstractButton button, boolean wait)
	throws Exception
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				button.doClick();
			}
		};
		if (wait)
			ProgramFixture.onEdt(r);
		else
			SwingUtilities.invokeLater(r);
	}

	/** The count the track's marker last moved to. */
	private int page()
	{
		// lastElement throws NoSuchElementException if no page change has been recorded yet.
		return (int) ((long[]) changes.lastElement())[1];
	}

	/** Waits for a modal dialog, clicks the named button in it and returns its message. */
	private static String answer(final String button)
	throws Exception
	{
		// Polls up to 400 times at 50 ms, about 20 s, for a showing modal dialog, and returns null
		// if none appears.
		for (int i = 0; i < 400; i++)
		{
			for (final Window w : Window.getWindows())
				if ((w instanceof Dialog) && ((Dialog) w).isModal() && w.isShowing())
				{
					final StringBuffer text = new StringBuffer();
					ProgramFixture.onEdt(new Runnable()
					{
						public void run()
						{
							// find returns null when no button has the text, so doClick would then
							// throw NullPointerException on the EDT.
							find(w, button, text).doClick();
						}
					});
					// Lets the code that showed the dialog carry on first.
					ProgramFixture.onEdt(new Runnable()
					{
						public void run()
						{
						}
					});
					return text.toString();
				}
			Thread.sleep(50);
		}
		return null;
	}

	private static AbstractButton find(Container c, String button, StringBuffer text)
	{
		// Searches depth-first and appends label texts in visiting order. Once the button is found
		// it stops descending into containers, though later siblings are still scanned and a later
		// match replaces the earlier one.
		AbstractButton found = null;
		for (Component k : c.getComponents())
		{
			if (k instanceof JLabel)
				text.append(((JLabel) k).getText());
			if ((k instanceof AbstractButton) && button.equals(((AbstractButton) k).getText()))
				found = (AbstractButton) k;
			if ((found == null) && (k instanceof Container))
				found = find((Container) k, button, text);
		}
		return found;
	}

	@Test(timeout = 30000)
	public void animationMovesThroughTheCountsAtTheDrillsTempo()
	throws Exception
	{
		// Display > Animate clicks this button.
		click(track.getPlayButton(), true);
		// At 500 ms a count, 2600 ms covers about five counts, more than the three the assertion
		// needs.
		Thread.sleep(2600);
		click(track.getPlayButton(), true);

		long firstTime = 0, lastTime = 0;
		int firstPage = -1, lastPage = -1;
		boolean[] frames = new boolean[4];
		// The run starts at the first event at count 1, frame 0, and each later frame-0 event at
		// the next count extends it. For example, frame-0 events at counts 1 to 4 at 0, 500, 1000
		// and 1500 ms give 1500 / 3 = 500 ms per count.
		for (int i = 0; i < changes.size(); i++)
		{
			long[] change = (long[]) changes.elementAt(i);
			if ((firstPage >= 0) && (change[1] == lastPage + 1) && (change[2] == 0))
			{
				lastPage = (int) change[1];
				lastTime = change[0];
			}
			if ((firstPage < 0) && (change[1] == 1) && (change[2] == 0))
			{
				firstPage = lastPage = 1;
				firstTime = lastTime = change[0];
			}
			// Frames are collected only after the run has started, and only values 0 to 3.
			if ((firstPage >= 0) && (change[2] >= 0) && (change[2] < 4))
				frames[(int) change[2]] = true;
		}
		assertTrue("counts played: " + lastPage, lastPage - firstPage >= 3);
		// Tempo 120: a count every 500 ms, in four frames.
		assertEquals(500.0, (lastTime - firstTime) / 1e6 / (lastPage - firstPage), 100.0);
		for (int f = 0; f < 4; f++)
			assertTrue("frame " + f, frames[f]);
	}

	@Test(timeout = 30000)
	public void syncPointsRecordedAtGivenTimesChooseThePage()
	throws Exception
	{
		// Swapping the private audio field lets the test choose the time that sound mode reads.
		Music music = new Music();
		Field audio = DrillPlaybackPanel.class.getDeclaredField("audio");
		audio.setAccessible(true);
		audio.set(panel, music);
		DrillWindow window = (DrillWindow) field(track, "manualPanel");
		final JTextField countField = (JTextField) field(window, "countField");

		// Sound mode with no sync asks, then synchronizes: each space marks the music's time.
		click(panel.soundButton, false);
		assertNotNull(answer("Yes"));
		assertTrue(window.isVisible());
		// Marks fall at 1.0, 1.5, …, 4.5 s. The key listeners are called directly on the EDT
		// instead of dispatching the event through the field.
		for (int i = 0; i < 8; i++)
		{
			music.seconds = 1.0 + 0.5 * i;
			ProgramFixture.onEdt(new Runnable()
			{
				public void run()
				{
					for (KeyListener l : countField.getKeyListeners())
						l.keyPressed(new KeyEvent(countField, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
				}
			});
		}
		click((AbstractButton) field(window, "doneButton"), true);
		assertEquals(1.0, p.drill.getSync().getFirstTime(), 1e-9);

		// Playing in sound mode, the music's time picks the count and its frame.
		click(track.getPlayButton(), true);
		// With the mark at index i starting count i + 1, 2.1 s lies after the 2.0 s mark (count 3)
		// and 3.6 s after the 3.5 s mark (count 6), as asserted.
		music.seconds = 2.1;
		// The sleep gives playback time to read the new music time before page() is checked.
		Thread.sleep(500);
		assertEquals(3, page());
		music.seconds = 3.6;
		Thread.sleep(500);
		assertEquals(6, page());
	}

	@Test(timeout = 60000)
	public void withoutAudioDeviceSoundModeReportsTheErrorAndStops()
	throws Exception
	{
		// 8 kHz, 16-bit, mono, signed, little-endian PCM.
		AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
		// Skips the test wherever a source line for this format is available.
		Assume.assumeFalse(AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, format)));
		File dir = Files.createTempDirectory("music").toFile();
		dir.deleteOnExit();
		final File wav = new File(dir, "music.wav");
		wav.deleteOnExit();
		// 16000 zero bytes at 2 bytes a frame make 8000 frames, one second of silence.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), format, 8000),
			AudioFileFormat.Type.WAVE, wav);

		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				// The path is given as a file: URL, followed by ten sync points at 0, 0.5, …, 4.5
				// s.
				p.drill.getSync().setFile("file:" + wav.getPath(), true);
				for (int i = 0; i < 10; i++)
					p.drill.getSync().syncAt(0.5 * i);
			}
		});
		MediaPlayback music = (MediaPlayback) field(panel, "audio");
		// Polls while isRealized reports true, for at most 200 × 50 ms = 10 s.
		for (int i = 0; i < 200 && music.isRealized(); i++)
			Thread.sleep(50);
		assertTrue(music.isLoaded());
		click(panel.soundButton, true);
		assertTrue(panel.soundButton.isChecked());

		// Not waited on, since the error is shown in a modal dialog that answer dismisses with OK.
		click(track.getPlayButton(), false);
		String message = answer("OK");
		assertNotNull("an error was reported", message);
		assertTrue(message, message.length() > 0);
		assertFalse(panel.playButton.isChecked());
	}

	@Test(timeout = 30000)
	public void audioNamedByAPlainFilePathOpens()
	throws Exception
	{
		AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
		File wav = File.createTempFile("music", ".wav");
		wav.deleteOnExit();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), format, 8000),
			AudioFileFormat.Type.WAVE, wav);
		MediaPlayback music = new MediaPlayback();
		// Unlike the device test, the path has no file: prefix.
		assertEquals(0, music.open(wav.getPath()));
		assertTrue(music.isLoaded());
		music.close();
	}
}
