package py3d.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.JTextPane;

import app.drill.toolbar.TextTemplateListEditor;
import app.drill.toolbar.ToolButton;
import app.layout.Element;
import app.layout.TextBox;
import app.theater.TheaterView;
import app.ui.tabs.ViewStateEvent;
import game.field.Point2F;
import py3d.editor.SelectionEvent;
import py3d.editor.ShapeList;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.shape.Handle;
import py3d.stage.StageMouseEvent;
import py3d.ui.DockPanel;
import py3d.ui.panels.TextTemplatePanel;
import py3d.ui2.PropertyEvent;

/**
 * Editor tool for authoring text template boxes over the field.
 * <p>
 * The user places two corners of a box, then edits its text content in a panel docked
 * over that box. Saved boxes are linked to drill handles and re-opened by clicking inside them.
 */
public class TextTool extends ToolButton {

  public TextTool() {}

  public TextTool(TheaterView view, SplineEditor splineEditor, ProgramStarter starter) {
    super("TextToolV4", 16, view, splineEditor, starter);
  }

  private TextTemplatePanel templatePanel = null;

  @Override
  public void attach(TheaterView view, SplineEditor splineEditor, ProgramStarter starter) {
    super.attach(view, splineEditor, starter);
    setIconName(starter.getSettings().getImageFile("textTool.png"));
    setCaption("Text Tool");
    setToolTipText("Text tool.");
    setEnabled(true);

    dockPanel = view.getMiscView();
  }

  private ShapeList shapeList = null;          // Shape overlay list.

  private TextBox textBox = null;                // Text line box currently on screen.
  private Handle startHandle = null;           // One corner of the line box.
  private Handle endHandle = null;             // Other corner of the line box.

  private DockPanel dockPanel;                 // Docking panel that holds the text editor.
  private JTextPane textPane = new JTextPane();    // Editor used to enter text.
  private JPanel contentPanel = new JPanel(); // Container for the text pane.

  /** Applies the text box font to the editor pane. */
  private void applyFont() {
    textPane.setFont(textBox.getFont());
  }

  /** Called to start a new text box. */
  private void beginText(StageMouseEvent e) {
    textBox = drill.addTextBox(e.getStagePoint());

    // ref1 links the handle to the box id, and ref2 0 marks the start corner.
    Handle startHandle = drill.findOrAdd(e.getStagePoint(), e.getViewPoint());
    startHandle.ref1 = textBox.getId();
    startHandle.ref2 = 0;
    textBox.setCorner(0, startHandle.makePoint(), drill.view);
    this.startHandle = startHandle;

    applyFont();
    textPane.setText("");
  }

  /** Hide the docked editor. */
  private void hideEditor() {
    if (textBox == null) {
      return;
    }
    drill.clearKnots();
    dockPanel.setVisible(false);
    // Parks the hidden panel off the visible area; positionEditor sets a real location before
    // showing it again.
    dockPanel.setLocation(-2000, -2000);
    startHandle = endHandle = null;
    textBox = null;
  }

  /** Dock the selection panel to a textbox. */
  private void editTemplate(int id) {

    if (textBox != null) {
      // Save any text box currently active before editing another.
      saveText();
    }

    // Element ids are short, so the id is narrowed before lookup.
    textBox = (TextBox) drill.findElementById((Integer.valueOf(id)).shortValue());
    // Relinks by scanning type 1 handles whose ref1 is this box id: ref2 0 marks the start corner,
    // and any other value marks the end.
    for (int loop = 0; loop < drill.count(); loop++) {
      Handle point = drill.getPoint(loop);
      if (point.hasType(1)) {
        if (point.ref1 == id) {
          if (point.ref2 == 0) {
            startHandle = point;
          } else {
            endHandle = point;
          }
        }
      }
    }

    // Make sure template panel matches new template settings.
    templatePanel.setFramed(textBox.framed);
    templatePanel.setTransparent(textBox.transparent);
    templatePanel.setSerif(textBox.serif);

    updateOutline(null);
    applyFont();
    textPane.setText(textBox.getText());
    positionEditor();
  }

  /** Saves text content to the active text box. */
  private void saveText() {

    if (textBox == null) {
      return;
    }

    String text = textPane.getText();
    // Stored text always ends in CRLF; an empty pane is saved as "\r\n".
    if (!text.endsWith("\r\n")) {
      text = text + "\r\n";
    }
    textBox.setText(text);

    // Ensure template settings are persisted.
    textBox.framed = templatePanel.isFramed();
    textBox.transparent = templatePanel.isTransparent();
    textBox.serif = templatePanel.isSerif();

    // With textBox cleared, later saveText and hideEditor calls return at once.
    textBox = null;

    // Hide text entry panel.
    dockPanel.setVisible(false);
    dockPanel.setLocation(-2000, -2000);
  }

