/*
 * Lets the user pick one of four paces with check boxes that a ButtonGroup makes mutually
 * exclusive, above an accept button in the south. Every box has the same listener body: it reads
 * the whole group through getPace and passes the code to the controller. The message therefore
 * depends only on which box is now selected, not on which one fired. setPace maps a code back to a
 * selection; because setSelected fires no action listeners, it does not notify the controller.
 */
package py3d.ui.panels;

import app.license.UiUtils;
import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.Border;

import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedCheckBox;

/**
 * Pace chooser with four mutually exclusive options. Each click sends the current pace code to the
 * controller as the "Pace" int.
 */
public class PacePanel extends JPanel
{
   /**
    * The only widget in the south panel, placed on its west side.
    */
   private ActionButton acceptButton;
   /**
    * Null when the no-arg constructor is used.
    */
   private ControlPanel controller;
   private final FixedCheckBox noPaceRadio = new FixedCheckBox();
   private final FixedCheckBox oneStepRadio = new FixedCheckBox();
   private final FixedCheckBox doubleTimeRadio = new FixedCheckBox();
   private final FixedCheckBox halfTimeRadio = new FixedCheckBox();
   private final JPanel southPanel = new JPanel();
   private final BorderLayout southLayout = new BorderLayout();
   private final JPanel centerPanel = new JPanel();
   private final AlignedFlowLayout centerFlow = new AlignedFlowLayout();
   private final BorderLayout mainLayout = new BorderLayout();
   /**
    * Makes the four boxes act as radio buttons.
    */
   private final ButtonGroup paceGroup = new ButtonGroup();
   private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

   /**
    * Built without a controller. The radio listeners still call controller when clicked.
    */
   public PacePanel()
   {
      try
      {
         this.acceptButton = new ActionButton();

         initComponents();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public PacePanel(ControlPanel controller)
   {
      try
      {
         // Set before the accept button and the listeners are built, since both use it.
         this.controller = controller;
         this.acceptButton = new ActionButton(this.controller);
         initComponents();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   private void initComponents()
           throws Exception
   {
      // Mac is 20 pixels wider, and the height is 116 in both cases.
      if (UiUtils.isMac()) {
         setSize(new Dimension(216, 116));
      }
      else {
         setSize(new Dimension(196, 116));
      }
      setLayout(this.mainLayout);

      this.noPaceRadio.setOpaque(false);
      this.noPaceRadio.setText("No Pace Information (Hold)");
      this.noPaceRadio.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae) {
            // Clicking "Two steps per beat" selects it first, so getPace returns 4 and ("Pace", 4)
            // is sent.
            PacePanel.this.controller.addInt("Pace", PacePanel.this.getPace());
         }
      });
      this.oneStepRadio.setOpaque(false);
      this.oneStepRadio.setText("One step per beat.");
      this.oneStepRadio.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae) {
            PacePanel.this.controller.addInt("Pace", PacePanel.this.getPace());
         }
      });
      this.doubleTimeRadio.setOpaque(false);
      this.doubleTimeRadio.setText("Two steps per beat (Double Time)");
      this.doubleTimeRadio.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae) {
            PacePanel.this.controller.addInt("Pace", PacePanel.this.getPace());
         }
      });
      this.halfTimeRadio.setOpaque(false);
      this.halfTimeRadio.setText("1/2 Step per beat (Half Time)");
      this.halfTimeRadio.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae) {
            PacePanel.this.controller.addInt("Pace", PacePanel.this.getPace());
         }
      });
      this.southPanel.setLayout(this.southLayout);
      this.southLayout.setHgap(0);
      this.southLayout.setVgap(0);
      this.centerPanel.setLayout(this.centerFlow);
      this.centerFlow.setAlignment(1);
      this.centerFlow.setHgap(0);
      this.centerFlow.setVgap(0);
      setBorder(this.emptyBorder);
      setOpaque(false);
      this.centerPanel.setOpaque(false);
      this.southPanel.setOpaque(false);
      // The accept button sits on the left of the south strip.
      this.southPanel.add(this.acceptButton, BorderLayout.WEST);
      this.centerPanel.add(this.noPaceRadio, null);
      this.centerPanel.add(this.oneStepRadio, null);
      this.centerPanel.add(this.doubleTimeRadio, null);
      this.centerPanel.add(this.halfTimeRadio, null);
      // No box is selected here, so getPace returns -1 until the user clicks a box or setPace
      // runs.
      this.paceGroup.add(this.noPaceRadio);
      this.paceGroup.add(this.oneStepRadio);
      this.paceGroup.add(this.doubleTimeRadio);
      this.paceGroup.add(this.halfTimeRadio);
      add(this.centerPanel, "Center");
      add(this.southPanel, "South");
   }

   // Pace codes: 0 hold, 2 one step, 4 double time, 6 half time, -1 none selected.
   public int getPace()
   {
      // The group allows at most one selection, so only one of these tests can be true and their
      // order does not change the result.
      if (this.oneStepRadio.isSelected())
         return 2;
      if (this.doubleTimeRadio.isSelected())
         return 4;
      if (this.halfTimeRadio.isSelected())
         return 6;
      if (this.noPaceRadio.isSelected()) {
         return 0;
      }
      return -1;
   }

   /**
    * Any code other than 2, 4 or 6, including 0, -1 or 3, selects hold. For example, setPace(3)
    * followed by getPace() returns 0, so unknown codes do not survive a round trip.
    */
   public void setPace(int pace) {
      if (pace == 2)
         this.oneStepRadio.setSelected(true);
      else if (pace == 4)
         this.doubleTimeRadio.setSelected(true);
      else if (pace == 6)
         this.halfTimeRadio.setSelected(true);
      else
         this.noPaceRadio.setSelected(true);
   }

   public void refresh()
   {
   }
}
