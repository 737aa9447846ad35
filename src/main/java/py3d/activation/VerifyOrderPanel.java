/*
 * Shows the order for review before purchase. It has a prompt, billing and shipping text side by
 * side, the line-item table, and Back and Purchase buttons. It shares the CatalogDialog's model.
 * Each time it is shown it hides activation codes and reloads the address text from the dialog.
 * The buttons take no action themselves; they report the choice as a "UserInput" property change
 * for whatever listens on this panel.
 */
package py3d.activation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;

import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

public class VerifyOrderPanel extends StepPanel {
  private CatalogDialog order;
  private OrderTableModel session;

  private JPanel buttonPanel = new JPanel();
  private JPanel headerPanel = new JPanel();
  private JPanel centerPanel = new JPanel();
  private AntialiasedButton purchaseButton = new AntialiasedButton();
  private AntialiasedButton backButton = new AntialiasedButton();
  private BorderLayout buttonLayout = new BorderLayout();
  private JTable table = new JTable();
  private JScrollPane scrollPane = new JScrollPane();
  private BorderLayout centerLayout = new BorderLayout();
  private BorderLayout mainLayout = new BorderLayout();
  private WrappedTextArea billingText = new WrappedTextArea();
  private WrappedTextArea shippingText = new WrappedTextArea();
  private JPanel infoPanel = new JPanel();
  private JPanel verifyPanel = new JPanel();
  private BorderLayout headerLayout = new BorderLayout();
  private TypingLabel verifyLabel = new TypingLabel();
  private GridLayout infoLayout = new GridLayout();
  private Border buttonBorder = BorderFactory.createEmptyBorder(3,3,3,3);
  /**
   * Five pixels of left and right inset around the table.
   */
  private Border centerBorder = BorderFactory.createEmptyBorder(0,5,0,5);
  /**
   * Extra bottom space of 10 separates the address block from the table.
   */
  private Border infoBorder = BorderFactory.createEmptyBorder(5,5,10,5);

  public VerifyOrderPanel() {
    try {
      layoutComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public VerifyOrderPanel(CatalogDialog order) {
    try {
      layoutComponents();
      this.order = order;
      session = order.getState();
      session.configureTable(table);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void layoutComponents() throws Exception {
    billingText.setBorder(null);
    shippingText.setBorder(null);
    setLayout(mainLayout);
    // Refresh runs on every componentShown, so edits made on earlier steps appear when the user
    // returns here.
    addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent event) {refreshOnShow(event);}
    });
    centerPanel.setLayout(centerLayout);
    purchaseButton.setFont(new Font("Dialog", 1, 11));
    purchaseButton.setForeground(Color.red);
    purchaseButton.setText(" Purchase Now! ");
    purchaseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {onPurchase(event);}
    });
    backButton.setFont(new Font("Dialog", 0, 11));
    backButton.setPreferredSize(new Dimension(100, 23));
    backButton.setText("< Back");
    backButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {onBack(event);}
    });
    buttonPanel.setLayout(buttonLayout);
    headerPanel.setLayout(headerLayout);
    // Height 190 holds the prompt plus the two address blocks; NORTH placement sets the width.
    headerPanel.setPreferredSize(new Dimension(10, 190));
    billingText.setFont(new Font("Dialog", 0, 11));
    billingText.setOpaque(false);
    billingText.setEditable(false);
    billingText.setText("Billing Information");
    billingText.setLineWrap(true);
    billingText.setWrapStyleWord(true);
    shippingText.setFont(new Font("Dialog", 0, 11));
    shippingText.setOpaque(false);
    shippingText.setEditable(false);
    shippingText.setText("Shipping Information");
    shippingText.setLineWrap(true);
    shippingText.setWrapStyleWord(true);
    verifyLabel.setFont(new Font("Dialog", 1, 14));
    verifyLabel.setText("Verify your order and click \"Purchase Now\" to buy.");
    infoPanel.setLayout(infoLayout);
    // With GridLayout's default single row, billing and shipping sit side by side.
    infoLayout.setColumns(2);
    setBorder(null);
    infoPanel.setBorder(infoBorder);
    centerPanel.setBorder(centerBorder);
    verifyPanel.setBorder(BorderFactory.createEtchedBorder());
    buttonPanel.setBorder(buttonBorder);
    centerPanel.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(table);
    buttonPanel.add(backButton, BorderLayout.WEST);
    buttonPanel.add(purchaseButton, BorderLayout.EAST);
    add(buttonPanel, BorderLayout.SOUTH);
    add(centerPanel, BorderLayout.CENTER);
    add(headerPanel, BorderLayout.NORTH);
    infoPanel.add(billingText);
    infoPanel.add(shippingText);
    headerPanel.add(verifyPanel, BorderLayout.NORTH);
    verifyPanel.add(verifyLabel);
    headerPanel.add(infoPanel, BorderLayout.CENTER);
  }

  final void refreshOnShow(ComponentEvent event) {
    // Hides activation codes while reviewing; OrderCompletePanel turns them back on when it is
    // shown.
    session.setShowActivationCodes(false);
    billingText.setText(order.getCreditCard().toString());
    // As on the receipt, shipping appears only for priced items, here offset by two newlines
    // rather than three.
    if (session.hasPricedItems()) {
      shippingText.setText(new StringBuffer("\n\n").append(
          order.getShipAddress().toString()).toString()
      );
    } else
      shippingText.setText("");
  }

  private void onPurchase(ActionEvent event) {
    // The old value "" differs from "btnContinue", so firePropertyChange always delivers the
    // event. Listeners tell the two buttons apart by the new value.
    firePropertyChange("UserInput", "", "btnContinue");
  }

  private void onBack(ActionEvent event) {
    // Same property name as Purchase; only the new value "btnBack" distinguishes it.
    firePropertyChange("UserInput", "", "btnBack");
  }
}
