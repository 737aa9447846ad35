/*
 * Status page of the activation dialog: a centered description label above a bevelled gray box
 * holding message text. onEnter disables Next, allows Back and shows "One moment..." at once.
 * setMessage queues later text through the deferred label, and setDescription replaces the
 * heading.
 */
package py3d.activation2;

import app.swing.DeferredTextLabel;
import app.swing.TypingLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class StatusPanel extends BasePanel
{
	/**
	 * Null when built with the no-arg constructor, yet onEnter dereferences it.
	 */
	private ActivationDialog controller;

	private JPanel descriptionPanel = new JPanel();
	private com.gui.swing.layout.AlignedFlowLayout descriptionLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private TypingLabel descriptionLabel = new TypingLabel();
	private JPanel textPanel = new JPanel();
	private Border paddingBorder = BorderFactory.createEmptyBorder(10,10,10,10);
	private DeferredTextLabel messageText = new DeferredTextLabel();
	private BorderLayout textLayout = new BorderLayout();

	private com.gui.swing.layout.ColumnLayout mainLayout = new com.gui.swing.layout.ColumnLayout();

	/**
	 * Unlike the dialog constructor, this one does not call super(false).
	 */
	public StatusPanel() {
		try {
			initComponents();
		} catch(Exception e) {
			e.printStackTrace();
		} // catch
	} // constructor()

	public StatusPanel(ActivationDialog parent) {
		super(false);
		try {
			this.controller = parent;
			initComponents();
		} catch(Exception e) {
			e.printStackTrace();
		} // catch
	} // constructor()

	private void initComponents() throws Exception {
		messageText.setBorder(null);
		descriptionLabel.setFont(new Font("Dialog", 1, 12));
		descriptionLabel.setHorizontalAlignment(0);
		// Placeholder text shown until setDescription replaces it.
		descriptionLabel.setText("<description here>");
		textPanel.setBackground(Color.lightGray);
		textPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		textPanel.setLayout(textLayout);
		messageText.setFont(new Font("Dialog", 0, 12));
		messageText.setOpaque(false);
		messageText.setEditable(false);
		messageText.setMargin(new Insets(5, 5, 5, 5));
		messageText.setText("");
		messageText.setLineWrap(true);
		messageText.setWrapStyleWord(true);
		descriptionLayout.setAlignment(1);
		descriptionLayout.setVgap(20);
		descriptionPanel.setLayout(descriptionLayout);
		descriptionPanel.setBorder(paddingBorder);
		// The width is pinned to 450 pixels. The maximum height is 0x7fff (32767), and the minimum
		// and preferred heights are both 126.
		descriptionPanel.setMaximumSize(new Dimension(450, 0x7fff));
		descriptionPanel.setMinimumSize(new Dimension(450, 126));
		descriptionPanel.setOpaque(false);
		descriptionPanel.setPreferredSize(new Dimension(450, 126));
		mainLayout.setAlignment(1);

		setOpaque(false);
		descriptionPanel.add(descriptionLabel);
		descriptionPanel.add(textPanel);

		setLayout(mainLayout);
		textPanel.add(messageText, "Center");

		add(descriptionPanel, null);
	} // initComponents()

	public void setMessage(String message) {
		// Queued through queueText rather than set directly, unlike onEnter's setText, which
		// replaces the text at once.
		messageText.queueText(message);
	}

	public void onEnter() {
		controller.setNextEnabled(false);
		controller.setPreviousEnabled(true);
		messageText.setText("One moment...");
	} // onEnter()

	public void setDescription(String text) {
		descriptionLabel.setText(text);
	}
} // class StatusPanel
