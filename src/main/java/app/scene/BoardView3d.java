/*
 * Shows a drill board as a 3D scene: a ground block, optional home and visitor stands, a field
 * quad that can carry a board texture, and one marker per page cell, placed and coloured for the
 * requested page and sub-time. render parses the document's board lines through buildOverlays,
 * which stores the border sizes, field colour and stand settings in fields. rebuildScene reads
 * those fields, so the geometry shows them only after a later setTextureImage or loadTexture call
 * rebuilds it. requestIndex records a page and sub-time and starts a 50 ms Swing timer whose
 * drawScene call redraws only when that pair differs from lastIndex/lastSub. Camera heading,
 * pitch, distance and position are kept in fields so that pan, dolly, drag and follow mode each
 * change one value and reapply the whole pose.
 */
package app.scene;

import app.layout.CastMember;
import app.layout.Callout;
import app.layout.Cell;
import app.layout.CellList;
import app.layout.Connector;
import app.layout.DrillDocument;
import app.layout.Element;
import app.layout.PageList;
import app.layout.PropertyList;
import app.drill.board.BoardImage;
import app.drill.board.BoardObjectList;
import app.drill.board.BoardRenderPanel;
import app.drill.board.ColourParser;
import game.field.Point2F;

import com.sygem.jazz3d3.Camera3d;
import com.sygem.jazz3d3.Light;
import com.sygem.jazz3d3.Object3d;
import com.sygem.jazz3d3.Render;
import com.sygem.jazz3d3.RenderSolid;
import com.sygem.jazz3d3.RenderTextured;
import com.sygem.jazz3d3.RenderTexturedHQ;
import com.sygem.jazz3d3.Texture;
import com.sygem.jazz3d3.TextureLoader;
import com.sygem.jazz3d3.World;
import com.sygem.jazz3d3.primitive.Cube3d;
import com.sygem.jazz3d3.primitive.Quad3d;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Inherits object management (addObject, deleteObject, findObject by id) and the draw steps
 * drawScene calls at its end from the 3D engine's World.
 */
public class BoardView3d extends World {

	/**
	 * Default colour of the field and ground; buildOverlays also starts from it until a PSPC row
	 * replaces it.
	 */
	final public static Color groundColour=new Color(48,171,000);
	final public static Color defaultColour=new Color(96,96,96);
	
	/**
	 * Shared by setDetailHidden's argument, the stand flags parsed from STND rows, and the view
	 * mode, where isActive treats any value other than MODE_OFF as active and 2 is follow mode.
	 */
	final static public int MODE_OFF=0;
	final static public int MODE_ON=1;
	
	final public static int LABEL_SHOWN=0;
	final public static int LABEL_HIDDEN=1;
	final public static int LABEL_EXTRA=2;
	
	/**
	 * Compass sectors given to objectCache.setSelectedState and ObjectMarker.setState;
	 * angleToSector and setCameraPose map angles onto them.
	 */
	final static int DIR_NORTH		=0;
	final static int DIR_NORTH_EAST	=1;
	final static int DIR_EAST		=2;
	final static int DIR_SOUTH_EAST	=3;
	final static int DIR_SOUTH		=4;
	final static int DIR_SOUTH_WEST	=5;
	final static int DIR_WEST		=6;
	final static int DIR_NORTH_WEST	=7;
	final static int DIR_NONE	=8;
	
	final static int DIR_UNKNOWN=9;
	
	/**
	 * Used as the default camera distance, the dist argument of setCameraPose, not as a pitch.
	 */
	static final int  MIN_PITCH_DEFAULT=-7;
	static final double  DEFAULT_PITCH	=	58d;	
	static final double  DEFAULT_YAW	=	0d;
	static final double  DEFAULT_HEIGHT	=	0d;
	
	private Frame parentFrame;
	
	/**
	 * Page and sub-time wanted by requestIndex and read by drawScene when the timer fires; -1
	 * until a valid request arrives.
	 */
	int	requestedIndex=-1;
	int requestedSub=-1;
	
	/**
	 * Taken from World during field initialisation, before the constructor body runs.
	 */
	private final Camera3d camera=getCamera();

	/**
	 * Two lights aimed from opposite y directions, both raised along z, so neither side of the
	 * board is left unlit.
	 */
	private final Light mainLight=new Light(0d,1d,1d);
	private final Light fillLight=new Light(0d,-1d,1d);
	final RenderSolid solidRenderer=new RenderSolid();

	private final Color backgroundColour=Color.white;
	
	/**
	 * Holds every drawn marker and image block by id and carries the enable/disable cycle
	 * drawScene depends on.
	 */
	private final MarkerList objectCache=new MarkerList(this);
	/**
	 * Remembered so that setObjects can delete the previous set from the world before adding the
	 * new one.
	 */
	private final Vector<Object3d> overlayObjects=new Vector<Object3d>();
	
	DrillDocument drill;
	
	/**
	 * extraLayer is drawn in addition to the page; overlayLayer is a filter, and page cells whose
	 * id it contains are not drawn.
	 */
	private CellList extraLayer=null;
	private CellList overlayLayer=null;
	
	/**
	 * dragStart holds the press point plus the offset left by the previous drag, so a new drag
	 * continues from the last rotation.
	 */
	private double dragStartX=0d;
	private double dragStartY=0d;
	private double dragOffsetX=0d;
	private double dragOffsetY=0d;
	private boolean dragging=false;
	
