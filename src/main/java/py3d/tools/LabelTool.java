/*
 * Edits the performer cells of the current page: labels, names, symbols, colours and where each
 * label sits around its cell. One cell at a time is selected and marked with a circle handle.
 * Panel events are routed by name in onStateChanged to small editing helpers. Each edit changes
 * drill state at once and sets a dirty flag. cancelIfActive then uses those flags to save labels,
 * copy styles and copy label offsets to other pages. activate resets the flags, creates the panel
 * and selects the first cell, so it must run before any event is handled.
 */
package py3d.tools;

import app.drill.toolbar.PreviewBridgeOption;
import app.layout.CastMember;
import app.layout.Cell;
import app.layout.CellList;
import app.theater.TheaterView;
import java.awt.Color;
import java.awt.Cursor;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.CircleHandle;
import py3d.stage.StageMouseEvent;
import py3d.ui.panels.LabelEditPanel;
import py3d.ui2.PropertyEvent;

public class LabelTool extends PreviewBridgeOption {
	private LabelEditPanel labelPanel=null;
	/**
	 * The cell being edited. Most handlers use it directly and assume activate has set it.
	 */
	private Cell selected=null;
	private boolean labelsDirty=false;
	private boolean positionsDirty=false;
	private boolean styleDirty=false;
	/**
	 * Set by the bulk symbol and colour actions. Once true, per-cell style records stop and
	 * applyChanges copies whole pages.
	 */
	private boolean colorsDirty=false;
	/**
	 * Per-cell symbol and style overrides gathered for applyChanges while colorsDirty is false.
	 */
	private CellList labelList=new CellList();

	public LabelTool() {
	}

	public LabelTool(TheaterView theater, SplineEditor editor, ProgramStarter starter) {
		super("LabelTool",theater,editor,starter);
	}

	public void attach(TheaterView theater, SplineEditor editor, ProgramStarter starter) {
		super.attach(theater,editor, starter);
		setIconName(starter.getSettings().getImageFile("labelTool.png"));
		setCaption("Performer Labeling Tool");
		setToolTipText("Performer labeling tool.");
		setEnabled(false);
	}

	private void onSelectionChanged(Cell segment) {
		// A null cell leaves the current selection and handle unchanged.
		if (segment!=null) {
			// Replaces all drill points with one circle handle on the chosen cell, so only it is
			// marked.
			drill.clearPoints();
			drill.insertHandle(new CircleHandle(drill,segment.position));
			selected=segment;
			labelPanel.setLabelData(drill.findLabel(selected.getId()));
			labelPanel.setSymbol(selected.symbol,drill.getColorOf(segment));
			labelPanel.focusSymbol();
		}
	}
	
	/**
	 * Scans back from the end past digits and keeps the rest. Examples: "Row12" gives "Row", "12"
	 * gives "", "abc" stays "abc".
	 */
	private String stripNumberSuffix(String text) {
		int pass=text.length()-1;
		while (pass>=0) {
			char part=text.charAt(pass);
			if ((part<'0')|(part>'9')) {
				break;
			}
			pass--;
		}
		return text.substring(0,pass+1);
	}

	/**
	 * Gathers the trailing digits and parses them, so "Row12" gives 12. With no trailing digits,
	 * parseInt gets an empty string and throws NumberFormatException. Too many digits also throw.
	 */
	private int parseNumberSuffix(String text) {
		StringBuffer source=new StringBuffer();
		int pass=text.length()-1;
		while (pass>=0) {
			char part=text.charAt(pass);
			if ((part<'0')|(part>'9')) {
				break;
			}
			source.insert(0,part);
			pass--;
		}
		return Integer.parseInt(source.toString());
	}

