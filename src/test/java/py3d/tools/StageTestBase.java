package py3d.tools;

import app.drill.toolbar.ToolButton;
import app.layout.CastMember;
import app.layout.Cell;
import app.layout.PageList;
import app.theater.ProgramFixture;
import game.field.Point2F;
import py3d.ui.panels.LabelEditPanel;
import py3d.ui.panels.MirrorRotatePanel;
import py3d.ui2.ActorSelector;
import py3d.ui2.ControlPanel;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.ui.SwingDriver.*;

/**
 * Drives the program's tools as the user does: Tools menu items, mouse events on the stage in
 * field coordinates, buttons of the tool's panel, through the program's own SplineEditor.
 */
public abstract class StageTestBase {

	protected ProgramFixture p;
	protected Component canvas;

	@After
	public void tearDown() throws Exception {
		if (p != null)
			p.dispose();
	}

	/** The program over the settings, its tools installed as the opened window does, on a new drill. */
	protected void start(final String settings) throws Exception {
		p = ProgramFixture.build(settings, null);
		canvas = onEdt(new Call<Component>() {
			public Component call() {
				p.context.getInstaller().install(p.view, p.menuBar, p.editor);
				// The selection history window, as the startup after the window opens shows it.
				p.view.showHistory();
				// Sized and laid out as the shown window is, so the stage maps the field to pixels.
				p.frame.setSize(1280, 1000);
				p.frame.addNotify();
				p.view.resizeViews();
				p.frame.validate();
				p.view.resizeViews();
				for (Window w : Window.getWindows())
					if (w instanceof JDialog)
						w.dispose();
				for (String key : p.context.getHelperManager().getPromptKeys())
					p.context.getAuthorization().setPromptEnabled(key, false);
				p.context.getFileManager().newFile(p.drill);
				return p.view.getMainPanel().getStageCanvas();
			}
		});
	}

	protected void start() throws Exception {
		start("/fixture/settings.txt");
	}

	protected void mouse(final int id, final float x, final float y) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				Point at = p.editor.view.toScreen(new Point2F(x, y));
				int mods = (id == MouseEvent.MOUSE_DRAGGED) ? MouseEvent.BUTTON1_DOWN_MASK : 0;
				canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), mods, at.x, at.y, 1, false, MouseEvent.BUTTON1));
				return null;
			}
		});
	}

	protected void click(float x, float y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	protected void drag(float x1, float y1, float x2, float y2) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
		for (int i = 1; i <= 4; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	protected void choose(final String item) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				menuItem(p.menuBar, item).doClick();
				return null;
			}
		});
	}

	protected ControlPanel panel() {
		return p.view.getPaletteView();
	}

	protected <T extends Component> T panel(final Class<T> type) throws Exception {
		return onEdt(new Call<T>() {
			public T call() {
				return findAll(panel(), type).get(0);
			}
		});
	}

	protected void press(final String text) throws Exception {
		onEdt(new Call<Object>() {
			public Object call() {
				button(panel(), text).doClick();
				return null;
			}
		});
	}

	/** Line tool: two clicks on the stage, the count typed in the Positions field, Accept. */
	protected void drawLine(final int count, float x1, float y1, float x2, float y2) throws Exception {
		choose("Line");
		click(x1, y1);
		click(x2, y2);
		positions(count);
		press("Accept");
	}

	/** What typing the count in the tool's Positions field does. */
	protected void positions(final int count) throws Exception {
		final ActorSelector positions = panel(ActorSelector.class);
		onEdt(new Call<Object>() {
			public Object call() {
				positions.setPositionCount(count);
				positions.unlockPositions();
				panel().addInt("Positions", count);
				return null;
			}
		});
	}

	protected void selectAll() throws Exception {
		choose("Pointer Selection");
		drag(-45, -20, 45, 20);
	}

	protected List<Cell> cells() throws Exception {
		return onEdt(new Call<List<Cell>>() {
			public List<Cell> call() {
				PageList page = p.drill.getPageList(0);
				List<Cell> all = new ArrayList<Cell>();
				for (int i = 0; i < page.size(); i++)
					all.add(page.getCell(i));
				return all;
			}
		});
	}

	protected static void assertAt(float x, float y, Cell cell) {
		assertEquals(x, cell.position.x, 0.01f);
		assertEquals(y, cell.position.y, 0.01f);
	}
}
