/*
 * Builds the text-box tool panel: a font-size group, three toggles, a template combo with Use
 * Above and Edit, five note buttons plus a Title button, and a bottom row with Delete and the
 * action button. The panel keeps almost no text-box state of its own. Each listener turns a click
 * into a named command ("Delete", "Frame", "Font Up", "Use Template", "Import Notes" and so on)
 * for the owning ControlPanel, sent through addPlaceholder, addObject, addString or addInt.
 * refresh fills the combo and templateList side by side from the host's template folder. Both
 * refresh and every listener dereference owner, which only the ControlPanel constructor sets.
 */
package py3d.ui.panels;

import app.license.FileUtil;
import app.license.UiUtils;
import app.layout.TextBox;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.InfoLabel;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class TextBoxPanel extends ToolPanel {
    /**
     * Created by the constructors (with the owner when one is given) and placed on the West side
     * of the bottom row.
     */
    private ActionButton actionButton;
    private ControlPanel owner;
    /**
     * Combo text from the most recent SELECTED event (or the edit flows), sent as the argument of
     * "Edit Template List" so the owner knows which template was showing before the edit entry was
     * chosen.
     */
    private String lastTemplate = null;
    private final ToolButton deleteButton = new ToolButton();
    private final FixedButton framedBox = new FixedButton();
    private final FixedButton transparentBox = new FixedButton();
    private final FixedButton serifBox = new FixedButton();
    private final InfoLabel fontSizeLabel = new InfoLabel();
    private final ToolButton biggerButton = new ToolButton();
    private final ToolButton smallerButton = new ToolButton();
    private final ToolButton useAboveButton = new ToolButton();
    private final InfoLabel templatesLabel = new InfoLabel();
    private final JComboBox templateCombo = new JComboBox();
    /**
     * Loaded TextBox templates, kept in the same order as their names in templateCombo, so combo
     * index i names element i.
     */
    private final Vector templateList = new Vector();
    private final JPanel mainPanel = new JPanel();
    private final JPanel southPanel = new JPanel();
    private final JPanel templatePanel = new JPanel();
    private final JPanel framePanel = new JPanel();
    private final JPanel sizePanel = new JPanel();
    private final BorderLayout borderLayout = new BorderLayout();
    private final ColumnLayout mainLayout = new ColumnLayout();
    private final AlignedFlowLayout templateLayout = new AlignedFlowLayout();
    private final AlignedFlowLayout frameLayout = new AlignedFlowLayout();
    private final AlignedFlowLayout sizeLayout = new AlignedFlowLayout();
    private final BorderLayout southLayout = new BorderLayout();
    private final Border sizeBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);
    private final JPanel quickImportPanel = new JPanel();
    private final TypingLabel quickImportLabel = new TypingLabel();
    private final JPanel notesPanel = new JPanel();
    private final AntialiasedButton note1Button = new AntialiasedButton();
    private final AntialiasedButton note2Button = new AntialiasedButton();
    private final AntialiasedButton note3Button = new AntialiasedButton();
    private final AlignedFlowLayout notesLayout = new AlignedFlowLayout();
    private final Border notesBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    private final AntialiasedButton editButton = new AntialiasedButton();
    private final Border templateBorder = BorderFactory.createEmptyBorder(0, 3, 0, 3);
    private final AlignedFlowLayout titleLayout = new AlignedFlowLayout();
    private final Border mainBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    private final JPanel note1Panel = new JPanel();
    private final JPanel note2Panel = new JPanel();
    private final JPanel note3Panel = new JPanel();
    private final AntialiasedButton note4Button = new AntialiasedButton();
    private final AntialiasedButton note5Button = new AntialiasedButton();
    private final AntialiasedButton titleButton = new AntialiasedButton();

    /**
     * owner stays null here, so refresh's owner lookup throws and the catch below prints the stack
     * trace instead of failing construction.
     */
    public TextBoxPanel() {
        try {
            this.actionButton = new ActionButton();
            initComponents();
            refresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * owner must be assigned before refresh runs, because refresh reads the template path and
     * frame through it.
     */
    public TextBoxPanel(ControlPanel placeholder) {
        try {
            this.owner = placeholder;
            this.actionButton = new ActionButton(this.owner);
            initComponents();
            refresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets sizes, texts and listeners, then nests the panels: mainPanel (column) holds size,
     * frame, template and quick-import groups, and southPanel holds Delete and the action button.
     */
    private void initComponents() throws Exception {
        // Extra width for the Bigger/Smaller buttons on macOS: 40 + 30 = 70 px there, 40 px
        // elsewhere.
        int inset = 0;
        if (UiUtils.isMac()) {
            setSize(new Dimension(396, 109));
            inset = 30;
        } else {
            setSize(new Dimension(386, 102));
        }
        setLayout(this.borderLayout);
        this.fontSizeLabel.setText("Font Size");
        this.deleteButton.setText("Delete");
        this.deleteButton.setFixedWidth(70);
        // Each button or toggle below sends only a command name; the owner receives no selected
        // state and must derive the effect itself.
        this.deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TextBoxPanel.this.owner.addPlaceholder("Delete");
            }
        });
        this.framedBox.setText("Framed");
        this.framedBox.setOpaque(false);
        // Framed starts checked; isSymbolsShown reports this same toggle.
        this.framedBox.setSelected(true);
        this.framedBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TextBoxPanel.this.owner.addPlaceholder("Frame");
            }
        });
        this.transparentBox.setOpaque(false);
        this.transparentBox.setText("Transparent");
        this.transparentBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TextBoxPanel.this.owner.addPlaceholder("Transparent");
            }
        });
        this.serifBox.setOpaque(false);
        this.serifBox.setText("Serif");
        this.serifBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TextBoxPanel.this.owner.addPlaceholder("Serif");
            }
        });
        this.biggerButton.setText("Bigger");
        this.biggerButton.setFixedWidth(40 + inset);
        this.biggerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TextBoxPanel.this.owner.addPlaceholder("Font Up");
            }
        });
        this.smallerButton.setMargin(new Insets(2, 2, 2, 2));
        this.smallerButton.setFixedWidth(40 + inset);
        this.smallerButton.setText("Smaller");
        this.smallerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TextBoxPanel.this.owner.addPlaceholder("Font Down");
            }
        });
        this.useAboveButton.setText("Use Above");
        this.useAboveButton.setFixedWidth(60);
        this.useAboveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TextBoxPanel.this.onUseAboveClicked(event);
            }
        });
        this.templatesLabel.setText("Templates");
        // Item listeners receive both DESELECTED and SELECTED events for one change, and
        // onTemplateChanged ignores all but SELECTED.
        this.templateCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                TextBoxPanel.this.onTemplateChanged(event);
            }
        });
        this.mainPanel.setLayout(this.mainLayout);
        this.templatePanel.setLayout(this.templateLayout);
        this.framePanel.setLayout(this.frameLayout);
        this.sizePanel.setLayout(this.sizeLayout);
        this.southPanel.setLayout(this.southLayout);
        this.sizeLayout.setHgap(0);
        this.sizeLayout.setVgap(0);
        this.frameLayout.setHgap(0);
        this.frameLayout.setVgap(0);
        this.templateLayout.setHgap(0);
        this.templateLayout.setVgap(0);
        this.sizePanel.setBorder(this.sizeBorder);
        this.sizePanel.setOpaque(false);
        // Font style 0 is Font.PLAIN; the label below uses alignment 0, which is
        // SwingConstants.CENTER.
        this.templateCombo.setFont(new Font("Dialog", 0, 11));
        this.quickImportLabel.setFont(new Font("Dialog", 0, 10));
        this.quickImportLabel.setHorizontalAlignment(0);
        this.quickImportLabel.setText("Quick Imports");
        // Pressing the label only shows the QuickImport helper label and sends no command.
        this.quickImportLabel.addMouseListener(new QuickImportListener(this));
        this.quickImportPanel.setLayout(this.notesLayout);
        this.notesPanel.setLayout(this.titleLayout);
        this.quickImportPanel.setBorder(this.notesBorder);
        this.quickImportPanel.setOpaque(false);
        this.quickImportPanel.setPreferredSize(new Dimension(132, 82));
        this.notesPanel.setBorder(null);
        this.notesLayout.setHgap(0);
        this.notesLayout.setVgap(0);
        this.editButton.setFont(new Font("Dialog", 0, 9));
        this.editButton.setPreferredSize(new Dimension(51, 18));
        this.editButton.setText("Edit");
        this.editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TextBoxPanel.this.onEditTemplatesClicked(event);
            }
        });
        this.templatePanel.setBorder(this.templateBorder);
        this.templatePanel.setOpaque(false);
        // Fixed preferred sizes let the column layout size each group regardless of its button
        // texts.
        this.templatePanel.setPreferredSize(new Dimension(105, 71));
        this.titleLayout.setHgap(0);
        this.titleLayout.setVgap(0);
        setBorder(this.mainBorder);
        setOpaque(false);
        this.framePanel.setOpaque(false);
        if (UiUtils.isMac()) {
            // macOS gets 15 px more so the three toggle labels fit in the frame group.
            this.framePanel.setPreferredSize(new Dimension(90, 51));
        } else {
            this.framePanel.setPreferredSize(new Dimension(75, 51));
        }
        this.mainPanel.setOpaque(false);
        this.southPanel.setOpaque(false);
        this.mainPanel.add(this.sizePanel);
        this.mainPanel.add(this.framePanel);
        this.mainPanel.add(this.templatePanel);
        this.sizePanel.add(this.fontSizeLabel);
        this.sizePanel.add(this.biggerButton);
        this.sizePanel.add(this.smallerButton);
        this.mainPanel.add(this.quickImportPanel);
        this.framePanel.add(this.framedBox);
        this.framePanel.add(this.transparentBox);
        this.framePanel.add(this.serifBox);
        this.templatePanel.add(this.templatesLabel);
        this.templatePanel.add(this.templateCombo);
        this.templatePanel.add(this.useAboveButton);
        this.templatePanel.add(this.editButton);
        // BorderLayout constraints: Delete on the right, the action button on the left of the
        // bottom row.
        this.southPanel.add(this.deleteButton, "East");
        this.southPanel.add(this.actionButton, "West");
        add(this.mainPanel, "Center");
        add(this.southPanel, "South");
        this.quickImportPanel.add(this.quickImportLabel, null);
        this.quickImportPanel.add(this.notesPanel, null);
        // A component has only one parent, so this second add re-inserts notesPanel with the
        // "Center" constraint instead of showing it twice.
        this.quickImportPanel.add(this.notesPanel, "Center");
        // Three one-row grids pair the buttons: Note 1 with Note 4, Note 2 with Note 5, Note 3
        // with Title; GridLayout(1, 0) gives equal-width columns in a single row.
        this.notesPanel.add(this.note1Panel);
        // Width 0 leaves the width to the enclosing flow layout while fixing the row height at 18
        // px.
        this.note1Panel.setPreferredSize(new Dimension(0, 18));
        this.note1Panel.setLayout(new GridLayout(1, 0));
        this.note1Button.setFont(new Font("Dialog", 0, 10));
        this.note1Panel.add(this.note1Button);
        this.note1Button.setMaximumSize(new Dimension(30, 23));
        this.note1Button.setPreferredSize(new Dimension(24, 16));
        this.note1Button.setFocusPainted(false);
        this.note1Button.setMargin(new Insets(2, 2, 2, 2));
        this.note1Button.setText("Note 1");
        this.note1Button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TextBoxPanel.this.onNoteClicked(event);
            }
        });
        this.note1Panel.add(this.note4Button);
        this.note4Button.setText("Note 4");
        this.notesPanel.add(this.note2Panel);
        this.note2Panel.setPreferredSize(new Dimension(0, 18));
        this.note2Panel.setLayout(new GridLayout(1, 0));
        this.note2Button.setFont(new Font("Dialog", 0, 10));
        this.note2Panel.add(this.note2Button);
        this.note2Button.setMaximumSize(new Dimension(30, 23));
        this.note2Button.setPreferredSize(new Dimension(24, 16));
        this.note2Button.setFocusPainted(false);
        this.note2Button.setMargin(new Insets(2, 2, 2, 2));
        this.note2Button.setText("Note 2");
        this.note2Button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TextBoxPanel.this.onNoteClicked(event);
            }
        });
        // Note 4, Note 5 and Title share onNoteClicked with the other notes, which tells them
        // apart by event source.
        this.note4Button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TextBoxPanel.this.onNoteClicked(event);
            }
        });
        this.note5Button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TextBoxPanel.this.onNoteClicked(event);
            }
        });
        this.titleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TextBoxPanel.this.onNoteClicked(event);
            }
        });
        this.note4Button.setFont(new Font("Dialog", 0, 10));
        this.note5Button.setFont(new Font("Dialog", 0, 10));
        this.titleButton.setFont(new Font("Dialog", 0, 10));
        this.note2Panel.add(this.note5Button);
        this.note5Button.setText("Note 5");
        this.notesPanel.add(this.note3Panel);
        this.note3Panel.setPreferredSize(new Dimension(0, 18));
        this.note3Panel.setLayout(new GridLayout(1, 0));
        this.note3Button.setFont(new Font("Dialog", 0, 10));
        this.note3Panel.add(this.note3Button);
        this.note3Button.setMaximumSize(new Dimension(30, 23));
        this.note3Button.setPreferredSize(new Dimension(24, 16));
        this.note3Button.setFocusPainted(false);
        this.note3Button.setMargin(new Insets(2, 2, 2, 2));
        this.note3Button.setText("Note 3");
        this.note3Button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TextBoxPanel.this.onNoteClicked(event);
            }
        });
        this.note3Panel.add(this.titleButton);
        this.titleButton.setText("Title");
    }

    /**
     * Rebuilds the template choices from disk. Both the list and the combo are cleared first so
     * indices restart at 0 together, and a fixed "Edit List..." entry is always appended last.
     */
    public void refresh() {
        this.templateList.removeAllElements();
        // The folder path is later joined to each file name by plain concatenation, so it must
        // already end with a separator.
        String[] list = FileUtil.listFiles(this.owner.getHost().getSettings().getTemplatesPath());
        this.templateCombo.removeAllItems();
        // Disabled until a template loads; the enabled state then also serves as the "at least one
        // template" flag checked after the loop.
        this.useAboveButton.setEnabled(false);
        for (int i = 0; i < list.length; i++) {
            // The extension match ignores case, so "Memo.TXTT" loads and "Memo.txt" is skipped.
            if (list[i].toLowerCase().endsWith(".txtt")) {
                try {
                    TextBox temp = new TextBox(this.owner.getHost().getSettings().getTemplatesPath() + list[i]);
                    // Added to the list before its name goes into the combo, keeping combo index i
                    // equal to list index i.
                    this.templateList.add(temp);
                    this.templateCombo.addItem(temp.templateName);
                    this.useAboveButton.setEnabled(true);
                } catch (Exception ex) {
                    // A template whose constructor throws shows a dialog and is skipped; nothing
                    // was added for it, so the pairing of indices stays intact.
                    JOptionPane.showMessageDialog(this.owner.getFrame(), "Text Box Template Error: " + ex.getMessage());
                    continue;
                }
            }
        }
        // With no loaded templates the combo becomes ["", "Edit List..."]; with two it becomes [A,
        // B, "Edit List..."]. The blank keeps "Edit List..." from being the first entry.
        if (!this.useAboveButton.isEnabled()) {
            this.templateCombo.addItem("");
        }
        this.templateCombo.addItem("Edit List...");
    }

    /**
     * Sends the TextBox paired with the selected combo entry as a "Use Template" object;
     * getSelectedIndex is -1 when nothing is selected.
     */
    private void onUseAboveClicked(ActionEvent e) {
        int s = this.templateCombo.getSelectedIndex();
        if (s == -1) {
            return;
        }
        this.owner.addObject("Use Template", this.templateList.elementAt(s));
    }

    /**
     * Records the chosen name, or on "Edit List..." asks the owner to edit the list and snaps the
     * combo back to the first entry. Example: lastTemplate "Memo", user picks "Edit List...": the
     * owner gets ("Edit Template List", "Memo"), the combo moves to index 0, and lastTemplate ends
     * as "Memo".
     */
    private void onTemplateChanged(ItemEvent e) {
        // State change 1 is ItemEvent.SELECTED; the paired DESELECTED event for the old item
        // returns here.
        if (e.getStateChange() != 1) {
            return;
        }
        String selected = (String) this.templateCombo.getSelectedItem();
        // The match ignores case, so only the fixed entry appended by refresh triggers it unless a
        // template has that same name.
        if (selected.equalsIgnoreCase("Edit List...")) {
            this.owner.addString("Edit Template List", this.lastTemplate);
            selected = this.lastTemplate;
            // Unless item 0 is already selected, this fires a nested SELECTED event that sets
            // lastTemplate to item 0. The line below then overwrites it with the entry sent above.
            this.templateCombo.setSelectedIndex(0);
        }
        this.lastTemplate = selected;
    }

    /**
     * Converts the clicked button to its number and sends it as "Import Notes", after showing the
     * QuickImport helper label. A source that matches none of the buttons sends -1.
     */
    private void onNoteClicked(ActionEvent e) {
        // Notes map to 1..5, the title to 0
        int n = -1;
        if (e.getSource() == this.note1Button) {
            n = 1;
        }
        if (e.getSource() == this.note2Button) {
            n = 2;
        }
        if (e.getSource() == this.note3Button) {
            n = 3;
        }
        if (e.getSource() == this.note4Button) {
            n = 4;
        }
        if (e.getSource() == this.note5Button) {
            n = 5;
        }
        if (e.getSource() == this.titleButton) {
            n = 0;
        }
        this.owner.getHost().getHelperManager().showLabel("QuickImport");
        this.owner.addInt("Import Notes", n);
    }

    private void onEditTemplatesClicked(ActionEvent e) {
        String selected = (String) this.templateCombo.getSelectedItem();
        this.owner.addString("Edit Template List", this.lastTemplate);
        this.templateCombo.setSelectedIndex(0);
        this.lastTemplate = selected;
    }

    /**
     * Called only through QuickImportListener; shows the same helper label that the note buttons
     * show.
     */
    final void onQuickImportPressed(MouseEvent e) {
        this.owner.getHost().getHelperManager().showLabel("QuickImport");
    }

    /**
     * Returns the Framed toggle's selected state.
     */
    public boolean isSymbolsShown() {
        return this.framedBox.isSelected();
    }

    public void setSymbolsShown(boolean flag) {
        this.framedBox.setSelected(flag);
    }

    /**
     * Returns the Transparent toggle's selected state.
     */
    public boolean isLabelsShown() {
        return this.transparentBox.isSelected();
    }

    public void setLabelsShown(boolean flag) {
        this.transparentBox.setSelected(flag);
    }

    /**
     * Returns the Serif toggle's selected state; setEditable below writes that same toggle.
     */
    public boolean isPathsShown() {
        return this.serifBox.isSelected();
    }

    public void setEditable(boolean flag) {
        this.serifBox.setSelected(flag);
    }

    /**
     * Enables or disables one import button using onNoteClicked's numbering: 0 is Title and 1–5
     * are Note 1–5. For example, setDisplay(false, 4) greys out Note 4, and any n outside 0–5
     * changes nothing.
     */
    public void setDisplay(boolean flag, int n) {
        if (n == 0) {
            this.titleButton.setEnabled(flag);
        }
        if (n == 1) {
            this.note1Button.setEnabled(flag);
        }
        if (n == 2) {
            this.note2Button.setEnabled(flag);
        }
        if (n == 3) {
            this.note3Button.setEnabled(flag);
        }
        if (n == 4) {
            this.note4Button.setEnabled(flag);
        }
        if (n == 5) {
            this.note5Button.setEnabled(flag);
        }
    }
}
