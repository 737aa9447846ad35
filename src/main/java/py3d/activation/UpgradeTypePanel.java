/*
 * Lists the edition upgrades that start from the licensed edition, plus a "Plug-Ins & Accessories
 * only" row, and keeps the user's pick in a field that survives every rebuild of the list. Each
 * time the panel is shown, onShown clears the grid and adds one row per matching upgrade code
 * through addUpgradeRow. Each row's radio button, price label, amount label and Information button
 * are handed to the order model under that code. Continue reports the current pick as a
 * "UserChoice" property change, and Exit hides the owning dialog.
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
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.swing.AntialiasedButton;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;

/**
 * First step of an upgrade: the edition upgrades open to this copy's edition, or none. The one
 * picked stays selected in the order, and Continue reports it as a "UserChoice" property change.
 */
public class UpgradeTypePanel extends StepPanel {
  private CatalogDialog owner;
  private OrderTableModel orderModel;
  /**
   * Each code is "from:to". onShown keeps a code only when its part before the colon equals the
   * edition prefix. With "3DJH" the first two codes match, and with "3DJIA" only the third. An
   * edition with no match, such as "3DJPRO", shows only the none row.
   */
  private String[] upgradeCodes = { "3DJH:3DJIA", "3DJH:3DJPRO", "3DJIA:3DJPRO" };
  private ButtonGroup choiceGroup = new ButtonGroup();
  private AntialiasedRadioButton noneButton = new AntialiasedRadioButton("Plug-Ins & Accessories only");
  /**
   * Holds "none" or one of the codes. Rows rebuilt by onShown reselect from this value, so a pick
   * survives hiding and showing the panel.
   */
  private String choice = "none";

  private JPanel headerPanel = new JPanel();
  private JPanel choicePanel = new JPanel(new GridBagLayout());
  private JPanel buttonPanel = new JPanel(new BorderLayout());
  private TypingLabel headerLabel = new TypingLabel("Choose the upgrade for your 3D.");
  private AntialiasedButton continueButton = new AntialiasedButton("Continue >");
  private AntialiasedButton exitButton = new AntialiasedButton("Exit");

  public UpgradeTypePanel(CatalogDialog owner) {
    this.owner = owner;
    orderModel = owner.getState();

    headerLabel.setFont(new Font("Dialog", 1, 14));
    headerPanel.add(headerLabel);
    choicePanel.setOpaque(false);
    choicePanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    noneButton.setOpaque(false);
    noneButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {choice = "none";}
    });
    continueButton.addActionListener(new ActionListener() {
      // The old value is "", which never equals "none" or a code. Because of that the event always
      // reaches listeners.
      public void actionPerformed(ActionEvent e) {firePropertyChange("UserChoice", "", choice);}
    });
    exitButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {UpgradeTypePanel.this.owner.setVisible(false);}
    });
    buttonPanel.add(exitButton, BorderLayout.WEST);
    buttonPanel.add(statusLabel, BorderLayout.CENTER);
    buttonPanel.add(continueButton, BorderLayout.EAST);
    add(headerPanel, BorderLayout.NORTH);
    add(choicePanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
    headerPanel.setBackground(owner.getLicense().getDialogs().getDarkColor());
    buttonPanel.setBackground(owner.getLicense().getDialogs().getDarkColor());
    setBackground(owner.getLicense().getDialogs().getBaseColor());

    // The rows depend on the licensed edition, so they are rebuilt each time the panel shows.
    addComponentListener(new ComponentAdapter() {
      // The panel is added as its own ComponentListener. onShown therefore runs on every show, not
      // once.
      public void componentShown(ComponentEvent e) {onShown();}
    });
  }

  final void onShown() {
    String edition = owner.getLicense().getActivation().getSerialPrefix();
    // Both the rows and the button group are replaced. A group kept from the last show would still
    // hold the old rows' buttons, and selecting a new row would not clear those.
    choicePanel.removeAll();
    choiceGroup = new ButtonGroup();
    for (int i = 0; i < upgradeCodes.length; i++) {
      if (upgradeCodes[i].startsWith(edition + ":"))
        addUpgradeRow(upgradeCodes[i]);
    }
    // In column 0 with a relative row, each new button lands below the last component in that
    // column. Each upgrade row's labels share its row, and the none button goes last, at the
    // bottom.
    choicePanel.add(noneButton, cell(0));
    choiceGroup.add(noneButton);
    noneButton.setSelected(choice.equals("none"));
    // Children were removed and added after layout, so the grid must be laid out again before the
    // rows appear.
    choicePanel.revalidate();
  }

  private void addUpgradeRow(final String code) {
    AntialiasedRadioButton button = new AntialiasedRadioButton();
    TypingLabel priceLabel = new TypingLabel("---", SwingConstants.CENTER);
    TypingLabel amountLabel = new TypingLabel("---", SwingConstants.CENTER);
    AntialiasedButton infoButton = new AntialiasedButton("Information");
    button.setOpaque(false);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {choice = code;}
    });
    choiceGroup.add(button);
    choicePanel.add(button, cell(0));
    choicePanel.add(priceLabel, cell(1));
    choicePanel.add(amountLabel, cell(2));
    choicePanel.add(infoButton, cell(3));
    // The order model receives the row's controls under the same code.
    orderModel.addItemControls(code, button, priceLabel, amountLabel, infoButton);
    // A rebuilt row starts selected only if it was the pick before the panel was last hidden.
    button.setSelected(choice.equals(code));
  }

  /** A cell of the item grid: the first column takes the spare width, the others their own. */
  static GridBagConstraints cell(int column) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = column;
    // Only the radio-button column grows with the panel. The price, amount and Information cells
    // keep their preferred widths.
    c.weightx = (column == 0) ? 1 : 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(4, 4, 4, 4);
    return c;
  }
}
