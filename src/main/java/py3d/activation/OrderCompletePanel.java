/*
 * Confirms a finished order. The panel shows the order's line items with activation codes visible
 * and offers two buttons, one to print a receipt and one to exit. It works only through the
 * OrderTableModel taken from the CatalogDialog passed to its constructor. That same model fills
 * the table, is switched to reveal activation codes when the panel appears, and is checked on Exit
 * to choose a message. Print builds a fresh ReceiptPanel from the same dialog. Exit either shows
 * activation instructions and ends the JVM, or just hides the dialog.
 */
package py3d.activation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;

public class OrderCompletePanel extends StepPanel {
  /**
   * Owning dialog: it supplies the shared model, the parent frame for message boxes and the data
   * for the receipt. It is null when the no-argument constructor is used.
   */
  private CatalogDialog order;
  /**
   * Model shared with the receipt and verify panels through the same order.getState() call, so
   * flags set here are seen by them.
   */
  private OrderTableModel session;

  private TypingLabel messageLabel = new TypingLabel();
  private JPanel buttonPanel = new JPanel();
  private JPanel headerPanel = new JPanel();
  private JPanel centerPanel = new JPanel();
  private AntialiasedButton printButton = new AntialiasedButton();
  private AntialiasedButton exitButton = new AntialiasedButton();
  private BorderLayout buttonLayout = new BorderLayout();
  private Border buttonBorder = BorderFactory.createEmptyBorder(3,3,3,3);
  private JTable table = new JTable();
  private JScrollPane scrollPane = new JScrollPane();
  private TypingLabel line1Label = new TypingLabel();
  private TypingLabel line2Label = new TypingLabel();
  private AlignedFlowLayout headerLayout = new AlignedFlowLayout();
  private BorderLayout centerLayout = new BorderLayout();
  private BorderLayout mainLayout = new BorderLayout();

