/*
 * Builds a centered heading of a title, a spacer, a byline and a name, stacked by an
 * AlignedFlowLayout with 15-pixel vertical gaps. Each constructor first lays out the labels with
 * placeholder text through initComponents and then overwrites them from the drill and either a
 * cast member or a director string. An exception is printed and leaves whatever text was already
 * set.
 */
package py3d.cover.panel;

import com.gui.swing.layout.AlignedFlowLayout;
import app.layout.CastMember;
import app.layout.DrillDocument;
import app.swing.TypingLabel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class HeaderPanel extends JPanel {

  private AlignedFlowLayout layout = new AlignedFlowLayout();
  private TypingLabel titleLabel = new TypingLabel();
  private TypingLabel byLabel = new TypingLabel();
  private TypingLabel nameLabel = new TypingLabel();
  private JPanel spacer = new JPanel();


  public HeaderPanel(DrillDocument drill, CastMember member) {
    try {
      initComponents();

      titleLabel.setText(drill.getDrillName());
      // The byline keeps its default "Performed by:" text here; only the title and the name come
      // from the model.
      nameLabel.setText(member.getName());
    } catch(Exception x) {
      x.printStackTrace();
    }
  }


  public HeaderPanel(DrillDocument drill, String director) {
    try {
      initComponents();

      titleLabel.setText(drill.getDrillName());
      // Here the director text replaces the byline and the name label is blanked, so the heading
      // reads title then director.
      byLabel.setText(director);
      nameLabel.setText("");
    } catch(Exception x) {
      x.printStackTrace();
    }
  }


  private void initComponents() throws Exception {
    setLayout(layout);

    // Font style 1 is bold and 0 is plain, so title and name are bold while the byline is plain.
    titleLabel.setFont(new Font("Dialog", 1, 32));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText("<Title>");
    layout.setAlignment(FlowLayout.CENTER);
    layout.setVgap(15);

    byLabel.setFont(new Font("Dialog", 0, 24));
    byLabel.setHorizontalAlignment(SwingConstants.CENTER);
    byLabel.setText("Performed by:");
    nameLabel.setFont(new Font("Dialog", 1, 30));
    nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
    nameLabel.setText("<Name>");

    setOpaque(false);
    spacer.setOpaque(false);
    spacer.setPreferredSize(new Dimension(10, 20));

    add(titleLabel);
    add(spacer);
    add(byLabel);
    add(nameLabel);
  }

} // end class