  private void removeParts(int id) {
    // Iterates backwards so removing a handle does not shift the indexes still to be visited.
    for (int loop = drill.count() - 1; loop >= 0; loop--) {
      Handle point = drill.getPoint(loop);
      if (point.ref1 == id) {
        drill.removePoint(point);
      }
    }
  }

  /**
   * Restore links between text boxes and matching handles.
   */
  private void rebuildParts() {

    // Each type 2 element is a text box. Every non-null corner gets its handle's ref1 set to the
    // box id and its ref2 set to the corner index; findHandleFor must return a handle for each
    // corner.
    int count = drill.constraintCount();
    for (int loop = 0; loop < count; loop++) {
      Element shape = drill.getElement(loop);
      if (shape.isType(2)) {
        TextBox box = (TextBox) shape;
        for (int intLoop = 0; intLoop < 2; intLoop++) {
          if (box.corners[intLoop] != null) {
            Handle link = drill.findOrAddAt(box.corners[intLoop]);
            link.ref1 = shape.getId();
            link.ref2 = intLoop;
          }
        }
      }
    }
  }

  /**
   * Resets state and removes the current text template and all associated
   * drill handles.
   */
  private void deleteTemplate() {

    if (textBox == null) {
      return;
    }

    // The box is removed before its handles, and hideEditor runs last because it clears textBox
    // and the outline knots.
    shapeList.addElement(textBox);
    drill.removeElement((Element) textBox);

    removeParts(textBox.getId());

    hideEditor();
  }

  /**
   * Creates a simple outline of where the text template will be placed.
   * @param point The opposite corner to use while the template has only one corner.
   */
  private void updateOutline(Point2F point) {

    if (textBox == null) {
      return;
    }

    drill.clearKnots();
    // While only corner 0 exists, point is the live opposite corner and must be non-null. Five
    // knots close the rectangle, so corner 0 (0, 0) and point (4, 3) give (0, 0), (0, 3), (4, 3),
    // (4, 0), (0, 0).
    if (textBox.corners[1] == null) {
      drill.addKnot(textBox.corners[0]);
      drill.addKnot(new Point2F(textBox.corners[0].x, point.y));
      drill.addKnot(point);
      drill.addKnot(new Point2F(point.x, textBox.corners[0].y));
      drill.addKnot(textBox.corners[0]);
    } else {
      drill.addKnot(textBox.corners[0]);
      drill.addKnot(new Point2F(textBox.corners[0].x, textBox.corners[1].y));
      drill.addKnot(textBox.corners[1]);
      drill.addKnot(new Point2F(textBox.corners[1].x, textBox.corners[0].y));
      drill.addKnot(textBox.corners[0]);
    }
  }

  /** Locate the text editor over the text template location. */
  private void positionEditor() {

    // Make sure the editor pane always follows the editor template.
    int x = Math.min(startHandle.getCenter().x, endHandle.getCenter().x);
    int y = Math.min(startHandle.getCenter().y, endHandle.getCenter().y);

    dockPanel.setLocation(x + 4, y + 18);
    dockPanel.setSize(Math.abs(endHandle.getCenter().x - startHandle.getCenter().x - 1),
        Math.abs(endHandle.getCenter().y - startHandle.getCenter().y));
    dockPanel.setVisible(true);
    textPane.requestFocus();
  }

  /**
   * Shifts the text box while a text template already starts at its first corner.
   * @param testBox The TextBox to test.
   */
  private TextBox avoidOverlap(TextBox testBox) {

    // While a start handle sits near corner 0, both corners move by (-1.5, +1.5) and the test
    // repeats; a corner at (10, 10) moves to (8.5, 11.5). corners[1] must be non-null.
    boolean itFound = false;

    Point2F cornerA = testBox.corners[0];

    for (int loop = 0; loop < drill.count(); loop++) {
      Handle test = drill.getPoint(loop);
      if (test.isNear(cornerA)) {
        if (test.getType() == 1) {
          if (test.ref2 == 0) {
            testBox.corners[0] = testBox.corners[0].translated(-1.5f, 1.5f);
            testBox.corners[1] = testBox.corners[1].translated(-1.5f, 1.5f);
            testBox.updatePoints(drill.view);
            itFound = true;
          }
        }
      }
    }

    if (itFound) {
      return avoidOverlap(testBox);
    } else {
      return testBox;
    }
  }

