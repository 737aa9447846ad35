/*
 * Glue mode of the knife tool: it keeps KnifeTool's behaviour but has its own caption, icon and
 * tooltip. After the parent's activation it switches the panel to glue and shows the "GlueTool"
 * helper label.
 */
package py3d.tools;

import app.theater.TheaterView;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;

public class GlueTool extends KnifeTool
{
  public GlueTool()
  {
  }

  public GlueTool(TheaterView view, SplineEditor editor, ProgramStarter starter)
  {
    super("GlueTool", view, editor, starter);
  }

  @Override
  public void attach(TheaterView view, SplineEditor editor, ProgramStarter starter)
  {
    super.attach(view, editor, starter);

    setIconName(starter.getSettings().getImageFile("glueTool.png"));
    setCaption("Glue Tool");
    setToolTipText("Glue tool.");
  }
  
  @Override
  public boolean activate()
  {
    // The glue mode and the use record run whether or not the switch happened.
    boolean switched = super.activate();

    getPanel().selectGlue();
    toolManager.getHelperManager().showLabel("GlueTool");

    // The parent's result is passed on unchanged, so callers still see whether the switch
    // happened.
    return switched;
  }
}
