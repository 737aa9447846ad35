/*
 * A Swing panel for choosing one of four search modes (symbol, label, name or color) and sending
 * each change to a ControlPanel as keyed strings, objects or placeholders. Choosing a mode shows
 * that mode's card in a CardLayout and resends the card's current value, and each key release in a
 * field resends the field's whole text. The four action buttons send fixed placeholders and then
 * return focus to the active field. The color combo stores Integer indices into the colors array,
 * which the cell renderer, selectedColor and indexOfColor all read, so setColors must run before
 * the combo is shown or used.
 */
package py3d.ui.panels;

import app.license.UiUtils;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedCheckBox;
import py3d.ui2.InfoLabel;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/*
 * bottomPanel acceptButton, bottomLabel
 * actionPanel 4 buttons
 * cardPanel , cardLayout 4 inner JPanels
 * radioPanel 4 radioButtons
 * 
 *SymbolPanel JLabel, JTextField, case note
 *LabelPanel JLabel, JTextField
 *ColorPanel JLabel, colorSwatch, JComboBox
 *nameCardPanel JLabel JTextField
 */

public class ColorSearchPanel extends JPanel
{
  /**
   * Receives every search event; it stays null when the panel is built with the no-argument
   * constructor.
   */
  private ControlPanel controller;
  /**
   * Palette whose positions match the combo's Integer items one to one; it is assigned only by
   * setColors.
   */
  private Color[] colors;
  private ActionButton acceptButton;
  private final InfoLabel hintLabel = new InfoLabel();
  private final JTextField labelField = new JTextField();
  /**
   * These four boxes join radioGroup, so choosing one clears the others; symbolRadio starts
   * selected, which matches the symbol card shown by the controller constructor.
   */
  private final FixedCheckBox symbolRadio = new FixedCheckBox();
  private final FixedCheckBox nameRadio = new FixedCheckBox();
  private final FixedCheckBox labelRadio = new FixedCheckBox();
  private final FixedCheckBox colorRadio = new FixedCheckBox();
  private final JPanel cardPanel = new JPanel();
  /**
   * Switches cardPanel between the cards registered under "cardLabel", "cardColor", "cardSymbol"
   * and "cardName"; the names passed to show must match those strings exactly.
   */
  private final CardLayout cardLayout = new CardLayout();
  private final JPanel labelCard = new JPanel();
  private final JPanel nameCard = new JPanel();
  private final JTextField nameField = new JTextField();
  private final JPanel symbolCard = new JPanel();
  private final JTextField symbolField = new JTextField();
  private final JPanel colorCard = new JPanel();
  /**
   * Items are Integer indices into colors, not Color objects; ColorCellRenderer turns each index
   * into a swatch.
   */
  private final JComboBox colorCombo = new JComboBox();
  private final JPanel radioPanel = new JPanel();
  private final AlignedFlowLayout radioLayout = new AlignedFlowLayout();
  private final JPanel bottomPanel = new JPanel();
  private final JPanel actionPanel = new JPanel();
  private final ToolButton includeButton = new ToolButton();
  private final ToolButton excludeButton = new ToolButton();
  private final BorderLayout mainLayout = new BorderLayout();
  private final AlignedFlowLayout actionLayout = new AlignedFlowLayout();
  private final ToolButton allButton = new ToolButton();
  private final ToolButton clearButton = new ToolButton();
  private final JPanel gridPanel = new JPanel();
  private final BorderLayout bottomLayout = new BorderLayout();
  private final InfoLabel colorLabel = new InfoLabel();
  private final InfoLabel labelPrompt = new InfoLabel();
  private final AlignedFlowLayout labelLayout = new AlignedFlowLayout();
  private final InfoLabel namePrompt = new InfoLabel();
  private final AlignedFlowLayout nameLayout = new AlignedFlowLayout();
  private final InfoLabel symbolPrompt = new InfoLabel();
  private final JPanel colorPanel = new JPanel();
  private final AlignedFlowLayout colorLayout = new AlignedFlowLayout();
  private final AlignedFlowLayout symbolLayout = new AlignedFlowLayout();
  private final JPanel colorSwatch = new JPanel();
  private final InfoLabel caseNote = new InfoLabel();
  private final BorderLayout gridLayout = new BorderLayout();
  private final ButtonGroup radioGroup = new ButtonGroup();
  
