/*
 * Paints one page of a drill document onto a Graphics for printing. print may first refit the
 * shared BoardImage to the data chosen by highlightCodes, then draws the formation, the symbol
 * elements and the performer labels. Next come the dot and point layers for the compare page or
 * the pages between, an optional watermark, and last the remaining page elements. Every draw
 * helper projects cells or elements through the same board and sets its mirroring from centered,
 * so fitToData's scale and origin changes reach every later layer. When highlight codes are set,
 * setFormation must come before print, because fitToData reads and rebuilds the formation.
 */
package py3d.ui.chart;

import app.layout.CastList;
import app.layout.Cell;
import app.layout.DrillDocument;
import app.layout.Element;
import app.layout.NoteSet;
import app.layout.PageList;
import app.layout.PropertyList;
import app.layout.TextBox;
import app.drill.board.BoardImage;
import app.drill.board.MarkerList;
import game.field.Point2F;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;

public class FieldPanel extends JPanel {

  private DrillDocument document;
  private ProgramStarter context;
  private int pageIndex;
  /**
   * Index of the page compared with pageIndex; -1 turns off the in-between path layers and the S
   * fit code.
   */
  private int compareIndex;
  /**
   * Compared with NoteSet.PATH_BETWEEN and NoteSet.PATH_MIDDLE in print to choose which in-between
   * pages get drawn.
   */
  private int layerType;
  private boolean showCompare;
  private MarkerList formation = null;
  /**
   * Projection shared by all drawing; it starts from the default.grd layout and is replaced by the
   * formation's projection in setFormation.
   */
  private BoardImage board;
  
  /**
   * Multiplies the label and number font sizes and, in drawLines, the text box font sizes.
   */
  private float zoom = 1.0f;
  private boolean showAllPoints = false;
  private boolean centered = false;
  private boolean showSymbols = true;
  private boolean colored = true;
  private boolean scaleLines = true;
  private boolean showLines = true;
  private boolean showNumbers = false;

  private int pointSize = 2;
  /**
   * After setPointStyle this is size / 2, which lets drawPoints center each circle on its point; a
   * size of 5 gives radius 2.
   */
  private int pointRadius = 1;
  /**
   * Used for points and dots only when colored is false; colored output uses black.
   */
  private Color pointColor = Color.black;
  private Font labelFont;
  private Font numberFont;
  /**
   * Letters P, S, L and T pick what fitToData includes; order does not matter, since each letter
   * is tested with indexOf.
   */
  private String highlightCodes = "";	// No highlight if empty.

  /**
   * No formation is set here; the board comes from the default.grd layout file and the fonts are
   * built for the initial zoom of 1.0.
   */
  public FieldPanel(DrillDocument data, ProgramStarter context, int pageNo, int compare, int layer, boolean visible)    {
    document = data;
    this.context = context;
    pageIndex = pageNo;
    compareIndex = compare;
    layerType = layer;
    showCompare = visible;
    board = new BoardImage(context.getSettings().getLayoutFile("default.grd"));
    setDoubleBuffered(false);
    setOpaque(false);
    setLayout(null);
    
    labelFont = document.getLabelFont(zoom);
    numberFont = document.getScaledFont(zoom);
  }
  
  /**
   * Replaces board with the formation's projection, so a fit applied to the earlier board is
   * dropped; list must be non-null, because getProjection is called on it.
   */
  public void setFormation(MarkerList list)    {
    formation = list;
    board = formation.getProjection();
  }
  
  public void setShowAllPoints(boolean val)  { showAllPoints = val; }
  public void setSymbolsVisible(boolean val) { showSymbols = val; }
  public void setColored(boolean val)        { colored = val; }
  public void setCentered(boolean val)       { centered = val; }
  public void setScaleLines(boolean val)     { scaleLines = val; }
  public void setShowLines(boolean val)      { showLines = val; }
  public void setShowNumbers(boolean val)    { showNumbers = val; }
  
  /** Enables or disables the highlight.  If inactive, the codes are cleared. */
  public void setHighlight(boolean highlight, String codes) {
	if (!highlight)	{ highlightCodes = ""; }
	else			{ highlightCodes = codes; }
  }
  
