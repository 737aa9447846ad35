/*
 * Builds a fixed 720 by 540 title page from a production and a performer name: a two-column grid
 * puts a header column of title, performer text, name and description lines on the left and a
 * footer on the right with an icon above the print-date and credit lines. The constructor stores
 * the model values and loads the icon first, then initComponents builds the component tree with
 * placeholder text, then populate overwrites the placeholders and adds one label per description
 * line. An exception anywhere in this chain is printed and leaves the panel as far as it was
 * built.
 */
package py3d.cover.panel;

import com.gui.swing.layout.AlignedFlowLayout;
import app.layout.Production;
import app.swing.TypingLabel;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class TitlePanel2 extends JPanel {

  // swing UI stuff...
  private TypingLabel titleLabel = new TypingLabel();
  private JPanel detailsPanel = new JPanel();
  private AlignedFlowLayout detailsLayout = new AlignedFlowLayout();
  private TypingLabel nameLabel = new TypingLabel();
  private TypingLabel performerLabel = new TypingLabel();
  private Border detailsBorder = BorderFactory.createEmptyBorder(20,0,0,0);
  private JPanel footerPanel = new JPanel();
  private JPanel headerPanel = new JPanel();
  private AlignedFlowLayout headerLayout = new AlignedFlowLayout();
  private TypingLabel createdLabel = new TypingLabel();
  private TypingLabel dateLabel = new TypingLabel();
  private JPanel printInfoPanel = new JPanel();
  private JPanel iconPanel = new JPanel();
  private BorderLayout mainLayout = new BorderLayout();
  private AlignedFlowLayout printInfoLayout = new AlignedFlowLayout();
  private TypingLabel iconLabel = new TypingLabel();
  private ImageIcon icon;
  private AlignedFlowLayout iconLayout = new AlignedFlowLayout();
  private GridLayout gridLayout = new GridLayout();

  // model stuff...
  private Production production;
  private String name;

  public TitlePanel2(ProgramStarter starter, Production production, String name) {
           	
    try {
      this.production = production;
      this.name = name;
      // The icon must be loaded before initComponents, which hands this.icon to iconLabel; loading
      // it later would leave the label without an image.
      this.icon = new ImageIcon(starter.getSettings().getImageFile("pyware.whiteback.smallest.png"));            

      initComponents();
      populate();
    } catch(Exception x) {
      x.printStackTrace();
    }
  }


  // ================================================================
  // === Constructor Logic ===
  // ================================================================
  private void initComponents() throws Exception {
    setLayout(gridLayout);

    titleLabel.setFont(new Font("Dialog", 1, 18));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText("Production Title");

    detailsPanel.setLayout(detailsLayout);

    nameLabel.setFont(new Font("Dialog", 1, 18));
    nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
    nameLabel.setText("name");
    performerLabel.setFont(new Font("Dialog", 0, 14));
    performerLabel.setHorizontalAlignment(SwingConstants.CENTER);
    performerLabel.setText("performed by");

    setOpaque(true);
    setPreferredSize(new Dimension(720, 540));
    detailsPanel.setBorder(detailsBorder);
    detailsPanel.setOpaque(false);
    headerPanel.setLayout(headerLayout);
    headerLayout.setAlignment(FlowLayout.CENTER);
    // Font style 2 is italic; the date and credit lines share this small italic face.
    createdLabel.setFont(new Font("Dialog", 2, 10));
    createdLabel.setHorizontalAlignment(SwingConstants.CENTER);
    createdLabel.setText("Created using Fieldmark Studio.");

    footerPanel.setLayout(mainLayout);

    dateLabel.setFont(new Font("Dialog", 2, 10));
    dateLabel.setHorizontalAlignment(SwingConstants.CENTER);
    dateLabel.setText("print date");
    printInfoPanel.setLayout(printInfoLayout);
    iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
    iconLabel.setText("");
    iconLabel.setIcon(this.icon);
    iconPanel.setLayout(iconLayout);

    iconLayout.setAlignment(FlowLayout.CENTER);
    headerPanel.setOpaque(false);
    footerPanel.setOpaque(false);
    printInfoPanel.setOpaque(false);
    iconPanel.setOpaque(false);
    // Rows stay at the default of one, so the header and footer panels sit side by side, 80 pixels
    // apart.
    gridLayout.setColumns(2);
    gridLayout.setHgap(80);

    headerPanel.add(titleLabel);
    headerPanel.add(performerLabel);
    headerPanel.add(nameLabel);
    // detailsPanel goes in empty; populate fills it with description lines, and its 20-pixel top
    // border separates them from the name.
    headerPanel.add(detailsPanel);
    add(headerPanel);
    add(footerPanel);
    printInfoPanel.add(dateLabel);
    printInfoPanel.add(createdLabel);
    // The icon takes the center of the footer's BorderLayout while the date and credit lines are
    // pinned to its bottom edge.
    footerPanel.add(printInfoPanel, BorderLayout.SOUTH);
    footerPanel.add(iconPanel, BorderLayout.CENTER);
    iconPanel.add(iconLabel);
  }

  /**
   * Each call appends one centered plain 14-point label, so lines appear in detailsPanel in the
   * order they were added.
   */
  private void addLine(String text) {
    TypingLabel line = new TypingLabel();

    line.setFont(new Font("Dialog", 0, 14));
    line.setHorizontalAlignment(SwingConstants.CENTER);
    line.setText(text);

    detailsPanel.add(line);
  }

  private void populate() {
    DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
    // The date is taken when populate runs, formatted in the default locale's medium style, so it
    // records when the panel was built rather than when it is painted.
    dateLabel.setText("Printed " +
        formatter.format(new Date(System.currentTimeMillis())));

    titleLabel.setText(production.getName());

    String desc = production.getDescription();

    // one label for each line of the description
    int pos1 = 0;
    // pos1 moves to just past each newline inside the update step, before the next search starts
    // there; for "a\n\nb" this adds "a" at pos 1, then "" at pos 2, and leaves pos1 at 3 for the
    // tail.
    for (int pos = desc.indexOf('\n'); pos != -1; pos = desc.indexOf('\n', pos1 = pos + 1)) {
      String line = desc.substring(pos1, pos);
      addLine(line);
    }
    // The text after the last newline becomes a final line only if it is non-empty: "a\nb" adds
    // "b", "a\n" adds nothing more, and an empty description adds no labels at all.
    if (pos1 < desc.length()) addLine(desc.substring(pos1));

    nameLabel.setText(name);
  }

}
