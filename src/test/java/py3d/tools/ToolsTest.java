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
 * The editing tools as the user starts them from the Tools menu and drives them with the mouse on
 * the stage, through the program's own SplineEditor on a new drill.
 */
public class ToolsTest extends StageTestBase {

	@Test(timeout = 60000)
	public void lineToolDrawsEightPerformersEvenlyBetweenItsEnds() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		List<Cell> line = cells();
		assertEquals(8, line.size());
		for (int i = 0; i < 8; i++)
			assertAt(-20 + i * 40f / 7, 0, line.get(i));
		// New performers are told apart: their own ids, one group, ranked along the line.
		for (int i = 0; i < 8; i++) {
			assertEquals(line.get(0).getType(), line.get(i).getType());
			assertEquals(i + 1, line.get(i).getRank());
			for (int j = 0; j < i; j++)
				assertTrue(line.get(i).getId() != line.get(j).getId());
		}

		// A second line joins the first instead of replacing it.
		drawLine(4, -20, 10, 20, 10);
		assertEquals(12, cells().size());
		assertAt(-20, 0, cells().get(0));
		assertTrue(cells().get(11).getType() != cells().get(0).getType());
	}

	@Test(timeout = 60000)
	public void rotateToolTurnsTheSelectionAboutItsCentre() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		drawLine(2, -20, 10, 20, 10);
		// The box takes the first line only.
		choose("Pointer Selection");
		drag(-25, -5, 25, 5);
		choose("Rotate");
		final MirrorRotatePanel rotation = panel(MirrorRotatePanel.class);
		onEdt(new Call<Object>() {
			public Object call() {
				// What typing 90 in the Rotation field does.
				rotation.setAngleDegrees(90f);
				panel().addPlaceholder("Angle");
				return null;
			}
		});
		press("Accept");
		List<Cell> all = cells();
		for (int i = 0; i < 8; i++)
			assertAt(0, -20 + i * 40f / 7, all.get(i));
		assertAt(-20, 10, all.get(8));
		assertAt(20, 10, all.get(9));
	}

	@Test(timeout = 60000)
	public void pushToolMovesTheSelectionByTheDrag() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		selectAll();
		choose("Push");
		drag(-20, 0, -15, 5);
		press("Accept");
		List<Cell> line = cells();
		for (int i = 0; i < 8; i++)
			assertAt(-15 + i * 40f / 7, 5, line.get(i));
	}

	@Test(timeout = 60000)
	public void knifeDividesAGroupInHalves() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		choose("Knife");
		// "Divide Into > Halves"; the tool sticks around and keeps the change when left.
		press("Divide Into >");
		choose("Pointer Selection");
		List<Cell> line = cells();
		short first = line.get(0).getType();
		short second = line.get(4).getType();
		assertTrue(first != second);
		for (int i = 0; i < 8; i++) {
			assertEquals((i < 4) ? first : second, line.get(i).getType());
			assertEquals(i % 4 + 1, line.get(i).getRank());
		}
	}

	@Test(timeout = 60000)
	public void labelingToolNumbersThePerformersAlongTheLine() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		selectAll();
		choose("Performer Labeling");
		final LabelEditPanel labels = panel(LabelEditPanel.class);
		onEdt(new Call<Object>() {
			public Object call() {
				// The field right of "Label ", typed in as the user does.
				List<Component> parts = findAll(labels, Component.class);
				for (int i = 0; i < parts.size(); i++)
					if ((parts.get(i) instanceof JLabel) && "Label ".equals(((JLabel) parts.get(i)).getText()))
						for (int j = i + 1; j < parts.size(); j++)
							if (parts.get(j) instanceof JTextComponent) {
								((JTextComponent) parts.get(j)).setText("A1");
								return null;
							}
				fail("no label field");
				return null;
			}
		});
		onEdt(new Call<Object>() {
			public Object call() {
				panel().addString("Label Changed", "A1");
				return null;
			}
		});
		// "+ to end" numbers the rest from the first.
		press("+");
		press("Accept");
		List<Cell> line = cells();
		for (int i = 0; i < 8; i++) {
			CastMember member = p.drill.getCastList().findMember(line.get(i).getId());
			assertEquals("A" + (i + 1), member.getLabel());
		}
	}

	@Test(timeout = 60000)
	public void demoCopyRefusesMoreThanEightyPerformersOnACount() throws Exception {
		// The restricted copy: the performer cap of the demo on, the tools of a licensed copy.
		start("/tools/capped-settings.txt");
		drawLine(80, -40, 0, 40, 0);
		assertEquals(80, cells().size());
		choose("Line");
		click(-40, 10);
		click(40, 10);
		positions(1);
		pressLater(onEdt(new Call<javax.swing.AbstractButton>() {
			public javax.swing.AbstractButton call() {
				return button(panel(), "Accept");
			}
		}));
		final JDialog refusal = waitForWindow(JDialog.class, "Message");
		String message = onEdt(new Call<String>() {
			public String call() {
				return (String) findAll(refusal, JOptionPane.class).get(0).getMessage();
			}
		});
		onEdt(new Call<Object>() {
			public Object call() {
				button(refusal, "OK").doClick();
				return null;
			}
		});
		assertEquals("Demo drill files cannot exceed 80 performers per count.", message);
		assertEquals(80, cells().size());
	}

	@Test(timeout = 60000)
	public void everyToolsMenuItemStartsItsRegisteredTool() throws Exception {
		start();
		drawLine(8, -20, 0, 20, 0);
		// The listener each tool puts on the items bound to it.
		final Field bound = ToolButton.class.getDeclaredField("menuListener");
		bound.setAccessible(true);
		JMenu tools = onEdt(new Call<JMenu>() {
			public JMenu call() {
				for (int i = 0; i < p.menuBar.getMenuCount(); i++)
					if ("Tools".equals(p.menuBar.getMenu(i).getText()))
						return p.menuBar.getMenu(i);
				return null;
			}
		});
		List<String> unbound = new ArrayList<String>();
		for (int i = 0; i < tools.getItemCount(); i++) {
			final JMenuItem item = tools.getItem(i);
			if ((item == null) || !item.isVisible())
				continue;
			ToolButton tool = null;
			for (Object b : p.view.getToolBar().getButtons())
				if (Arrays.asList(item.getActionListeners()).contains(bound.get(b)))
					tool = (ToolButton) b;
			if (tool == null) {
				unbound.add(item.getText());
				continue;
			}
			// Tools that need a selection or a second count stay disabled. The fixed interval
			// float reverts over two counts, which a one-count drill lacks.
			selectAll();
			if (!tool.isEnabled() || (tool instanceof FixedFloatTool))
				continue;
			choose(item.getText());
			assertTrue(item.getText() + " starts " + tool.getLabel(), tool.isSelected());
			choose("Pointer Selection");
		}
		assertEquals(Arrays.asList(new String[0]), unbound);
	}
}