  public void setPointStyle(Color c, int size) {
    pointColor = c;
    pointSize = size;
    pointRadius = size / 2;
  }
  
  public void setZoom(float value) {
    zoom = value;
    // Fonts are derived from the document's base fonts with the size multiplied by zoom, so a
    // 10-point label font at zoom 1.5 becomes 15 points.
    labelFont = document.labelFont.deriveFont(document.labelFont.getStyle(), document.labelFont.getSize()*zoom);
    numberFont = document.symbolFont.deriveFont(document.symbolFont.getStyle(), document.symbolFont.getSize()*zoom);
  }
  
  /**
   * Finds dimensions of a shape and adjusts view to fit it.
   */
  private void fitToData() {
    // Bounds start inverted so the first included coordinate sets both ends of each axis; the L
    // code only raises rear to the formation's top Y plus 1.5.
    float left = Float.MAX_VALUE;
    float right = -Float.MAX_VALUE;
    float front = Float.MAX_VALUE;
    float rear = -Float.MAX_VALUE;

    if (highlightCodes.indexOf('L') != -1) {
    	rear = formation.getTopY() + 1.5f;
    }
    // P takes the visible cells of the current page; S does the same for the compare page when one
    // is set, so both pages fall inside one box.
    if (highlightCodes.indexOf('P') != -1) {
		PageList page = document.getPageList(pageIndex);
	    Cell node;
	    int pageCount = page.size();
	    
	    for (int x = 0; x < pageCount; x++) {
	      node = page.getCell(x);	      
	      if (!node.isHidden()) {
			if (left  > node.position.x)  { left  = node.position.x; }	      
			if (right < node.position.x)  { right = node.position.x; }	      
			if (front > node.position.y)  { front = node.position.y; }	      
			if (rear  < node.position.y)  { rear  = node.position.y; }
		  }
	    }
	}
    if (highlightCodes.indexOf('S') != -1 && compareIndex != -1) {
		PageList page = document.getPageList(compareIndex);
	    Cell node;
	    int pageCount = page.size();
	    
	    for (int x = 0; x < pageCount; x++)	{
	      node = page.getCell(x);
	      
	      if (!node.isHidden()) {
			if (left  > node.position.x)  { left  = node.position.x; }	      
			if (right < node.position.x)  { right = node.position.x; }	      
			if (front > node.position.y)  { front = node.position.y; }	      
			if (rear  < node.position.y)  { rear  = node.position.y; }
		  }
	    }
	}
    // T projects every property element of the current page first, so text box corners are
    // current, then widens the box by each corner.
    if (highlightCodes.indexOf('T') != -1)	{
		PropertyList properties = document.getPageList(pageIndex).getProperties();
	    int nodeCount;
	    Element node;
	    
	    if (properties != null) {
	      nodeCount = properties.size();
	      
	      for (int x = 0; x < nodeCount; x++) {
			node = properties.getProperty(x);
			node.project(board);
			
			// Flag 2 marks text boxes.
			if (node.isType(2))	{
			  Point2F[] points = ((TextBox) node).corners;
			  
			  for (int c = 0; c < points.length; c++)  {
			    if (left  > points[c].x) { left  = points[c].x; }
			    if (right < points[c].x) { right = points[c].x; }
				if (front > points[c].y) { front = points[c].y; }
			    if (rear  < points[c].y) { rear  = points[c].y; }
			  }
			}
	      }
	    }
	}
    
    // Fit the bounds with a 2.5 foot margin.
    board.fitTo(left, front, right, rear, 2.5f);
    // The float sum is truncated to int, then halved with integer division: left -10 and right 31
    // give 21 / 2 = 10.
    int centerX = new Float(left + right).intValue() / 2;
    int centerY = new Float(front + rear).intValue() / 2;
    // With centered set the origin is the center itself, otherwise its negation; the same flag
    // sets mirroring in every draw helper.
    if (centered) {
    	board.setOrigin(centerX, centerY);
    } else {
	    board.setOrigin(-centerX, -centerY);
    }
    
    // The formation is rebuilt so its drawing follows the new fit before print draws it.
    formation.rebuild();
    }

