package py3d.cover.panel;

import game.field.Point2F;
import app.layout.CastList;
import app.layout.Callout;
import app.layout.Cell;
import app.layout.Connector;
import app.layout.DrillDocument;
import app.layout.Element;
import app.layout.NoteSet;
import app.layout.PageList;
import app.layout.PropertyList;
import app.layout.TextBox;
import app.drill.board.BoardImage;
import app.drill.board.MarkerList;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;

/**
 * Paints one page of a DrillDocument through the BoardImage taken from the overlay, so setOverlay
 * must run before print.
 */
public class GraphPanel extends JPanel {
  private DrillDocument drill;  // the backing source for this graph

  private int pageIndex; // page #
  private int secondIndex;  // second page #
  private int mode; // the drawing mode

  private MarkerList overlay = null;
  private BoardImage board = null;
  private float scale = 1f;  // scale for the fonts and text boxes

  // all the flags and options
  private boolean highlightCurrent = false;
  private boolean mirrored = false;
  private boolean showLabels = true;
  private boolean colored = true;
  private boolean showMarkers = false;
  private boolean showLinks = true;
  private boolean showLines = true;

  private int markerSize = 2;
  private int markerRadius = 1;
  private Color markerColor = Color.black;

  private Font labelFont; // grid numbers
  private Font scaledFont; // scaled for non-standard settings.

  private String caption    = ""; // letters choosing what the view is fitted around
  private boolean showSample;     // <SAMPLE>

  private Point2F[] pathPoints = null;	// used to draw a path on this, if not null
  private Point2F targetPoint = null;  // used to draw a target indicator if not null

  /**
   * -1 means no cell is selected; drawPath then treats screen point (0,0) as the selected cell.
   */
  private short selectedIndex = (short) -1;


  /**
   * This constructor leaves drill null, so any drawing call or setScale would need the
   * five-argument constructor instead.
   */
  public GraphPanel() {
    try {
      initComponents();
    } catch(Exception x) {
      x.printStackTrace();
    }
  }


  public GraphPanel(DrillDocument drill, int pageIndex, int second, int mode, boolean sample) {
    this.drill = drill;

    this.pageIndex = pageIndex;
    this.secondIndex = second;
    this.mode = mode;

    this.showSample = sample;

    // Not opaque and with no layout, so only what print draws covers whatever lies beneath.
    setDoubleBuffered(false);
    setOpaque(false);
    setLayout(null);

    // --the standard font for labels on this graph
    labelFont = drill.getLabelFont(scale);

    // some special font points larger according to screen factors
    scaledFont = drill.getScaledFont(scale);
  }

  private void initComponents() throws Exception {
  }


