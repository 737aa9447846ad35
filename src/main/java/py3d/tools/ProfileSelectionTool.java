package py3d.tools;

import java.awt.Color;
import java.awt.Cursor;
import java.util.Vector;

import app.layout.CastMember;
import app.layout.Cell;
import app.theater.TheaterView;
import py3d.editor.NodeChain;
import py3d.editor.SplineEditor;
import py3d.stage.StageMouseEvent;
import py3d.ui2.PropertyEvent;
import py3d.setup.ProgramStarter;
import app.drill.toolbar.ToolButton;
import py3d.ui.panels.ColorSearchPanel;
import app.ui.tabs.ViewStateEvent;

/**
 * ProfileSelectionTool is a tool panel used to select items based on their 
 * profile: name, label, symbol or color. Items can be added to or removed 
 * from the selection using the "Include" or "Exclude" options.
 */
public class ProfileSelectionTool extends ToolButton {
	private ColorSearchPanel profilePanel;
	
	/**
	 * Constructor for the ProfileSelectionTool.
	 */
	public ProfileSelectionTool(TheaterView theater, SplineEditor splineEditor, ProgramStarter starter) {
		super("ProfileSelTool",2, theater, splineEditor, starter);
	}
	
	/**
	 * Attach to drill controls.
	 */
	public void attach(TheaterView theater, SplineEditor splineEditor, ProgramStarter starter) {
		super.attach(theater, splineEditor, starter);
		setIconName(starter.getSettings().getImageFile("labelSelectionTool.png"));
		setCaption("Selection (by Profile) Tool");		
		setToolTipText("Select by Profile.");
	}

	/**
	 * Collect the distinct colors of the nodes.
	 * @return the array of colors.
	 */
	private Color[] collectColors() {
		 // Colors keep their first-seen order, and each appears once by equals. An empty chain
		 // gives an empty array.
		 Vector colorList = new Vector();
		 NodeChain spline = drill.getSegments();

		 for (int i=0; i < spline.size(); i++) {
			 Color nextColor = drill.getColorOf(spline.getCell(i)); 
			 boolean isFound = false;
			 for (int j=0; j < colorList.size(); j++)
				 if (((Color)colorList.elementAt(j)).equals(nextColor))
					 isFound = true;
			 if (!isFound)
				 colorList.addElement(nextColor); 
		 }

		 Color[] buf = new Color[colorList.size()];
		 colorList.copyInto(buf);
		 return buf; 
	}

	/**
	 * Add the highlighted nodes to the selection.
	 */
	private void includeSelected() {
		// Added cells are applied and hovering is cleared, so the next search starts from an empty
		// hover set.
		drill.clearPoints();
		for (int i=0; i < drill.hoveredNodes.size(); i++) 
			drill.selectedNodes.addNode(drill.hoveredNodes.getCell(i),true);
		drill.selectedNodes.notifyChanged();
		drill.hoveredNodes.clear();
		drill.selectedNodes.notifyChanged();
	}
	
	/**
	 * Clear all selected nodes and handles 
	 */
	private void clearSelection() {
		drill.clearPoints();
		drill.selectedNodes.clear();
	}
	
	/**
	 * Remove the highlighted nodes from the selection.
	 */
	private void excludeSelected() {
		drill.clearPoints();
		for (int i=0; i < drill.hoveredNodes.size(); i++) 
			drill.selectedNodes.remove(drill.hoveredNodes.getCell(i));
		drill.hoveredNodes.clear();
		drill.selectedNodes.notifyChanged();
	}
	
	/**
	 * Called when the "All" button is pressed.
	 */
	private void selectAll() {
		drill.clearPoints();
		drill.selectedNodes.clear();
		drill.selectMissing();
	}

	/**
	 * Called when a name is typed in.
	 */
	private void selectByName(String name) {
		// Each search replaces the hover set rather than adding to it.
		drill.hoveredNodes.clear();
		
		CastMember[] labels = drill.getLabelList().findByName(name);
		for (int i=0; i < labels.length; i++) {
			NodeChain segs = drill.getSegments();
			Cell currentCell = segs.findCell(labels[i].getId());
			// Labels whose key matches no cell are skipped.
			if (currentCell != null)
				drill.hoveredNodes.addNode(currentCell, false);
		}
		drill.rebuildHovered();
		drill.setAllFlags(false);
	}

	/**
	 * Called when the label is typed in.
	 */
	private void selectByLabel(String label) {
		drill.hoveredNodes.clear();
		
		CastMember[] labels = drill.getLabelList().findByLabel(label);
		for (int i=0; i < labels.length; i++) {
			NodeChain segs = drill.getSegments();
			Cell currentCell = segs.findCell(labels[i].getId());
			if (currentCell != null)
				drill.hoveredNodes.addNode(currentCell, false);
		}
		drill.rebuildHovered();
		drill.setAllFlags(false);
	}