  public void print(Graphics page) {
	// The fit runs first because it changes the board scale and origin that every layer below
	// projects through.
	if (highlightCodes.length() > 0)  {	fitToData(); }

	if (formation != null) {
	  formation.prepare();
	  formation.draw(page);
    }
	// Draw order sets the layering: symbols and labels sit under the dot and point layers, and
	// drawLines paints the remaining elements last, on top.
	drawSymbols(page, pageIndex);
	drawLabels(page, pageIndex);
	if (showAllPoints)  { drawDots(page, pageIndex); }

	if (layerType == NoteSet.PATH_BETWEEN && compareIndex != -1) {
	  // Dots cover only the pages strictly between the two indices, in either order: pageIndex 5
	  // with compareIndex 2 draws pages 3 and 4.
	  for(int x = Math.min(compareIndex, pageIndex) + 1; x < Math.max(compareIndex, pageIndex); x++) {
		drawDots(page, x);
	  }
	}
	if (showCompare)	{ drawPoints(page, compareIndex); }
	if (layerType == NoteSet.PATH_MIDDLE && compareIndex != -1) {
	  // The sum is halved with integer division before Math.round, so pages 5 and 2 give page 3.
	  drawPoints(page, Math.round((pageIndex + compareIndex)/2));
	}
	// The watermark is drawn when the document asks for it or when the activation reports the
	// restriction flag.
	if (document.sampleWatermark | context.getActivation().isRestrictedFlag(LicenseManager.RESTRICTION_0)) {
	  drawSample(page);
	  }
	drawLines(page, pageIndex);

  }

  /**
   * Draws the cast symbols when showSymbols is set, then each cell's number centered on its screen
   * point, plus markers when showNumbers is set; a missing page draws nothing.
   */
  private void drawLabels(Graphics page, int pageNo) {
	PageList child = document.getPageList(pageNo);
    if (child == null)  { return ; }
    
    board.setMirrored(centered);
    
    int pages = child.size();

	if (showSymbols) {
		CastList cast = document.getCastList();
	    page.setFont(labelFont);
	    page.setColor(Color.black);
	    
	    for (int x = 0; x < pages; x++)   {
		  Cell node = child.getCell(x);
		  node.project(board);
	      cast.drawCast(page, board, node, document.labelPositionIndex);
	    }
	}
    
	page.setFont(numberFont);

    FontMetrics metrics = page.getFontMetrics();
    // An ascent of 12 gives a drop of 12 / 2 - 1 = 5 pixels.
    int dropFactor = metrics.getAscent() / 2 - 1;	// Amounts to roughly centering vertically.
    Cell node;
    page.setColor(Color.black);
    
    for (int x = 0; x < pages; x++)  {
      node = child.getCell(x);
      node.project(board);
      // Uncolored output switches to each cell's page color before its number; colored output
      // keeps the black set above.
      if (!colored)	{
    	page.setColor(child.getPageColor(node));
      }

      // Center numbers vertically and horizontally on the sticker's point.
	  int dropAdjust = metrics.stringWidth(String.valueOf(node.label)) / 2;      
      node.drawLabel(page, board, dropAdjust, dropFactor);

      if (showNumbers) {
        node.drawMarker(page, board, 0);
      }
      node.draw(page, board);
     }
   }

  /**
   * Mirroring is turned off so the watermark is not flipped, and it stays off until the next
   * helper resets it from centered.
   */
  private void drawSample(Graphics page) {
	board.setMirrored(false);

	// First make a white box.
    int boxScale = new Float(board.scale * 10).intValue();
    Point corner = board.toScreen(new Point2F(-25f, -10f));
    page.setColor(Color.white);
    page.fillRect(corner.x+1, corner.y+1, boxScale*5-1, boxScale*2-1);

	// Then draw the SAMPLE text.
    page.setColor(Color.black);
    page.setFont(new Font("Dialog", Font.BOLD, 72));
    FontMetrics metrics = page.getFontMetrics();
    Point center = board.toScreen(new Point2F(0f, 0f));
    // Lowering the baseline by half of ascent minus leading places the text roughly centered
    // vertically on the field origin.
    page.drawString("SAMPLE", center.x - metrics.stringWidth("SAMPLE")/2,
    	            center.y + (metrics.getAscent() - metrics.getLeading())/2);
    }
  