  /**
   * Auto-fit
   */
  private void fitView() {
    // Minimums start at the largest float and maximums at the smallest, so the first point sets
    // both. If no caption letter adds a point, the inverted bounds still go to fitTo.
    float xmin = Float.MAX_VALUE;
    float xmax = -Float.MAX_VALUE;
    float ymin = Float.MAX_VALUE;
    float ymax = -Float.MAX_VALUE;

    // the letters of the caption choose what the view is fitted around

    // L: leave room above the letters
    if (caption.indexOf('L') != -1) ymax = overlay.getTopY() + 1.5f;

    // P: the cells of this page
    if (caption.indexOf('P') != -1) {
      // L assigns ymax outright, so the cells below can only raise it past the letters' top plus
      // 1.5.
      PageList list = drill.getPageList(pageIndex);
      int count = list.size();
      for (int ii = 0; ii < count; ii++) {
	Cell cell = list.getCell(ii);
        // skip gaps
        if (cell.isHidden()) continue;
	if (xmin > cell.position.x) xmin = cell.position.x;
	if (xmax < cell.position.x) xmax = cell.position.x;
	if (ymin > cell.position.y) ymin = cell.position.y;
	if (ymax < cell.position.y) ymax = cell.position.y;
      } // next cell
    }
    
    // S: the cells of the second page
    if (caption.indexOf('S') != -1 && this.secondIndex != -1) {
      // Skipped when there is no second page (secondIndex -1).
      PageList list = drill.getPageList(secondIndex);
      int count = list.size();
      for (int ii = 0; ii < count; ii++) {
      	Cell cell = list.getCell(ii);
        // skip gaps
        if (cell.isHidden()) continue;
      	if (xmin > cell.position.x) xmin = cell.position.x;
      	if (xmax < cell.position.x) xmax = cell.position.x;
      	if (ymin > cell.position.y) ymin = cell.position.y;
      	if (ymax < cell.position.y) ymax = cell.position.y;
      } // next cell
    }
    
    // T: the corners of the text boxes
    if (caption.indexOf('T') != -1) {
      PropertyList pl1 = drill.getPageList(pageIndex).getProperties();
      // A page without properties adds nothing to the bounds.
      if (pl1 != null) {
	int count = pl1.size();
	for (int ii = 0; ii < count; ii++) {

	  Element element = pl1.getProperty(ii);
	  element.project(board);  // refresh for Screen coords.

	  // Only type 2 elements are cast to TextBox; other property types do not widen the view.
	  if (element.isType(2)) {	
	    Point2F[] p2f = ((TextBox) element).corners;

	    // check every corner
	    for (int jj = 0; jj < p2f.length; jj++) {
	      if (xmin > (p2f[jj].x)) xmin = p2f[jj].x;
	      if (xmax < (p2f[jj].x)) xmax = p2f[jj].x;
	      if (ymin > (p2f[jj].y)) ymin = p2f[jj].y;
	      if (ymax < (p2f[jj].y)) ymax = p2f[jj].y;
	    }
	  }
	}
      }
    }
    
    // rescale the view to the bounds found
    board.fitTo(xmin, ymin, xmax, ymax, 2.5f);

    // center the view on the bounds; the sign depends on mirroring
    int midX = (new Float(xmin + xmax)).intValue() / 2;
    // Like midX, the sum is cut to an int before halving. For example, xmin -3.5 and xmax 10 give
    // 6.5, then 6, then 3.
    int midY = (new Float(ymin + ymax)).intValue() / 2;

    // The origin sign is flipped for the unmirrored view, so the same bounds center either way.
    if (this.mirrored)
    	board.setOrigin(midX, midY);
    else
       board.setOrigin(-midX, -midY);

    // Markers are rebuilt after the origin and zoom change, so they follow the new fit.
    overlay.rebuild();
  }


  /**
   * Here's all the connectors and callouts at one time.
   */
  private void drawObjects(Graphics gfx, PageList list) {
    // A page without properties draws no connectors or callouts.
    PropertyList pl1 = list.getProperties();
    if (pl1 == null) return;

    gfx.setColor(java.awt.Color.black);
    int size = pl1.size();
    for (int ii = 0; ii < size; ii++) {
      Element element = pl1.getProperty(ii);

      // Null entries are skipped here. Only type 4 (Connector) and type 8 (Callout) are drawn, and
      // both get the page list.
      if (element != null) {

	if (element.getType() == 4) {
	  Connector connector = (Connector) element;
	  connector.project(board);
	  connector.draw(gfx, list, board);
	}

	if (element.getType() == 8) {
	  Callout callout = (Callout) element;
	  callout.project(board);
	  callout.draw(gfx, list, board);
	}
      }
    }
  }


