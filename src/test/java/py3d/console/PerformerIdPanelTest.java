package py3d.console;

import app.layout.Cell;
import app.theater.ProgramFixture;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static py3d.cover.UiDriver.*;

/**
 * The console's performer-id tab on the selected performers of count 0: a direction arrow puts
 * each label one unit that way, further and closer step it out and in, and the performers'
 * facings stay as they were.
 */
public class PerformerIdPanelTest {

	private static ProgramFixture p;

	@BeforeClass
	public static void build() throws Exception {
		p = ProgramFixture.build();
		fillSmallDrill(p);
	}

	@AfterClass
	public static void dispose() throws Exception {
		p.dispose();
	}

	/** The tab's button that shows the given image. */
	private static AbstractButton button(Container root, String image) {
		for (Component c : root.getComponents()) {
			if ((c instanceof AbstractButton) && (((AbstractButton)c).getIcon() instanceof ImageIcon)
				&& String.valueOf(((ImageIcon)((AbstractButton)c).getIcon()).getDescription()).endsWith(image))
				return (AbstractButton)c;
			if (c instanceof Container) {
				AbstractButton b = button((Container)c, image);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test(timeout = 60000)
	public void arrowsAndStepsPlaceTheLabelsOfTheSelectedPerformers() throws Exception {
		final PerformerIdPanel[] tab = new PerformerIdPanel[1];
		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				// select every performer of count 0, as a box around them would
				p.editor.loadPage(0);
				p.editor.selectMissing();
				tab[0] = find(p.view.getEditView(), PerformerIdPanel.class);
				tab[0].updateButtons();
				button(tab[0], "performerIDArrowRight.png").doClick();
			}
		});
		Cell cell = p.drill.getPageList(0).findCell((short)2);
		assertEquals(1f, cell.getOffsetX(), 1e-4f);
		assertEquals(0f, cell.getOffsetY(), 1e-4f);
		assertEquals(0, cell.getFacing());

		ProgramFixture.onEdt(new Runnable() {
			public void run() {
				button(tab[0], "performerIDFurther.png").doClick();
				button(tab[0], "performerIDFurther.png").doClick();
				button(tab[0], "performerIDCloser.png").doClick();
				button(tab[0], "performerIDArrowUp.png").doClick();
			}
		});
		cell = p.drill.getPageList(0).findCell((short)2);
		assertEquals(0f, cell.getOffsetX(), 1e-4f);
		assertEquals(-2f, cell.getOffsetY(), 1e-4f);
		assertEquals(0, cell.getFacing());
		// count 1 is not the count being edited
		assertEquals(0f, p.drill.getPageList(1).findCell((short)2).getOffsetY(), 0f);
	}
}
