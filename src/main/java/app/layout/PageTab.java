package app.layout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks what to do about a prop image that cannot be found: browse for it, leave this one out,
 * or leave out every missing one still to come.
 */
public class PageTab extends JDialog {

public static final int BROWSE = 0;
public static final int SKIP = 1;
public static final int IGNORE = 2;

private int		choice = IGNORE;
private JLabel	message = new JLabel();

public PageTab(Frame frame) {
	super(frame, "Prop Image Not Found", true);
	JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	buttons.add(button("Browse...", BROWSE));
	buttons.add(button("Leave Out", IGNORE));
	buttons.add(button("Leave Out All", SKIP));
	message.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
	getContentPane().add(message, BorderLayout.CENTER);
	getContentPane().add(buttons, BorderLayout.SOUTH);
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

private JButton button(String text, final int value) {
	JButton b = new JButton(text);
	b.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			choice = value;
			setVisible(false);
			}
		});
	return b;
	}

public void setFileName(String name) {
	message.setText("The prop image file \"" + name + "\" cannot be found.");
	pack();
	setLocationRelativeTo(getOwner());
	}

/**
 * The button last pressed; closing the dialog counts as leaving this prop out.
 */
public int getChoice() {
	return choice;
	}

public void setVisible(boolean bv) {
	if (bv)
		choice = IGNORE;
	super.setVisible(bv);
	}

}