  /**
   * This paints the cells of the page and their labels.
   */
  private void drawPage(Graphics gfx) {
    PageList list = drill.getPageList(pageIndex);
    if (list == null) return;

    // Mirroring is set before any cell or element is projected, so every screen point uses it.
    board.setMirrored(mirrored);

    // connectors and callouts first, so they lie underneath
    drawObjects(gfx, list);

    int cellSize = list.size();

    // draw the cast of every cell
    if (showLabels) {
      // Cast marks come before the cells, so the cells paint over them.
      CastList castList = drill.getCastList();
      gfx.setFont(labelFont);
      gfx.setColor(Color.black);

      for (int ii = 0; ii < cellSize; ii++) {
	Cell cell = list.getCell(ii);
	cell.project(board);

	castList.drawCast(gfx, board, cell, drill.labelPositionIndex);
      }
    }

    // This is a special font for page-numbers that may need to be bigger
    gfx.setFont(scaledFont);
    FontMetrics fm = gfx.getFontMetrics();
    // Half the ascent less one centers the number on the cell. An ascent of 12 gives 5.
    int yOffset = fm.getAscent()/2 - 1;

    // With colored set, this black stays for every cell; otherwise each cell replaces it with its
    // page color.
    gfx.setColor(Color.black);


    // now draw every cell of this page
    for (int ii = 0; ii < cellSize; ii++) {
      // Cells are projected again because the label loop runs only when showLabels is set.
      Cell cell = list.getCell(ii);
      cell.project(board); // refresh for Screen coords.

      // not colored: each cell takes its color from the page list
      if (!colored) gfx.setColor(list.getPageColor(cell));

      // Half the number's pixel width centers it. "12" at 7 px per digit gives 7.
      int xOffset = fm.stringWidth(String.valueOf(cell.label)) / 2;

      // Label first, then the optional marker, then the cell on top.
      cell.drawLabel(gfx, board, xOffset, yOffset);
      if (showMarkers) cell.drawMarker(gfx, board, 0);
      cell.draw(gfx, board);
    }
  }

  /**
   * Draws a boxed SAMPLE mark in the middle of the board.
   */
  private void drawSample(Graphics gfx) {
    // Always unmirrored so the word never reads reversed. The flag is left off, and later drawers
    // set their own.
    board.setMirrored(false);

    // size the 'squares' for this scale
    int squareSize = (new Float(board.scale * 10.0f)).intValue();

    // get the origin...
    Point p1 = board.toScreen( new Point2F(-25f,-10f) );

    // box the area ...
    gfx.setColor(java.awt.Color.white);
    // The box spans 5 by 2 squares from field point (-25,-10). The 1 px inset keeps its edge
    // clear. At zoom 2 a square is 20 px, so the fill is 99 by 39.
    gfx.fillRect(p1.x+1, p1.y+1, (squareSize * 5) - 1, (squareSize * 2) - 1);
    gfx.setColor(java.awt.Color.black);

    // centered text
    FontMetrics fm;
    // Style 1 is bold.
    Font big = new Font("Dialog", 1, 72);

    gfx.setFont(big);
    fm = gfx.getFontMetrics();

    Point center = board.toScreen( new Point2F(0,0) );
    // Half of ascent minus leading moves the baseline so the text sits centered on the origin.
    gfx.drawString("SAMPLE", center.x - fm.stringWidth("SAMPLE")/ 2,
		   center.y + (fm.getAscent() - fm.getLeading())/ 2 );
  }


  /**
   * Draws the text boxes, connectors, callouts and other elements of the page.
   */
  private void drawItems(Graphics gfx) {

    // nothing to do
    if (!this.showLines) return;

    PageList list = drill.getPageList(pageIndex);
    if (list == null) return;

    PropertyList pl1 = list.getProperties();
    if (pl1 == null) return;
    
    // Set here because this may run without drawPage having set it.
    board.setMirrored(mirrored);

    gfx.setColor(java.awt.Color.black);
    int size = pl1.size();
    for (int ii = 0; ii < size; ii++) {
      Element element = pl1.getProperty(ii);
      element.project(board);  // refresh for Screen coords.

      // Text boxes draw at this panel's scale only when showLinks is on; otherwise they fall to
      // the plain draw at stored size. A fontSize of 12 at scale 1.5 draws at 18.
      if (this.showLinks && element.isType( 2 )) {  // text box drawn at this panel's scale
	TextBox textBox = (TextBox) element;
	int firstSize = textBox.fontSize;
	// The stored size is put back right after drawing, so the scaling never persists in the
	// document.
	textBox.fontSize = Math.round( ((float)firstSize) * this.scale);
	element.draw(gfx, board);
	textBox.fontSize = firstSize;
      }
      else
	if (element.isType( 4 ) | element.isType( 8 ))
	  element.draw(gfx, list, board);
	else
	  element.draw(gfx, board);
    }
  }


