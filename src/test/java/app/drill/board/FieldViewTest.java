/*
 * Builds a field grid from text elements and checks several things against it. BoardImage must map
 * field points to pixels and back, with and without mirroring, and YardLineFormatter must name
 * spots. The board must take the DrillDocument's grid through DocumentBinder, and BoardRenderPanel
 * must paint a COVR image. field() is the shared layout: a BORD spanning 100 by 53.34 field units
 * centred on 0, VTMJ elements at each multiple of 5 from -50 to 50 (flagged 1 on multiples of 10),
 * and HZHS elements at -8.89 and 8.89.
 */
package app.drill.board;

import app.layout.DrillDocument;
import game.field.Point2F;
import game.field.YardLineFormatter;
import py3d.dialog2.DocumentBinder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The field view of a grid layout: the board maps field points to the panel and back, follows
 * the drill's grid layout, shows its floor cover, and the markings name a spot in steps from the
 * nearest yard line.
 */
public class FieldViewTest {

private static ColourParser field() {
	ColourParser grid = new ColourParser();
	grid.addElement("GRID 8 5 8 5 0 2 200 255 255");
	grid.addElement("BORD -50.0 -26.67 50.0 26.67 255 255 255");
	for (int x = -50; x <= 50; x += 5)
		grid.addElement("VTMJ " + x + ".0 " + ((x % 10 == 0) ? "1" : "0"));
	grid.addElement("HZHS -8.89");
	grid.addElement("HZHS 8.89");
	return grid;
	}

@Test
public void mapsTheFieldToThePanelAndBack() {
	BoardImage board = new BoardImage((String)null);
	board.setBoardSize(1000, 534);
	new MarkerList(null, board).setSheet(field());
	// 1000 pixels across a border 100 units wide gives 10 pixels per unit; at that scale the
	// 53.34-unit height needs 533.4 of the 534 pixels.
	assertEquals(10f, board.scale, 0.001f);
	// The field origin lands at the panel centre, (1000/2, 534/2).
	assertEquals(new Point(500, 267), board.toScreen(new Point2F(0f, 0f)));
	// (5, 2) moves 50 pixels right and 20 down, that is 5 and 2 units times the scale of 10.
	assertEquals(new Point(550, 287), board.toScreen(new Point2F(5f, 2f)));
	board.setMirrored(true);
	// Mirroring flips both axes about the centre: 500-50 and 267-20.
	assertEquals(new Point(450, 247), board.toScreen(new Point2F(5f, 2f)));
	Point2F back = board.toModel(new Point(450, 247));
	assertEquals(5f, back.x, 0.001f);
	assertEquals(2f, back.y, 0.001f);
	}

@Test
public void namesASpotFromTheNearestYardLine() {
	MarkerList markers = new MarkerList(null, new BoardImage((String)null));
	markers.setSheet(field());
	YardLineFormatter formatter = new YardLineFormatter(markers);
	// 12.5 lies 2.5 units past the line at 10, which the formatter names the 40 yard line and
	// reports as 4.0 steps.
	assertEquals("4.0 stps outside Right 40 yd ln", formatter.describeLocation(12.5f));
	assertEquals("On 50 yd ln", formatter.describeLocation(0f));
	}

@Test
public void boardFollowsTheDrillsGridLayout() {
	DrillDocument doc = new DrillDocument();
	BoardImage board = new BoardImage((String)null);
	new DocumentBinder(doc, board);
	doc.createNew(2, field());
	assertSame(doc.getBoard(), board.getGrid());
	ColourParser wide = field();
	wide.addElement("BORD -60.0 -30.0 60.0 30.0 255 255 255");
	// wide carries a second BORD after field()'s own, and the left edge of -60 shows that the
	// later one is in effect.
	doc.setGridLayout(wide);
	assertSame(wide, board.getGrid());
	assertEquals(-60f, board.getLeft(), 0f);
	}

@Test
public void panelShowsTheFloorCover() throws Exception {
	File cover = File.createTempFile("cover", ".png");
	BufferedImage red = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
	Graphics g = red.getGraphics();
	g.setColor(Color.red);
	g.fillRect(0, 0, 8, 4);
	ImageIO.write(red, "png", cover);
	ColourParser grid = field();
	grid.addElement("COVR " + cover.getPath());
	BoardImage board = new BoardImage((String)null);
	BoardRenderPanel panel = new BoardRenderPanel(board);
	panel.setSize(200, 110);
	board.setBoardSize(200, 110);
	panel.setGrid(grid);
	BufferedImage shot = new BufferedImage(200, 110, BufferedImage.TYPE_INT_RGB);
	panel.paint(shot.getGraphics());
	// (35, 30) is a point well inside the field on the 200 by 110 panel, where the 8 by 4 red
	// cover must show.
	assertEquals(Color.red.getRGB(), shot.getRGB(35, 30));
	cover.delete();
	}

}