	/**
	 * Mirror of the last pose applied through setCameraPose; getCameraState returns them in the
	 * order heading, pitch, posZ, posX, posY.
	 */
	private double heading	=	0d;
	private double pitch	=	DEFAULT_PITCH;
	private double posZ		=	MIN_PITCH_DEFAULT;
	private double posX		=	0d;
	private double posY		=	0d;
	
	private int mode=0;
	boolean useAuxFeature=false;
	
	/**
	 * Page and sub-time last drawn; drawScene skips work when a request matches them, and
	 * scheduleRedraw sets them to -1 to force a draw.
	 */
	private int lastIndex=0;
	private int lastSub=0;
		
	/**
	 * Rebuilt by rebuildScene, which deletes each old object by id before making its replacement.
	 */
	private Quad3d		fieldQuad			=	null;
	private Cube3d		groundCube			=	null;
	private Cube3d		homeCube			=	null;
	private Cube3d		visitorCube			=	null;
	private RenderTextured texturedRenderer	=	null;
	
	private BoardImage boardData;
	/**
	 * Set once a texture has been applied; until then paint does nothing.
	 */
	private boolean imageLoaded=false;
	
	public boolean mirrored=false;
	/**
	 * True gives plain pyramid markers; false, together with useAuxFeature, gives named quads that
	 * turn with the camera direction.
	 */
	public boolean detailHidden=true;

	private FigurineSet figurineSet=null;
	private String dataName=null;
	private FigurineCache figurineCache;
	
	private boolean ticking=false;
	private boolean animate=true;
	private boolean useLiveColour=true;
	
	/**
	 * Read from the BORD row in buildOverlays; viewScale is worked out in rebuildScene from these.
	 */
	float borderLeft	=	0f;
	float borderRight;
	float borderTop;
	float borderBottom;
	float viewScale		=	0f;
	
	private Color fieldColour	=	groundColour;
	private Color homeColour	=	defaultColour;
	private Color visitorColour	=	defaultColour;
	
	/**
	 * Parsed from the STND row; a stand is built only when its flag equals MODE_ON.
	 */
	private int homeEnabled		=	0;
	private int visitorEnabled	= 	0;
	