  /**
   * Paints a dot for every cell of the given page.
   */
  private void drawPageMarkers(Graphics gfx, int pageIndex) {
    PageList list = drill.getPageList(pageIndex);
    if (list == null) return;

    // markerColor is used only when colored is off; otherwise markers are black.
    if (!this.colored)
      gfx.setColor(markerColor);
    else
      gfx.setColor(Color.black);

    board.setMirrored(mirrored);

    int cellSize = list.size();
    for (int ii = 0; ii < cellSize; ii++) {
      Cell cell = list.getCell(ii);
      cell.project(board);

      Point pt = cell.getScreenPoint(board);  // screen rep coords
      // Shifting by the radius centers the dot. Size 5 gives radius 2.
      gfx.fillOval(pt.x -markerRadius, pt.y - markerRadius, markerSize, markerSize);
    }
  }


  /**
   * Draws the path in red, with a square at its start and a dot at its end.
   */
  private void drawPath(Graphics gfx) {
    // A null or empty path draws nothing.
    if (this.pathPoints == null) return;
    if (this.pathPoints.length == 0) return;

    Point pt;
    // the start and end marks are not drawn over the selected cell
    Cell ref = this.drill.findCell(this.selectedIndex, this.pageIndex);

    Point origin = new Point(0,0);
    if (ref != null)
      origin = ref.getScreenPoint(this.board);

    // R is the mark size in pixels; r centers the mark on its point.
    final int R = 20;
    final int r = R/2;

    gfx.setColor( Color.red );
    // Segments start at index 1, so a one-point path draws only its marks.
    for (int ii = 1; ii < this.pathPoints.length; ii++) {
      Point a = this.board.toScreen(this.pathPoints[ii]);
      Point b = this.board.toScreen(this.pathPoints[ii - 1]);
      gfx.drawLine(a.x, a.y, b.x, b.y);
    }

    // square for the start
    pt = this.board.toScreen( this.pathPoints[0] );

    // A mark is left out where it would land on the selected cell's screen point.
    if (!origin.equals(pt)) gfx.drawRect(pt.x-r, pt.y-r, R, R);

    // round end
    pt = this.board.toScreen( this.pathPoints[this.pathPoints.length - 1] );

    if (!origin.equals(pt)) gfx.fillOval(pt.x-r, pt.y-r, R, R);
  }


  /**
   * Paints small dots for every cell of the given page.
   */
  private void drawPageDots(Graphics gfx, int pageIndex) {
    PageList list = drill.getPageList(pageIndex);
    if (list == null) return;

    if (!this.colored) gfx.setColor( markerColor );
    else gfx.setColor( Color.black );

    board.setMirrored(mirrored);

    int cellSize = list.size();
    for (int ii = 0; ii < cellSize; ii++) {
      Cell cell = list.getCell(ii);
      cell.project(board);  // refresh for Screen coords.

      Point pt = cell.getScreenPoint(board); // screen rep coords
      // A 2 by 1 pixel dot placed at the point, not centered on it.
      gfx.fillOval(pt.x, pt.y, 2, 1);
    }
  }


  /**
   * Draws a ring around the selected item.
   */
  private void drawTargetRing(Graphics gfx) {
    if (this.targetPoint == null) return;

    final int DIA = 30;
    final int rad = DIA/2;

    Point pt = board.toScreen(this.targetPoint);

    // four nested circles
    gfx.setColor(Color.red);  
    // Each ring is 1 px further in and 2 px smaller, giving diameters 30, 28, 26 and 24.
    for (int ii =0; ii < 4; ii++)
    	gfx.drawOval(pt.x - rad + ii, pt.y - rad + ii, DIA - (2 * ii) , DIA - (2 * ii));
  }




