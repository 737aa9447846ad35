/*
 * Builds the main application window around one drill document, board image, spline editor and
 * program context, which are created as fields and shared with the view, menu bar and dialogs. The
 * constructor only wires components and listeners. The first WINDOW_OPENED event launches the
 * context and schedules startup() one second later on a Swing timer. startup() lays out the
 * panels, opens a drill file and marks startup complete. A toolkit-wide key listener routes key
 * presses to the main panel and the menu bar, and every quit path ends in menuBar.exit().
 */
package app.theater;

import app.license.FileUtil;
import app.layout.DrillDocument;
import app.drill.board.BoardImage;
import py3d.dialog.AboutDialog;
import py3d.dialogs.DemoVersionDialog;
import py3d.editor.NodeGroup;
import py3d.editor.SplineEditor;
import py3d.performers.PerformerDialog;
import py3d.prefs.FactoryResetDialog;
import py3d.prefs.StateListener;
import py3d.prefs.StatusEvent;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import net.roydesign.mac.MRJAdapter;

/**
 * App Frame Class
 */

public class MainFrame extends JFrame {
	private BoardImage board = new BoardImage((String)null);
	private DrillDocument drill = new DrillDocument();
	/**
	 * Field initializers run in declaration order before either constructor body, so drill and
	 * board already exist when the editor and context are built from them.
	 */
	private SplineEditor editor = new SplineEditor(drill, board);
	private ProgramStarter context = new ProgramStarter(this, drill, editor, board);
	/**
	 * Only the one-argument constructor builds the view, menu bar and performer dialog; the
	 * no-argument constructor leaves them null.
	 */
	private TheaterView view = null;
	private PerformerDialog performerDialog = null;
	public DrillMenuBar menuBar = null;
	private String startupFile = null;
	/**
	 * Set once in the constructor and read by startup() to choose between a full view refresh and
	 * a bounds update.
	 */
	private boolean licensed;

	public MainFrame(String startupFile) {
		try {
			// The status is read before the next line overwrites it with STARTUP_RUNNING, so
			// licensed records whether it was STARTUP_INITIAL at launch.
			licensed = context.getAuthorization().isStartupStatus(Settings.STARTUP_INITIAL);
			context.getAuthorization().setStartupStatus(Settings.STARTUP_RUNNING);
			setIconImage(getToolkit().getImage(context.getSettings().getImageFile("icon16.png")));
			this.startupFile = startupFile;
			view = new TheaterView(this, drill, editor, context);
			menuBar = new DrillMenuBar(view, drill, editor, context);
			setJMenuBar(menuBar);
			performerDialog = new PerformerDialog(this, drill, editor, view);
			initListeners();
		} catch(Exception e1) {
			new JOptionPane();
			JOptionPane.showMessageDialog(this, "3D program files appear to be damaged or missing.", "3D Startup Error", JOptionPane.ERROR_MESSAGE);
			new FactoryResetDialog(context, null).setVisible(true);
			e1.printStackTrace();
			System.exit(0);
		}
	}
	
	public MainFrame() {
		try {
			licensed = context.getAuthorization().isStartupStatus(Settings.STARTUP_INITIAL);
			context.getAuthorization().setStartupStatus(Settings.STARTUP_RUNNING);
			initListeners();
		} catch(Exception e) {
			new JOptionPane();
			JOptionPane.showMessageDialog(this, "3D program files appear to be damaged or missing.", "3D Startup Error", JOptionPane.ERROR_MESSAGE);
			new FactoryResetDialog(context, null).setVisible(true);
			e.printStackTrace();
			System.exit(0);
		}
	}
	