	/**
	 * Relabels every cell after the selected one, in segment order, and leaves the selected cell
	 * itself alone. Each label is the prefix of baseValue plus the previous label's number plus
	 * increment. Example: base "A5" with +1 gives A6, A7 and so on. With -1 it gives A4, A3. If
	 * the selected cell is not found, nothing changes.
	 */
	private void renumberLabels(int increment,String baseValue) {
		boolean started=false;
		int index=0;
		String nextLabel=new String(baseValue);
		int lastNode=drill.getSegmentSize();
		Cell segment;
		while (index<lastNode) {
			segment=drill.getSegment(index);
			int nextValue;
			if (started) {
				try {
					nextValue=parseNumberSuffix(nextLabel);
				} catch (Exception any) {
					nextValue=0;
				}
				nextLabel=stripNumberSuffix(baseValue) + new Integer(nextValue+increment).toString();
				setLabelName(segment,nextLabel);
			}
			if (segment.isSameAs(selected)) {
				started=true;
			}
			index++;
		}		
	}

	private void setLabelName(Cell segment,String labelText) {
		CastMember label=drill.findLabel(segment.getId());
		if (label==null) {
			// A missing cast member is created with only its label text and a null name.
			drill.addLabel(new CastMember(segment.getId(),labelText,null));
		} else {
			drill.setLabelText(label,labelText);
		}
		labelsDirty=true;
	}

	//used for one name only
	private void setSelectedName(String value) {
		CastMember label=drill.findLabel(selected.getId());
		if (label==null) {
			// A new cast member here gets only a name and a null label text, the reverse of
			// setLabelName.
			drill.addLabel(new CastMember(selected.getId(),null,value));
		} else {
			drill.setLabelName(label,value);
		}
		labelsDirty=true;
	}

	//used to apply name to all
	private void setAllNames(String value) {
		int lastNode=drill.getSegmentSize();
		Cell segment;
		for (int node=0;node<lastNode;node++) {
			segment=drill.getSegment(node);
			CastMember label=drill.findLabel(segment.getId());
			if (label==null) {
				drill.addLabel(new CastMember(segment.getId(),null,value));
			} else {
				drill.setLabelName(label,value);
			}
		}
		labelsDirty=true;
	}

	/**
	 * Records a style override for applyChanges. A space symbol or non-positive flags keep the
	 * existing values of a found entry. A new entry stores both values as given, even a space or
	 * -1.
	 */
	private void setLabelStyle(Cell target,char symbol,byte flags) {
		// After a bulk repeat, applyChanges copies whole pages, so per-cell records would go
		// unused.
		if (colorsDirty) return;
		Cell found=labelList.findMatch(target);
		if (found!=null) {
			if (symbol!=' ') {
				found.symbol=symbol;
			}
			if (flags>0) {
				found.style=flags;
			}
		} else {
			Cell labelCell=new Cell(target);
			labelCell.symbol=symbol;
			labelCell.style=flags;
			labelList.add(labelCell);
		}
	}

	private void applySymbol() {
		char styleSymbol=labelPanel.firstSymbol();
		Cell selection=drill.getSegments().findMatch(selected);
		selection.symbol=styleSymbol;
		// Passing -1 leaves the style of an existing record untouched and changes only its symbol.
		setLabelStyle(selected,styleSymbol,(byte)-1);
		styleDirty=true;
	}

	private void applyColor() {
		Color styleColor=labelPanel.getSymbolColor();
		Cell selection=drill.getSegments().findMatch(selected);
		drill.setCellColor(selection,styleColor);
		// Passing a space keeps the recorded symbol and stores the cell's style, which
		// setCellColor may have updated.
		setLabelStyle(selected,' ',selection.style);
		styleDirty=true;
	}

	/**
	 * Gives the first cell the panel's first symbol and each later cell the panel's next symbol in
	 * turn.
	 */
	private void repeatSymbol() {
		int lastNode=drill.getSegmentSize();
		Cell segment;
		char symbol=labelPanel.firstSymbol();
		for (int node=0;node<lastNode;node++) {
			segment=drill.getSegment(node);
			segment.symbol=symbol;
			symbol=labelPanel.nextSymbol();
		}
		drill.notifyChanged();
		styleDirty=true;
		colorsDirty=true;
	}

