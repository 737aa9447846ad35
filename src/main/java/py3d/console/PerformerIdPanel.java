/*
 * Lets the user set the direction and distance at which labels are placed for the nodes selected
 * in the spline editor. Eight compass buttons and two contour buttons share the buttons array.
 * Each click runs prepareEdit, then an angle, contour or step change over the editor's segments,
 * then finishEdit, which applies and reloads the page held in offset. updateButtons enables or
 * disables the controls from the editor's selection and the suppressed flag, and listeners on the
 * editor and the palette call it. The alternate toggle turns every other selected node by a half
 * turn and, when pressed, re-runs whichever button is selected.
 */
package py3d.console;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

import app.layout.Cell;
import app.layout.DrillDocument;
import app.swing.AntialiasedButton;
import app.theater.TheaterView;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.ViewStateEvent;
import py3d.editor.ConnectorVisitor;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.stage.ViewAdapter;
import py3d.ui2.PanelListener;
import py3d.ui2.PropertyEvent;

public class PerformerIdPanel
  extends JPanel
{
  private SplineEditor editor;

  /**
   * Holds the eight direction buttons clockwise from up at indexes 0 to 7 and the two contour
   * buttons at 8 and 9; deselectOthers and updateButtons treat them as one exclusive group.
   */
  private final JToggleButton[] buttons = new JToggleButton[10];

  /**
   * Start of the page last reported closed by the tool panel. It is used as the group id before
   * each edit and as the page applied and reloaded afterwards, and stays zero until the first such
   * event.
   */
  private int offset;

  private final BorderLayout mainLayout = new BorderLayout();
  private final JPanel centerPanel   = new JPanel();
  private final ColumnLayout centerLayout = new ColumnLayout();

  private final JPanel         labelPanel       = new JPanel();
  private final AntialiasedButton   closerButton     = new AntialiasedButton();
  private final AntialiasedButton   furtherButton    = new AntialiasedButton();
  private final AlignedFlowLayout labelLayout      = new AlignedFlowLayout();

  private final JPanel         contourPanel     = new JPanel();
  private final AlignedFlowLayout contourLayout    = new AlignedFlowLayout();
  private final JToggleButton  contourAButton   = new JToggleButton();
  private final JToggleButton  contourBButton   = new JToggleButton();
  private final JToggleButton  alternateButton  = new JToggleButton();

  private final JPanel         arrowPanel       = new JPanel();
  private final BorderLayout   arrowLayout      = new BorderLayout();
    private final JPanel         topRow           = new JPanel();
    private final JPanel         bottomRow        = new JPanel();
    private final JPanel         westPanel        = new JPanel();
    private final JPanel         eastPanel        = new JPanel();

    private final JToggleButton  upRightButton    = new JToggleButton();
    private final JToggleButton  upButton         = new JToggleButton();
    private final JToggleButton  upLeftButton     = new JToggleButton();
    private final GridLayout     topRowLayout     = new GridLayout();


    private final JToggleButton  downRightButton      = new JToggleButton();
    private final JToggleButton  downButton           = new JToggleButton();
    private final JToggleButton  downLeftButton       = new JToggleButton();
    private final GridLayout     bottomRowLayout      = new GridLayout();

    private final JToggleButton  leftButton           = new JToggleButton();
    private final BorderLayout   westLayout           = new BorderLayout();

    private final JToggleButton  rightButton          = new JToggleButton();
    private final BorderLayout   eastLayout           = new BorderLayout();
    private final JPanel         spacerPanel          = new JPanel();

  private final Border         contourBorder    = BorderFactory.createEmptyBorder(0, 5, 0, 0);
  private final Border         labelBorder      = BorderFactory.createEmptyBorder(0, 5, 0, 0);
  private final Border         arrowBorder      = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  private final JLabel           marcherLabel     = new JLabel();
  private final JPanel spacer = new JPanel();

  /**
   * Set by prepareEdit from whether the editor has any segments.
   */
  boolean hasSelection = false;

  /**
   * True while the palette is open; updateButtons then disables the controls even when nodes are
   * selected.
   */
  private boolean suppressed = false;

  /**
   * Leaves the editor null and the buttons array unfilled, so only the layout is built.
   */
  public PerformerIdPanel()
  {
    try
    {
      initComponents();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public PerformerIdPanel(TheaterView theater, SplineEditor editor, ProgramStarter starter, DrillDocument document)
  {
    try
    {
      this.editor = editor;
      initComponents();

      // updateButtons walks all ten entries, so the array is filled before it is first called
      // below.
      buttons[ 0] = upButton;
      buttons[ 1] = upRightButton;
      buttons[ 2] = rightButton;
      buttons[ 3] = downRightButton;
      buttons[ 4] = downButton;
      buttons[ 5] = downLeftButton;
      buttons[ 6] = leftButton;
      buttons[ 7] = upLeftButton;
      buttons[ 8] = contourAButton;
      buttons[ 9] = contourBButton;

      updateButtons();

      // Replaces the red background set in initComponents.
      setBackground(starter.getDialogs().getBaseColor());

      upLeftButton.setIcon(new ImageIcon(starter.getSettings().getImageFile("performerIDArrowUpLeft.png")));
      upButton.setIcon(new ImageIcon(starter.getSettings().getImageFile("performerIDArrowUp.png")));
      upRightButton.setIcon(new ImageIcon(starter.getSettings().getImageFile("performerIDArrowUpRight.png")));

      rightButton.setIcon(new ImageIcon(starter.getSettings().getImageFile("performerIDArrowRight.png")));
      downRightButton.setIcon(new ImageIcon(starter.getSettings().getImageFile("performerIDArrowDwnRight.png")));
      downButton.setIcon(new ImageIcon(starter.getSettings().getImageFile("performerIDArrowDwn.png")));
      downLeftButton.setIcon(new ImageIcon(starter.getSettings().getImageFile("performerIDArrowDwnLeft.png")));
      leftButton.setIcon(new ImageIcon(starter.getSettings().getImageFile("performerIDArrowLeft.png")));
      marcherLabel.setIcon(new ImageIcon(starter.getSettings().getImageFile("performerIDMarcher.png")));

      // Contour, alternate and label buttons get fixed 24-pixel squares; the arrow buttons are
      // sized by the rows that hold them.
      contourAButton.setIcon(new ImageIcon(starter.getSettings().getImageFile("performerIDContourA.png")));
      contourAButton.setPreferredSize(new Dimension(24, 24));
      contourAButton.setToolTipText("Follow Contour A");

      contourBButton.setIcon(new ImageIcon(starter.getSettings().getImageFile("performerIDContourB.png")));
      contourBButton.setPreferredSize(new Dimension(24, 24));
      contourBButton.setToolTipText("Follow Contour B");

      alternateButton.setIcon(new ImageIcon(starter.getSettings().getImageFile("performerIDAlternate.png")));
      alternateButton.setPreferredSize(new Dimension(24, 24));
      alternateButton.setToolTipText("Alternate Locations");

      furtherButton.setIcon(new ImageIcon(starter.getSettings().getImageFile("performerIDFurther.png")));
      furtherButton.setPreferredSize(new Dimension(24, 24));
      furtherButton.setToolTipText("Move the labels further from the performer.");

      closerButton.setIcon(new ImageIcon(starter.getSettings().getImageFile("performerIDCloser.png")));
      closerButton.setPreferredSize(new Dimension(24, 24));
      closerButton.setToolTipText("Move the labels closer to the performer.");

      // Records the start of a closed page so the next edit targets that page.
      theater.getToolPanel().addPageListener(new PageTabAdapter()
      {
        public void onClose(ViewStateEvent event)
        {
          updateOffset(event);
        }
      }
      );

      theater.getMainPanel().addStageListener(new ViewAdapter()
      {
      });

      // While the palette is open the panel is suppressed; each change also clears any selected
      // button.
      theater.getPaletteView().addListener(new PanelListener()
      {
        public void onOpening(PropertyEvent event)
        {
          suppressed = true;
          updateButtons();
        }

        public void onClosing(PropertyEvent event)
        {
          suppressed = false;
          updateButtons();
        }
      }
      );

      // Going to another selection re-checks which controls are usable and clears their selected
      // state.
      editor.addListener(new ConnectorVisitor()
      {
        public void onGoto(SelectionEvent event)
        {
          updateButtons();
        }
      }
      );
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Only the page start is kept from the event.
   */
  private void updateOffset(ViewStateEvent event)
  {
    offset = event.getStart();
  }

  /**
   * Builds the layout and listeners only; icons, tooltips and the buttons array are set afterwards
   * by the full constructor.
   */
  private void initComponents()
    throws Exception
  {
    this.setLayout(mainLayout);

    centerPanel.setLayout(centerLayout);

    labelPanel.setLayout(labelLayout);
    labelPanel.setBorder(labelBorder);
    labelPanel.setOpaque(false);

    labelLayout.setAlignment(1);
    labelLayout.setHgap(0);
    labelLayout.setVgap(0);

    centerPanel.setOpaque(false);

    this.setBackground(Color.red);

    contourPanel.setLayout(contourLayout);
    contourPanel.setBorder(contourBorder);
    contourPanel.setOpaque(false);

    arrowPanel.setLayout(arrowLayout);

      topRow.setLayout(topRowLayout);
      bottomRow.setLayout(bottomRowLayout);
      westPanel.setLayout(westLayout);
      eastPanel.setLayout(eastLayout);

    arrowPanel.setBorder(arrowBorder);
    // Caps the compass at 80 pixels wide so it stays compact in the column.
    arrowPanel.setMaximumSize(new Dimension(80, Integer.MAX_VALUE));
    arrowPanel.setOpaque(false);
    arrowPanel.setPreferredSize(new Dimension(80, 27));

    contourLayout.setAlignment(1);
    contourLayout.setHgap(0);
    contourLayout.setVgap(0);
    spacerPanel.setOpaque(false);

    // Angles start at 0 for down and grow by a quarter turn through right (PI/2), up (PI) and left
    // (3PI/2), with the diagonals at the odd eighths in between.
    rightButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onAngleClicked(e, Math.PI/2);
      }
    });

      downRightButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          onAngleClicked(e, Math.PI/4);
        }
      });

      downButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          onAngleClicked(e, 0);
        }
      });

      downLeftButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          onAngleClicked(e, Math.PI*7/4);
        }
      });

      leftButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          onAngleClicked(e, Math.PI*3/2);
        }
      });

      upLeftButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          onAngleClicked(e, Math.PI*5/4);
        }
      });

      upButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          onAngleClicked(e, Math.PI);
        }
      });

      upRightButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          onAngleClicked(e, Math.PI*3/4);
        }
      });

    marcherLabel.setHorizontalAlignment(SwingConstants.CENTER);

    contourAButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onContourA(e);
      }
    }
    );
    contourBButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onContourB(e);
      }
    }
    );

    contourAButton.setFocusPainted(false);
    contourBButton.setFocusPainted(false);
    alternateButton.setFocusPainted(false);

    alternateButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onAlternate(e);
      }
    }
    );

    furtherButton.setFocusPainted(false);
    furtherButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onFurther(e);
      }
    }
    );

    closerButton.setFocusPainted(false);
    closerButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onCloser(e);
      }
    }
    );

    rightButton.setFocusPainted(false);
    leftButton.setFocusPainted(false);
    upRightButton.setFocusPainted(false);
    upButton.setFocusPainted(false);
    upLeftButton.setFocusPainted(false);
    downLeftButton.setFocusPainted(false);
    downButton.setFocusPainted(false);
    downRightButton.setFocusPainted(false);

    bottomRow.setOpaque(false);
    westPanel.setOpaque(false);
    eastPanel.setOpaque(false);
    topRow.setOpaque(false);

    spacer.setPreferredSize(new Dimension(2, 2));
    spacer.setOpaque(false);

    this.add(centerPanel, BorderLayout.CENTER);

    labelPanel.add(furtherButton);
    labelPanel.add(closerButton);

    // The column receives, in order, the compass, the contour row, the label distance buttons and
    // an empty spacer.
    centerPanel.add(arrowPanel);

    topRow.add(upLeftButton);
    topRow.add(upButton);
    topRow.add(upRightButton);

    arrowPanel.add(bottomRow, BorderLayout.SOUTH);
      bottomRow.add(downLeftButton);
      bottomRow.add(downButton);
      bottomRow.add(downRightButton);

    arrowPanel.add(westPanel, BorderLayout.WEST);

    arrowPanel.add(eastPanel, BorderLayout.EAST);

    centerPanel.add(contourPanel);
    centerPanel.add(labelPanel);

    contourPanel.add(contourAButton );
    contourPanel.add(contourBButton);
    contourPanel.add(spacer);
    contourPanel.add(alternateButton);

    westPanel.add(leftButton , BorderLayout.WEST);
    eastPanel.add(rightButton, BorderLayout.EAST);

    centerPanel.add(spacerPanel);

    arrowPanel.add(topRow, BorderLayout.NORTH);

    // The marcher icon sits in the middle of the compass, with the three-button rows above and
    // below it and a single button on each side.
    arrowPanel.add(marcherLabel, BorderLayout.CENTER);
  }

  public void updateButtons()
  {
    // Controls are usable only when at least one node is selected and the palette is closed; an
    // empty selection disables them all.
    boolean z = !editor.selectedNodes.isEmpty() && !suppressed;

    for (int i = 0; i < buttons.length; i++)
    {
      buttons[i].setEnabled(z);
      buttons[i].setSelected(false);
    }

    furtherButton.setEnabled(z);
    closerButton.setEnabled(z);

    alternateButton.setEnabled(z);
    alternateButton.setSelected(false);
  }

  /**
   * Leaves the clicked button's own state alone and clears the other nine, so at most one
   * direction or contour stays selected.
   */
  private void deselectOthers(JToggleButton button)
  {
    for (int i = 0; i < buttons.length; i++)
    {
      if (buttons[i] != button)
      {
        buttons[i].setSelected(false);
      }
    }
  }

  private boolean isAlternate()
  {
    return alternateButton.isSelected();
  }

  /**
   * A null segment counts as unselected; any other cell is matched by id against the editor's
   * selected nodes.
   */
  private boolean isSelectedCell(Cell cell)
  {
    return (cell == null)
        ? false
        : editor.selectedNodes.findCell(cell.getId()) !=null;
  }

  private void applyAngle(double angle)
  {
    boolean changed = false;
    int size = editor.getSegmentSize();
    // This local offset shadows the page field and holds only the alternate half turn.
    double offset = 0;

    for (int segment = 0; segment < size; segment++)
    {
      Cell cell = editor.getSegment(segment);

      // Right (PI/2) gives 128 × 0.5 = 64; byteValue wraps values of 128 and over, so up (PI)
      // becomes -128, down-left (7PI/4) gives 224 and becomes -32, and up plus a half turn gives
      // 256, which wraps to 0, the same as down.
      if (isSelectedCell(cell))
      {
        // With alternate on, the half turn flips on each selected cell and starts at PI: the
        // first, third and fifth selected cells face opposite the chosen angle, while the second
        // and fourth face it.
        if (isAlternate())
        {
          if (offset == 0)
          {
            offset = Math.PI;
          }
          else
          {
            offset = 0;
          }
        }

        // the angle is stored as a byte, 128 units per half turn
        cell.setPlacement( new Double(128.0 * ((angle + offset)/Math.PI)).byteValue(), editor.view);
        changed = true;
      }
    }

    // Labels are notified once after the loop, and only if some cell changed.
    if (changed)
    {
      editor.notifyLabels();
    }
  }

  private void applyStep(int length)
  {
    boolean changed = false;
    int size = editor.getSegmentSize();
    int offset = 0;

    for (int segment = 0; segment < size; segment++)
    {
      Cell cell = editor.getSegment(segment);

      if (isSelectedCell(cell))
      {
        // Shifts each selected cell's placement value from its current value by length, which is
        // +1 from further and -1 from closer.
        cell.setPlacement(cell.getValue() + length, editor.view);
        changed = true;
      }
    }

    if (changed)
    {
      editor.notifyLabels();
    }
  }

  /**
   * editor.selectedNodes is moved to the tracked count and copied into the segments by
   * selectNodes() before every edit. The apply steps that follow act on those copies.
   */
  private void prepareEdit()
  {
    hasSelection = !editor.getSegments().isEmpty();

    // The page start from offset tags the selection before selectNodes runs.
    editor.selectedNodes.setGroupId(offset);

    editor.selectNodes();
  }

  public void finishEdit()
  {
    // Applies the offsets for the page at offset and reloads that page so the new placements show;
    // every edit handler calls this last.
    editor.applyOffsets(offset);
    editor.loadPage(offset);
  }

  private void onAngleClicked(ActionEvent e, double angle)
  {
    // The cast holds because only toggle buttons register this handler.
    deselectOthers((JToggleButton)e.getSource());
    prepareEdit();
    applyAngle(angle);
    finishEdit();
  }

  private void onContourA(ActionEvent e)
  {
    deselectOthers((JToggleButton)e.getSource());
    prepareEdit();
    // true picks contour A and false picks contour B; the alternate state and the selected nodes
    // are passed through to the segments.
    editor.getSegments().orientNodes(true, isAlternate(), editor.selectedNodes);
    finishEdit();
  }

  private void onContourB(ActionEvent e)
  {
    deselectOthers((JToggleButton)e.getSource());
    prepareEdit();
    editor.getSegments().orientNodes(false, isAlternate(), editor.selectedNodes);
    finishEdit();
  }

  /**
   * Further and closer skip deselectOthers, so any selected direction stays highlighted.
   */
  private void onFurther(ActionEvent e)
  {
    prepareEdit();
    applyStep(1);
    finishEdit();
  }

  private void onCloser(ActionEvent e)
  {
    prepareEdit();
    applyStep(-1);
    finishEdit();
  }

  /**
   * Edits nothing by itself when no button is selected; the new alternate state then waits for the
   * next click.
   */
  private void onAlternate(ActionEvent e)
  {
    // turn off any other buttons!
    for (int i = 0; i < buttons.length; i++)
    {
      // doClick toggles a selected button off and fires its listener, which re-applies that
      // direction or contour with the new alternate state; the button ends up deselected.
      if (buttons[i].isSelected()) buttons[i].doClick();
    }
  }

}