  /**
   * Load the selected text template.
   * @param template The template to copy.
   */
  private void applyTemplate(TextBox template) {

    if (textBox != null) {
      // Save any text box currently active before applying a template.
      saveText();
    }

    // Copies the chosen template, shifted clear of existing boxes, then links handles to both
    // corners as start (0) and end (1).
    textBox = drill.copyTextBox(avoidOverlap(new TextBox(template)));
    startHandle = drill.findOrAddAt(textBox.corners[0]);
    startHandle.ref1 = textBox.getId();
    startHandle.ref2 = 0;
    textBox.setCorner(0, startHandle.makePoint(), drill.view);

    endHandle = drill.findOrAddAt(textBox.corners[1]);
    endHandle.ref1 = textBox.getId();
    endHandle.ref2 = 1;
    textBox.setCorner(1, endHandle.makePoint(), drill.view);

    applyFont();
    textPane.setText(template.getText());
    positionEditor();
  }

  /**
   * Resolve a point inside a text template to the start handle of that template.
   * @param cursor The point to test.
   */
  private Handle findStartAt(Point cursor) {

    // Pairs every start handle (ref2 0) with the end handle (ref2 1) of the same box id. A hit
    // only counts when the cursor lies between the two centers inclusively, so the start must be
    // top-left and the end bottom-right.
    for (int loop = 0; loop < drill.count(); loop++) {
      Handle one = drill.getPoint(loop);
      if (one.ref2 == 0) {
        // This is a start handle.

        for (int loopB = 0; loopB < drill.count(); loopB++) {
          Handle alt = drill.getPoint(loopB);
          if (alt.ref2 == 1) {
            // This is an end handle.

            if (alt.ref1 == one.ref1) {
              // Got the start and end handle for a text box.

              Point pointA = one.getCenter();
              Point pointB = alt.getCenter();

              if (cursor.x >= pointA.x) {
                if (cursor.x <= pointB.x) {
                  if (cursor.y >= pointA.y) {
                    if (cursor.y <= pointB.y) {
                      return one;
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    return null;

  }

  @Override
  public void onSelectionAdded(SelectionEvent e) {
    if (isActive()) {
      e.getGraphics().setColor(Color.red);
      if (textBox != null) {
        textBox.draw(e.getGraphics(), drill.view);
      }
    }
  }

  @Override
  public void onPointerPressed(StageMouseEvent e) {
    super.onPointerPressed(e);
    if (e.isConsumed()) {
      return;
    }

    // pickedHandle is replaced only when the click falls inside a saved box.
    Handle pick = findStartAt(e.getPoint());
    boolean isStart = (pick != null);
    if (isStart) {
      activeTool = pick;
    }

    // The first click on empty space starts a box and the second click fixes its end corner. A
    // completed active box is saved first, so the click starts a new one.
    if (!hasActiveEntity() && !isStart) {
      // Defining a new text box.

      if (textBox != null) {
        if (textBox.corners[1] != null) {
          // Mode change from previous text.
          saveText();
        }
      }

      if (textBox == null) {
        beginText(e);
      } else {
        if (textBox.corners[1] == null) {
          // Finished creating the text template block.
          Handle endHandle = drill.findOrAdd(e.getStagePoint(), e.getViewPoint());
          endHandle.ref1 = textBox.getId();
          endHandle.ref2 = 1;
          textBox.setCorner(1, endHandle.makePoint(), drill.view);
          this.endHandle = endHandle;
          positionEditor();
        }
      }
    } else {
      // Edit a previous one.
      if (textBox != null) {
        // Clicking inside the box already being edited leaves it open unchanged.
        if (textBox.getId() == activeTool.ref1) {
          return;
        }
        editTemplate(activeTool.ref1);
      } else {
        // No active text box.
        editTemplate(activeTool.ref1);
      }
    }
  }

  @Override
  public void onPointerEvent(StageMouseEvent e) {

    if (textBox == null) {
      return;
    }

    if (textBox.corners[1] == null) {
      // Building a new text box.
      updateOutline(e.getStagePoint());
    }

  }

  @Override
  public void onPointerDrag(StageMouseEvent e) {
    super.onPointerDrag(e);

    if (hasActiveEntity()) {
      // Editing a text box.

      // Move the dragged corner of the text box.
      textBox.setCorner(activeTool.ref2, e.getStagePoint(), drill.view);

      // Dragging the start corner shifts the end corner and end handle by the same delta, so the
      // box moves instead of resizing.
      if (activeTool.ref2 == 0) {
        Point2F delta = activeTool.getOriginInView();

        if (textBox.corners[1] != null) {
          textBox.corners[1].x += delta.x;
          textBox.corners[1].y += delta.y;
        }

        endHandle.addPoint(delta);
      }

      updateOutline(e.getStagePoint());
      positionEditor();
    }
  }

  @Override
  public void onPointerRelease(StageMouseEvent e) {

    if (textBox != null) {
      if (textBox.corners[1] != null) {
        // Finished editing the text box.
        Point2F start = startHandle.makePoint();
        Point2F end = endHandle.makePoint();

        // Normalizes the corners so the start handle is top-left and the end handle is
        // bottom-right, which the containment test in findStartAt depends on. Start (5, 2) and end
        // (1, 8) become start (1, 2) and end (5, 8).
        startHandle.attachTo(new Point2F(Math.min(start.x, end.x), Math.min(
            start.y, end.y)));
        endHandle.attachTo(new Point2F(Math.max(start.x, end.x), Math.max(start.y, end.y)));

        startHandle.ref2 = 0;
        endHandle.ref2 = 1;

        textBox.setCorner(0, startHandle, drill.view);
        textBox.setCorner(1, endHandle, drill.view);

        updateOutline(null);
      }
    }

    super.onPointerRelease(e);
  }

  @Override
  public void onPositionChanged(ViewStateEvent e) {
    super.onPositionChanged(e);
    // Any view position change aborts the tool's current work.
    abort();
  }

  @Override
  public void onStateChanged(PropertyEvent state) {
    super.onStateChanged(state);

    if (state.getName() == "Use Template") {
      applyTemplate((TextBox) state.getValue());
    }
    if (state.getName() == "Edit Template List") {
      if (textBox != null) {
        // Editing a text box.

        // Save the text box, then open it again.
        short id = textBox.getId();
        saveText();
        editTemplate(id);
      }

      (new TextTemplateListEditor(editor.getFrame(),
          toolManager,
          textBox)).setVisible(true);
      // Text list may have changed, reload the template panel.
      templatePanel.loadTemplates();
    }

    // The commands below need an active box.
    if (textBox == null) {
      return;
    }

    if (state.getName() == "Delete") {
      deleteTemplate();
      drill.notifyVoid();
    }

    if (state.getName() == "Serif") {
      applyFont();
    }

    if (state.getName() == "Font Up") {
      // Font size stays within 9 to 32.
      textBox.fontSize = Math.min(textBox.fontSize + 1, 32);
      applyFont();
    }
    if (state.getName() == "Font Down") {
      textBox.fontSize = Math.max(textBox.fontSize - 1, 9);
      applyFont();
    }
  }

  /** Handle size of the docking panel *before* this edit mode. */
  private int handleStyle;

  @Override
  public boolean activate() {
    if (!super.activate()) {
      return false;
    }

    // Clear the undo stack
    toolManager.getPageCache().clear();

    // Initialize panels used whenever menu is active
    templatePanel = new TextTemplatePanel(view);

    drill.setLocked(true);
    drill.setConstraintsVisible(true);
    drill.setLabelsVisible(true);

    // Disable rendering of layer 2
    drill.copyPropertiesOf(position, 2);
    drill.setPropertyFlag(position, 2, false);

    // Link existing TextBox elements to their handles
    rebuildParts();

    textBox = null;

    shapeList = new ShapeList(drill);

    contentPanel.setLayout(new BorderLayout());
    contentPanel.setBackground(Color.white);
    contentPanel.add(textPane, BorderLayout.CENTER);

    // Kept so deactivate can restore the panel's handle size.
    handleStyle = dockPanel.getHandleStyle();

    dockPanel.setVisible(false);
    dockPanel.setLocation(-2000, -2000);
    dockPanel.setHandleSize(0);
    dockPanel.setCenterPanel(contentPanel);

    showPanel(templatePanel, "Text Tool Control Panel");

    attachListeners(false);
    return true;
  }

  /** Removes docking panel used by this mode and hides the control panel. */
  @Override
  public void deactivate() {

    // Re-enable rendering of layer 2
    drill.setPropertyFlag(position, 2, true);

    hidePanel();
    dockPanel.setVisible(false);
    dockPanel.setLocation(-2000, -2000);

    dockPanel.setHandleSize(handleStyle);
    dockPanel.setCenterPanel(null);

    super.deactivate();
  }

  @Override
  public void cancelIfActive() {
    if (isActive()) {
      // Saves any open box, then writes this tool's shapes into the current layer.
      saveText();

      drill.saveConstraints(position);
      drill.applyProperties(position, shapeList);
    }
    super.cancelIfActive();
  }
}