	/**
	 * Swing Timer, so drawScene runs on the event dispatch thread every 50 ms once started; it is
	 * never stopped here except by restartTimer, which starts it again.
	 */
	private final Timer redrawTimer=new Timer(50, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (!ticking) {
				// Guards against drawing again while a previous draw is still running.
				ticking=true;
				drawScene();
				ticking=false;
			}
		}
	});
	
	/**
	 * useAuxFeature is decided from the file name, which is null when the two-argument constructor
	 * is used.
	 */
	public BoardView3d(Frame parent, String fileName, DrillDocument d) {
		super();
		
		parentFrame=parent;
		drill=d;
		
		dataName=fileName;
		useAuxFeature=FigurineSet.hasDefaultFigurine(fileName);
		
		figurineCache=new FigurineCache(parent, d);
		
		setRegCode("YOUR-JAZZ3D-REG-CODE");
		
		setAntiAliasing(false);
		setBilinear(false);
			
		setDelay(1);
		
		addLight(mainLight);
		addLight(fillLight);
		
		solidRenderer.setDrawingMode(4);
		
		// resetCamera sets pitch 0; the setCameraPose call at the end then applies DEFAULT_PITCH.
		resetCamera();
		
		mainLight.setColour(255, 255, 255);
		mainLight.setIntensity(1d);
		
		setBackground(backgroundColour);
		
		// All borders are still zero here, so this first build is replaced once render and a
		// texture call have run.
		rebuildScene();
		setCameraPose(0d,DEFAULT_PITCH,MIN_PITCH_DEFAULT,0d,0d);
	}
	
	public BoardView3d(Frame parent, DrillDocument d) {
		this(parent, null, d);
	}
	
	/**
	 * Sizes everything from the board borders. Example: left 10 and top 20 give widthSum 30 and
	 * shrinkX 10, so the ground spans widthSum/shrinkX = 3 units whenever the sum is nonzero, and
	 * each stand spans 0.75 of that, 2.25.
	 */
	private synchronized void rebuildScene() {
		
		float widthSum	=	Math.abs(borderLeft)+Math.abs(borderTop);
		float heightSum	=	Math.abs(borderRight)+Math.abs(borderBottom);
		float halfHeight=	heightSum/2f;
		
		float ratioZX	=	3f;
		float ratioZY	=	3f;
	
		double shrinkX	= 	widthSum/ratioZX;
		double shrinkY	= 	heightSum/ratioZY;

		float skew=0f;
		
		// viewScale is half the larger sum, so the field quad's longer side becomes 2 units:
		// widthSum 30 and heightSum 20 give viewScale 15 and a quad of 2 by about 1.33.
		if (widthSum>heightSum) {
			viewScale=widthSum/2;
		} else {
			viewScale=heightSum/2;
		}
		
		// Shifts the field quad along y when right and bottom borders differ. Example: right 4,
		// bottom 2, heightSum 6, halfHeight 3 gives skew -(2/4/3) ≈ -0.167; right 2, bottom 4
		// gives +0.167.
		if (Math.abs(borderRight)==Math.abs(borderBottom)) {
			//unchanged

		} else if (Math.abs(borderRight)>Math.abs(borderBottom)) {
			skew=-(borderBottom/borderRight/halfHeight);
		} else {
			skew=borderRight/borderBottom/halfHeight;
		}
		
		// Create Ground
		if (groundCube!=null) deleteObject(groundCube.getID());
		groundCube=new Cube3d(0d,0d,0.13d);
		groundCube.setName("ground");
		groundCube.scaleObject(widthSum/shrinkX, heightSum/shrinkY, 0.2d);
		groundCube.setColour(groundColour.getRed(),groundColour.getGreen(),groundColour.getBlue());
		addObject(groundCube);
		groundCube.setRenderer(new RenderSolid());
		
		
		// Create Visitor
		if (visitorCube!=null) deleteObject(visitorCube.getID());
		// The two stands sit at y +1.1 and -1.1, on opposite sides, and lean by -65 and +65
		// degrees so both face the field.
		if (visitorEnabled==MODE_ON) {
			visitorCube=new Cube3d(0d,1.1d,0.01d);
			visitorCube.setName("visitor");
			visitorCube.scaleObject(widthSum*0.75d/shrinkX, heightSum*0.06d/shrinkY, heightSum*0.18d/shrinkY);
			visitorCube.rotateLocal(-65.0d, 0.0d, 0.0d);
			visitorCube.setColour(visitorColour.getRed(),visitorColour.getGreen(),visitorColour.getBlue());
			addObject(visitorCube);
			visitorCube.setRenderer(new RenderSolid());
		}
		
		// Create Home
		if (homeCube!=null) deleteObject(homeCube.getID());
		if (homeEnabled==MODE_ON) {
			homeCube=new Cube3d(0d,-1.1d,0.01d);
			homeCube.setName("home");
			homeCube.scaleObject(widthSum*0.75d/shrinkX, heightSum*0.06d/shrinkY, heightSum*0.18d/shrinkY);
			homeCube.rotateLocal(65.0d, 0.0d, 0.0d);
			homeCube.setColour(homeColour.getRed(),homeColour.getGreen(),homeColour.getBlue());
			addObject(homeCube);
			homeCube.setRenderer(new RenderSolid());
		}
		
		// Create Field
		if (fieldQuad!=null) deleteObject(fieldQuad.getID());
		fieldQuad=new Quad3d(0.0d,(0f+skew),0.007d);
		fieldQuad.scaleObject(widthSum/(double)viewScale, heightSum/(double)viewScale, 0.0d);
		fieldQuad.setName("field");
		// setTextureImage and loadTexture overwrite this colour through setFieldColour right after
		// rebuilding.
		fieldQuad.setColour(255, 0, 0);
		addObject(fieldQuad);
		fieldQuad.setRenderer(new RenderSolid());
	
	}
	
	/**
	 * Reads the board lines in two passes and returns rewritten lines for the 2D panel, or null
	 * when there is no document or board. The first pass collects colours and stand settings, so
	 * the second pass can append the final base colour to the BORD row.
	 */
	private ColourParser buildOverlays(DrillDocument d) {
		
		Color baseColour=groundColour;
		
		if (d==null) return null;
		
		ColourParser grid=d.getBoard();
		if (grid==null) return null;
		
		ColourParser newGrid=new ColourParser();
		
		int gridSize=grid.size();
		
		boolean foundGround=false;
		
		for (int a=0;a<gridSize;a++) {
		
			String row=grid.getLine(a);
			
			// The field quad and ground are recoloured at once, which needs rebuildScene to have
			// run first, as the constructor ensures; with several PSPC rows the last one wins.
			if (row.startsWith("PSPC")){
				Color newBase=ColourParser.parseColor(row,1);
				baseColour=newBase;
				fieldColour=newBase;
				fieldQuad.setColour(newBase.getRed(), newBase.getGreen(), newBase.getBlue());
				groundCube.setColour(newBase.getRed(), newBase.getGreen(), newBase.getBlue());
			}
			
			if (row.startsWith("PSPL")){
				Color nextBase=ColourParser.parseColor(row,1);
				newGrid.addElement("OVRL "+nextBase.getRed()+" "+nextBase.getGreen()+" "+nextBase.getBlue());
				foundGround=true;
			}
			
			// Stand settings come from fields 1, 2, 5 and 6 of the row; they take effect at the
			// next rebuildScene.
			if (row.startsWith("STND")){
				homeEnabled		= ColourParser.parseInt(row, 1);
				homeColour		= ColourParser.parseColor(row,2);
				visitorEnabled	= ColourParser.parseInt(row,5);
				visitorColour	= ColourParser.parseColor(row,6);			
			}
		}
		
		// Without a PSPL row, a default overlay line is added: black when the base colour is
		// (240,240,240), white otherwise.
		if (!foundGround) {
			if (baseColour.equals(new Color(240,240,240))) {
				newGrid.addElement("OVRL 0 0 0");
			} else {
				newGrid.addElement("OVRL 255 255 255");
			}
		}
		
		for (int a=0;a<gridSize;a++) {
			boolean sortedBorder=false;
			
			String row=grid.getLine(a);
			
			boolean isVertMin=false;
			boolean isHorzMin=false;
			
			if (row.startsWith("VTMN")){
				isVertMin=true;
			}
			if (row.startsWith("HZMN")){
				isHorzMin=true;
			}
			
			// Any GRID row is replaced by one fixed row.
			if (row.startsWith("GRID")){
				row="GRID 0 0 0 0 1 1 255 255 255";
			}
			
			// Border sizes are kept for rebuildScene, and the row is rebuilt with the current base
			// colour appended.
			if (row.startsWith("BORD")){
				sortedBorder=true;
				borderLeft	=	ColourParser.parseFloat(row,1);
				borderRight =	ColourParser.parseFloat(row,2);
				borderTop	=	ColourParser.parseFloat(row,3);
				borderBottom=	ColourParser.parseFloat(row,4);
				row="BORD "+Float.toString(borderLeft)+" "+Float.toString(borderRight)+" "+Float.toString(borderTop)+" "+Float.toString(borderBottom)+" "+Integer.toString(baseColour.getRed())+" "+Integer.toString(baseColour.getGreen())+" "+Integer.toString(baseColour.getBlue());
			}
			
			// Minimum axis lines are left out of the 3d view
			boolean isBadMinLine=(isVertMin|isHorzMin);
			
			// A row cannot start with both BORD and VTMN or HZMN, so together these two tests drop
			// minimum-axis rows and copy every other row.
			if (!(sortedBorder) && (isBadMinLine))  { 
				continue;
			}
			
			if (sortedBorder | (!isBadMinLine)) {
				newGrid.addElement(row);
			}

		}
		return newGrid;
	}
	
	/**
	 * Rebuilds first so the geometry uses the borders and stand settings from the last render;
	 * with null content the field keeps its solid renderer.
	 */
	public synchronized void setTextureImage(Image content) {
		
		rebuildScene();
		
		if (content!=null) {
			texturedRenderer=new RenderTextured();
			texturedRenderer.setDrawingMode(3);
			fieldQuad.setRenderer(texturedRenderer);
			
			Texture newTex=TextureLoader.loadImage(content, 1024);
			if (newTex!=null) texturedRenderer.setTexture(newTex);
		}
		
		// Must come after rebuildScene, which colours the new quad red.
		setFieldColour(fieldColour);
		
		prepNewObjects();
		imageLoaded=true;
	}
	
	/**
	 * Like setTextureImage but loads from an address; if loading returns null the quad still gets
	 * the textured renderer, only with no texture set.
	 */
	public synchronized void loadTexture(String address) {
				
		rebuildScene();
		
		texturedRenderer=new RenderTextured();
		texturedRenderer.setDrawingMode(3);
		fieldQuad.setRenderer(texturedRenderer);
		
		Texture newTex=TextureLoader.loadImage(address, 1024);
		if (newTex!=null) texturedRenderer.setTexture(newTex);
		
		setFieldColour(fieldColour);
		
		prepNewObjects();
		imageLoaded=true;
	}
	
	/**
	 * Needs fieldQuad and groundCube to exist, which the constructor's rebuildScene guarantees.
	 */
	public void setFieldColour(Color newColour) {
		fieldQuad.setColour(newColour.getRed(), newColour.getGreen(), newColour.getBlue());
		groundCube.setColour(newColour.getRed(), newColour.getGreen(), newColour.getBlue());
	}
	
	public void setBackground(Color newColour) {
		setBackgroundColour(newColour.getRed(), newColour.getGreen(), newColour.getBlue());
	}
	
	/**
	 * Replaces the overlay objects: every previously added one is deleted from the world by id
	 * before the new list is added.
	 */
	public void setObjects(BoardObjectList newObjects) {
		
		// Load overlay objects
		for (int a=0;a<overlayObjects.size();a++) {
			deleteObject(overlayObjects.elementAt(a).getID());
		}
		overlayObjects.removeAllElements();
		Object3d[] d=newObjects.getObjects();
		for (int a=0;a<d.length;a++) {
			overlayObjects.add(d[a]);
			addObject(d[a]);
		}
		prepNewObjects();
	}
	
	/**
	 * Copies the board at the given size, builds the 2D panel, and parses the overlay lines, which
	 * also stores borders and stand settings here. Example: an extent of 50 sets
	 * ObjectMarker.SCALE to 100/50 = 2.
	 */
	public BoardRenderPanel render(BoardImage board,int height, int width) {

		// The parameters arrive as height then width, but BoardImage.setBoardSize takes width first.
		boardData=new BoardImage(board);
		boardData.setBoardSize(width, height);
		
		BoardRenderPanel panel=new BoardRenderPanel(boardData);
		panel.setBounds(0, 0, width, height);
		
		ColourParser grid=buildOverlays(this.drill);
		panel.setGrid(grid);
		
		if (mirrored) {
			panel.objects.configure(1,0);
		} else {
			panel.objects.configure(0,0);
			setObjects(panel.objects);
		}
		
		ObjectMarker.SCALE=100.0/boardData.getExtent();
		
		openAuxWindow();
		
		return panel;
		
	}
	
	/**
	 * Creates the figurine set at most once, and only when useAuxFeature was set from the file
	 * name.
	 */
	public void openAuxWindow() {

		if (useAuxFeature && figurineSet==null) {
			figurineSet=new FigurineSet(parentFrame, dataName, drill );
			if (drill!=null) drill.attachFigurineSet(figurineSet);
		}
		
	}
	
	/**
	 * Empties the cache, reloads the set, lets the document refill the cache, then refresh
	 * rebuilds the markers from it.
	 */
	public void updateAuxiliary(boolean includeCast) {
		
		figurineCache.clear();
		
		if (figurineSet!=null) figurineSet.reloadAll(includeCast);
		if (drill!=null) 		drill.loadFigurines(figurineCache);
		
		refresh();
	}
	
	public FigurineCache getInfoPanel() {
		return figurineCache;
	}
	
	/**
	 * Prefers the document's figurine set and falls back to this view's own; either one is told to
	 * load asynchronously.
	 */
	public FigurineSet getAuxWindow() {
		
		if (figurineSet!=null && !(figurineSet.allLoaded())) {
			figurineSet.loadAsync();
		}
		
		if (drill==null) return figurineSet;
		
		FigurineSet result=drill.getFigurineSet();
		if (result!=null) {
			result.loadAsync();
		}
		
		if (result==null) return figurineSet;
		return result;
		
	}
	
	private void setDirection(int direction) {
		objectCache.setSelectedState(direction);
	}
	
	/**
	 * MODE_OFF hides detail and MODE_ON shows it; an unchanged state returns early. Otherwise
	 * refresh empties the marker cache, so the next draw creates every marker again in the new
	 * style.
	 */
	public void setDetailHidden(int mode) {
		if (mode==MODE_OFF && detailHidden) return;
		if (mode==MODE_ON && !detailHidden) return;

		detailHidden=(mode==MODE_OFF);
		refresh();
	}
	
	public void setLiveColour(boolean b) {
		useLiveColour=b;
	}
	
	/**
	 * Looks straight down (pitch 0) from the default distance at the board origin.
	 */
	public void resetCamera() {
		setCameraPose(0d,0d,MIN_PITCH_DEFAULT,0d,0d);
	}
	
	public double[] getCameraState() {
		double[] results=new double[5];
		results[0]=heading;
		results[1]=pitch;
		results[2]=posZ;
		results[3]=posX;
		results[4]=posY;
		return results;
	}
	
	/**
	 * Expects the five-value layout getCameraState returns.
	 */
	public void setCameraState(double[] s) {
		setCameraPose(s[0],s[1],s[2],s[3],s[4]);
	}
	
	public void moveCamera(double x, double y) {
		setCameraPosition(posZ,x,y);
	}
	
	/**
	 * Places the camera at height dist above (x, y) looking straight down; heading and pitch are
	 * applied afterwards by setCameraPose.
	 */
	public void setCameraPosition(double dist, double x, double y) {
		
		camera.setPosition(x, y, dist);
		camera.pointAt(x, y, 0d);		
		
		posZ=dist;
		posY=y;
		posX=x;
	}
	
	/**
	 * Points camera toward location
	 * @param rot
	 * @param pitch
	 * @param dist
	 * @param x
	 * @param y
	 */
	public void setCameraPose(double rot, double pitch, double dist, double x, double y) {
		
		// Pitch is clamped to 0..90 degrees, so the downward drags in dragCamera, which give
		// negative pitch, stop at 0.
		if (pitch>90d) {
			pitch=90d;
		}
		
		if (pitch<0d) {
			pitch=0d;
		}
				
		setCameraPosition(dist,x,y);
						
		// The rotation follows pointAt, so pitch and heading are taken from the top-down view set
		// just above.
		camera.rotateLocal(pitch, 0d, rot, 0d, 0d, 0d);
		
		heading=rot;
		this.pitch=pitch;
		posZ=dist;
		posX=x;
		posY=y;
		
		// Java's % keeps the sign, so negative headings need their own branches. Example: 400
		// becomes 40, north-east; -100 stays -100, west; any pitch under 15 gives DIR_NONE.
		if ((useAuxFeature) & (!detailHidden)) {
			rot=rot%360d;
			
			// Search for cardinals
			if (pitch<15d) {
				setDirection(DIR_NONE);
			} else if ((rot>-22.5) & (rot<22.5)) {
				setDirection(DIR_NORTH);
			} else if ((rot>22.5) & (rot<67.5)) {
				setDirection(DIR_NORTH_EAST);
			} else if ((rot>67.5) & (rot<112.5)) {
				setDirection(DIR_EAST);
			} else if ((rot>112.5) & (rot<157.5)) {
				setDirection(DIR_SOUTH_EAST);
			} else if ((rot>157.5) & (rot<202.5)) {
				setDirection(DIR_SOUTH);
			} else if ((rot>202.5) & (rot<247.5)) {
				setDirection(DIR_SOUTH_WEST);
			} else if ((rot>247.5) & (rot<292.5)) {
				setDirection(DIR_WEST);
			} else if ((rot>292.5) & (rot<337.5)) {
				setDirection(DIR_NORTH_WEST);
			} else if ((rot>337.5) & (rot<360)) {
				setDirection(DIR_NORTH);
			} else if ((rot<-22.5) & (rot>-67.5)) {
				setDirection(DIR_NORTH_WEST);
			} else if ((rot<-67.5) & (rot>-112.5)) {
				setDirection(DIR_WEST);
			} else if ((rot<-112.5) & (rot>-157.5)) {
				setDirection(DIR_SOUTH_WEST);
			} else if ((rot<-157.5) & (rot>-202.5)) {
				setDirection(DIR_SOUTH);
			} else if ((rot<-202.5) & (rot>-247.5)) {
				setDirection(DIR_SOUTH_EAST);
			} else if ((rot<-247.5) & (rot>-292.5)) {
				setDirection(DIR_EAST);
			} else if ((rot<-292.5) & (rot>-337.5)) {
				setDirection(DIR_NORTH_EAST);
			} else if ((rot<-337.5) & (rot>-360)) {
				setDirection(DIR_NORTH);
			}
		
		}
		
	}
	
	/**
	 * Pans camera along the y axis
	 * @param y
	 */
	public void panVertical(double y) {
		setCameraPose(heading, pitch,posZ,posX,posY+y);
		redraw();
	}
	
	/**
	 * Pans camera in plane
	 * @param x
	 * @param y
	 */
	public void panCamera(double x, double y) {
		setCameraPose(heading,pitch,posZ,posX+x,posY+y);
		redraw();
	}
	
	/**
	 * Moves camera in and out
	 * @param y
	 */
	public void dollyCamera(double y) {
		setCameraPose(heading,pitch,posZ+y,posX,posY);
		redraw();
	}
	
	/**
	 * Centres the camera on the given point while in follow mode (mode 2)
	 * @param x
	 * @param y
	 */
	public void orbitCamera(double x, double y) {
		// Follow mode only: the camera is centred on the negated point given by drawScene for the
		// owner's marker.
		if (mode==2) setCameraPose(heading, pitch,posZ,-x,-y);
	}
	
	public void setMode(int val) {
		mode=val;
	}
	
	public boolean isActive() {
		if (mode!=MODE_OFF) return true;
		return false;
	}
	
	public void resetDrag() {
		dragOffsetX=0d;
		dragOffsetY=0d;
		resetCamera();
		redraw();
	}
	
	/**
	 * Example: a previous drag left offset 50, so a press at x 100 stores 150, and the heading
	 * grows from there as the pointer moves.
	 */
	public boolean startDrag(int x, int y) {
		dragStartX=x+dragOffsetX;
		dragStartY=y+dragOffsetY;
		dragging=true;
		return true;
	}
	
	/**
	 * Stores how far the start point sat from the release point so the next startDrag picks up the
	 * same rotation.
	 */
	public boolean endDrag(int x, int y) {
		dragging=false;
		dragOffsetX=dragStartX-x;
		dragOffsetY=dragStartY-y;
		redraw();
		return true;
	}
	
	/**
	 * Heading and pitch are set absolutely from the distance from the start point: on a
	 * 600-pixel-wide view, 300 pixels to the right gives a heading of 60 degrees.
	 */
	public boolean dragCamera(int x, int y) {
		if (dragging) {
			setCameraPose(((x-dragStartX)/(double)getWidth())*120d, -(((y-dragStartY)/(double)getHeight())*120d),posZ,posX,posY);
			redraw();
		}
		return true;
	}
	
	/**
	 * Clearing the cache first makes the following draw re-create every marker instead of updating
	 * the old ones.
	 */
	public void refresh() {
		refreshCache();
		scheduleRedraw();
		repaint();
	}
	
	public void refreshCache() {
		objectCache.clearEntries();
	}
	
	public void flushCache() {
		objectCache.sort();
	}

	/**
	 * redraw is the World's own draw; nothing is drawn until a texture has been applied.
	 */
	public void paint(Graphics g) {
		if (imageLoaded){
			redraw();
		}
	}
	
	/**
	 * Forgets the last drawn page so drawScene cannot skip it, then asks for that same page again;
	 * a hidden view is left untouched.
	 */
	public void scheduleRedraw() {
		if (!isVisible()) {
			return;
		}
		int lastIndex2=lastIndex;
		int lastSub2=lastSub;
		lastIndex=-1;
		lastSub=-1;
		requestIndex(lastIndex2,lastSub2);
	}

	public void requestIndex(int index, int subTime) {
		// The | operators always evaluate drill.getPageCount(), even for a negative index, so
		// drill must be non-null while the view is visible.
		if (index<0 | !isVisible() | index>=drill.getPageCount()) {
			// Invalid movie state
			return;
		}
		
		// The timer is started once and keeps firing; further requests only change these two
		// fields.
		requestedIndex=index;
		requestedSub=subTime;
		
		if (!redrawTimer.isRunning()) {
			redrawTimer.start();
		}
	}
	
	public void restartTimer() {
		redrawTimer.stop();
		redrawTimer.start();
	}
	
	/**
	 * Redraws one page at one sub-time: image and text properties first, then page cells, then the
	 * extra layer, and finally removes markers nothing re-enabled before rendering.
	 */
	private void drawScene() {
		
		int index=requestedIndex;
		int subTime=requestedSub;
		
		if (index==lastIndex && subTime==lastSub) {
			// Already at this location -- skip update
			return;
		}
		
		// get current document page
		
		PageList p=drill.getPageList(index);
		// A missing page leaves lastIndex unchanged, so the same request is tried again at the
		// next tick.
		if (p==null) {
			return;
		}
		
		lastIndex=index;
		lastSub=subTime;
		// Board coordinates are divided by the board scale to give world units; both offsets stay
		// zero here.
		float	dirtyScaleX=boardData.scale;
		float	dirtyScaleY=boardData.scale;
		
		float	dirtyOffsetX=0f;
		float	dirtyOffsetY=0f;
		
		prepareCanvas();

		// Every cached marker is disabled first; each one drawn below is enabled again through
		// setVisible or addSprite, and commitObjects then removes whatever stayed disabled. Keep
		// these three steps in this order.
		hideObjects();
		flushCache();
		
		// Render auxiliary objects
		if (true) {
			PropertyList pl=p.getProperties();
			int animCount=0;
			if (pl!=null) animCount=pl.size();
			
			for (int b=0;b<animCount;b++) {
				Element a=pl.getProperty(b);
				if (a==null) {
					continue;
				}
				
				// effect transition object
				if (a.getType()==4) {
					Connector im=(Connector)a;	
					short identity=im.getId();
					
					Point2F pt=im.getPosition(p);
					double ax=(pt.x/dirtyScaleX)-dirtyOffsetX;
					double ay=(pt.y/dirtyScaleY)+dirtyOffsetY;
					
					double az=-(((double)im.propHeight/2d)/dirtyScaleX);
					
					Point2F size=im.getSize();
					double aw=(size.x/dirtyScaleX);
					double ah=(size.y/dirtyScaleY);
					double ad=((double)im.propHeight/dirtyScaleX);
					
					double arot=im.rotation;
					
					Image jpeg=im.getImage();
					
					if (findObject(identity)==null) {
						//first draw
						addImageSprite(identity, jpeg, ax, ay, az, aw, ah, ad, arot);
					} else {
						FigureNode node=getSpriteAt(identity,ax,ay);
						if (node!=null) node.setVisible(true);
					}
				}
				
				// effect text/callout object
				if (a.getType()==8) {
					Callout im=(Callout)a;	
					short identity=im.getId();
					
					Point2F pt=im.getPosition(p);
					double ax=(pt.x/dirtyScaleX)-dirtyOffsetX;
					double ay=(pt.y/dirtyScaleY)-dirtyOffsetY;
					
					double az=0.006;
					
					Point2F size=im.getSize();
					double aw=(size.x/dirtyScaleX);
					double ah=(size.y/dirtyScaleY);
					double ad=0d;
					
					double arot=0d;
					
					Image jpeg=im.getImage();
					
					if (findObject(identity)==null) {
						//first draw
						addImageSprite(identity, jpeg, ax, ay, az, aw, ah, ad, arot);
					} else {
						FigureNode node=getSpriteAt(identity,ax,ay);
						if (node!=null) node.setVisible(true);
					}
				}
			
			}
		}
		
		// Render standard objects
		int z=p.size();
		for (int a=0;a<z;a++) {
			Cell ce=p.getCell(a);
			if (!(ce.isEnabled())) {
				continue;
			}
			
			Point2F pt=ce.getPosition(lastSub);
			double ax=(pt.x/dirtyScaleX)-dirtyOffsetX;
			// Page cell y values are negated when turned into world coordinates.
			double ay=(-(pt.y/dirtyScaleY))-dirtyOffsetY;
			
			// get color
			Color col;
			// Live colour asks for the cell's colour at the current sub-time rather than its fixed
			// colour.
			if (useLiveColour) {
				col=ce.getColor(drill, lastSub);
			} else {
				col=ce.getColor(drill);
			}
			
			int facing=angleToSector(ce.getFacing());
			
			char letter=ce.symbol;
			
			short sprite=ce.getId();
			
			boolean hideObject=false;
			
			// A cell listed in the filter is not re-enabled, so commitObjects removes its marker.
			if (overlayLayer!=null && overlayLayer.findCell(sprite)!=null) hideObject=true;
			
			if (!(hideObject)) {
				
				if (getSprite(sprite)==null) {
					addSprite(sprite, letter, ax, ay, col, facing);
				} else {
					updateSprite(sprite, letter, ax, ay, col, facing);
				}
				
				// Special handling for document owner in follow mode
				if (sprite==drill.getOwnerId() && mode==2) {
					orbitCamera(ax,ay);
				}
			}
			
		
		}
		
		// Add auxiliary player layer
		if (extraLayer!=null) {
			z=extraLayer.size();
			for (int a=0;a<z;a++) {
				Cell ce=extraLayer.getCell(a);
				if (!(ce.isEnabled())) {
					continue;
				}
				
				Point2F pt=ce.getPosition(lastSub);
				double ax=(pt.x/dirtyScaleX)-dirtyOffsetX;
				double ay=(-(pt.y/dirtyScaleY))-dirtyOffsetY;
				
				// get color
				Color col=ce.getColor(drill);
				int facing=angleToSector(ce.getFacing());
				
				char letter=ce.symbol;
				
				// entries without an id get a negative one from their position
				short sprite=ce.getId();
				// Example: an unnumbered entry at position 3 gets id -3; the one at position 0
				// keeps 0.
				if (sprite==0) {
					sprite=(short)(-a);
				}
				
				if (sprite<=0) col=Color.yellow;
				col=Color.red;
				
				if (getSprite(sprite)==null) {
					addSprite(sprite, letter, ax, ay, col, facing);
				} else {
					updateSprite(sprite, letter, ax, ay, col, facing);
				}
				
			}
		}
		
		// With no owner set, an active view drops the owner highlight.
		if (drill.getOwnerId()==-1 && isActive()) {
			objectCache.clearHighlight();
		}
		
		// Removes every marker that none of the steps above re-enabled.
		commitObjects();
		
		// World steps in order: register new objects, build the frame, draw it, then close the
		// canvas opened by prepareCanvas.
		prepNewObjects();
		generateImage();
		drawImage();
		finishCanvas();

	}
	
	/**
	 * Maps a cell facing to a sector by range. Example: 0 gives north, -64 east, 100 south-west,
	 * and anything from 112 up or -112 down gives south; a boundary value such as 16 takes the
	 * first branch that lists it.
	 */
	private int angleToSector(int facing) {
		if (facing<=16 & facing>=-16) {
			return (DIR_NORTH);
		} else if (facing<=-16 & facing>=-48) {
			return (DIR_NORTH_EAST);
		} else if (facing<=-48 & facing>=-80) {
			return (DIR_EAST);
		} else if (facing<=-80 & facing>=-112) {
			return (DIR_SOUTH_EAST);
		} else if (facing<=-112 | facing>=112) {
			return (DIR_SOUTH);
		} else if (facing<=112 & facing>=80) {
			return (DIR_SOUTH_WEST);
		} else if (facing<=80 & facing>=48) {
			return  DIR_WEST;
		} else if (facing<=48 & facing>=16) {
			return (DIR_NORTH_WEST);
		}
		return (DIR_NORTH);
	}
	
	public int getLastIndex() {
		return lastIndex;
	}
	
	public int getLastSub() {
		return lastSub;
	}

	/**
	 * Adds a highlight for the owner while the view is active, then builds a pyramid in plain mode
	 * or a named quad in detailed mode; the name stays null when the cast has no entry for the id.
	 */
	public void addSprite(short object, char letter, double offsetX, double offsetY, Color colour, int facing) {
				
		if (object==drill.getOwnerId() & mode!=MODE_OFF) {
			objectCache.showHighlight(offsetX,offsetY);
		}
		
		ObjectMarker o;
		
		if ((!useAuxFeature) | (detailHidden)) {
			o=ObjectMarker.pyramid(this, offsetX, offsetY, colour);
		} else {
			CastMember cm=drill.getCastList().findMember(object);	
			String name=null;

			if (cm!=null) name=cm.getName();
			o=ObjectMarker.quad(this,name,letter,offsetX,offsetY);
			
			if (animate) {
				o.setState(facing, objectCache.getSelectedState());
			}
		}

		objectCache.addMarker(object, o);

	}
	
	public void addSpriteDefault(short object, char letter, double offsetX, double offsetY, Color colour) {
		addSprite(object, letter, offsetX, offsetY, colour, 0);
	}

	/**
	 * Does nothing for an id that is not cached; otherwise recolours, moves and re-enables the
	 * marker so commitObjects keeps it.
	 */
	public void updateSprite(short object, char letter, double offsetX, double offsetY, Color colour, int facing) {
		FigureNode curObj=objectCache.findById(object);
		if (curObj==null) return;

		if (curObj.type==FigureNode.TYPE_GROUP) curObj.group.setLetter(letter);

		curObj.setColor(colour);
		curObj.setPosition(offsetX, offsetY);
		
		curObj.setVisible(true);
		
		if (animate) {
			curObj.group.setFacing(facing);
		}
		
		if (object==drill.getOwnerId() & mode!=MODE_OFF) {
			objectCache.moveHighlight(offsetX,offsetY);
		}
	}
	
	public void updateSpriteDefault(short object, char letter, double offsetX, double offsetY, Color colour) {
		updateSprite(object, letter, offsetX, offsetY, colour, 0);
	}

	public void hideObjects() {
		objectCache.setAllEnabled(false);
	}

	public FigureNode getSprite(short objectId) {
		return objectCache.findById(objectId);
	}
	
	public void commitObjects() {
		objectCache.removeInactive();
	}
	
	/**
	 * Builds a textured box at the given size, with y negated. Rotation arrives in radians and is
	 * turned into degrees: π/2 gives 90. With no image the box keeps its default renderer.
	 */
	public void addImageSprite(short identity, Image jpeg, double ax, double ay, double az, double aw, double ah, double ad, double arot) {
		
		Object3d block;
			
		block=new Cube3d(ax,-ay,az);
		block.scaleObject(aw,ah,ad*1);
		block.rotateLocal(0d, 0d, (arot/Math.PI)*180d);
		
		if (jpeg!=null) {
						
			RenderTexturedHQ hq=new RenderTexturedHQ();
			hq.setDrawingMode(3);
			
			block.setRenderer(hq);
			
			Texture tex=TextureLoader.loadImage(jpeg, 1024);
			if (tex!=null) {
				
				tex.setTransparentColour(255, 204, 255);
				hq.setTexture(tex);
				
			} else {
				System.out.println("NO TEXTURE MADE");
			}
			
		}

		// Caching by identity lets findObject locate the box on the next draw, so it is moved
		// rather than made again.
		objectCache.addObject(identity, block);
	}

	public FigureNode getSpriteAt(short identity, double ax, double ay) {
				
		// y is negated the same way addImageSprite negates it, so moved blocks line up with newly
		// created ones.
		FigureNode curObj=objectCache.moveById(identity, ax, -ay);
		
		return curObj;
	}
	
	
	public void resetObjects() {
		objectCache.removeByType();
	}

	public Object3d findObject(short identity) {
		FigureNode node=objectCache.getById(identity);
		if (node==null) return null;
		return node.getObject3d();
	}

	/**
	 * Compared by reference, so passing the same list again triggers no redraw.
	 */
	public void setOverlayLayer(CellList displayedLayer) {
		
		if (this.extraLayer==displayedLayer) return;
		this.extraLayer=displayedLayer;
		scheduleRedraw();
	}
	
	/**
	 * Null clears the filter; either way the current page is redrawn.
	 */
	public void setFilter(CellList c) {
		if (c==null) {
			overlayLayer=null;
		} else {
			overlayLayer=new CellList(c);
		}
		scheduleRedraw();
	}


}