	private void repeatColor() {
		int lastNode=drill.getSegmentSize();
		Cell segment;
		Color color=labelPanel.getSymbolColor();
		for (int node=0;node<lastNode;node++) {
			segment=drill.getSegment(node);
			drill.setCellColor(segment,color);
		}
		drill.notifyChanged();
		styleDirty=true;
		colorsDirty=true;
	}

	private void setContourPosition() {
		drill.getSegments().orientAll(labelPanel.isContourA(),labelPanel.isAlternate());
		positionsDirty=true;
	}

	/**
	 * After a bulk repeat, whole cell data is copied either to every page or to the
	 * origin-to-position range. Otherwise only the recorded overrides in labelList are copied.
	 */
	private void applyChanges() {
		if (colorsDirty) {
			if (labelPanel.isAllCounts()) {
				drill.applyToAll();
			} else {
				drill.applyCellsRange(origin,position);
			}
		} else {
			if (labelPanel.isAllCounts()) {
				drill.applyCellsToAll(labelList);
			} else {
				drill.applyCells(labelList,origin,position);
			}
		}
	}

	/**
	 * Copies label offsets to every page, to the pages after origin up to position (origin
	 * excluded), or to the current position only.
	 */
	public void applyPositions() {
		if (!positionsDirty) return;
		if (labelPanel.isAllCountsSymbol()) {
			int firstNode=0;
			for (int pass=firstNode;pass<=drill.getPageCount()-1;pass++) {
				drill.applyOffsets(pass);
			}
		} else if (labelPanel.isRangeSelected()) {
			for (int pass=origin+1;pass<=position;pass++) {
				drill.applyOffsets(pass);
			}
		} else {
			drill.applyOffsets(position);
		}
	}

	/**
	 * Stores each cell's placement as an angle scaled so that π maps to 128. With alternation the
	 * first cell and every second one after it get π added. Example: a distance of 0.5 gives 20,
	 * or 148 with π added. Double.byteValue narrows that to -108.
	 */
	private void placeAlternate() {
		int lastNode=drill.getSegmentSize();
		Cell segment;
		double shift=labelPanel.getDistance();
		double offset=0;
		for (int node=0;node<lastNode;node++) {
			segment=drill.getSegment(node);
			if (labelPanel.isAlternate()) {
				if (offset==0) {
					offset=Math.PI;
				} else {
					offset=0;
				}
			}
			segment.setPlacement(new Double((shift+offset)/Math.PI*128.0).byteValue(),drill.view);
		}
		positionsDirty=true;
		drill.notifyLabels();
	}

	/**
	 * Moves every label one step farther or closer by adding the argument to its stored placement
	 * value.
	 */
	private void shiftPositions(int alternate) {
		int lastNode=drill.getSegmentSize();
		Cell segment;
		int offset=0;
		for (int node=0;node<lastNode;node++) {
			segment=drill.getSegment(node);
			segment.setPlacement(segment.getValue()+alternate,drill.view);
		}
		positionsDirty=true;
		drill.notifyLabels();
	}

    @Override
	public void onPointerPressed(StageMouseEvent event) {
	    super.onPointerPressed(event);
	    if (event.isConsumed()) return;
        if (!hasActiveEntity()) {
            // Clicking on a cell selects it; clicks on empty space do nothing.
            Cell hit=drill.getSegments().findCellAt(event.getStageLocation());
            if (hit!=null) {
                onSelectionChanged(hit);
            }
        }
    }

	@Override
	public void nudgeSelection(String dir) {
		super.nudgeSelection(dir);
		// Left and down step to the previous cell, right and up to the next, through the panel's
		// own buttons.
		if (dir=="LEFT") {
			labelPanel.clickPrevious();
		}
		if (dir=="RIGHT") {
			labelPanel.clickNext();
		}
		if (dir=="UP") {
			labelPanel.clickNext();
		}
		if (dir=="DOWN") {
			labelPanel.clickPrevious();
		}
	}

