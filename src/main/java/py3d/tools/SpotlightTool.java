/*
 * Selects one performer cell on the current page by label, by letter plus number, by name or by
 * click, and echoes the match in the panel's label and name fields. activate and onPositionChanged
 * load the page the same way, reset the selection and hide hoveredNodes after giving it origin as
 * its group id. onSelectionRemoved then draws light-gray bridges from cells to their hoveredNodes
 * matches, limited by bridgeMode. Panel events either set bridgeMode or route typed text to the
 * selection methods.
 */
package py3d.tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;

import app.layout.CastList;
import app.layout.CastMember;
import app.layout.Cell;
import app.theater.TheaterView;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.stage.StageMouseEvent;
import app.ui.tabs.ViewStateEvent;
import py3d.ui.panels.PerformerPanel;
import app.drill.toolbar.ToolButton;
import py3d.ui2.PropertyEvent;

public class SpotlightTool extends ToolButton
{
	private PerformerPanel panel;
	// 0 = no bridges, 1 = spotlighted performers only, 2 = all performers
	private int bridgeMode = 1;

	public SpotlightTool()
	{
	}

	public SpotlightTool(TheaterView view, SplineEditor editor, ProgramStarter starter)
	{
		super("SpotlightTool", 2, view, editor, starter);
	}

	public void attach (TheaterView view, SplineEditor editor, ProgramStarter starter)
	{
		super.attach(view, editor, starter);
		setIconName(starter.getSettings().getImageFile("spotlight.png"));
		setCaption("Spotlight Performer Tool");
		setToolTipText("Spotlight Performer tool.");
		editable = true;
	}

	/**
	 * Splits s into a letter and the rest, so "A12" gives 'A' and "12". It selects the cell with
	 * that symbol whose cast label equals the rest, ignoring case, and keeps the caret in the
	 * label field. With no label match it selects the last cell scanned with that symbol and
	 * blanks the name; with no such cell it blanks both fields. Empty input is ignored.
	 */
	private void selectByLetter (String s)
	{
		if (s.length() <= 0)
			return;

		CastList list = drill.getLabelList();
		int total = drill.getSegmentSize();
		short id = -1;
		char letter = s.charAt(0);
		String number = s.substring(1, s.length());

		for (int n = 0; n < total; n++)
		{
			Cell cell = drill.getSegment(n);
			if (cell.symbol == letter)
			{
				id = cell.getId();
				CastMember member = list.findMember(cell.getId());
				if ((member != null) && (member.getLabel().compareToIgnoreCase(number) == 0))
				{
					drill.selectCellAt(drill.getSegments().findCell(member.getId()), this.position);
					panel.setLabelTextKeepCaret(s);
					panel.setNameText(member.getName());
					return;
				}
			}
		}

		if (id == -1)
		{
			panel.setLabelText("");
			panel.setNameText("");
		}
		else
		{
			drill.selectCellAt (drill.getSegments().findCell(id), this.position);
			panel.setLabelText(s);
			panel.setNameText ("");
		}
	}

	private void selectByText (String s)
	{
		// Only the first label match is used; without one, the text is read as letter plus number.
		CastMember[] found = drill.getLabelList().findByLabel(s); CastMember member = (found.length > 0) ? found[0] : null;
		if (member == null)
			selectByLetter(s);
		else
		{
			drill.selectCellAt(drill.getSegments().findCell(member.getId()), this.position);
			panel.setLabelText(member.getLabel());
			panel.setNameText(member.getName());
		}
	}

	private void selectByName (String s)
	{
		// An unmatched name passes null to selectCellAt and leaves both fields as typed.
		CastMember[] found = drill.getLabelList().findByName(s); CastMember member = (found.length > 0) ? found[0] : null;
		if (member == null)
		{
			drill.selectCellAt(null, this.position);
		}
		else
		{
			drill.selectCellAt(drill.getSegments().findCell(member.getId()), this.position);
			panel.setLabelText(member.getLabel());
			panel.setNameTextKeepCaret(member.getName());
		}
	}