	/**
	 * The null layout means child panels need explicit bounds. Closing does nothing by default and
	 * is routed to menuBar.exit(), as is the Mac quit action, so the menu bar decides whether the
	 * application ends.
	 */
	private void initListeners() throws Exception {
		getContentPane().setLayout(null);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				menuBar.exit();
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				onResize(evt);
			}	
		});
		MRJAdapter.addQuitApplicationListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				quit();
			}
		});
	}
	
	/**
	 * Runs once, from the one-shot timer, on the event dispatch thread. Panels are shown and
	 * bounds restored before any file opens. The status becomes STARTUP_COMPLETE only after the
	 * file load, and view listeners and analyzer windows are restored after that.
	 */
	private void startup() {
		updateTitle();
		installKeyFilter();
		showSplash();
		view.showEditor();
		view.showPerspective();
		view.updateProductionSheet();
		view.showToolBar();
		view.showHistory();
		view.restoreWindowBounds();
		if(licensed) {
			view.refreshViews(true);
		} else {
			view.updateBounds();
		}
		openStartupFile(startupFile);
		view.getToolPanel().resetTrack();
		view.setDefaultCursor();
		if(context.getActivation().hasProductFlag(LicenseManager.PRODUCT_DIRECTOR_VIEWER)) {
			view.getToolBar().layoutButtons();
		}
		context.getAuthorization().setStartupStatus(Settings.STARTUP_COMPLETE);
		view.addListeners();
		context.getAnalyzerManager().restoreWindows();
		editor.groupChanged((NodeGroup)null);
	}
	
	private void quit() {
		menuBar.exit();
	}
	
	/**
	 * Called at startup and whenever the licensing key changes. For a restricted product named P
	 * with no block date, the title begins " P Demonstration " and then adds three spaces and the
	 * expiry text. The license text is appended after three more spaces unless the director viewer
	 * flag is set.
	 */
	public void updateTitle() {
		LicenseManager eel = context.getActivation();
		String productName = new StringBuffer(" ").append(eel.getProductName()).toString();
		if(eel.isRestricted()) productName = new StringBuffer(productName).append(" Demonstration ").toString();
		if(eel.hasBlockDate()) productName = new StringBuffer(productName).append(" (Authorize by ").append(eel.getBlockDateText(3)).append(")").toString();
		String activationStatus;
		if(eel.hasProductFlag(LicenseManager.PRODUCT_DIRECTOR_VIEWER)) {
			activationStatus = new StringBuffer(productName).append("   ").append(eel.getExpiryText(false)).toString();
		} else {
			activationStatus = new StringBuffer(productName).append("   ").append(eel.getExpiryText(false)).append("   ").
				append(eel.getDisplayLicenseText(true)).toString();
		}
		setTitle(activationStatus);
	}
	
	/**
	 * Takes the first source that applies: the launch path if it ends in .3dj or .3dz, then
	 * autoStart.3dj if it exists, then a new drill when the standard flag is set, then the menu
	 * bar's reopen action. A failed load only shows an error and does not fall through to the next
	 * choice.
	 */
	private void openStartupFile(String fileName) {
		boolean valid = false;
		if(fileName != null) {
			if(FileUtil.hasExtension(fileName, ".3dj")) valid = true;
			if(FileUtil.hasExtension(fileName, ".3dz")) valid = true;
		}
		if(valid) {
			try {
				context.getFileManager().loadFileAt(drill, fileName, null, true);
			} catch(Exception e) {
				new JOptionPane();
				JOptionPane.showMessageDialog(this, "Unable to open the requested 3D Drill file.\nFile:" + fileName, "3D Startup Error", JOptionPane.ERROR_MESSAGE);
			}
		} else if(FileUtil.exists(context.getSettings().getLibFile("autoStart.3dj"))) {
			try {
				context.getFileManager().loadFileAt(drill, context.getSettings().getLibFile("autoStart.3dj"), null, true);
			} catch(Exception e) {
				new JOptionPane();
				JOptionPane.showMessageDialog(this, "Unable to open the startup 3D Drill file.\nFile:autoStart.3dj", "3D Startup Error", JOptionPane.ERROR_MESSAGE);
			}
		} else if(context.getActivation().hasProductFlag(LicenseManager.PRODUCT_STANDARD_MASK)) {
			context.getFileManager().newFile(drill);
		} else {
			menuBar.reopenDrill();
		}
	}
	
	/**
	 * Shows nothing when deauthorized; otherwise showIfNeeded() lets the demo dialog decide
	 * whether to appear.
	 */
	private void showSplash() {
		if(context.getActivation().isDeauthorized()) return;
		new DemoVersionDialog(this, context, context.getWebLinks().getRegisterUrl()).showIfNeeded();
	}
	
	/**
	 * The hints are set before super.paint so the frame paints with antialiasing and quality
	 * rendering; the menu bar is repainted after each frame paint.
	 */
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		super.paint(g);
		menuBar.repaint();
	}
	
	/**
	 * WINDOW_OPENED does the one-time launch work and then schedules startup(). Every event then
	 * reaches the window listeners, so WINDOW_CLOSING goes to menuBar.exit().
	 */
	protected void processWindowEvent(WindowEvent evt) {
		if(evt.getID() == WindowEvent.WINDOW_OPENED) {
			// WINDOW_OPENED arrives only the first time the window is shown, so this listener is
			// registered once.
			context.getAuthorization().getIni().addStateListener(new StateListener() {
				public void onEvent(StatusEvent evt) {
					if(evt.matchesName("Licensing") && evt.matchesAlias("Key")) {
						updateTitle();
					}
				}
			});
			context.launch();
			context.getInstaller().install(view, menuBar, editor);
			drill.setPreferences(context.getAuthorization().buildProperties());
			if(context.getActivation().isInstalled()) {
				new AboutDialog(this, context).showTimed(true);
			}
			// startup() is not called directly; it runs one second later on the event dispatch
			// thread, after this event has finished processing.
			DelayedAction startupListener = new DelayedAction();
			startupListener.start();
		}
		// Closing reaches menuBar.exit() through the window listener.
		super.processWindowEvent(evt);
	}
	
	/**
	 * One-shot wrapper that uses itself as the listener of its own Swing Timer.
	 */
	private class DelayedAction implements ActionListener {
		private Timer timer = new Timer(1000, this);
		public DelayedAction() {
			// Without this the timer would repeat and rerun startup() every second.
			timer.setRepeats(false);
		}
		public void actionPerformed(ActionEvent evt) {
			startup();
		}
		public void start() {
			timer.start();
		}
	}
	
	private void onResize(ComponentEvent evt) {
		view.resizeViews();
	}
	
	/**
	 * A listener on the default toolkit with the key mask sees every key event in the application.
	 * It does this alongside normal delivery and does not consume them.
	 */
	private void installKeyFilter() {
		Toolkit tk = Toolkit.getDefaultToolkit();
		tk.addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent evt) {
				handleKeyEvent((KeyEvent)evt);
			}
		}, AWTEvent.KEY_EVENT_MASK);
	}
	
	/**
	 * Only presses are routed. By source: the board canvas and the editor get a copy sent to the
	 * main panel plus a menu shortcut check, and the perspective gets only the shortcut check.
	 * Tool panels get only the copy, and the history gets the copy except for Delete. The
	 * production sheet gets the copy plus the shortcut check. Keys from any other source are
	 * ignored.
	 */
	private void handleKeyEvent(KeyEvent evt) {
		if(!(evt.getID() == KeyEvent.KEY_PRESSED)) return;
		boolean toName;
		try {
			// The class is looked up by name on every press; a missing class is rethrown as
			// NoClassDefFoundError.
			toName = (Class.forName("app.board.canvas.BoardCanvas")).isInstance(evt.getSource());
		} catch(ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
		if(toName) {
			// The copy keeps id, time, modifiers, key code and character but names the main panel
			// as its source.
			KeyEvent event = new KeyEvent(view.getMainPanel(), evt.getID(), evt.getWhen(), evt.getModifiers(), evt.getKeyCode(), evt.getKeyChar());
			view.getMainPanel().dispatchEvent(event);
			menuBar.activateMenuKeyStroke(evt.getKeyCode(), evt.getModifiers());
		} else if(view.isInProductionSheet((Container)evt.getSource())) {
			KeyEvent event = new KeyEvent(view.getMainPanel(), evt.getID(), evt.getWhen(), evt.getModifiers(), evt.getKeyCode(), evt.getKeyChar());
			view.getMainPanel().dispatchEvent(event);
			// While the sheet is enabled, these navigation keys stop here and never trigger menu
			// shortcuts.
			if(view.getProductionSheetPanel().isEnabled()) {
				if(evt.getKeyCode() == KeyEvent.VK_LEFT) return;
				if(evt.getKeyCode() == KeyEvent.VK_RIGHT) return;
				if(evt.getKeyCode() == KeyEvent.VK_UP) return;
				if(evt.getKeyCode() == KeyEvent.VK_DOWN) return;
				if(evt.getKeyCode() == KeyEvent.VK_HOME) return;
				if(evt.getKeyCode() == KeyEvent.VK_END) return;
				if(evt.getKeyCode() == KeyEvent.VK_TAB) return;
				if(evt.getKeyCode() == KeyEvent.VK_PAGE_UP) return;
				if(evt.getKeyCode() == KeyEvent.VK_PAGE_DOWN) return;
				if(evt.getKeyCode() == KeyEvent.VK_ACCEPT) return;
			}
			menuBar.activateMenuKeyStroke(evt.getKeyCode(), evt.getModifiers());
		} else if(view.isInPerspective((Container)evt.getSource())) {
			menuBar.activateMenuKeyStroke(evt.getKeyCode(), evt.getModifiers());
		} else if(view.isInEditor((Container)evt.getSource())) {
			KeyEvent event = new KeyEvent(view.getMainPanel(), evt.getID(), evt.getWhen(), evt.getModifiers(), evt.getKeyCode(), evt.getKeyChar());
			view.getMainPanel().dispatchEvent(event);
			menuBar.activateMenuKeyStroke(evt.getKeyCode(), evt.getModifiers());
		} else if(view.isInToolPanels((Container)evt.getSource())) {
			KeyEvent event = new KeyEvent(view.getMainPanel(), evt.getID(), evt.getWhen(), evt.getModifiers(), evt.getKeyCode(), evt.getKeyChar());
			view.getMainPanel().dispatchEvent(event);
		} else if(view.isInHistory((Container)evt.getSource())) {
			KeyEvent event = new KeyEvent(view.getMainPanel(), evt.getID(), evt.getWhen(), evt.getModifiers(), evt.getKeyCode(), evt.getKeyChar());
			// Delete from the history is dropped before dispatch, so it reaches neither the main
			// panel nor the menus.
			if(event.getKeyCode() == KeyEvent.VK_DELETE) return;
			view.getMainPanel().dispatchEvent(event);
		}
	}
	
	/**
	 * Lets other code run the same exit path as the close box and the Mac quit action.
	 */
	public void confirmExit() {
		menuBar.exit();
	}
	
}
