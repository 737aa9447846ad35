/*
 * Specializes the knife tool: attaching sets its icon, caption and tooltip, and activating runs
 * the parent activation, refreshes the panel and shows the KnifeTool helper label, returning the
 * parent's result.
 */
package py3d.tools;

import app.theater.TheaterView;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;

public class KnifeTool2 extends KnifeTool
	{
	public KnifeTool2()
		{
		}

	public KnifeTool2(TheaterView view,SplineEditor editor,ProgramStarter starter)
		{
		super("KnifeTool",view,editor,starter);
		}
		
	public void attach(TheaterView view,SplineEditor editor,ProgramStarter starter)
		{
		super.attach(view,editor,starter);
		setIconName(starter.getSettings().getImageFile("knifeTool.png"));
		setCaption("Knife Tool");
		setToolTipText("Knife tool.");
		}

	public boolean activate()
		{
		boolean ok=super.activate();
		getPanel().refresh();
		this.toolManager.getHelperManager().showLabel("KnifeTool");
		return(ok);
		}

	}
