/*
 * Swing panel that shows an introduction, lets the user pick one group-type site from the
 * account's site list, and reports button clicks to its owner as property-change events. The group
 * controls start disabled with a waiting message in the status bar, and loadSession must be called
 * to obtain the TaskManager, fill the combo box and enable the picker. Picking a group stores it
 * in selectedGroup and enables Continue. An owner that receives the "btnContinue" event can then
 * read the choice through getSelectedGroup.
 */
package py3d.help;

import app.ftp.Account;
import app.ftp.TaskManager;
import app.settings.SiteList;
import app.swing.AntialiasedButton;
import app.swing.FlashLabel;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class HelpSheetPanel extends JPanel {
	/**
	 * Taken from the ProgramStarter in loadSession and null until then; populateGroups
	 * dereferences it, so groups cannot be loaded before a session is supplied.
	 */
	private TaskManager session;
	/**
	 * Last selection the combo box reported; it stays null until the combo fires an item event, so
	 * getSelectedGroup can return null.
	 */
	private GroupInfo selectedGroup = null;
	private BorderLayout mainLayout = new BorderLayout();
	private AntialiasedButton continueButton = new AntialiasedButton();
	private JPanel buttonPanel = new JPanel();
	private JPanel centerPanel = new JPanel();
	private AntialiasedButton exitButton = new AntialiasedButton();
	private BorderLayout buttonLayout = new BorderLayout();
	private JPanel titlePanel = new JPanel();
	private TypingLabel headingLabel = new TypingLabel();
	private WrappedTextArea introText = new WrappedTextArea();
	private com.gui.swing.layout.AlignedFlowLayout centerFlow = new com.gui.swing.layout.AlignedFlowLayout();
	private TypingLabel titleLabel = new TypingLabel();
	private com.gui.swing.layout.AlignedFlowLayout titleFlow = new com.gui.swing.layout.AlignedFlowLayout();
	private JPanel groupPanel = new JPanel();
	private TypingLabel groupLabel = new TypingLabel();
	private JComboBox groupCombo = new JComboBox();
	private Border groupBorder = BorderFactory.createEmptyBorder(20, 0, 0, 0);
	private FlashLabel statusLabel = new FlashLabel();
	private com.gui.swing.layout.AlignedFlowLayout groupFlow = new com.gui.swing.layout.AlignedFlowLayout();
	/**
	 * Etched outline with 3 pixels of empty padding inside it, framing the button bar at the
	 * bottom of the panel.
	 */
	private Border buttonBorder = 
			BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(
									   Color.white, new Color(156,156,158)), 
									   BorderFactory.createEmptyBorder(3, 3, 3, 3));
	
	
	public HelpSheetPanel() {
		try {
			initComponents();
			// The picker and Continue stay disabled until loadSession has supplied the groups; an
			// exception thrown by initComponents is only printed, leaving the panel partly built.
			this.continueButton.setEnabled(false);
			this.groupCombo.setEnabled(false);
			this.groupLabel.setEnabled(false);
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	private void initComponents() throws Exception {
		introText.setBorder(null);
		this.setLayout(mainLayout);
		continueButton.setEnabled(false);
		continueButton.setFont(new Font("Dialog", Font.BOLD, 12));
		continueButton.setForeground(Color.red);
		continueButton.setPreferredSize(new Dimension(120, 25));
		continueButton.setText("Continue >");
		continueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The old value "" always differs from the new one, so every click delivers an
				// event; listeners on the "UserInput" property tell the two buttons apart by the
				// new value, "btnContinue" or "btnExit".
				firePropertyChange("UserInput", "", "btnContinue");
			}
		});
		exitButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		exitButton.setPreferredSize(new Dimension(100, 25));
		exitButton.setText("Exit");
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				firePropertyChange("UserInput", "", "btnExit");
			}
		});
		buttonPanel.setLayout(buttonLayout);
		headingLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		headingLabel.setHorizontalAlignment(SwingConstants.CENTER);
		headingLabel.setText("Installation & Setup Help Sheet Printout");
		introText.setFont(new Font("Dialog", Font.PLAIN, 11));
		introText.setOpaque(false);
		introText.setEditable(false);
		introText.setText("This report prints a help sheet explaining how to install and setup the Performer's Practice Tools for performers (students) wanting to use the software at home.  It is recommended that you print this sheet and pass it out to all your performers (students) before they download their installation of Performer's Practice Tools.\n\nThe group information selected below will determine which help sheet to print.");
		introText.setLineWrap(true);
		introText.setWrapStyleWord(true);
		centerPanel.setLayout(centerFlow);
		buttonPanel.setBorder(buttonBorder);
		
		titlePanel.setBorder(BorderFactory.createEtchedBorder());
		titlePanel.setLayout(titleFlow);
		centerFlow.setAlignment(1);
		centerFlow.setHgap(10);
		centerFlow.setVgap(10);
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("Performer's Practice Tools");
		groupLabel.setEnabled(false);
		groupLabel.setFont(new Font("Dialog", Font.BOLD, 11));
		groupLabel.setHorizontalAlignment(SwingConstants.LEFT);
		groupLabel.setText("Print a help sheet for performers of this group:  ");
		groupPanel.setLayout(groupFlow);
		groupPanel.setBorder(groupBorder);
		// Item events arrive for both the deselected and the newly selected item, so the handler
		// rereads the current selection instead of using the event's item. Any change enables
		// Continue. Adding the first group to the empty combo selects it, which also runs this
		// handler. The cast holds because populateGroups adds only GroupInfo items.
		groupCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				selectedGroup = (GroupInfo) groupCombo.getSelectedItem();
				continueButton.setEnabled(true);
				
			}
		});
		statusLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		statusLabel.setForeground(Color.red);
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// This waiting text stays visible until loadSession clears it.
		statusLabel.setText("One moment....");
		
		groupCombo.setEnabled(false);
		groupCombo.setFont(new Font("Dialog", Font.PLAIN, 11));
		// Layout: the button bar is SOUTH, with Exit on the left, status in the middle and
		// Continue on the right. The intro text and group row are CENTER, and the two title labels
		// are NORTH.
		this.add(buttonPanel, BorderLayout.SOUTH);
		this.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(introText, null);
		centerPanel.add(groupPanel, null);
		groupPanel.add(groupLabel, null);
		groupPanel.add(groupCombo, null);
		this.add(titlePanel, BorderLayout.NORTH);
		titlePanel.add(titleLabel, null);
		titlePanel.add(headingLabel, null);
		buttonPanel.add(continueButton, BorderLayout.EAST);
		buttonPanel.add(exitButton, BorderLayout.WEST);
		buttonPanel.add(statusLabel, BorderLayout.CENTER); 
	}

	
	// Fills the combo box with every group-type site of the account
	private void populateGroups ( ) {
		Account acct = this.session.getAccountPrefs();
		SiteList sites = acct.getSiteList();
		
		// Sites are visited in index order, and only hosts of TYPE_GROUP become items, each
		// wrapped with the account prefs. Items are appended without clearing, so a second call
		// adds the same groups again.
		for (int i = 0; i < sites.count(); i ++) {
			app.settings.Account host = sites.hostAt(i);
			
			if (host.getType() == app.settings.Account.TYPE_GROUP) {
				groupCombo.addItem(new GroupInfo(acct, host));
			}
		}
	}
	
	
	public void loadSession(ProgramStarter starter) {
		this.session = starter.getEngine();

		// Groups are added before the picker is enabled. With no group sites the combo is enabled
		// but empty, and Continue stays disabled because no item event fires.
		populateGroups();
		
		this.groupCombo.setEnabled(true);
		this.groupLabel.setEnabled(true);
		this.statusLabel.setText("");
	}	

	
	public void setStatus(String status) {
		// The text goes through the label's scheduleText rather than setText.
		this.statusLabel.scheduleText(status);
	}
	
	
	public GroupInfo getSelectedGroup() {
		// Null until the combo box has reported a selection.
		return this.selectedGroup;
		
	}
	
	
}
