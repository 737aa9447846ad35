package app.layout;

import app.drill.board.BoardImage;
import app.drill.board.ColourParser;
import app.layout.model.SelectionEntry;
import app.scene.FigurineCache;
import app.scene.FigurineEvent;
import app.scene.FigurineSet;
import game.field.TypedProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ProgressMonitor;

/**
 * A drill: one PageList of performer cells per count, with the colours, props, grid layout
 * (field and floor cover), cast, production sheet, audio and the author's restrictions.
 * <p>
 * The drill file (.3dj) is big-endian: the tag "3DJF", a short version (4, 5 or 6) and a short
 * format code, then chunks, each a four-letter tag and an int length: INFO, COLR, COVR (the grid
 * layout lines), PLST, CAST, SHET, AUDI, SELF (stored selections, version 6), one PAGE per count
 * (each followed by its PRP6 or PROP and SEL1 sections), and END! last. A file that ends before
 * END! or inside a chunk is refused as damaged. Unknown chunks are skipped.
 */
public class DrillDocument {

public static final String FILE_TAG = "3DJF";
public static final int CURRENT_VERSION = 6;

// file and state -----------------------------------------------------------------------

public boolean	modified = false;
public boolean	figurinesSaved = false;
public String	info = "";
public boolean	showInfo = false;

// author restrictions, kept in the file
public boolean	noEdit = false;
public boolean	noPrint = false;
public boolean	countLimit = false;
public boolean	sampleWatermark = false;
public boolean	showAuthorInfo = false;
public boolean	locked = false;
public String	password = null;
public String	authorText = "";
public String	drillNote = "";

// locks in force
public boolean	editLocked = false;
public boolean	printLocked = false;
public boolean	countLocked = false;
public boolean	readOnly = false;
public boolean	exportLocked = false;
public boolean	rewriteLocked = false;
public boolean	viewLocked = false;
public boolean	accessLocked = false;
public boolean	truncated = false;
public boolean	editable = true;
public String	lockId = "";
public String	fileInfo = null;

// view and drawing
public Font		symbolFont = new Font("Dialog", Font.BOLD, 12);
public Font		labelFont = new Font("Dialog", Font.PLAIN, 10);
public Font		defaultFont = new Font("Dialog", Font.PLAIN, 11);
public boolean	whiteLabels = false;
public byte		labelPositionIndex = 0;
public float	interval = 2f;
public float	maxStride = 36f;
public float	angleLimit = 45f;
public int		alignMode = 0;
public float	baseLayer = 0f;
public float	offset = 0f;
public float	pageScale = 1f;
public short	tempo = 120;

private TypedProperties	settings;
private Frame		parentFrame = null;
private String		filePath = "Untitled";
private String		title = "Untitled";
private DrillFile	drillFile = null;
private Production	production = null;
private Vector		pages = new Vector();
private ColorTable	colors;
private PropList	props;
private ColourParser grid = new ColourParser();
private CastList	cast = new CastList();
private SheetModel	sheet;
private AudioSync	sync;
private SelectionList favorites = new SelectionList();
private String		coverNotes = "";
private Vector		notesPages = new Vector();
private int			countsPerPage = 4;
private int			currentPage = 0;
private short		ownerId = -1;
private int			ownerMode = 0;
private FigurineSet	figurineSet = null;
private String[]	figurineBySymbol = new String[256];
private Hashtable	figurineMap = new Hashtable();
private boolean		layoutChanged = false;
boolean			marking = false;
private Vector		listeners = new Vector();

public DrillDocument() {
	this(new TypedProperties());
	}

public DrillDocument(TypedProperties defaults) {
	settings = defaults;
	colors = new ColorTable(this);
	props = new PropList(this);
	sheet = new SheetModel(this);
	sync = new AudioSync(this);
	takeDefaults(defaults);
	}

// settings ------------------------------------------------------------------------------

public TypedProperties getSettings() {
	return settings;
	}

public void setPreferences(TypedProperties defaults) {
	settings = defaults;
	}

/**
 * Takes the program's new-drill defaults (fonts, interval, tempo, stride, labels) for this
 * drill.
 */
public void applyDefaults(TypedProperties defaults) {
	settings = defaults;
	takeDefaults(defaults);
	modified = true;
	fire(NAMED, -1);
	}

private void takeDefaults(TypedProperties p) {
	if (p.hasKey("INTERVAL"))
		interval = p.getFloat("INTERVAL");
	if (p.hasKey("MAX_STRIDE_INCHES"))
		maxStride = p.getFloat("MAX_STRIDE_INCHES");
	if (p.hasKey("FIXED_TEMPO"))
		tempo = p.getShort("FIXED_TEMPO");
	if (p.hasKey("SYMBOL_FONT") && (p.getFont("SYMBOL_FONT") != null))
		symbolFont = p.getFont("SYMBOL_FONT");
	if (p.hasKey("LABEL_FONT") && (p.getFont("LABEL_FONT") != null))
		labelFont = p.getFont("LABEL_FONT");
	if (p.hasKey("LABEL_POSN"))
		labelPositionIndex = (byte)p.getInt("LABEL_POSN");
	if (p.hasKey("LABEL_WHITE"))
		whiteLabels = p.getBoolean("LABEL_WHITE");
	}

public void setParentFrame(Frame frame) {
	parentFrame = frame;
	}

// identity ------------------------------------------------------------------------------

public String getFilePath() {
	return filePath;
	}

public void setFilePath(String path) {
	filePath = path;
	fire(GROUPED, -1);
	}

/**
 * True once the drill has been saved to or loaded from a file.
 */
public boolean hasFilePath() {
	return (filePath != null) && (filePath.length() > 0) && !filePath.equals("Untitled");
	}

public String getDrillName() {
	return title;
	}

public void setTitle(String name) {
	title = (name == null) ? "" : name;
	modified = true;
	fire(GROUPED, -1);
	}

public boolean hasDrillName() {
	return (title != null) && (title.length() > 0) && !title.equals("Untitled");
	}

/**
 * The name of the cast member drawn with the given symbol, or "".
 */
public String getName(char symbol) {
	CastMember member = cast.findBySymbol(symbol);
	return (member == null) ? "" : member.getName();
	}

/**
 * The description written into a production's drill script.
 */
public String getScriptOptions() {
	return (authorText == null) ? "" : authorText;
	}

// package and production ----------------------------------------------------------------

public DrillFile getDrillFile() {
	return drillFile;
	}

public void setDrillFile(DrillFile file) {
	drillFile = file;
	fire(GROUPED, -1);
	}

public boolean isPackage() {
	return drillFile != null;
	}

public Production getProduction() {
	return production;
	}

public void setProduction(Production p) {
	production = p;
	fire(NAMED, -1);
	}

public boolean isInProduction() {
	return production != null;
	}

// changes ------------------------------------------------------------------------------

public void markModified() {
	modified = true;
	}

public boolean hasUnsavedChanges() {
	return modified;
	}

/**
 * True when figurines or the grid layout changed since the drill was loaded or saved.
 */
public boolean hasLayoutChanges() {
	return layoutChanged || figurinesSaved;
	}

// restrictions ----------------------------------------------------------------------------

/**
 * A drill without a master password takes the empty one.
 */
public boolean checkPassword(String text) {
	return (text != null) && text.equals((password == null) ? "" : password);
	}

public boolean canPrint() {
	return !printLocked;
	}

/**
 * Puts the author's restrictions in force and tells the views.
 */
public void updateProperties() {
	editLocked = noEdit;
	printLocked = noPrint;
	readOnly = editLocked;
	editable = !editLocked;
	fire(NAMED, -1);
	fire(CHANGED, -1);
	}

// pages ---------------------------------------------------------------------------------

public int getPageCount() {
	return pages.size();
	}

public PageList getPageList(int i) {
	if ((i < 0) || (i >= pages.size()))
		return null;
	return (PageList)pages.elementAt(i);
	}

public void setPageList(PageList page, int i) {
	if (i >= pages.size())
		setMaxCount(i + 1);
	pages.setElementAt(page, i);
	modified = true;
	fire(COPIED, i);
	}

/**
 * Inserts a count; the sets from that count on begin one count later.
 */
public void insertPage(int at, PageList page) {
	at = Math.min(Math.max(0, at), pages.size());
	pages.insertElementAt(page, at);
	for (int i = 0; i < sheet.size(); i++)
		if (sheet.getNote(i).count >= at)
			sheet.getNote(i).count++;
	modified = true;
	fire(COPIED, -1);
	fire(STYLED, -1);
	fire(LOCKED, -1);
	}

/**
 * Removes a count with the set that begins on it; the later sets begin one count earlier.
 */
public void removePage(int at) {
	if ((at < 0) || (at >= pages.size()))
		return;
	pages.removeElementAt(at);
	NoteSet note = sheet.findNote(at);
	if (note != null)
		sheet.removeElement(note);
	for (int i = 0; i < sheet.size(); i++)
		if (sheet.getNote(i).count > at)
			sheet.getNote(i).count--;
	modified = true;
	fire(COPIED, -1);
	fire(STYLED, -1);
	fire(LOCKED, -1);
	}

/**
 * Sets the number of counts. New counts are empty; counts past the new number are dropped.
 */
public void setMaxCount(int count) {
	while (pages.size() < count)
		pages.addElement(new PageList(this));
	if (pages.size() > count)
		pages.setSize(Math.max(0, count));
	modified = true;
	}

/**
 * Starts the sheet over with one set on the first count, as a new drill has.
 */
public void resetPages() {
	sheet.removeAllElements();
	sheet.addSetAt(0);
	for (int i = 0; i < pages.size(); i++)
		getPageList(i).refreshAll();
	fire(LOCKED, -1);
	fire(CHANGED, -1);
	}

/**
 * Makes the given count the current one.
 */
public void goToCount(int count, int sub) {
	currentPage = Math.max(0, Math.min(count, pages.size() - 1));
	fire(STYLED, currentPage);
	}

public int getCountsPerPage() {
	return countsPerPage;
	}

/**
 * Stores the editor's cells as the given count. The elements and selections of the count stay.
 */
public void savePage(int index, CellList chain) {
	PageList page = getPageList(index);
	if (page == null)
		return;
	// A cell of the chain is copied onto the count's cell with its id (in place: the editor's
	// groups hold the count's cells); the count's other cells stay. A cell new to the drill (never
	// bound to it, or unlinked to id 0 as pasted new performers are) first takes the next free id,
	// and the new performer stands on that spot on every other count too.
	for (int i = 0; i < chain.size(); i++) {
		Cell cell = chain.getCell(i);
		if ((cell.document == null) || (cell.getId() == 0)) {
			cell.setId(nextCellId());
			cell.setDocument(this);
			for (int j = 0; j < pages.size(); j++)
				if (j != index)
					getPageList(j).addPage(new Cell(cell));
			}
		Cell match = page.findMatch(cell);
		if (match == null)
			page.addPage(new Cell(cell));
		else {
			// A blank symbol and a negative colour index are unset (as a drawing tool leaves its
			// spots, see SplineEditor.applyCells): the performer keeps its own.
			char symbol = match.symbol;
			int colorIndex = match.colorIndex;
			match.assign(cell);
			if (cell.symbol == ' ')
				match.symbol = symbol;
			if (cell.colorIndex < 0)
				match.colorIndex = colorIndex;
			}
		}
	page.refreshAll();
	modified = true;
	fire(EDITED, index);
	}

/**
 * Gives every cell of the count the mode it was stored in.
 */
public void setPageMode(int index, int mode) {
	PageList page = getPageList(index);
	if (page == null)
		return;
	for (int i = 0; i < page.size(); i++)
		page.getCell(i).setMode((byte)mode);
	}

/**
 * Replaces the cells of the current count.
 */
public void setCells(CellList cells) {
	PageList page = getPageList(currentPage);
	if (page == null)
		return;
	page.clearCells();
	for (int i = 0; i < cells.size(); i++)
		page.addPage(new Cell(cells.getCell(i)));
	page.refreshAll();
	fire(EDITED, currentPage);
	}

public void refreshPage(int index) {
	PageList page = getPageList(index);
	if (page != null)
		page.refreshAll();
	fire(EDITED, index);
	}

/**
 * How many cells of the page place named cast members.
 */
public int scorePage(PageList page) {
	int score = 0;
	for (int i = 0; i < page.size(); i++) {
		CastMember member = cast.findMember(page.getCell(i).getId());
		if ((member != null) && member.hasName())
			score++;
	}
	return score;
	}

/**
 * True when the current count holds a cell for the same performer.
 */
public boolean containsCell(Cell cell) {
	PageList page = getPageList(currentPage);
	return (page != null) && (page.findMatch(cell) != null);
	}

public Cell findCell(short id, int page) {
	PageList list = getPageList(page);
	return (list == null) ? null : list.findCell(id);
	}

public boolean hasPerformers() {
	for (int i = 0; i < pages.size(); i++)
		if (getPageList(i).size() > 0)
			return true;
	return false;
	}

/**
 * An id no cell of the drill uses yet.
 */
public short nextCellId() {
	int max = 0;
	for (int i = 0; i < pages.size(); i++) {
		PageList page = getPageList(i);
		for (int j = 0; j < page.size(); j++)
			max = Math.max(max, page.getCell(j).getId());
		}
	return (short)(max + 1);
	}

private short lastGroupId = 0;

/**
 * A group id no cell of the drill uses yet and not handed out before, so the runs of one store
 * get ids of their own. 32767 is kept for marking run starts.
 */
public short nextGroupId() {
	int max = lastGroupId;
	for (int i = 0; i < pages.size(); i++) {
		PageList page = getPageList(i);
		for (int j = 0; j < page.size(); j++) {
			int g = page.getCell(j).getType();
			if (g < Short.MAX_VALUE)
				max = Math.max(max, g);
			}
		}
	lastGroupId = (short)Math.min(max + 1, Short.MAX_VALUE - 1);
	return lastGroupId;
	}

/**
 * The performer the views follow, or -1.
 */
public short getOwnerId() {
	return ownerId;
	}

public void selectCast(short id, int mode) {
	ownerId = id;
	ownerMode = mode;
	fire(SELECTED, -1);
	}

/**
 * The number of performers on the given count; 0 for a count the drill doesn't have.
 */
public int nodeCountAt(int page) {
	PageList list = getPageList(page);
	return (list == null) ? 0 : list.size();
	}

public boolean isReady() {
	return pages.size() > 0;
	}

// hidden performers -----------------------------------------------------------------------

/**
 * Hides the given performers on every count.
 */
public void hideNodes(CellList nodes) {
	for (int n = 0; n < nodes.size(); n++) {
		short id = nodes.getCell(n).getId();
		for (int i = 0; i < pages.size(); i++) {
			Cell cell = getPageList(i).findCell(id);
			if (cell != null)
				cell.setHidden(true);
			}
		}
	modified = true;
	fire(HIDDEN, -1);
	}

public void showAllPerformers() {
	for (int i = 0; i < pages.size(); i++) {
		PageList page = getPageList(i);
		for (int j = 0; j < page.size(); j++)
			page.getCell(j).setHidden(false);
		}
	modified = true;
	fire(HIDDEN, -1);
	}

public boolean hasHiddenPerformers() {
	for (int i = 0; i < pages.size(); i++) {
		PageList page = getPageList(i);
		for (int j = 0; j < page.size(); j++)
			if (page.getCell(j).isHidden())
				return true;
		}
	return false;
	}

// sets on the count track ----------------------------------------------------------------------

/**
 * A set can move from one count to another only if no set is there yet.
 */
public boolean canMove(int from, int to) {
	return (sheet.findNote(from) != null) && (sheet.findNote(to) == null)
		&& (to >= 0) && (to < pages.size());
	}

public void moveRange(int from, int to) {
	NoteSet note = sheet.findNote(from);
	if (note == null)
		return;
	note.count = to;
	sheet.refresh();
	modified = true;
	fire(LOCKED, -1);
	}

public void removeItem(int count) {
	NoteSet note = sheet.findNote(count);
	if (note == null)
		return;
	sheet.removeElement(note);
	modified = true;
	fire(LOCKED, -1);
	}

/**
 * Makes sure a set begins on the given count (a page tab placed on the count track) and tells
 * the views.
 */
public void updateItem(int count) {
	sheet.addSetAt(count);
	sheet.refresh();
	modified = true;
	fire(LOCKED, -1);
	}

// view --------------------------------------------------------------------------------------

/**
 * Gives the view the drill's grid layout.
 */
public void bindBoard(BoardImage view) {
	view.setGrid(grid);
	}

/**
 * Recomputes the screen points of the counts from first to last for the view.
 */
public void applyRange(BoardImage view, int first, int last) {
	for (int i = Math.max(0, Math.min(first, last)); (i <= Math.max(first, last)) && (i < pages.size()); i++) {
		getPageList(i).applyView(view);
		fire(EDITED, i);
		}
	}

/**
 * Makes the loaded drill ready to show: indexes rebuilt and prop images loaded.
 */
public void prepareDisplay() {
	for (int i = 0; i < pages.size(); i++)
		getPageList(i).refreshAll();
	if ((parentFrame != null) && (filePath != null))
		props.loadImages(filePath, parentFrame);
	}

public void applyDefaultView() {
	currentPage = 0;
	fire(CREATED, -1);
	fire(CHANGED, -1);
	fire(LOCKED, -1);
	fire(STYLED, -1);
	}

/**
 * The default view with the drill's own figurine set from the cache.
 */
public void applyView(FigurineCache cache) {
	loadFigurines(cache);
	applyDefaultView();
	}

public void stopPlayback() {
	fire(REMOVED, -1);
	}

public void refresh() {
	fire(CHANGED, -1);
	}

/**
 * Loads the prop images again, after release.
 */
public void prepare() {
	if ((parentFrame != null) && (filePath != null))
		props.loadImages(filePath, parentFrame);
	}

/**
 * Frees the prop images.
 */
public void release() {
	props.releaseImages();
	}

public void updateLayout(int page) {
	layoutChanged = true;
	fire(EDITED, page);
	}

// elements ----------------------------------------------------------------------------------

public PropertyVector getPropertyVector(int page) {
	PageList list = getPageList(page);
	return (list == null) ? null : list.getProperties();
	}

/**
 * Stores copies of the editor's elements on the count: each takes the place of the count's
 * element of the same type and id, or is added; the count's other elements stay.
 */
public void setConstraints(int page, PropertyVector elements) {
	PageList list = getPageList(page);
	if (list == null)
		return;
	PropertyList props = list.getProperties();
	for (int i = 0; i < elements.size(); i++) {
		Element copy = (Element)elements.getProperty(i).clone();
		Element match = props.findMatch(copy);
		if (match == null)
			props.addProperty(copy);
		else {
			copy.setDocument(this);
			props.setElementAt(copy, props.indexOf(match));
			}
		}
	modified = true;
	fire(EDITED, page);
	}

/**
 * Drops from the count the elements matching the given ones (those a tool deleted).
 */
public void putProperties(int page, PropertyVector elements) {
	PageList list = getPageList(page);
	if (list == null)
		return;
	PropertyList props = list.getProperties();
	for (int i = 0; i < elements.size(); i++) {
		Element match = props.findMatch(elements.getProperty(i));
		if (match != null)
			props.removeProperty(match);
		}
	modified = true;
	fire(EDITED, page);
	}

public short addProp(String path) {
	short index = props.addProp(path, parentFrame);
	modified = true;
	return index;
	}

public java.awt.Image getPropImage(int index) {
	return props.getImage(index);
	}

/**
 * The prop images the drill uses.
 */
public PropList getExternalFiles() {
	return props;
	}

// marked performers -------------------------------------------------------------------------

/**
 * True while performers stand marked on every count (the editor's flushLayers) for a delete that
 * undoStep carries out or redoStep calls off. Meanwhile a tool stores only the count it edits.
 */
public boolean hasUndo() {
	return marking;
	}

/**
 * Deletes the marked performers from every count.
 */
public void undoStep() {
	for (int i = 0; i < pages.size(); i++) {
		PageList page = getPageList(i);
		for (int j = page.size() - 1; j >= 0; j--)
			if (page.getCell(j).isMarked())
				page.removePage(j);
		}
	marking = false;
	modified = true;
	}

/**
 * Takes the marks off every count; nothing is deleted.
 */
public void redoStep() {
	for (int i = 0; i < pages.size(); i++) {
		PageList page = getPageList(i);
		for (int j = 0; j < page.size(); j++)
			page.getCell(j).setMarked(false);
		}
	marking = false;
	}

/**
 * Rebuilds the indexes of every count and tells the views and the clinic. The count track stays
 * where it is (a CHANGED event would rewind it and end the tool at work).
 */
public void refreshHistory() {
	for (int i = 0; i < pages.size(); i++)
		getPageList(i).refreshAll();
	fire(COPIED, -1);
	fire(SELECTED, -1);
	}

// selections ------------------------------------------------------------------------------------

/**
 * The selections stored on the given count, or the drill's kept selections for -1.
 */
public SelectionList getSelectionList(int count) {
	if (count == -1)
		return favorites;
	PageList page = getPageList(count);
	return (page == null) ? new SelectionList() : page.getSelections();
	}

/**
 * Drops the stored selection at the given position of the count's list (-1: the kept ones).
 */
public void setCurve(int count, int index) {
	SelectionList list = getSelectionList(count);
	if ((index >= 0) && (index < list.size()))
		list.removeEntry(list.get(index));
	modified = true;
	fire(CLEARED, -1, count);
	fire(CHANGED, -1);
	}

public void addSelection(int count, SelectionEntry entry) {
	getSelectionList(count).add(entry);
	modified = true;
	fire(SELECTED, -1, count);
	}

// colours ------------------------------------------------------------------------------------------

public int colorToIndex(Color color) {
	return colors.addColor(color);
	}

public Color colorAt(int index) {
	return colors.colorAt(index);
	}

// cast ------------------------------------------------------------------------------------------

public CastList getCastList() {
	return cast;
	}

public CastMember getCastMember(short id) {
	return cast.findMember(id);
	}

/**
 * Replaces the cast by copies of the given members.
 */
public void setLabels(CastList labels) {
	cast.clear();
	for (int i = 0; i < labels.size(); i++)
		cast.addMember(new CastMember(labels.getMember(i)));
	modified = true;
	}

public void refreshLabels() {
	fire(CHANGED, -1);
	}

// sheet and notes ----------------------------------------------------------------------------

public SheetModel getTimeline() {
	return sheet;
	}

public void setSheet(SheetModel model) {
	sheet = model;
	sheet.document = this;
	modified = true;
	fire(LOCKED, -1);
	}

public String getCoverNotes() {
	return coverNotes;
	}

/**
 * The text printed on the given notes page, or "".
 */
public String getNotesPage(int page) {
	if ((page < 0) || (page >= notesPages.size()))
		return "";
	return (String)notesPages.elementAt(page);
	}

public void setNotesPage(String text, int page) {
	while (notesPages.size() <= page)
		notesPages.addElement("");
	notesPages.setElementAt((text == null) ? "" : text, page);
	modified = true;
	}

// audio ----------------------------------------------------------------------------------------

public AudioSync getSync() {
	return sync;
	}

public boolean hasOggAudio() {
	return sync.getFilePath().toLowerCase().endsWith(".ogg");
	}

// grid and floor cover ----------------------------------------------------------------------

public ColourParser getBoard() {
	return grid;
	}

public void setGridLayout(ColourParser layout) {
	grid = (layout == null) ? new ColourParser() : layout;
	layoutChanged = true;
	modified = true;
	fire(MOVED, -1);
	fire(CHANGED, -1);
	}

/**
 * Tells the views to show the floor cover image again, after its file moved.
 */
public void reloadFloorCover() {
	layoutChanged = true;
	fire(MOVED, -1);
	}

/**
 * True when a floor cover is carried by a performer, so it moves with the drill.
 */
public boolean hasMovingFloorCovers() {
	for (int i = 0; i < pages.size(); i++) {
		PageList page = getPageList(i);
		for (int j = 0; j < page.propertyCount(); j++) {
			Element e = page.getProperties().getProperty(j);
			if (e.isType(Callout.ELEMENT_TYPE) && (((Callout)e).carrierId != -1))
				return true;
			}
		}
	return false;
	}

/**
 * The unit suffix the grid is measured in, for example " yds".
 */
public String getUnit() {
	String line = grid.getChunk("UNIT");
	int unit = (line == null) ? 0 : ColourParser.parseInt(line, 1);
	if (unit == 1)
		return " mtr";
	if (unit == 2)
		return " ft";
	return " yds";
	}

// fonts ----------------------------------------------------------------------------------------

public void setFonts(Font symbol, Font label) {
	symbolFont = symbol;
	labelFont = label;
	modified = true;
	}

public Font getLabelFont(float zoom) {
	return labelFont.deriveFont(labelFont.getSize2D() * zoom);
	}

public Font getScaledFont(float zoom) {
	return symbolFont.deriveFont(symbolFont.getSize2D() * zoom);
	}

// figurines -------------------------------------------------------------------------------------

public FigurineSet getFigurineSet() {
	return figurineSet;
	}

public void attachFigurineSet(FigurineSet set) {
	figurineSet = set;
	}

/**
 * Takes the drill's own figurine set from the cache when its package holds one.
 */
public void loadFigurines(FigurineCache cache) {
	if ((cache != null) && FigurineSet.hasDefaultFigurineIn(this))
		attachFigurineSet(cache.loadFigurineSet(drillFile.getDirectory()));
	}

public String getFigurineSetName() {
	if (FigurineSet.hasDefaultFigurineIn(this))
		return "Custom (" + getDrillName() + ")";
	return "Standard";
	}

/**
 * Takes the symbols chosen for each figurine title.
 */
public void applyFigurineMap(Hashtable symbolsByFigurine) {
	figurineMap = (Hashtable)symbolsByFigurine.clone();
	for (Enumeration e = figurineMap.keys(); e.hasMoreElements(); ) {
		String figurine = (String)e.nextElement();
		String symbols = (String)figurineMap.get(figurine);
		for (int i = 0; i < symbols.length(); i++)
			figurineBySymbol[symbols.charAt(i) & 0xFF] = figurine;
		}
	modified = true;
	}

public SymbolTable getSymbolTable() {
	return new SymbolTable();
	}

/**
 * The figurine title each symbol character stands for.
 */
public class SymbolTable {