	@Override
	public void onStateChanged(PropertyEvent event) {
		// The superclass handles the event first, and the tool's own handling follows for the
		// named events.
		super.onStateChanged(event);
		if (event.getName()=="Previous") {
			onSelectionChanged(drill.getSegments().previousNode(selected));
		} else if (event.getName()=="Next") {
			onSelectionChanged(drill.getSegments().nextNode(selected));
		} else if (event.getName()=="Label Changed") {
			setLabelName(selected,event.getText());
		} else if (event.getName()=="Name Changed") {
			setSelectedName(event.getText());
		} else if (event.getName()=="Repeat Name") {
			setAllNames(event.getText());
		} else if (event.getName()=="Symbol Changed") {
			applySymbol();
		} else if (event.getName()=="Color Changed") {
			applyColor();
		} else if (event.getName()=="Repeat Symbol") {
			repeatSymbol();
		} else if (event.getName()=="Repeat Color") {
			repeatColor();
		} else if (event.getName()=="AddToEnd") {
			renumberLabels(1,event.getText());
		} else if (event.getName()=="DecToEnd") {
			renumberLabels(-1,event.getText());
		} else if (event.getName()=="Label Position") {
			if (event.getText()=="ContourA") {
				setContourPosition();
			}
			if (event.getText()=="ContourB") {
				setContourPosition();
			}
			if (event.getText()=="Alternate") {
				// Alternation follows a contour if either contour mode is chosen, and otherwise
				// uses compass placement.
				if (labelPanel.isContourA()|labelPanel.isContourB()) {
					setContourPosition();
				} else {
					placeAlternate();
				}
			}
			if (event.getText()=="Compass") {
				placeAlternate();
			}
			if (event.getText()=="Farther") {
				shiftPositions(1);
			}
			if (event.getText()=="Closer") {
				shiftPositions(-1);
			}
		} else if (event.getName()=="ShowSymbols") {
			drill.setDisplay(!labelPanel.isShowSymbols(),labelPanel.isShowSymbols());
		}
	}

	@Override
	public boolean activate() {
		if (!super.activate()) {
			return false;
		}
		drill.restoreTempNodes();
		drill.selectedNodes.setGroupId(position);
		drill.selectedNodes.notifyChanged();
		drill.selectNodes();
		drill.syncLabels();
		drill.setAllFlags(false);
		drill.selectedNodes.setVisible(false);
		drill.setLocked(true);
		drill.setNodesHighlighted(true);
		labelPanel=new LabelEditPanel(view,position,origin);
		showPanel(labelPanel,"Performer Labeling Control Panel");
		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		// The page cache is cleared, the dirty flags are reset and the override list is emptied,
		// so each activation starts with nothing pending.
		toolManager.getPageCache().clear();
		labelsDirty=false;
		positionsDirty=false;
		styleDirty=false;
		colorsDirty=false;
		labelList.clear();
		// Starts with the first cell selected, so handlers that read the selection have a cell to
		// work on.
		onSelectionChanged(drill.getSegment(0));
		drill.setDisplay(!labelPanel.isShowSymbols(),labelPanel.isShowSymbols());
		labelPanel.focusLabel();
		attachListeners(true);
		return true;
	}

	@Override
	public void cancelIfActive() {
		if (isActive()) {
			// Order matters: labels are saved first, then styles and offsets are copied to other
			// pages.
			if (labelsDirty) {
				drill.saveLabels();
			}
			if (styleDirty) {
				applyChanges();
			}
			if (positionsDirty) {
				applyPositions();
			}
		}
		super.cancelIfActive();
		// Always returns to the default tool, even when this tool was not active.
		toolbar.selectDefaultTool();
	}

}