  private final Border actionBorder = BorderFactory.createEmptyBorder(0,3,0,0);
  private final Border outerBorder = BorderFactory.createEmptyBorder(3,3,3,3);
  /**
   * Bevel type 1 is BevelBorder.LOWERED, with white highlights and two grey shadow tones.
   */
  private final Border radioBorder = BorderFactory.createBevelBorder(1,
      Color.white,
      Color.white,
      new Color(117,117,117)
, new Color(168,168,168));
  private final Border bottomBorder = BorderFactory.createEmptyBorder(3,0,0,0);
  
  /**
   * Builds the layout around an ActionButton that has no controller. It skips the renderer, the
   * base background and the initial card, and any exception is printed, not rethrown.
   */
  public ColorSearchPanel()
  {
    try
    {
      this.acceptButton = new ActionButton();
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The controller is stored before jbInit so the button and handlers can use it. The renderer is
   * installed afterwards, and the host's base color replaces the orange set in jbInit.
   */
  public ColorSearchPanel(ControlPanel controller)
  {
    try
    {
      this.controller = controller;
      this.acceptButton = new ActionButton(controller);
      this.jbInit();
      colorCombo.setRenderer(new ColorCellRenderer(this));
      radioPanel.setBackground(this.controller.getHost().getDialogs().getBaseColor());
      // CardLayout first shows the first card added, "cardLabel", so without this line the label
      // card would appear while the Symbol box is checked.
      cardLayout.show(cardPanel, "cardSymbol");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    // On a Mac, widths grow by 20 pixels: the panel becomes 366 wide instead of 346, each action
    // button 100 instead of 80, and the action column 90 instead of 70.
    int lift = 0;
    if (UiUtils.isMac())
    {
      lift = 20;
    }
    this.setBorder(outerBorder);
    this.setOpaque(false);
    this.setSize(new Dimension(346 + lift, 121));
    this.setLayout(mainLayout);
    this.hintLabel.setText("Click on a performer, or type information to search.");
    // The listener runs on key release, after the typed character has reached the document, so
    // getText already includes it.
    labelField.addKeyListener(new KeyAdapter()
        {
          public void keyReleased(KeyEvent e)
          {
            fireLabelTyped(e);
          }
        });
    symbolRadio.setOpaque(false);
    symbolRadio.setSelected(true);
    symbolRadio.setText("Symbol");
    symbolRadio.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            onSymbolSelected(e);
          }
        });
    nameRadio.setOpaque(false);
    nameRadio.setText("Name");
    nameRadio.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            onNameSelected(e);
          }
        });
    labelRadio.setOpaque(false);
    labelRadio.setText("Label");
    labelRadio.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            onLabelSelected(e);
          }
        });
    nameField.setText("");
    nameField.addKeyListener(new KeyAdapter()
        {
          public void keyReleased(KeyEvent e)
          {
            fireNameTyped(e);
          }
        });
    symbolField.setText("");
    symbolField.addKeyListener(new KeyAdapter()
        {
          public void keyReleased(KeyEvent e)
          {
            fireSymbolTyped(e);
          }
        });
    colorRadio.setOpaque(false);
    colorRadio.setText("Color");
    colorRadio.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            onColorSelected(e);
          }
        });
    includeButton.setToolTipText("Adds the boxed (red) positions to the selection.");
    includeButton.setFixedWidth(80 + lift);
    includeButton.setText("Include");
    includeButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            onIncludeClicked(e);
          }
        });
    excludeButton.setToolTipText("Removes the boxed (red) positions to the selection.");
    excludeButton.setFixedWidth(80 + lift);
    excludeButton.setText("Exclude");
    excludeButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            onExcludeClicked(e);
          }
        });
    allButton.setToolTipText("Adds all performers displayed to the selection.");
    allButton.setFixedWidth(80 + lift);
    allButton.setText("All");
    allButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            onAllClicked(e);
          }
        });
    clearButton.setToolTipText("Clears the selection.");
    clearButton.setFixedWidth(80 + lift);
    clearButton.setText("Clear");
    clearButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            onClearClicked(e);
          }
        });
    // Every selection change in the combo reaches onColorChanged, including the automatic
    // first-item selection during setColors.
    colorCombo.addItemListener(new java.awt.event.ItemListener()
        {
          public void itemStateChanged(ItemEvent e)
          {
            onColorChanged(e);
          }
        });
    labelCard.setLayout(labelLayout);
    nameCard.setLayout(nameLayout);
    actionLayout.setHgap(0);
    actionLayout.setVgap(0);
    bottomPanel.setLayout(bottomLayout);
    colorLabel.setText("Search for Color");

    labelPrompt.setText("Search for Labels starting with:");
    namePrompt.setText("Search for Names starting with:");
    symbolPrompt.setText("Search for these Symbols:");
    cardPanel.setLayout(cardLayout);
    radioPanel.setBackground(Color.orange);
    radioPanel.setBorder(radioBorder);
    radioPanel.setLayout(radioLayout);
    actionPanel.setLayout(actionLayout);
    radioLayout.setAlignment(1);
    radioLayout.setHgap(0);
    radioLayout.setVgap(0);
    labelLayout.setAlignment(1);
    nameLayout.setAlignment(1);
    colorCard.setLayout(colorLayout);
    colorLayout.setAlignment(1);
    symbolCard.setLayout(symbolLayout);
    symbolLayout.setAlignment(1);
    colorSwatch.setBorder(BorderFactory.createEtchedBorder());
    colorSwatch.setPreferredSize(new Dimension(20, 20));
    // Style 0 is Font.PLAIN, at 10 points.
    caseNote.setFont(new Font("Dialog", 0, 10));
    caseNote.setText("(case sensitive)");
    gridPanel.setLayout(gridLayout);
    actionPanel.setBorder(actionBorder);
    actionPanel.setOpaque(false);
    actionPanel.setPreferredSize(new Dimension(70 + lift, 84));
    bottomPanel.setBorder(bottomBorder);
    bottomPanel.setOpaque(false);
    gridPanel.setOpaque(false);
    cardPanel.setOpaque(false);
    labelCard.setOpaque(false);
    colorCard.setOpaque(false);
    colorPanel.setOpaque(false);
    symbolCard.setOpaque(false);
    nameCard.setOpaque(false);
    labelCard.add(labelPrompt, null);
    labelCard.add(labelField, null);
    nameCard.add(namePrompt, null);
    nameCard.add(nameField, null);
    symbolCard.add(symbolPrompt, null);
    symbolCard.add(symbolField, null);
    symbolCard.add(caseNote, null);
    colorCard.add(colorPanel, null);
    colorPanel.add(colorLabel, null);
    colorPanel.add(colorSwatch, null);
    colorPanel.add(colorCombo, null);
    radioPanel.add(symbolRadio, null);
    radioPanel.add(labelRadio, null);
    radioPanel.add(colorRadio, null);
    radioPanel.add(nameRadio, null);
    actionPanel.add(includeButton, null);
    actionPanel.add(excludeButton, null);
    actionPanel.add(allButton, null);
    actionPanel.add(clearButton, null);
    bottomPanel.add(gridPanel, BorderLayout.WEST);
    // Registration order sets CardLayout's default card; the string keys are the ones used by
    // every show call.
    cardPanel.add(labelCard, "cardLabel");
    cardPanel.add(colorCard, "cardColor");
    cardPanel.add(symbolCard, "cardSymbol");
    cardPanel.add(nameCard, "cardName");
    gridPanel.add(acceptButton, java.awt.BorderLayout.CENTER);
    bottomPanel.add(hintLabel, java.awt.BorderLayout.CENTER);
    // The group, not the boxes themselves, enforces that only one mode is selected.
    radioGroup.add(symbolRadio);
    radioGroup.add(labelRadio);
    radioGroup.add(colorRadio);
    radioGroup.add(nameRadio);
    // Hint and accept button go along the bottom, mode boxes on the left, the active card in the
    // centre and the four action buttons on the right.
    this.add(bottomPanel, java.awt.BorderLayout.SOUTH);
    this.add(radioPanel, java.awt.BorderLayout.WEST);
    this.add(cardPanel, java.awt.BorderLayout.CENTER);
    this.add(actionPanel, java.awt.BorderLayout.EAST);
  }

  /**
   * Draws each combo entry as a plain block of its palette color: background and foreground are
   * the same color and the text is four spaces, so only the color shows.
   */
  static private class ColorCellRenderer extends TypingLabel implements ListCellRenderer
  {
    final ColorSearchPanel panel;
    public ColorCellRenderer(ColorSearchPanel panel)
    {
      this.panel = panel;
      setOpaque(true);
      setHorizontalAlignment(CENTER);
      setVerticalAlignment(CENTER);
    }

    public Component getListCellRendererComponent(
        JList list, Object value, // value to display
        int index, // cell index
        boolean isSelected, // is the cell selected
        boolean cellHasFocus) // the list and the cell have the focus
    {
      // A null value, for example when nothing is selected, falls back to index 0. With an empty
      // palette no color is set and the label keeps its previous colors.
      int i = 0;
      if (value != null)
      {
        i = ( (Integer) value).intValue();
      }
      if (panel.colors.length > 0)
      {
        setBackground(panel.colors[i]);
        setForeground(panel.colors[i]);
      }
      setText("    ");
      return this;
    }
  }

  /**
   * Returns null while nothing is selected (index -1, as after setColors). Otherwise the index
   * maps straight into colors because the items were added as 0, 1, 2 and so on.
   */
  private java.awt.Color selectedColor()
  {
    if (colorCombo.getSelectedIndex() == -1)
    {
      return null;
    }
    return colors[colorCombo.getSelectedIndex()];
  }

  /**
   * Linear search using equals, so color must not be null. A color not in the palette yields 0, so
   * the first entry gets selected; for example, with a two-color palette and an unlisted color,
   * the result is 0.
   */
  private int indexOfColor(Color color)
  {
    for (int i = 0; i < colors.length; i++)
    {
      if (color.equals(colors[i]))
      {
        return i;
      }
    }
    return 0;
  }

  /**
   * The three fire methods send the field's full text and ignore the KeyEvent, so setValues can
   * pass null.
   */
  private void fireNameTyped(java.awt.event.KeyEvent ke)
  {
    controller.addString("NameTyped", nameField.getText());
  }

  final void fireLabelTyped(java.awt.event.KeyEvent ke)
  {
    controller.addString("LabelTyped", labelField.getText());
  }

  final void fireSymbolTyped(java.awt.event.KeyEvent ke)
  {
    controller.addString("SymbolTyped", symbolField.getText());
  }

  /**
   * Forwards only while Color mode is active and an entry is selected; for example, after
   * setColors resets the index to -1 nothing is sent. The swatch is updated only on this path.
   */
  private void onColorChanged(ItemEvent e)
  {
    Color color = this.selectedColor();
    if (colorRadio.isSelected() && (color != null))
    {
      controller.addObject("ColorPicked", color);
      colorSwatch.setBackground(color);
    }
  }

  public void focusSymbolField()
  {
    symbolField.requestFocus();
  }

  /**
   * In Color mode no field takes focus. setSelectionEnd(16) is clamped to the text length by
   * JTextComponent, so "abc" gets selected 0 to 3, and longer text has only its first 16
   * characters selected, ready to be typed over.
   */
  private void focusActiveField()
  {
    if (symbolRadio.isSelected())
    {
      symbolField.requestFocus();
      symbolField.setSelectionStart(0);
      symbolField.setSelectionEnd(16);
    }
    if (labelRadio.isSelected())
    {
      labelField.requestFocus();
      labelField.setSelectionStart(0);
      labelField.setSelectionEnd(16);
    }
    if (nameRadio.isSelected())
    {
      nameField.requestFocus();
      nameField.setSelectionStart(0);
      nameField.setSelectionEnd(16);
    }
  }

  /**
   * The label, symbol and name handlers do the same three things: show the card, resend the
   * current text so the controller searches in the new mode at once, then focus the field.
   */
  private void onLabelSelected(ActionEvent e)
  {
    cardLayout.show(cardPanel, "cardLabel");
    this.controller.addString("LabelTyped", labelField.getText());
    labelField.requestFocus();
  }

  private void onSymbolSelected(ActionEvent e)
  {
    cardLayout.show(cardPanel, "cardSymbol");
    this.controller.addString("SymbolTyped", symbolField.getText());
    symbolField.requestFocus();
  }

  /**
   * The color card has no text field. It sends the current color only when one is selected, so
   * right after setColors switching here sends nothing.
   */
  private void onColorSelected(ActionEvent e)
  {
    cardLayout.show(cardPanel, "cardColor");
    Color color = this.selectedColor();
    if (color != null)
    {
      controller.addObject("ColorPicked", color);
      colorSwatch.setBackground(color);
    }
  }

  private void onNameSelected(ActionEvent e)
  {
    cardLayout.show(cardPanel, "cardName");
    controller.addString("NameTyped", nameField.getText());
    nameField.requestFocus();
  }

  /**
   * The four action buttons send only a placeholder keyword, with Clear sending "None". Focus then
   * returns to the active field so the user can keep typing.
   */
  private void onIncludeClicked(ActionEvent e)
  {
    controller.addPlaceholder("Include");
    this.focusActiveField();
  }

  private void onExcludeClicked(ActionEvent e)
  {
    controller.addPlaceholder("Exclude");
    this.focusActiveField();
  }

  private void onAllClicked(ActionEvent e)
  {
    controller.addPlaceholder("All");
    this.focusActiveField();
  }

  private void onClearClicked(ActionEvent e)
  {
    controller.addPlaceholder("None");
    this.focusActiveField();
  }

  /**
   * colors is assigned before any addItem because adding the first item to an empty combo selects
   * it and triggers the listener. Setting the index to -1 afterwards leaves the combo with no
   * selection. The items are appended without clearing the existing ones.
   */
  public void setColors(Color[] colors)
  {
    this.colors = colors;
    for (int i = 0; i < colors.length; i++)
    {
      colorCombo.addItem(new Integer(i));
    }
    colorCombo.setSelectedIndex( -1);
  }

  /**
   * The char becomes a one-character string. Only the active text mode's event is resent.
   */
  public void setValues(char symbol, String name, String label, Color color)
  {
    symbolField.setText(symbol + "");
    nameField.setText(name);
    labelField.setText(label);
    if (labelRadio.isSelected())
    {
      this.fireLabelTyped(null);
    }
    if (nameRadio.isSelected())
    {
      this.fireNameTyped( (KeyEvent) null);
    }
    if (symbolRadio.isSelected())
    {
      this.fireSymbolTyped(null);
    }
    // Changing the index triggers onColorChanged, which sends ColorPicked only in Color mode. The
    // swatch below is set in every mode, so an unlisted color shows in the swatch while the combo
    // shows entry 0.
    colorCombo.setSelectedIndex(indexOfColor(color));
    colorSwatch.setBackground(color);
  }
}
