/*
 * Lists six add-on items for an upgrade order. Each item is a row with a check box, price, amount
 * and information button, and a quantity spinner and running total sit below the rows. The rows
 * are built once in the constructor. Each time the panel is shown, onShown hands every row's
 * controls, the total label and the Continue button to the order model taken from the dialog, and
 * that model fills and refreshes them. Continue fires a Purchase property change to listeners, and
 * Exit hides the owning dialog.
 */
package py3d.activation;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;

import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;

/**
 * Plug-ins and accessories step of an upgrade. The total covers every item in the order, the
 * edition upgrade picked before included, and Continue reports a "Purchase" property change.
 */
public class UpgradePanel extends StepPanel {
  private CatalogDialog owner;
  private OrderTableModel orderModel;
  /**
   * Order codes of the rows from top to bottom; the four arrays below are sized from it and share
   * its indexes, so adding a code adds a whole row.
   */
  private String[] codes = { "PLGF", "PLGT", "PLGL", "PLGD", "PPT:GRP", "MPAD" };
  private AntialiasedCheckBox[] itemButtons = new AntialiasedCheckBox[codes.length];
  private TypingLabel[] priceLabels = new TypingLabel[codes.length];
  private TypingLabel[] amountLabels = new TypingLabel[codes.length];
  private AntialiasedButton[] infoButtons = new AntialiasedButton[codes.length];
  /**
   * The single quantity control; onShown binds it only to the MPAD row, and every other row gets
   * null.
   */
  private JSpinner marchPadSpinner = new JSpinner();

  private JPanel headerPanel = new JPanel();
  private JPanel itemPanel = new JPanel(new GridBagLayout());
  private JPanel buttonPanel = new JPanel(new BorderLayout());
  private JPanel totalPanel = new JPanel(new BorderLayout());
  private TypingLabel headerLabel = new TypingLabel("Plug-Ins & Accessories");
  private TypingLabel totalLabel = new TypingLabel("0.00", SwingConstants.CENTER);
  private AntialiasedButton continueButton = new AntialiasedButton("Continue >");
  private AntialiasedButton exitButton = new AntialiasedButton("Exit");

  public UpgradePanel(CatalogDialog owner) {
    this.owner = owner;
    // Kept for the panel's life; onShown binds the controls to this same model on every showing.
    orderModel = owner.getState();

    headerLabel.setFont(new Font("Dialog", 1, 14));
    headerPanel.add(headerLabel);
    itemPanel.setOpaque(false);
    itemPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    // Each pass adds one row of four columns placed by UpgradeTypePanel.cell with the column
    // index; price and amount show dashes until the order model fills them.
    for (int i = 0; i < codes.length; i++) {
      itemButtons[i] = new AntialiasedCheckBox();
      itemButtons[i].setOpaque(false);
      priceLabels[i] = new TypingLabel("---", SwingConstants.CENTER);
      amountLabels[i] = new TypingLabel("---", SwingConstants.CENTER);
      infoButtons[i] = new AntialiasedButton("Information");
      itemPanel.add(itemButtons[i], UpgradeTypePanel.cell(0));
      itemPanel.add(priceLabels[i], UpgradeTypePanel.cell(1));
      itemPanel.add(amountLabels[i], UpgradeTypePanel.cell(2));
      itemPanel.add(infoButtons[i], UpgradeTypePanel.cell(3));
    }
    totalPanel.setOpaque(false);
    totalPanel.add(new TypingLabel("Total(US)", SwingConstants.RIGHT), BorderLayout.CENTER);
    totalPanel.add(totalLabel, BorderLayout.EAST);
    // A last row after the items holds the quantity caption, the spinner and the total, in the
    // same column cells.
    itemPanel.add(new TypingLabel("Quantity", SwingConstants.RIGHT), UpgradeTypePanel.cell(0));
    itemPanel.add(marchPadSpinner, UpgradeTypePanel.cell(1));
    itemPanel.add(totalPanel, UpgradeTypePanel.cell(2));
    continueButton.addActionListener(new ActionListener() {
      // The old and new values differ, so the change is not dropped as equal, and the new value
      // names the step that sent it.
      public void actionPerformed(ActionEvent e) {firePropertyChange("Purchase", "", "upgradePanel");}
    });
    exitButton.addActionListener(new ActionListener() {
      // Hides the whole owning dialog rather than going back a step; this listener leaves the
      // order unchanged.
      public void actionPerformed(ActionEvent e) {UpgradePanel.this.owner.setVisible(false);}
    });
    buttonPanel.add(exitButton, BorderLayout.WEST);
    buttonPanel.add(statusLabel, BorderLayout.CENTER);
    buttonPanel.add(continueButton, BorderLayout.EAST);
    add(headerPanel, BorderLayout.NORTH);
    add(itemPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
    // The header and button bars take the dark colour and the body the base colour, all from the
    // license's dialog settings.
    headerPanel.setBackground(owner.getLicense().getDialogs().getDarkColor());
    buttonPanel.setBackground(owner.getLicense().getDialogs().getDarkColor());
    setBackground(owner.getLicense().getDialogs().getBaseColor());

    // As on the purchase panel, the controls are bound to the order each time the panel shows.
    addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {onShown();}
    });
  }

  /**
   * Runs on every showing, so the controls are bound again to the order as it stands; only MPAD
   * gets the spinner.
   */
  final void onShown() {
    for (int i = 0; i < codes.length; i++) {
      orderModel.addItemControlsWithSpinner(codes[i], itemButtons[i], priceLabels[i], amountLabels[i],
          codes[i].equals("MPAD") ? marchPadSpinner : null, infoButtons[i]);
    }
    // Bound after the rows, so the refresh that follows finds every row and both total controls in
    // place.
    orderModel.setTotalControls(totalLabel, continueButton);
    orderModel.refreshTotals();
  }
}