  /**
   * Draws only the elements flagged with types 4 or 8, passing the page list to their draw;
   * drawLines skips those types. Returns quietly when lines are hidden or the page or its
   * properties are missing.
   */
  private void drawSymbols(Graphics page, int pageNo) {
	if (!showLines)  { return ; }
	
	PageList child = document.getPageList(pageNo);
	
	if (child == null)			{ return ; }
	
	PropertyList properties = child.getProperties();
	if (properties == null)		{ return ; }
	
	board.setMirrored(centered);

	page.setColor(Color.black);
	
	int pages = properties.size();
	Element node;
	
	for (int x = 0; x < pages; x++)	{
	  node = properties.getProperty(x);
	  node.project(board);
	  if (node.isType(4)) {
		node.draw(page, child, board);
	  }
	  if (node.isType(8)) {
		node.draw(page, child, board);
	  }
	}
  }

  /**
   * Fills a pointSize circle centered on each cell's screen point by offsetting by pointRadius;
   * size 4 at (100, 50) fills from (98, 48).
   */
  private void drawPoints(Graphics page, int pageNo) {
	PageList child = document.getPageList(pageNo);

	if (child == null)			{ return ; }
	if (!colored)				{ page.setColor(pointColor); }
	else						{ page.setColor(Color.black); }
	
	board.setMirrored(centered);
	
	Cell node;
	int pages = child.size();
	Point screenPoint;
	
	for (int x = 0; x < pages; x++) {
	  node = child.getCell(x);
	  node.project(board);
	  screenPoint = node.getScreenPoint(board);
	  page.fillOval(screenPoint.x-pointRadius, screenPoint.y-pointRadius, pointSize, pointSize);
	}
  }
  
  /**
   * Draws every property element of the current page except types 4 and 8, which drawSymbols
   * handles.
   */
  private void drawLines(Graphics page, int pageNo) {
	if (!showLines)  { return ; }
	
	PageList child = document.getPageList(pageNo);	// Get current page only.

    if (child == null)  { return ; }
    
	PropertyList properties = child.getProperties();
	
	if (properties == null)  { return ; }

	board.setMirrored(centered);
	
	page.setColor(Color.black);
	
	int nodes = properties.size();
	Element node;
	
	for (int x = 0; x < nodes; x++) {
	  node = properties.getProperty(x);
	  node.project(board);
  	  // The text box font is scaled by zoom only for this draw call and then restored, so the
  	  // stored value is unchanged: 12 at zoom 1.5 draws at 18.
  	  if (scaleLines && node.isType(2)) {
		// Scale the text box font by the zoom while drawing.
		TextBox box = (TextBox)node;
		int fontSize = box.fontSize;
		box.fontSize = Math.round(box.fontSize * zoom);
		node.draw(page, board);
		box.fontSize = fontSize;
	  } else if (!node.isType(4) && !node.isType(8)) {
		node.draw(page, board);
	  }
	}
  }
  
  /**
   * Marks each cell with a 2 by 1 pixel oval at its screen point with no centering offset; used
   * for the between-page path layer and for showAllPoints.
   */
  private void drawDots(Graphics page, int pageNo)  {
	PageList child = document.getPageList(pageNo);
	
	if (child == null)		{ return ; }
	if (!colored)			{ page.setColor(pointColor); }
	else					{ page.setColor(Color.black); }
	
	board.setMirrored(centered);
	
	Cell node;
	int pages = child.size();
	Point screenPoint;
	
	for (int x = 0; x < pages; x++)	{
	  node = child.getCell(x);
	  node.project(board);
	  screenPoint = node.getScreenPoint(board);
	  page.fillOval(screenPoint.x, screenPoint.y, 2, 1);
	}
  }

}
