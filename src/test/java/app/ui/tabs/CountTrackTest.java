/*
 * Drives the count track of a built program as a user would, by calling the listeners of its
 * buttons, tabs, anchors, slider and zoom tool directly on the event thread, then checks the
 * marker, anchors, page tabs and the drill's timeline notes. setUp installs the tools on the
 * fixture's view, sizes and lays out the frame without showing it, turns every helper prompt off
 * and starts a new drill at tempo 120; tearDown stops playback before disposing the frame. State
 * is read on the event thread through onEdt with a Callable, and modal dialogs are answered from
 * the test thread by answer, which polls for them. Timed playback checks sleep and assert bounds
 * rather than exact counts.
 */
package app.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static py3d.ui.SwingDriver.menuItem;

import app.theater.ProgramFixture;
import game.field.MediaPlayback;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Field;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.media.Time;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The count track as the user drives it: the transport buttons, the page tabs in the tab bin,
 * the anchors, the zoom tool and the page tab options.
 */
public class CountTrackTest
{
	private ProgramFixture p;
	private TrackView track;
	/**
	 * board and panel are the tool panel's private track and animationPanel fields, read by
	 * reflection.
	 */
	private CountTrackView board;
	private DrillPlaybackPanel panel;

	@Before
	public void setUp()
	throws Exception
	{
		p = ProgramFixture.build();
		track = p.view.getToolPanel();
		board = (CountTrackView) field(track, "track");
		panel = (DrillPlaybackPanel) field(track, "animationPanel");
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				p.context.getInstaller().install(p.view, p.menuBar, p.editor);
				p.frame.setSize(1280, 1000);
				// addNotify makes the frame displayable, so layout and sizes work without the
				// frame being shown.
				p.frame.addNotify();
				p.view.resizeViews();
				p.frame.validate();
				// Every helper prompt is switched off so no prompt dialog appears during a test.
				for (String key : p.context.getHelperManager().getPromptKeys())
					p.context.getAuthorization().setPromptEnabled(key, false);
				p.context.getFileManager().newFile(p.drill);
				// The timed checks below depend on this tempo.
				p.drill.tempo = 120;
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
				// Stops any playback a test left running before the frame goes.
				panel.stopAll();
			}
		});
		p.dispose();
	}

	static Object field(Object o, String name)
	throws Exception
	{
		// Uses the runtime class of o, so the field must be declared on that exact class, not a
		// superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static <T> T onEdt(final Callable<T> c)
	throws Exception
	{
		// A one-element array carries the result out of the anonymous Runnable, whose captured
		// locals must be final.
		final Object[] r = new Object[1];
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				try
				{
					r[0] = c.call();
				}
				catch (Exception e)
				{
					// Checked exceptions are wrapped; invokeAndWait hands them back to the caller
					// inside an InvocationTargetException.
					throw new RuntimeException(e);
				}
			}
		});
		return (T) r[0];
	}

	/** A press, release and click of the mouse on the component, as its listeners see them. */
	static void mouse(final Component c, final int x, final int modifiers, final int clicks, boolean wait)
	throws Exception
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				// Each listener gets its own event, all at y 5 with the same time stamp and the
				// given modifiers and click count.
				long now = System.currentTimeMillis();
				for (MouseListener l : c.getMouseListeners())
					l.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, modifiers, x, 5, clicks, false, MouseEvent.BUTTON1));
				for (MouseListener l : c.getMouseListeners())
					l.mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, modifiers, x, 5, clicks, false, MouseEvent.BUTTON1));
				for (MouseListener l : c.getMouseListeners())
					l.mouseClicked(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, modifiers, x, 5, clicks, false, MouseEvent.BUTTON1));
			}
		};
		// wait false posts the events and returns at once, which a click that opens a modal dialog
		// needs, since invokeAndWait would block until the dialog closed.
		if (wait)
			ProgramFixture.onEdt(r);
		else
			SwingUtilities.invokeLater(r);
	}

	static void click(Component c)
	throws Exception
	{
		// A plain left click at x 0 with no modifiers, waited for.
		mouse(c, 0, 0, 1, true);
	}

	private int marker()
	throws Exception
	{
		return onEdt(new Callable<Integer>()
		{
			public Integer call()
			{
				return board.getMarkerPage();
			}
		});
	}

	private static void key(final Component c, final int id, final int code)
	throws Exception
	{
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				// Only KEY_PRESSED is told apart; any other id is delivered as a release.
				for (KeyListener l : c.getKeyListeners())
					if (id == KeyEvent.KEY_PRESSED)
						l.keyPressed(new KeyEvent(c, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
					else
						l.keyReleased(new KeyEvent(c, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	private static void sleep(long ms)
	throws Exception
	{
		Thread.sleep(ms);
	}

	@Test(timeout = 60000)
	public void transportPlaysPausesStopsAndJumpsToTheEnds()
	throws Exception
	{
		// All mode first, so play runs over the whole drill.
		click(panel.allButton);
		menu("Animate");
		assertTrue(((JMenuItem) menuItem(p.menuBar, "Animate")).isSelected());
		// After 1.3 seconds the marker must be on count 2 or later; a lower bound, since timing
		// varies.
		sleep(1300);
		int played = marker();
		assertTrue("played to " + played, played >= 2);

		click(panel.pauseButton);
		// The marker read right after pausing must not have moved 0.7 seconds later.
		int paused = marker();
		sleep(700);
		assertEquals(paused, marker());

		// End: the last count of the drill, paused; Begin: the first.
		click(panel.trackEndButton);
		// The new drill's last count is 299, so it runs from 0 to 299.
		assertEquals(299, marker());
		assertTrue(panel.pauseButton.isChecked());
		click(panel.trackBeginButton);
		assertEquals(0, marker());

		// Unpausing plays on from there.
		click(panel.pauseButton);
		sleep(1300);
		assertTrue(marker() >= 2);

		click(panel.stopButton);
		assertFalse(panel.playButton.isChecked());
		// Stop leaves the board in KIND_START mode.
		assertEquals(ViewStateEvent.KIND_START, board.getMode());
		int stopped = marker();
		sleep(700);
		assertEquals(stopped, marker());
	}

	@Test(timeout = 60000)
	public void loopStepAndScrubMoveTheMarkerInTheAnchors()
	throws Exception
	{
		// The anchors hold counts 3 to 5; Loop plays them over and over.
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				board.anchorFor(Anchor.SIDE_LEFT).setPosition(3);
				board.anchorFor(Anchor.SIDE_RIGHT).setPosition(5);
			}
		});
		click(panel.loopButton);
		click(panel.fastButton);
		click(panel.playButton);
		// One flag per count of the 300-count drill; 60 samples 25 ms apart, about 1.5 seconds
		// plus the reads, mark each count the marker visits.
		boolean[] seen = new boolean[300];
		for (int i = 0; i < 60; i++)
		{
			seen[marker()] = true;
			sleep(25);
		}
		assertTrue(panel.playButton.isChecked());
		// Exactly counts 3, 4 and 5 must have been seen: each inside the anchors and none outside.
		for (int c = 0; c < 300; c++)
			assertEquals("count " + c, (c >= 3) && (c <= 5), seen[c]);

		// Without Loop, play stops after the right anchor.
		click(panel.loopButton);
		sleep(1000);
		assertFalse(panel.playButton.isChecked());
		assertEquals(5, marker());

		// Step: the count field steps one count per key, or goes to the count typed; Done ends it.
		click(panel.stepButton);
		// With Step on, Play hides the playback panel and shows the manual window, starting at the
		// left anchor, 3.
		click(panel.playButton);
		DrillWindow window = (DrillWindow) field(track, "manualPanel");
		assertTrue(window.isVisible());
		assertFalse(panel.isVisible());
		assertEquals(3, marker());
		final JTextField countField = (JTextField) field(window, "countField");
		key(countField, KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT);
		assertEquals(4, marker());
		assertEquals("4", countField.getText());
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				// The text is set first and the key release after it makes the window read it, so
				// the marker jumps to 12.
				countField.setText("12");
			}
		});
		key(countField, KeyEvent.KEY_RELEASED, KeyEvent.VK_2);
		assertEquals(12, marker());
		key(countField, KeyEvent.KEY_PRESSED, KeyEvent.VK_LEFT);
		assertEquals(11, marker());
		assertEquals("11", countField.getText());
		((AbstractButton) field(window, "doneButton")).doClick();
		assertFalse(window.isVisible());
		assertTrue(panel.isVisible());
		assertFalse(panel.playButton.isChecked());

		// Scrub: the slider held right of its centre moves the marker forward while stopped, in
		// All mode past the anchors.
		click(panel.allButton);
		final JSlider slider = (JSlider) field(panel, "slider");
		int from = marker();
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				// A press starts the scrub; 14 and then 16 lie right of the centre, which the
				// release check shows is 8.
				for (MouseListener l : slider.getMouseListeners())
					l.mousePressed(new MouseEvent(slider, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
				slider.setValue(14);
				slider.setValue(16);
			}
		});
		sleep(400);
		int to = marker();
		// After 400 ms the marker must be more than three counts on from where it was.
		assertTrue(from + " -> " + to, to > from + 3);
		// Scrubbing puts the board in KIND_END mode.
		assertEquals(ViewStateEvent.KIND_END, board.getMode());
		// Let go: the slider recentres, the scrubbing stops and the stopped marker goes back to the
		// right anchor.
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				for (MouseListener l : slider.getMouseListeners())
					l.mouseReleased(new MouseEvent(slider, MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertEquals(8, slider.getValue());
		assertEquals(ViewStateEvent.KIND_START, board.getMode());
		assertEquals(5, marker());
	}

	/** Music that is loaded, in place of a player on an audio device. */
	private static class Music extends MediaPlayback
	{
		/**
		 * Reports loaded but neither realized nor playing; every call does nothing and the media
		 * time is always zero.
		 */
		public int open(String fileName) { return 0; }
		public void release() {}
		public boolean isLoaded() { return true; }
		public boolean isRealized() { return false; }
		public boolean isPlaying() { return false; }
		public void start() {}
		public void stop() {}
		public Time getMediaTime() { return new Time(0.0); }
		public void setMediaTime(Time time) {}
	}

	/** Waits for a modal dialog, clicks the named buttons in it and returns the dialog's title. */
	static String answer(final String... buttons)
	throws Exception
	{
		// Polls up to 400 times, 50 ms apart, about 20 seconds, for a showing modal dialog;
		// returns null if none appears.
		for (int i = 0; i < 400; i++)
		{
			for (final Window w : Window.getWindows())
				if ((w instanceof Dialog) && ((Dialog) w).isModal() && w.isShowing())
				{
					ProgramFixture.onEdt(new Runnable()
					{
						public void run()
						{
							// Buttons are clicked in the order given, e.g. an option and then
							// Okay.
							for (String button : buttons)
								find(w, button).doClick();
						}
					});
					// An empty task queued behind the clicks, so invokeAndWait returns only after
					// the events the clicks posted ahead of it have run.
					ProgramFixture.onEdt(new Runnable()
					{
						public void run()
						{
						}
					});
					return ((Dialog) w).getTitle();
				}
			Thread.sleep(50);
		}
		return null;
	}

	static AbstractButton find(Container c, String text)
	{
		// Depth-first; returns the first button with exactly this text, or null, in which case the
		// caller's doClick throws.
		for (Component k : c.getComponents())
		{
			if ((k instanceof AbstractButton) && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container)
			{
				AbstractButton found = find((Container) k, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test(timeout = 60000)
	public void altClickOnSoundClearsTheSync()
	throws Exception
	{
		// The panel's audio is replaced by Music through reflection, so the sound button acts as
		// if music were loaded.
		Field audio = DrillPlaybackPanel.class.getDeclaredField("audio");
		audio.setAccessible(true);
		audio.set(panel, new Music());
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				// Eight sync points at 1.0, 1.5, and so on up to 4.5.
				for (int i = 0; i < 8; i++)
					p.drill.getSync().syncAt(1.0 + 0.5 * i);
			}
		});

		// Declining keeps the sync.
		mouse(panel.soundButton, 0, InputEvent.ALT_DOWN_MASK, 1, false);
		assertEquals("Audio Synchronization", answer("No"));
		assertFalse(p.drill.getSync().isEmpty());
		// Accepting clears it; the track then asks to synchronize again (declined here).
		click(panel.soundButton);
		assertFalse(panel.soundButton.isChecked());
		mouse(panel.soundButton, 0, InputEvent.ALT_DOWN_MASK, 1, false);
		assertEquals("Audio Synchronization", answer("Yes"));
		assertEquals("Audio Synchronization", answer("No"));
		assertTrue(p.drill.getSync().isEmpty());
		assertFalse(panel.soundButton.isChecked());
	}

	/** The labels of the tabs in the tab bin, left to right, with their counts. */
	private String tabs()
	throws Exception
	{
		return onEdt(new Callable<String>()
		{
			public String call()
			{
				// A TreeMap keyed by count sorts the tabs left to right whatever their order among
				// the bin's children, e.g. "1@0 2@5 3@10"; two tabs on one count would leave only
				// the last.
				TreeMap<Integer, String> m = new TreeMap<Integer, String>();
				// Any child of the bin that is not a PageTab would throw ClassCastException.
				for (Component c : board.tabBin.getComponents())
					m.put(((PageTab) c).getIndex(), ((PageTab) c).getText());
				StringBuffer b = new StringBuffer();
				for (Integer k : m.keySet())
					b.append(m.get(k)).append('@').append(k).append(' ');
				return b.toString().trim();
			}
		});
	}

	private String notes()
	{
		StringBuffer b = new StringBuffer();
		// Each timeline note as its count, with s added for a subset note, e.g. "0 8s 24".
		for (int i = 0; i < p.drill.getTimeline().size(); i++)
			b.append(p.drill.getTimeline().getNote(i).count).append(p.drill.getTimeline().getNote(i).subset ? "s" : "").append(' ');
		return b.toString().trim();
	}

	private PageTab tabAt(final int count)
	throws Exception
	{
		return onEdt(new Callable<PageTab>()
		{
			public PageTab call()
			{
				return board.tabBin.findTabAt(count);
			}
		});
	}

	/** Drags the tab by dx pixels: the tab follows the pointer on the screen. */
	private void drag(final PageTab tab, int dx)
	throws Exception
	{
		// A real Robot moves the screen pointer, since the tab follows the pointer rather than the
		// event's x, which stays at 12 throughout.
		Robot robot = new Robot();
		robot.mouseMove(200, 200);
		// waitForIdle lets the pointer move settle before the press is delivered.
		robot.waitForIdle();
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				for (MouseListener l : tab.getMouseListeners())
					l.mousePressed(new MouseEvent(tab, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 12, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		robot.mouseMove(200 + dx, 200);
		robot.waitForIdle();
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				for (MouseMotionListener l : tab.getMouseMotionListeners())
					l.mouseDragged(new MouseEvent(tab, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 12, 5, 1, false, MouseEvent.BUTTON1));
				for (MouseListener l : tab.getMouseListeners())
					l.mouseReleased(new MouseEvent(tab, MouseEvent.MOUSE_RELEASED, 0, 0, 12, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	@Test(timeout = 60000)
	public void pageTabsAreAddedDraggedAndRelabelled()
	throws Exception
	{
		// A new drill has one tab, labelled 1, at count 0.
		assertEquals("1@0", tabs());
		// In the tab bin a click adds a page tab; the drill gets a set there.
		click(board.lockTab);
		// Clicking the lock tab puts the board in KIND_END mode, in which a click in the tab bin
		// adds a tab.
		assertEquals(ViewStateEvent.KIND_END, board.getMode());
		mouse(board.tabBin, board.positionOf(10) + 10, 0, 1, true);
		// Tabs added out of order, 10 then 5, still get their labels in count order.
		mouse(board.tabBin, board.positionOf(5) + 10, 0, 1, true);
		assertEquals("1@0 2@5 3@10", tabs());
		assertEquals("0 5 10", notes());
		assertEquals(5, marker());

		// Dragging a tab moves it and the drill's set; the labels follow the order.
		drag(tabAt(10), 8 * 4 - 2);
		drag(tabAt(5), 17 * 4 - 2);
		assertEquals("1@0 2@18 3@22", tabs());
		assertEquals("0 18 22", notes());
	}

	@Test(timeout = 60000)
	public void pageTabOptionsMakeASubPageOrDeleteTheTab()
	throws Exception
	{
		click(board.lockTab);
		mouse(board.tabBin, board.positionOf(8) + 10, 0, 1, true);
		mouse(board.tabBin, board.positionOf(16) + 10, 0, 1, true);
		mouse(board.tabBin, board.positionOf(24) + 10, 0, 1, true);
		assertEquals("1@0 2@8 3@16 4@24", tabs());

		// Double-click: the options of the tab; a sub-page tab is lettered after its page.
		mouse(tabAt(8), 12, 0, 2, false);
		assertEquals("Page Tab Options", answer("Sub-Page Tab", "Okay"));
		// Tab 8 becomes sub-page A, the later pages renumber, and its note is marked s.
		assertEquals("1@0 A@8 2@16 3@24", tabs());
		assertEquals("0 8s 16 24", notes());
		mouse(tabAt(16), 12, 0, 2, false);
		assertEquals("Page Tab Options", answer("Delete Page Tab", "Okay"));
		// Deleting tab 16 removes both the tab and its note, and the page after it renumbers to 2.
		assertEquals("1@0 A@8 2@24", tabs());
		assertEquals("0 8s 24", notes());
		// Cancel changes nothing.
		mouse(tabAt(24), 12, 0, 2, false);
		assertEquals("Page Tab Options", answer("Delete Page Tab", "Cancel"));
		assertEquals("1@0 A@8 2@24", tabs());
	}

	private int anchor(final int side)
	throws Exception
	{
		return onEdt(new Callable<Integer>()
		{
			public Integer call()
			{
				return board.sideAt(side);
			}
		});
	}

	private void addTabs(int... counts)
	throws Exception
	{
		// Locks to add tabs and unlocks again afterwards, so the board is back in KIND_START mode.
		click(board.lockTab);
		for (int c : counts)
			mouse(board.tabBin, board.positionOf(c) + 10, 0, 1, true);
		click(board.lockTab);
	}

	@Test(timeout = 60000)
	public void pressingTabsAndDraggingAnchorsSetTheSelection()
	throws Exception
	{
		addTabs(8, 16);
		assertTrue(board.lockTab.isUnlocked());
		assertEquals(ViewStateEvent.KIND_START, board.getMode());

		// A tab selects the page before it: from its previous tab to it.
		mouse(tabAt(16), 12, 0, 1, true);
		assertEquals(8, anchor(Anchor.SIDE_LEFT));
		assertEquals(16, anchor(Anchor.SIDE_RIGHT));
		// The info panel's start and end fields follow the anchors.
		assertEquals(8, field(board.infoPanel, "start"));
		assertEquals(16, field(board.infoPanel, "end"));
		// Alt: just the tab; Shift: the left anchor stays.
		mouse(tabAt(8), 12, InputEvent.ALT_DOWN_MASK, 1, true);
		assertEquals(8, anchor(Anchor.SIDE_LEFT));
		assertEquals(8, anchor(Anchor.SIDE_RIGHT));
		mouse(tabAt(16), 12, InputEvent.SHIFT_DOWN_MASK, 1, true);
		assertEquals(8, anchor(Anchor.SIDE_LEFT));
		assertEquals(16, anchor(Anchor.SIDE_RIGHT));

		// Dragging the right anchor four counts on, once it has slid into place.
		sleep(1000);
		final Anchor right = board.anchorFor(Anchor.SIDE_RIGHT);
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				for (MouseMotionListener l : right.getMouseMotionListeners())
					l.mouseDragged(new MouseEvent(right, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 4 * 4 - 2, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertEquals(20, anchor(Anchor.SIDE_RIGHT));
		assertEquals(20, field(board.infoPanel, "end"));
		// Stopped, the marker goes back to the right anchor, or the left one when the direction is
		// turned round.
		click(panel.playButton);
		click(panel.stopButton);
		assertEquals(20, marker());
		// Clicking the indicator turns the direction to left.
		click(board.indicator);
		assertEquals(DirectionIndicator.DIRECTION_LEFT, board.indicator.getDirection());
		click(panel.playButton);
		click(panel.stopButton);
		assertEquals(8, marker());
	}

	@Test(timeout = 60000)
	public void zoomToolAndTabBinLock()
	throws Exception
	{
		addTabs(16);
		// The default spacing is 4 pixels a count.
		assertEquals(4, board.getSpacing());
		// Click zooms in, shift-click out, ctrl-click back to the default; the tabs follow.
		click(board.zoomButton);
		click(board.zoomButton);
		assertEquals(8, board.getSpacing());
		// A tab's x is count*spacing + 24 - 12, e.g. 16*8 + 12 = 140.
		assertEquals(16 * 8 + 24 - 12, tabAt(16).getX());
		mouse(board.zoomButton, 0, InputEvent.SHIFT_DOWN_MASK, 1, true);
		// A shift-click takes 2 off, so 8 becomes 6.
		assertEquals(6, board.getSpacing());
		assertEquals(16 * 6 + 24 - 12, tabAt(16).getX());
		mouse(board.zoomButton, 0, InputEvent.CTRL_DOWN_MASK, 1, true);
		assertEquals(4, board.getSpacing());
		mouse(board.zoomButton, 0, InputEvent.SHIFT_DOWN_MASK, 1, true);
		mouse(board.zoomButton, 0, InputEvent.SHIFT_DOWN_MASK, 1, true);
		// Two shift-clicks from the default of 4 reach 2; the ctrl-click below resets to 4 before
		// locking.
		assertEquals(2, board.getSpacing());
		mouse(board.zoomButton, 0, InputEvent.CTRL_DOWN_MASK, 1, true);

		// Locked, the anchors hide and the zoom tool is the tab bin: a tab dragged out of it lands
		// on the track.
		click(board.lockTab);
		assertFalse(board.lockTab.isUnlocked());
		assertFalse(board.anchorFor(Anchor.SIDE_LEFT).isVisible());
		final ZoomToolButton bin = board.zoomButton;
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				for (MouseListener l : bin.getMouseListeners())
					l.mousePressed(new MouseEvent(bin, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
				for (MouseMotionListener l : bin.getMouseMotionListeners())
					l.mouseDragged(new MouseEvent(bin, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 12 * 4 + 24 + 24 - 2, 5, 1, false, MouseEvent.BUTTON1));
				for (MouseListener l : bin.getMouseListeners())
					l.mouseReleased(new MouseEvent(bin, MouseEvent.MOUSE_RELEASED, 0, 0, 12 * 4 + 24 + 24 - 2, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertEquals("1@0 2@12 3@16", tabs());
		assertEquals("0 12 16", notes());
		// Unlocking shows the anchors again and returns the board to KIND_START mode.
		click(board.lockTab);
		assertTrue(board.anchorFor(Anchor.SIDE_LEFT).isVisible());
		assertEquals(ViewStateEvent.KIND_START, board.getMode());
	}

	private void menu(final String item)
	throws Exception
	{
		ProgramFixture.onEdt(new Runnable()
		{
			public void run()
			{
				// The item is found by its text anywhere in the bar, and doClick runs its action
				// at once on the event thread.
				menuItem(p.menuBar, item).doClick();
			}
		});
	}

	private String anchors()
	throws Exception
	{
		// The left and right anchors as "left-right", e.g. "8-16".
		return anchor(Anchor.SIDE_LEFT) + "-" + anchor(Anchor.SIDE_RIGHT);
	}

	@Test(timeout = 60000)
	public void displayMenuStepsTheAnchorsThroughThePageTabs()
	throws Exception
	{
		addTabs(8, 16, 24);
		// Both anchors start at count 0.
		assertEquals("0-0", anchors());
		// Each Next Page Tab selects the next page: 0-8, then 8-16.
		menu("Next Page Tab");
		assertEquals("0-8", anchors());
		menu("Next Page Tab");
		assertEquals("8-16", anchors());
		menu("Previous Page Tab");
		assertEquals("0-8", anchors());
		menu("Last Count");
		assertEquals("299-299", anchors());
		// From 299-299, Previous Page Tab selects the last page, 16-24.
		menu("Previous Page Tab");
		assertEquals("16-24", anchors());
		menu("First Count");
		assertEquals("0-0", anchors());
	}

	@Test(timeout = 60000)
	public void lastCountScrollsTheTrackToItsEnd()
	throws Exception
	{
		menu("Last Count");
		// The wait lets the track's scroll settle before it is read.
		sleep(1000);
		int end = board.positionOf(299);
		// The last count's pixel must lie strictly inside the visible range, from the scroll
		// offset to the view's right edge.
		assertTrue(board.getScrollX() + "-" + board.getViewRight() + " misses " + end,
			(board.getScrollX() < end) && (end < board.getViewRight()));
	}
}
