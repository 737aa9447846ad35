/*
 * Hosts the 3D performer view in a Swing dialog and keeps it in step with a drill document, a
 * spline editor and a theater view. The four-argument constructor builds the grid model and the
 * tracker from the view frame. start then runs the frame, registers three listeners and shows the
 * dialog, and stop, which also runs when the window closes, undoes those steps. Among the listener
 * callbacks, a path move reloads the grid model and a page tab change passes the new start index
 * to the tracker; every other callback ignores its event. Mouse events on the dialog are printed
 * to standard output.
 */
package py3d.performers;

import app.layout.DrillDocument;
import app.layout.PageEventListener;
import app.layout.PathEvent;
import app.scene.FigurineEvent;
import app.theater.TheaterView;
import py3d.editor.ConnectorVisitor;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.ViewStateEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog hosting the 3D performer view, kept in step with the document, the editor and the theater view.
 */
public class PerformerDialog extends JDialog {
	private DrillDocument document;
	private SplineEditor splineEditor;
	private TheaterView theaterView;
	/**
	 * Created in its field initializer so that centerPanel, initialized below from its panel, can
	 * use it, because field initializers run in textual order.
	 */
	private RealViewFrame viewFrame = new RealViewFrame();
	private PerformerTracker tracker;
	private GridModel gridModel;

	private JPanel southPanel = new JPanel();
	private JPanel eastPanel = new JPanel();
	/**
	 * The 3D view's own panel fills the center region of the content pane.
	 */
	private JPanel centerPanel = viewFrame.getPanel();
	private BorderLayout layout = new BorderLayout();

	private final PageEventListener pageListener = new PageEventListener() {
		public void onPathRemoved(PathEvent event) {}
		public void onPathChanged(PathEvent event) {}

		// Being synchronized on the listener object means two path moves never load gridModel at
		// the same time.
		public synchronized void onPathMoved(PathEvent event) {
			gridModel.load(event.getPath());
		}

		public void onPathSelected(PathEvent event) {}
		public void onPathHidden(PathEvent event) {}
		public void onPathStyled(PathEvent event) {}
		public void onPathLocked(PathEvent event) {}
		public void onPathGrouped(PathEvent event) {}
		public void onPathEdited(PathEvent event) {}
		public void onPathNamed(PathEvent event) {}
		public void onPathCopied(PathEvent event) {}
		public void onPathFlagged(PathEvent event) {}
		public void onPathCreated(PathEvent event) {}

		public void onItemAdded(FigurineEvent event) {}
		public void onItemRemoved(FigurineEvent event) {}
		public void onItemChanged(FigurineEvent event) {}
		public void onItemMoved(FigurineEvent event) {}
		public void onItemSelected(FigurineEvent event) {}
	};

	private final PageTabAdapter pageTabAdapter = new PageTabAdapter() {
		public void onOpen(ViewStateEvent event) {}
		public void onClose(ViewStateEvent event) {}
		public void onChange(ViewStateEvent event) {
			// The tab event's start index becomes the tracker's query; setQuery ignores an index
			// equal to the current one and otherwise rebuilds the performers for that page.
			tracker.setQuery(event.getStartIndex());
		}
		public void onResize(ViewStateEvent event) {}
		public void onSelect(ViewStateEvent event) {}
		public void onDelete(ViewStateEvent event) {}
		public void onMove(ViewStateEvent event) {}
		public void onZoom(ViewStateEvent event) {}
		public void onReset(ViewStateEvent event) {}
	};