  // ========================================================================
  // Printing
  // ========================================================================
  public void print(Graphics gfx) {
    // Fits only when a caption is set; fitView needs the overlay and its projection.
    if (this.caption.length() > 0) fitView();

    if (overlay != null) {
      overlay.prepare();
      overlay.draw(gfx);
    }

    // Draw order sets stacking: overlay, page, dots, markers, items, path, ring, then the sample
    // mark on top.
    drawPage(gfx);

    if (highlightCurrent) drawPageDots(gfx, pageIndex);

    // when in path mode (only), you need to highlight intermediate nodes
    if (this.mode == NoteSet.PATH_BETWEEN) {
      // Only pages strictly between the two are dotted. Pages 3 and 7 dot 4, 5 and 6.
      if (secondIndex != -1)
        for (int ii = Math.min(pageIndex, secondIndex) + 1; ii < Math.max(pageIndex, secondIndex); ii++)
          drawPageDots(gfx, ii);
    }

    // Called even when secondIndex is -1. For HALFWAY, integer division happens before Math.round,
    // so pages 3 and 6 give 4.
    drawPageMarkers(gfx, secondIndex);

    // halfway mode: also mark the page between the two
    if (mode == NoteSet.PATH_MIDDLE && secondIndex != -1)
      drawPageMarkers(gfx, Math.round((pageIndex + secondIndex) / 2));

    // text boxes, connectors and the other elements
    drawItems(gfx);

    // give a highlight to a path of graph-points?
    drawPath(gfx);

    drawTargetRing(gfx);

    // Drawn if either the document or this panel asks for it.
    if (drill.sampleWatermark | showSample) drawSample(gfx);
  }


  // =================================================================
  // setups -- flags and options
  // =================================================================
  public void setOverlay(MarkerList overlay) {
    // The projection belongs to the overlay, so a non-null overlay is required.
    this.overlay = overlay;

    // this is part of the overlay...
    this.board = overlay.getProjection();
  }


  public MarkerList getOverlay() {
      return overlay;
  }


  public void setHighlightCurrent(boolean highlightCurrent) {
    this.highlightCurrent = highlightCurrent;
  }

  public void setShowLabels(boolean showLabels) {
    this.showLabels = showLabels;
  }

  public void setColored(boolean colored) {
    this.colored = colored;
  }

  public void setMirrored(boolean mirrored) {
    this.mirrored = mirrored;
  }

  public void setShowLinks(boolean showLinks) {
    this.showLinks = showLinks;
  }

  public void setShowLines(boolean showLines) {
    this.showLines = showLines;
  }

  public void setShowMarkers(boolean showMarkers) {
    this.showMarkers = showMarkers;
  }


  /**
   * The caption letters are kept only for a long caption; an empty caption disables fitting.
   */
  public void setCaption(boolean longCaption, String compositionID) {
    if (longCaption)
      this.caption = compositionID;
    else
      this.caption = "";
  }


  public void setMarker(java.awt.Color color, int size) {
    markerColor = color;
    markerSize = size;
    // The radius is half the size. Size 5 gives radius 2.
    markerRadius = size/2;
  }


  /**
   * Fonts are fetched again from drill so the new scale applies on the next print.
   */
  public void setScale(float scale) {
    this.scale = scale;
    
    // the standard font for the grid labels
    labelFont = drill.getLabelFont(this.scale);

    // some special font points larger according to screen factors
    scaledFont = drill.getScaledFont(this.scale);
  }


  public void setPath(Point2F[] p2f) {
    pathPoints = p2f;
  }


  /**
   * Selects the item the target ring is drawn around.
   */
  public void selectItem(short index) {
    // The ring follows the cell's own position object, not a copy taken now.
    PageList pl1 = this.drill.getPageList(this.pageIndex);

    // item not found ?!
    Cell ref = pl1.findCell( index );
    if (ref == null)  {
      // not found -- disable
      this.targetPoint = null;
      this.selectedIndex = -1;
    }
    else {
      this.targetPoint = ref.position;
      this.selectedIndex = index;
    }
  }

} // end graph panel