	public void setFigurines(String[] titles) {
		for (int i = 0; (i < titles.length) && (i < figurineBySymbol.length); i++)
			figurineBySymbol[i] = titles[i];
		}

	public void reset() {
		figurineBySymbol = new String[256];
		figurineMap.clear();
		}

	}

public void onFigurineLoading(FigurineSet set, String name) {
	fireItem(ITEM_SELECTED, new FigurineEvent(set, name));
	}

public void onFigurineLoaded(FigurineSet set) {
	fireItem(ITEM_CHANGED, new FigurineEvent(set));
	}

public void onFigurineReset(FigurineSet set) {
	fireItem(ITEM_REMOVED, new FigurineEvent(set));
	}

public void onFigurineSaving(FigurineSet set) {
	fireItem(ITEM_MOVED, new FigurineEvent(set));
	}

public void onFigurineSaved(FigurineSet set) {
	figurinesSaved = true;
	fireItem(ITEM_ADDED, new FigurineEvent(set));
	}

// listeners -----------------------------------------------------------------------------------

private static final int ADDED = 0;
private static final int REMOVED = 1;
private static final int CHANGED = 2;
private static final int MOVED = 3;
private static final int SELECTED = 4;
private static final int HIDDEN = 5;
private static final int STYLED = 6;
private static final int LOCKED = 7;
private static final int GROUPED = 8;
private static final int EDITED = 9;
private static final int CLEARED = 10;
private static final int NAMED = 11;
private static final int COPIED = 12;
static final int FLAGGED = 13;
private static final int CREATED = 14;

private static final int ITEM_ADDED = 0;
private static final int ITEM_REMOVED = 1;
private static final int ITEM_CHANGED = 2;
private static final int ITEM_MOVED = 3;
private static final int ITEM_SELECTED = 4;

public void addPageEventListener(PageEventListener l) {
	if (!listeners.contains(l))
		listeners.addElement(l);
	}

public void removePageEventListener(PageEventListener l) {
	listeners.removeElement(l);
	}

void fire(int what, int page) {
	fire(what, page, -1);
	}

/**
 * What each event means: added and removed, a drill replaced (playback stops); created, a drill
 * shown; changed, the drill's content; edited, one count (page); copied, counts inserted or
 * replaced; moved, the grid layout (the event's strings are its lines); selected, the stored
 * selections (index: the count); hidden, performers hidden or shown; styled, the count range;
 * locked, the sheet; grouped, the title or file; named, the production or settings; flagged,
 * the audio; cleared, the selections emptied.
 */
private void fire(int what, int page, int index) {
	if (listeners.isEmpty())
		return;
	Vector strings = new Vector();
	if (what == MOVED)
		for (int i = 0; i < grid.size(); i++)
			strings.addElement(grid.getLine(i));
	PathEvent event = new PathEvent(this, page, index, pages.size(), -1, strings);
	Vector copy = (Vector)listeners.clone();
	for (int i = 0; i < copy.size(); i++) {
		PageEventListener l = (PageEventListener)copy.elementAt(i);
		switch (what) {
			case ADDED: l.onPathAdded(event); break;
			case REMOVED: l.onPathRemoved(event); break;
			case CHANGED: l.onPathChanged(event); break;
			case MOVED: l.onPathMoved(event); break;
			case SELECTED: l.onPathSelected(event); break;
			case HIDDEN: l.onPathHidden(event); break;
			case STYLED: l.onPathStyled(event); break;
			case LOCKED: l.onPathLocked(event); break;
			case GROUPED: l.onPathGrouped(event); break;
			case EDITED: l.onPathEdited(event); break;
			case CLEARED: l.onPathCleared(event); break;
			case NAMED: l.onPathNamed(event); break;
			case COPIED: l.onPathCopied(event); break;
			case FLAGGED: l.onPathFlagged(event); break;
			case CREATED: l.onPathCreated(event); break;
			}
		}
	}

private void fireItem(int what, FigurineEvent event) {
	Vector copy = (Vector)listeners.clone();
	for (int i = 0; i < copy.size(); i++) {
		PageEventListener l = (PageEventListener)copy.elementAt(i);
		switch (what) {
			case ITEM_ADDED: l.onItemAdded(event); break;
			case ITEM_REMOVED: l.onItemRemoved(event); break;
			case ITEM_CHANGED: l.onItemChanged(event); break;
			case ITEM_MOVED: l.onItemMoved(event); break;
			case ITEM_SELECTED: l.onItemSelected(event); break;
			}
		}
	}

// new drill -------------------------------------------------------------------------------------

private void clearContent() {
	pages = new Vector();
	colors = new ColorTable(this);
	props.clear();
	grid = new ColourParser();
	cast = new CastList();
	sheet = new SheetModel(this);
	sync = new AudioSync(this);
	favorites = new SelectionList();
	coverNotes = "";
	notesPages = new Vector();
	marking = false;
	noEdit = noPrint = countLimit = sampleWatermark = showAuthorInfo = locked = false;
	editLocked = printLocked = countLocked = readOnly = exportLocked = false;
	rewriteLocked = viewLocked = accessLocked = truncated = false;
	editable = true;
	password = null;
	authorText = "";
	drillNote = "";
	info = "";
	showInfo = false;
	lockId = "";
	fileInfo = null;
	ownerId = -1;
	currentPage = 0;
	figurineSet = null;
	figurineBySymbol = new String[256];
	figurineMap = new Hashtable();
	takeDefaults(settings);
	}

/**
 * Starts a new drill of the given number of counts on the grid layout.
 */
public void createNew(int maxCount, ColourParser layout) {
	clearContent();
	drillFile = null;
	production = null;
	grid = new ColourParser(layout);
	setMaxCount(maxCount);
	sheet.addSetAt(0);
	title = "Untitled";
	filePath = "Untitled";
	modified = false;
	layoutChanged = false;
	figurinesSaved = false;
	fire(ADDED, -1);
	fire(CHANGED, -1);
	fire(LOCKED, -1);
	fire(MOVED, -1);
	fire(FLAGGED, -1);
	fire(GROUPED, -1);
	fire(NAMED, -1);
	fire(STYLED, -1);
	fire(CREATED, -1);
	}

// string codec ----------------------------------------------------------------------------------

/**
 * Reads a string written by writeString: a short length, then one byte per character. A length
 * of -1 stands for null.
 */
public static String readString(DataInputStream in) throws IOException {
	short length = in.readShort();
	if (length < 0)
		return null;
	StringBuffer sb = new StringBuffer(length);
	for (int i = 0; i < length; i++)
		sb.append((char)in.readUnsignedByte());
	return sb.toString();
	}

/**
 * Characters above 0xFF keep only their low byte.
 */
public static void writeString(DataOutputStream out, String s) throws IOException {
	if (s == null) {
		out.writeShort(-1);
		return;
		}
	int length = Math.min(s.length(), Short.MAX_VALUE);
	out.writeShort(length);
	for (int i = 0; i < length; i++)
		out.writeByte(s.charAt(i));
	}

public static int getStringSize(String s) {
	return 2 + ((s == null) ? 0 : Math.min(s.length(), Short.MAX_VALUE));
	}

// reading ---------------------------------------------------------------------------------------

/**
 * Loads the drill a new drill continues from; a package is unpacked in the temp folder first.
 */
public void setSource(String path) throws IOException {
	if (path.toLowerCase().endsWith(DrillFile.FILE_TYPE)) {
		DrillFile file = new DrillFile(path, settings.getString("TempDir"));
		load(file.getPath());
		setDrillFile(file);
		}
	else
		load(path);
	}

public void load(String path) throws IOException {
	load(path, CURRENT_VERSION);
	}

/**
 * Reads the drill file. Files written by a version newer than the given one are refused, as
 * are files that are not drills or that are damaged; the document is then left empty.
 */
public void load(String path, int version) throws IOException {
	DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
	try {
		read(in, version);
		}
	catch (IOException e) {
		clearContent();
		throw e;
		}
	finally {
		in.close();
		}
	filePath = path;
	modified = false;
	layoutChanged = false;
	figurinesSaved = false;
	fire(ADDED, -1);
	fire(CHANGED, -1);
	fire(LOCKED, -1);
	fire(MOVED, -1);
	fire(FLAGGED, -1);
	fire(GROUPED, -1);
	fire(NAMED, -1);
	}

private static IOException damaged() {
	return new IOException("The file is damaged and cannot be read.");
	}

private void read(DataInputStream in, int maxVersion) throws IOException {
	byte[] tag = new byte[4];
	try {
		in.readFully(tag);
		}
	catch (EOFException e) {
		throw new IOException("This is not a 3D drill file.");
		}
	if (!FILE_TAG.equals(new String(tag, "ISO-8859-1")))
		throw new IOException("This is not a 3D drill file.");
	int version;
	try {
		version = in.readShort();
		in.readShort();	// the format code: what the file needs of the reading program
		}
	catch (EOFException e) {
		throw damaged();
		}
	if (version > maxVersion)
		throw new IOException("The file was saved by a newer version (" + version + ") and cannot be read.");
	if (version < 4)
		throw new IOException("Files of version " + version + " cannot be read.");
	clearContent();
	PageList page = null;
	boolean ended = false;
	try {
		while (!ended) {
			in.readFully(tag);
			String name = new String(tag, "ISO-8859-1");
			if (name.equals("END!")) {
				ended = true;
				in.readInt();
				}
			else if (name.equals("COLR"))
				colors = new ColorTable(this, in);
			else if (name.equals("PLST"))
				props = new PropList(this, in);
			else if (name.equals("PAGE")) {
				page = new PageList(this);
				page.readPages(this, in);
				for (int i = 0; i < page.size(); i++)
					page.getCell(i).setDocument(this);
				pages.addElement(page);
				}
			else if ((name.equals("PRP6") || name.equals("PROP")) && (page != null))
				page.properties = new PropertyList(this, in, version);
			else if (name.equals("SEL1") && (page != null))
				page.selections = new SelectionList(in);
			else if (name.equals("SELF"))
				favorites = new SelectionList(in);
			else
				readChunk(name, chunk(in));
			}
		}
	catch (EOFException e) {
		throw damaged();
		}
	applyCountLimit();
	}

/**
 * The body of a chunk whose length comes next, read whole.
 */
private static DataInputStream chunk(DataInputStream in) throws IOException {
	int length = in.readInt();
	if (length < 0)
		throw damaged();
	byte[] body = new byte[length];
	in.readFully(body);
	return new DataInputStream(new ByteArrayInputStream(body));
	}

private void readChunk(String name, DataInputStream in) throws IOException {
	if (name.equals("INFO"))
		readInfo(in);
	else if (name.equals("COVR")) {
		grid = new ColourParser();
		int lines = in.readShort();
		for (int i = 0; i < lines; i++)
			grid.addElement(readString(in));
		}
	else if (name.equals("CAST")) {
		int count = in.readShort();
		for (int i = 0; i < count; i++)
			cast.addMember(new CastMember(in));
		}
	else if (name.equals("SHET"))
		readSheet(in);
	else if (name.equals("AUDI"))
		sync.read(in);
	}

private void readInfo(DataInputStream in) throws IOException {
	title = readString(in);
	authorText = readString(in);
	drillNote = readString(in);
	info = readString(in);
	password = readString(in);
	lockId = readString(in);
	fileInfo = readString(in);
	int flags = in.readInt();
	showInfo = (flags & 0x0001) != 0;
	noEdit = (flags & 0x0002) != 0;
	noPrint = (flags & 0x0004) != 0;
	countLimit = (flags & 0x0008) != 0;
	sampleWatermark = (flags & 0x0010) != 0;
	showAuthorInfo = (flags & 0x0020) != 0;
	locked = (flags & 0x0040) != 0;
	editLocked = (flags & 0x0080) != 0;
	printLocked = (flags & 0x0100) != 0;
	exportLocked = (flags & 0x0200) != 0;
	rewriteLocked = (flags & 0x0400) != 0;
	viewLocked = (flags & 0x0800) != 0;
	accessLocked = (flags & 0x1000) != 0;
	whiteLabels = (flags & 0x2000) != 0;
	symbolFont = readFont(in);
	labelFont = readFont(in);
	interval = in.readFloat();
	maxStride = in.readFloat();
	angleLimit = in.readFloat();
	tempo = in.readShort();
	labelPositionIndex = in.readByte();
	alignMode = in.readInt();
	baseLayer = in.readFloat();
	offset = in.readFloat();
	pageScale = in.readFloat();
	countsPerPage = in.readShort();
	coverNotes = readString(in);
	int notes = in.readShort();
	for (int i = 0; i < notes; i++)
		notesPages.addElement(readString(in));
	readOnly = editLocked;
	editable = !editLocked;
	}

private static Font readFont(DataInputStream in) throws IOException {
	String name = readString(in);
	int style = in.readByte();
	int size = in.readShort();
	return new Font(name, style, size);
	}

private void readSheet(DataInputStream in) throws IOException {
	sheet = new SheetModel(this);
	sheet.setStartNumber(in.readShort());
	int count = in.readShort();
	for (int i = 0; i < count; i++) {
		PathOptions options = new PathOptions();
		options.readFrom(in);
		NoteSet note = new NoteSet(sheet);
		note.count = options.number;
		note.printable = options.visible;
		note.entry = options.pathMode;
		note.kind = (options.pathFlag == PathOptions.ENABLED) ? NoteSet.KIND_PAIRED : NoteSet.KIND_NONE;
		note.subset = options.isHidden();
		note.title = options.getName();
		note.measures = (options.text == null) ? "" : options.text;
		for (int n = 1; n <= 5; n++)
			note.setNote(n, readString(in));
		note.layoutData = readString(in);
		note.shapeData = readString(in);
		note.displayData = readString(in);
		sheet.addElement(note);
		}
	}

/**
 * A drill the author limited to 80 counts loads only those.
 */
private void applyCountLimit() {
	// The author's limit and the program's own count restriction both hold the drill to the limit.
	countLocked = countLimit || (settings.hasKey("COUNT_RESTRICTION") && settings.getBoolean("COUNT_RESTRICTION"));
	int limit = settings.hasKey("COUNT_RESTRICTION_LIMIT") ? settings.getInt("COUNT_RESTRICTION_LIMIT") : 80;
	truncated = countLocked && (pages.size() > limit);
	if (truncated)
		pages.setSize(limit);
	}

// writing ---------------------------------------------------------------------------------------

/**
 * Version 4: elements in the old layout without floor covers, no stored selections. The format
 * code is 0, or 1 when the audio is OGG.
 */
public void writeVersion4(DataOutputStream out, int format, ProgressMonitor monitor) throws IOException {
	write(out, 4, format, monitor);
	}

/**
 * Version 5: elements in the old layout with floor covers, no stored selections. The format
 * code is 2, 3 with OGG audio, or 4 with moving floor covers.
 */
public void writeVersion5(DataOutputStream out, int format, ProgressMonitor monitor) throws IOException {
	write(out, 5, format, monitor);
	}

public void writeVersion6(DataOutputStream out, int format, ProgressMonitor monitor) throws IOException {
	write(out, 6, format, monitor);
	}

private void write(DataOutputStream out, int version, int format, ProgressMonitor monitor) throws IOException {
	out.writeBytes(FILE_TAG);
	out.writeShort(version);
	out.writeShort(format);
	writeChunk(out, "INFO", infoBytes());
	colors.writeColors(out);
	writeChunk(out, "COVR", gridBytes());
	props.write(out);
	writeChunk(out, "CAST", castBytes());
	writeSheet(out);
	sync.write(out);
	if (version >= 6)
		favorites.writeSection("SELF", out);
	progress(monitor, 2);
	for (int i = 0; i < pages.size(); i++) {
		PageList page = getPageList(i);
		if (version >= 6)
			page.writePages(out);
		else if (version == 5)
			page.writePagesWithProperties(out);
		else
			page.writePagesLegacy(out);
		progress(monitor, 2 + (8 * (i + 1)) / Math.max(1, pages.size()));
		}
	out.writeBytes("END!");
	out.writeInt(0);
	out.flush();
	modified = false;
	layoutChanged = false;
	figurinesSaved = false;
	}

private static void progress(ProgressMonitor monitor, int value) {
	if (monitor != null)
		monitor.setProgress(value);
	}

private static void writeChunk(DataOutputStream out, String tag, byte[] body) throws IOException {
	out.writeBytes(tag);
	out.writeInt(body.length);
	out.write(body);
	}

private byte[] infoBytes() throws IOException {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(bytes);
	writeString(out, title);
	writeString(out, authorText);
	writeString(out, drillNote);
	writeString(out, info);
	writeString(out, password);
	writeString(out, lockId);
	writeString(out, fileInfo);
	int flags = (showInfo ? 0x0001 : 0) | (noEdit ? 0x0002 : 0) | (noPrint ? 0x0004 : 0)
		| (countLimit ? 0x0008 : 0) | (sampleWatermark ? 0x0010 : 0) | (showAuthorInfo ? 0x0020 : 0)
		| (locked ? 0x0040 : 0) | (editLocked ? 0x0080 : 0) | (printLocked ? 0x0100 : 0)
		| (exportLocked ? 0x0200 : 0) | (rewriteLocked ? 0x0400 : 0) | (viewLocked ? 0x0800 : 0)
		| (accessLocked ? 0x1000 : 0) | (whiteLabels ? 0x2000 : 0);
	out.writeInt(flags);
	writeFont(out, symbolFont);
	writeFont(out, labelFont);
	out.writeFloat(interval);
	out.writeFloat(maxStride);
	out.writeFloat(angleLimit);
	out.writeShort(tempo);
	out.writeByte(labelPositionIndex);
	out.writeInt(alignMode);
	out.writeFloat(baseLayer);
	out.writeFloat(offset);
	out.writeFloat(pageScale);
	out.writeShort(countsPerPage);
	writeString(out, coverNotes);
	out.writeShort(notesPages.size());
	for (int i = 0; i < notesPages.size(); i++)
		writeString(out, (String)notesPages.elementAt(i));
	return bytes.toByteArray();
	}

private static void writeFont(DataOutputStream out, Font font) throws IOException {
	writeString(out, font.getName());
	out.writeByte(font.getStyle());
	out.writeShort(font.getSize());
	}

private byte[] gridBytes() throws IOException {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(bytes);
	out.writeShort(grid.size());
	for (int i = 0; i < grid.size(); i++)
		writeString(out, grid.getLine(i));
	return bytes.toByteArray();
	}

private byte[] castBytes() throws IOException {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(bytes);
	out.writeShort(cast.size());
	for (int i = 0; i < cast.size(); i++)
		cast.getMember(i).write(out);
	return bytes.toByteArray();
	}

/**
 * Each set is a PathOptions record (count, title, measures, printing, path mode, pairing,
 * sub-set; title and measures keep at most 127 characters) followed by its notes and data. The
 * length is summed from the record sizes.
 */
private void writeSheet(DataOutputStream out) throws IOException {
	int length = 2 + 2;
	PathOptions[] records = new PathOptions[sheet.size()];
	for (int i = 0; i < sheet.size(); i++) {
		NoteSet note = sheet.getNote(i);
		PathOptions options = new PathOptions(note.count);
		options.visible = note.printable;
		options.pathMode = note.entry;
		options.pathFlag = (note.kind == NoteSet.KIND_PAIRED) ? PathOptions.ENABLED : PathOptions.DISABLED;
		options.setHidden(note.subset);
		options.name = note.title;
		options.text = note.measures;
		records[i] = options;
		length += options.byteSize() + getStringSize(note.layoutData) + getStringSize(note.shapeData) + getStringSize(note.displayData);
		for (int n = 1; n <= 5; n++)
			length += getStringSize(note.getNote(n));
		}
	out.writeBytes("SHET");
	out.writeInt(length);
	out.writeShort(sheet.getStartNumber());
	out.writeShort(sheet.size());
	for (int i = 0; i < sheet.size(); i++) {
		NoteSet note = sheet.getNote(i);
		records[i].writeTo(out);
		for (int n = 1; n <= 5; n++)
			writeString(out, note.getNote(n));
		writeString(out, note.layoutData);
		writeString(out, note.shapeData);
		writeString(out, note.displayData);
		}
	}

}