	private final ConnectorVisitor connectorVisitor = new ConnectorVisitor() {
		public void onHover(SelectionEvent event) {}
		public void onFocus(SelectionEvent event) {}
		public void onInit(SelectionEvent event) {}
		public void onChange(SelectionEvent event) {}
		public void onGrab(SelectionEvent event) {}
		public void onRelease(SelectionEvent event) {}
		public void onDeselect(SelectionEvent event) {}
		public void onAttach(SelectionEvent event) {}
		public void onDetach(SelectionEvent event) {}
		public void onEnd(SelectionEvent event) {}
		public void onStart(SelectionEvent event) {}
		public void onIdle(SelectionEvent event) {}
		public void onSplit(SelectionEvent event) {}
		public void onJoin(SelectionEvent event) {}
		public void onCreate(SelectionEvent event) {}
		public void onDelete(SelectionEvent event) {}
		public void onShow(SelectionEvent event) {}
		public void onHide(SelectionEvent event) {}
		public void onLock(SelectionEvent event) {}
		public void onDrop(SelectionEvent event) {}
		public void onUnlock(SelectionEvent event) {}
		public void onBegin(SelectionEvent event) {}
	};

	public PerformerDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		// Any exception from the layout setup is printed and swallowed, so construction still
		// completes.
		try {
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			initLayout();
			setSize(new Dimension(1680, 1050));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public PerformerDialog() {
		// Creates an owner Frame of its own and leaves document, editor and theater null.
		this(new Frame(), "Test", false);
	}

	public PerformerDialog(Frame owner, DrillDocument document, SplineEditor editorView, TheaterView theater) {
		this(owner, "Test", false);
		this.document = document;
		this.splineEditor = editorView;
		this.theaterView = theater;
		// Both are built after the delegated constructor, so viewFrame already exists; GridModel
		// also takes the editor's view.
		this.gridModel = new GridModel(this.viewFrame, this.splineEditor.view);
		this.tracker = new PerformerTracker(this.viewFrame, document);
		// Closing the window stops what start() started before the dialog is disposed.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				stop();
			}
		});
	}

	private void initLayout() throws Exception {
		// The BorderLayout is set on the 3D view's panel, not on the content pane.
		centerPanel.setLayout(layout);
		// The 20-pixel south and east panels leave margins beside the 3D view.
		southPanel.setPreferredSize(new Dimension(20, 20));
		eastPanel.setPreferredSize(new Dimension(20, 20));
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		// Mouse listeners are attached to the dialog itself and forward to the handlers at the end
		// of the class.
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				onMousePressed(event);
			}
			public void mouseReleased(MouseEvent event) {
				onMouseReleased(event);
			}
		});
		this.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent event) {
				onMouseDragged(event);
			}
		});
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		getContentPane().add(eastPanel, BorderLayout.EAST);
	}

	private void addListeners() {
		document.addPageEventListener(pageListener);
		splineEditor.addListener(connectorVisitor);
		theaterView.getToolPanel().addPageListener(pageTabAdapter);
	}

	/**
	 * Each registration in addListeners has a matching removal here, so a stop after a start
	 * leaves none of the three listeners attached.
	 */
	private void removeListeners() {
		document.removePageEventListener(pageListener);
		splineEditor.removeListener(connectorVisitor);
		theaterView.getToolPanel().removePageListener(pageTabAdapter);
	}

	/**
	 * This requires the four-argument constructor, because addListeners dereferences document,
	 * splineEditor and theaterView.
	 */
	public void start() {
		viewFrame.start();
		addListeners();
		setVisible(true);
	}

	/**
	 * Reverses start in the same order: it stops the frame, unregisters the listeners and hides
	 * the dialog. It also runs from windowClosing, before DISPOSE_ON_CLOSE disposes the dialog.
	 */
	public void stop() {
		viewFrame.stop();
		removeListeners();
		setVisible(false);
	}

	/**
	 * The mouse handlers only print the event.
	 */
	final void onMouseDragged(MouseEvent e) {
		System.out.println("dialogFrame_mouseDragged:" + e);
	}

	final void onMousePressed(MouseEvent e) {
		System.out.println("dialogFrame_mousePressed:" + e);
	}

	final void onMouseReleased(MouseEvent e) {
		System.out.println("dialogFrame_mouseReleased:" + e);
	}
}