  /**
   * Builds the layout only, leaving order and session unset; the dialog-taking constructor is the
   * one that wires in data.
   */
  public OrderCompletePanel() {
    try {
      layoutComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public OrderCompletePanel(CatalogDialog order) {
    try {
      // Layout runs before the fields are assigned. This works because the listeners it registers
      // read order and session only when events fire later.
      layoutComponents();
      this.order = order;
      session = order.getState();
      // Hands this panel's table to the shared model to configure; the receipt and verify panels
      // make the same call on their own tables.
      session.configureTable(table);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void layoutComponents() throws Exception {
    setLayout(mainLayout);
    // Tying the refresh to componentShown makes it run every time this panel becomes visible, not
    // once at construction.
    addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent event) {refreshOnShow(event);}
    });
    // Font style 1 is Font.BOLD; the style 0 used for the Exit button is Font.PLAIN.
    messageLabel.setFont(new Font("Dialog", 1, 14));
    messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    centerPanel.setLayout(centerLayout);
    printButton.setFont(new Font("Dialog", 1, 11));
    printButton.setForeground(Color.red);
    printButton.setText("Print a Receipt");
    printButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {onPrint(event);}
    });
    exitButton.setFont(new Font("Dialog", 0, 11));
    exitButton.setPreferredSize(new Dimension(100, 23));
    exitButton.setText("Exit");
    exitButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {onExit(event);}
    });
    buttonPanel.setLayout(buttonLayout);
    buttonPanel.setBorder(buttonBorder);
    headerPanel.setLayout(headerLayout);
    line1Label.setFont(new Font("Dialog", 1, 11));
    line1Label.setHorizontalAlignment(SwingConstants.CENTER);
    line2Label.setFont(new Font("Dialog", 1, 11));
    line2Label.setHorizontalAlignment(SwingConstants.CENTER);
    // In the NORTH slot, BorderLayout stretches width to the panel, so the 10 is nominal; only the
    // 75-pixel height for the three labels matters.
    headerPanel.setPreferredSize(new Dimension(10, 75));
    messageLabel.setText("Your order has been completed.");
    line1Label.setText(
        "PRINT A RECEIPT or make a note of any Activation Codes ");
    line2Label.setText(
        "and Serial Numbers for installing (or re-installing) your software.");
    centerPanel.setBorder(BorderFactory.createEtchedBorder());
    headerPanel.add(messageLabel);
    headerPanel.add(line1Label);
    headerPanel.add(line2Label);
    centerPanel.add(scrollPane, BorderLayout.CENTER);
    // Making the table the viewport's view lets it scroll and lets JTable place its column header
    // in the scroll pane.
    scrollPane.getViewport().add(table);
    buttonPanel.add(exitButton, BorderLayout.WEST);
    buttonPanel.add(printButton, BorderLayout.EAST);
    add(buttonPanel, BorderLayout.SOUTH);
    add(centerPanel, BorderLayout.CENTER);
    add(headerPanel, BorderLayout.NORTH);
  }

  final void refreshOnShow(ComponentEvent event) {
    // Turns activation-code display on each time this panel appears. VerifyOrderPanel turns it off
    // when it is shown, so the flag follows whichever of the two was shown last.
    session.setShowActivationCodes(true);
  }

  private void onPrint(ActionEvent event) {
    // A new ReceiptPanel is built per click, so its date and contents reflect the model at the
    // moment of printing.
    new ReceiptPanel(order).print();
  }

  // Shows activation instructions for the first activatable item found and
  // exits the application; without one, only the dialog is hidden.
  private void onExit(ActionEvent event) {
    // Items are tried in a fixed order: opened item, then base item, then director viewer item.
    // Each match ends in System.exit, which does not return, so at most one message is shown.
    LineItem openedItem = session.onOpen();
    if (openedItem != null) {
      // showMessageDialog is modal, so the JVM exits only after the user dismisses the message;
      // the serial value is appended at the end of the text.
      JOptionPane.showMessageDialog(order.getFrame(),
          new StringBuffer("Your updated Fieldmark 3D is ready to activate!\n\n").
          append(
              "1) You will need restart 3D.\n\n").
          append(
              "2) During startup, you may be asked to enter your new Serial Number\n").
          append(
              "to activate your updated 3D.\n\n").
          append("Your Version 6 Serial Number: ").
          append(openedItem.getSerialSourceValue()).toString(),
          "Online Activator",
          JOptionPane.INFORMATION_MESSAGE);
      System.exit(0);
    }
    LineItem baseItem = session.getBaseItem();
    if (baseItem != null) {
      JOptionPane.showMessageDialog(order.getFrame(),
          new StringBuffer("Your new Fieldmark 3D is ready to activate!\n\n").
          append(
              "1) You will need restart 3D.\n\n").
          append(
              "2) During startup, you may be asked to enter your new Serial Number\n").
          append(
              "to activate your new program.\n\n").
          append("Your Version 6 Serial Number: ").
          append(baseItem.getSerialSourceValue()).toString(),
          "Online Activator",
          JOptionPane.INFORMATION_MESSAGE);
      System.exit(0);
    }
    LineItem viewerItem = session.getDirectorViewerItem();
    if (viewerItem != null) {
      // The same pattern as the two messages above, except that this one reports the item's value
      // as an Activation Code rather than a Serial Number.
      JOptionPane.showMessageDialog(order.getFrame(),
          new StringBuffer("Your 3D Director's Viewer ready to activate!\n\n").
          append(
              "1) You will need restart 3D.\n\n").
          append(
              "2) During startup, you may be asked to enter your Activation Code\n").
          append(
              "to activate your new program.\n\n").
          append("Your Activation Code: ").
          append(viewerItem.getSerialSourceValue()).toString(),
          "Online Activator",
          JOptionPane.INFORMATION_MESSAGE);
      System.exit(0);
    }
    // Reached only when all three lookups return null; the dialog is hidden but the application
    // keeps running.
    order.setVisible(false);
  }
}