	/**
	 * Called when symbols are typed in. 
	 */
	private void selectBySymbol(String symbol) {
		drill.hoveredNodes.clear();
		
		NodeChain items = drill.getSegments();
		for (int i=0; i < items.count(); i++) {
			Cell cell = items.getCell(i);
			// A cell matches when its symbol appears anywhere in the typed text, so several
			// symbols can be typed at once.
			if (symbol.indexOf(cell.symbol) != -1) 
				drill.hoveredNodes.addNode(cell, false);
		}
		drill.rebuildHovered();
		drill.setAllFlags(false);
	}

	/**
	 * Called when a color is chosen from a pop-up menu.
	 */
	private void selectByColor(Color color) {
		drill.hoveredNodes.clear();
		NodeChain items = drill.getSegments();
		for (int i=0; i < items.count(); i++) {
			Cell cell = items.getCell(i);
			if (drill.getColorOf(cell).equals(color))
				drill.hoveredNodes.addNode(cell, false);
		}
		drill.rebuildHovered();
		drill.setAllFlags(false);
	}
	
	/**
	 * Show the details of the node clicked on in the drawing area.
	 */
	public void onPointerPressed(StageMouseEvent event) {

		super.onPointerPressed(event);
		
		if (event.isConsumed())
			return;
		
		if (!hasActiveEntity()){
			// No details are shown when there is no cell at the location or the cell's symbol has
			// no label.
			Cell cell = drill.getSegments().findCellAt(event.getStageLocation());
			if (cell == null)
				return;
			CastMember label = drill.getLabelList().findBySymbol(cell.symbol);
			if (label == null)
				return;
			profilePanel.setValues(cell.symbol, label.getName(), label.getLabel(), drill.getColorOf(cell));
		}
	}

	/**
	 * Update the selections based on the current time line position.
	 */
	public void onPositionChanged(ViewStateEvent event) {
		super.onPositionChanged(event);
		if (isActive()) {
			drill.loadPage(position);
			drill.selectedNodes.setGroupId(position);
			drill.selectedNodes.notifyChanged();
	
			drill.hoveredNodes.setGroupId(position);
			drill.hoveredNodes.notifyChanged();
			
			drill.rebuildHovered();
			drill.setAllFlags(false);
		}
	}

	/**
	 * Respond to events in the color search panel.
	 */
	public void onStateChanged(PropertyEvent event) {
		// Only names not handled here reach the base class. Accept turns the tool off.
		if (event.getName() == "All")
			selectAll();
		else if (event.getName() == "NameTyped")
			selectByName(event.getText());
		else if (event.getName() == "ColorPicked")
			selectByColor((Color)event.getValue());
		else if (event.getName() == "LabelTyped")
			selectByLabel(event.getText());
		else if (event.getName() == "SymbolTyped")
			selectBySymbol(event.getText());
		else if (event.getName() == "Include")
			includeSelected();
		else if (event.getName() == "Exclude")
			excludeSelected();
		else if (event.getName() == "None")
			clearSelection();
		else if (event.getName() == "Accept")
			cancelIfActive();
		else
			super.onStateChanged(event);
	}

	
	/**
	 * Activate the label selection tool.
	 */
	public boolean activate() {
		
		if (!super.activate())
			return false;
		
		// The panel is created before anything below reads it.
		profilePanel = new ColorSearchPanel(view);
		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		showPanel(profilePanel, "Profile Selection Tool Panel");
		
		drill.loadPage(position);
		drill.reloadLabels();
		// Labels are loaded before colors are collected for the panel.
		drill.addMissingLabels();
		
		drill.setLocked(true);
		drill.setAllFlags(false);

		// Selected nodes track position changes and are not persistent while the tool is active.
		// Hovered nodes do not track.
		drill.selectedNodes.setVisible(true);
		drill.selectedNodes.setDetailed(false);
		drill.hoveredNodes.setVisible(false);

		profilePanel.setColors(collectColors());
		attachListeners(false);
		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		view.setStatus("ProfileSelectionTool");
		profilePanel.focusSymbolField();

		return true;
	}
	
	/**
	 * Keep the selection and restore node tracking when the tool is turned off.
	 */
	public void deactivate() { 
		// Temporary nodes are committed before the selection is stashed. An empty selection is not
		// stashed.
		drill.commitTempNodes();
		if (drill.selectedNodes.size() > 0) 
			drill.stashNodes();
		hidePanel();
		super.deactivate();
		drill.restoreTempNodes();
		drill.selectedNodes.setVisible(true);
		// This puts back the persistence that activate turned off.
		drill.selectedNodes.setDetailed(true);
	}	
}
