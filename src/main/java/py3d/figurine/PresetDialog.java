/*
 * Offers six numbered camera slots in a modal dialog. Choosing a slot reads the perspective view's
 * current matrix, stores it in Settings under that slot number (1 to 6), and hides the dialog.
 * Slot labels are bold when a preset is stored and plain when empty; they are refreshed at
 * construction and after Clear All. Only the three-argument constructor sets the view and
 * settings. The other two constructors leave both null, so the slot and Clear All handlers need
 * the three-argument form. After the dialog closes, the caller reads getSelectedIndex.
 */
package py3d.figurine;

import app.swing.AntialiasedButton;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import py3d.setup.Settings;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The figurine preset dialog allows the user to save the current viewed angle to a perspective
 * view camera preset.  There are six presets where angles can be stored.
 *
 */

public class PresetDialog
  extends JDialog
{

  private PerspectiveView view;
  private Settings cameraPresets;
  /**
   * Stays -1 until a slot is chosen. Only onSlotClicked changes it, so Cancel leaves it -1.
   */
  private int selectedIndex= -1;
  private final JPanel mainPanel = new JPanel();
  private BorderLayout mainLayout = new BorderLayout();
  private final JPanel headerPanel = new JPanel();
  private final TypingLabel messageLabel = new TypingLabel();
  private final JPanel slotPanel = new JPanel();
  private final AntialiasedRadioButton cameraSlot6 = new AntialiasedRadioButton();
  private final AntialiasedRadioButton cameraSlot5 = new AntialiasedRadioButton();
  private final AntialiasedRadioButton cameraSlot4 = new AntialiasedRadioButton();
  private final AntialiasedRadioButton cameraSlot3 = new AntialiasedRadioButton();
  private final AntialiasedRadioButton cameraSlot2 = new AntialiasedRadioButton();
  private final AntialiasedRadioButton cameraSlot1 = new AntialiasedRadioButton();
  private final JPanel buttonPanel = new JPanel();
  private final AntialiasedButton      cancelButton = new AntialiasedButton();
  private final JPanel cancelPanel = new JPanel();
  private final BorderLayout buttonLayout = new BorderLayout();
  private final JPanel clearPanel = new JPanel();
  private final AntialiasedButton      clearAllButton = new AntialiasedButton();

  /**
   * default constructor
   * @param owner owner
   * @param title title
   * @param modal modal?
   */
  public PresetDialog( Frame owner, String title, boolean modal) {
    super( owner, title, modal);
    try
    {
      this.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE);
      buildLayout();
      // The fixed 430x125 size is applied after the components are added.
      setSize( 430, 125);
    }
    catch( Exception e)
    {
      e.printStackTrace();
    }
  } //end constructor()

  /**
   * default constructor
   */
  public PresetDialog() {
    // Uses a throwaway Frame as owner and is non-modal. view and cameraPresets stay null.
    this( new Frame(), "PresetDialog", false);
  } //end constructor()

  /**
   * Alternate constructor
   * @param owner Frame
   * @param view PerspectiveView
   * @param settings Settings
   */
  public PresetDialog( Frame owner, PerspectiveView view, Settings settings) {
    this( owner, "Perspective View Cameras", true);
    this.view= view;
    this.cameraPresets= settings;
    // This must run after cameraPresets is assigned, because updateButtonFont queries it for each
    // slot.
    refreshButtonFonts();
  } //end constructor()

  /**
   * The font is derived from the button's current one, keeping its family and size. A null preset
   * for slot num means plain; any stored preset means bold.
   */
  private void updateButtonFont( AntialiasedRadioButton button, int num) {
    java.awt.Font f= button.getFont();
    if (cameraPresets.getPerspectivePreset( num) == null)
      button.setFont( f.deriveFont( Font.PLAIN));
    else
      button.setFont( f.deriveFont( Font.BOLD));
  }

  private void refreshButtonFonts() {
    updateButtonFont( cameraSlot1, 1);
    updateButtonFont( cameraSlot2, 2);
    updateButtonFont( cameraSlot3, 3);
    updateButtonFont( cameraSlot4, 4);
    updateButtonFont( cameraSlot5, 5);
    updateButtonFont( cameraSlot6, 6);
  }

  private void buildLayout()
    throws Exception
  {
    mainPanel.setLayout( mainLayout);
    messageLabel.setText( "Select a camera to place at the currently displayed angle.  ");
    cameraSlot6.setText( "6");
    cameraSlot5.setText( "5");
    cameraSlot4.setText( "4");
    cameraSlot3.setText( "3");
    cameraSlot2.setText( "2");
    cameraSlot1.setText( "1");
    cameraSlot1.setFocusPainted( false);
    cameraSlot2.setFocusPainted( false);
    cameraSlot3.setFocusPainted( false);
    cameraSlot4.setFocusPainted( false);
    cameraSlot5.setFocusPainted( false);
    cameraSlot6.setFocusPainted( false);
    // These listen for actions, so selecting a slot by mouse or keyboard stores the preset.
    cameraSlot1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSlotClicked(e);
      }
    });
    cameraSlot2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSlotClicked(e);
      }
    });
    cameraSlot3.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSlotClicked(e);
      }
    });
    cameraSlot4.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSlotClicked(e);
      }
    });
    cameraSlot5.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSlotClicked(e);
      }
    });
    cameraSlot6.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSlotClicked(e);
      }
    });
    cancelButton.setFocusPainted( false);
    cancelButton.setText( "Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel(e);
      }
    });
    buttonPanel.setLayout( buttonLayout);
    clearAllButton.setFocusPainted( false);
    clearAllButton.setText( "Clear All");
    clearAllButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onClearAll(e);
      }
    });
    this.getContentPane().add(mainPanel);
    headerPanel.add(messageLabel);
    // The message goes NORTH, the six slots CENTER, and the button bar SOUTH, with Clear All at
    // its WEST end and Cancel at its EAST end.
    mainPanel.add(slotPanel, java.awt.BorderLayout.CENTER);
    slotPanel.add(cameraSlot1);
    slotPanel.add(cameraSlot2);
    slotPanel.add(cameraSlot3);
    slotPanel.add(cameraSlot4);
    slotPanel.add(cameraSlot5);
    slotPanel.add(cameraSlot6);
    mainPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);
    cancelPanel.add(cancelButton);
    buttonPanel.add(clearPanel, java.awt.BorderLayout.WEST);
    clearPanel.add(clearAllButton);
    mainPanel.add(headerPanel, java.awt.BorderLayout.NORTH);
    buttonPanel.add(cancelPanel, java.awt.BorderLayout.EAST);
  } //end buildLayout()

  /**
   * Only hides the dialog. DISPOSE_ON_CLOSE applies to the window's close control, not to this
   * button.
   */
  private void onCancel( ActionEvent e) {
    this.setVisible( false);
  } //end onCancel()

  private void onSlotClicked( ActionEvent e) {
    // The matrix is captured before the slot is resolved. Only the six slot listeners call this
    // method, so exactly one comparison matches; for example, a click on cameraSlot4 stores the
    // matrix as preset 4 and leaves getSelectedIndex returning 4.
    double[] matrix= view.getMatrix();
    selectedIndex= -1;
    if (e.getSource() == cameraSlot1)
      selectedIndex= 1;
    if (e.getSource() == cameraSlot2)
      selectedIndex= 2;
    if (e.getSource() == cameraSlot3)
      selectedIndex= 3;
    if (e.getSource() == cameraSlot4)
      selectedIndex= 4;
    if (e.getSource() == cameraSlot5)
      selectedIndex= 5;
    if (e.getSource() == cameraSlot6)
      selectedIndex= 6;
    cameraPresets.setPerspectivePreset( selectedIndex, matrix);
    this.setVisible( false);
  } //end onSlotClicked()

  /**
   * All presets are reset and the slot fonts are recomputed from the settings. The dialog stays
   * open and Cancel is relabelled Done, though its handler still only hides the dialog.
   */
  private void onClearAll(ActionEvent e) {
    cameraPresets.resetPerspectivePresets();
    refreshButtonFonts();
    cancelButton.setText( "Done");
  }

  /**
   * Return the index of the camera selected or -1 if none available or selected
   *
   * @return int
   */
  public int getSelectedIndex() {
    // Returns 1 to 6 for the slot just stored, or -1 if the dialog closed without a slot being
    // chosen.
    return selectedIndex;
  } //end getSelectedIndex()

} //end PresetDialog

//end of py3d.figurine.PresetDialog