	public void onPointerPressed (StageMouseEvent event)
	{
		super.onPointerPressed(event);
		if (event.isConsumed())
			return;

		if (hasActiveEntity())
			return;

		// A press off any cell passes null to selectCellAt and blanks both fields.
		Cell cell = drill.getSegments().findCellAt(event.getStageLocation());
		drill.selectCellAt(cell, this.position);
		CastMember member = null;
		if (cell != null)
			member = drill.findLabel(cell.getId());
		if (member != null)
		{
			panel.setLabelText(member.getLabel());
			panel.setNameText(member.getName());
		}
		else
		{
			panel.setLabelText("");
			panel.setNameText("");
		}
	}

	public void onPositionChanged(ViewStateEvent event)
	{
		super.onPositionChanged(event);
		if (isActive())
		{
			// Repeats the page load from activate so the selection and bridges follow the new
			// position.
			drill.loadPage(this.position);
			drill.selectMissing();
			drill.storeHidden();
			drill.selectedNodes.reset();

			drill.hoveredNodes.setGroupId(this.origin);
			drill.hoveredNodes.setVisible(false);
		}
	}

	public void onSelectionRemoved (SelectionEvent event)
	{
		super.onSelectionRemoved(event);

		if (bridgeMode == 0)
			return;

		if (isActive() && !isReadOnly())
		{
			Graphics g = event.getGraphics();
			g.setColor(Color.lightGray);

			int n;
			for (n = 0; n < drill.getSegmentSize(); n++)
			{
				Cell c1 = drill.getSegment(n);

				// Mode 2 bridges every cell, while mode 1 bridges only cells matched in
				// selectedNodes. A cell with no hoveredNodes match gets no line.
				if ( (bridgeMode == 2) ||
					 ((bridgeMode == 1) && (drill.selectedNodes.findMatch(c1) != null)))
				{
					Cell c2 = drill.hoveredNodes.findMatch(c1);
					if (c2 != null)
					{
						g.drawLine (c1.getScreenPoint(this.drill.view).x,
									c1.getScreenPoint(this.drill.view).y,
									c2.getScreenPoint(this.drill.view).x,
									c2.getScreenPoint(this.drill.view).y
									);
					}
				}
			}
		}
	}

	public void onStateChanged (PropertyEvent event)
	{
		// Only names not handled here reach super.onStateChanged.
		if (event.getName() == "BridgeNone")
		{
			bridgeMode = 0;
			drill.notifyChanged();
		}
		else if (event.getName() == "BridgeSpotlight")
		{
			bridgeMode = 1;
			drill.notifyChanged();
		}
		else if (event.getName() == "BrigeAll")
		{
			bridgeMode = 2;
			drill.notifyChanged();
		}
		else if (event.getName() == "LabelTyped")
		{
			this.selectByText(event.getText());
		}
		else if (event.getName() == "NameTyped")
		{
			this.selectByName(event.getText());
		}
		else if (event.getName() == "Clear")
		{
			drill.selectCellAt(null, this.position);
			panel.setLabelText("");
			panel.setNameText("");
		}
		else
			super.onStateChanged(event);
	}

	public boolean activate()
	{
		if (!super.activate())
			return false;

		// The panel exists before the page load, and the name field gets focus last so typing
		// starts there.
		panel = new PerformerPanel(this.view);
		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		showPanel(panel, "Spotlight Tool Control Panel");

		drill.loadPage(this.position);
		drill.selectMissing();
		drill.storeHidden();
		drill.selectedNodes.reset();
		drill.hoveredNodes.setGroupId(origin);
		drill.hoveredNodes.setVisible(false);
		drill.reloadLabels();

		applyCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		attachListeners(true);
		view.setStatus("SpotlightTool");
		panel.focusNameField();

		return true;
	}

	public void deactivate()
	{
		hidePanel();
		super.deactivate();
	}
}
