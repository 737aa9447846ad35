package app.drill.board;

import game.field.Point2F;
import game.field.YardLineFormatter;

import java.awt.Point;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The field view of a grid layout: the board maps field points to the panel and back, and the
 * markings name a spot in steps from the nearest yard line.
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
	assertEquals(10f, board.scale, 0.001f);
	assertEquals(new Point(500, 267), board.toScreen(new Point2F(0f, 0f)));
	assertEquals(new Point(550, 287), board.toScreen(new Point2F(5f, 2f)));
	board.setMirrored(true);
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
	assertEquals("4.0 stps outside Right 40 yd ln", formatter.describeLocation(12.5f));
	assertEquals("On 50 yd ln", formatter.describeLocation(0f));
	}

}
