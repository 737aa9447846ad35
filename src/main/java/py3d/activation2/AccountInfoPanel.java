/*
 * Read-only panel that shows either a notice about online activation or the home account's name
 * and ID. Each is a card in a CardLayout, named "onlineActivation" and "phoneActivation".
 * initComponents builds both cards once. showAccountInfo then picks a card, fills the fields from
 * the starter's authorization data when needed, and tints the visible text box with the dialogs'
 * base color.
 */
package py3d.activation2;

import app.settings.AccountEntry;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.Border;

public class AccountInfoPanel extends BasePanel
{
	/**
	 * The value fields are non-editable red bold serif text, so users can read and copy the
	 * details but not change them.
	 */
	private JTextField accountIdValue = new JTextField();
	private TypingLabel accountIdLabel = new TypingLabel();
	private JTextField accountNameValue = new JTextField();
	private JTextPane infoText = new JTextPane();
	private TypingLabel accountNameLabel = new TypingLabel();
	private JPanel infoPanel = new JPanel();
	private BorderLayout infoLayout = new BorderLayout();
	private JPanel accountNamePanel = new JPanel();
	private com.gui.swing.layout.ColumnLayout accountNameLayout = new com.gui.swing.layout.ColumnLayout();
	private JPanel accountIdPanel = new JPanel();
	private com.gui.swing.layout.ColumnLayout accountIdLayout = new com.gui.swing.layout.ColumnLayout();

	private JPanel accountIdFiller = new JPanel();
	private JPanel accountNameFiller = new JPanel();
	private JPanel detailsPanel = new JPanel();
	private com.gui.swing.layout.AlignedFlowLayout detailsLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private CardLayout cardLayout = new CardLayout();
	private JPanel onlinePanel = new JPanel();
	private com.gui.swing.layout.AlignedFlowLayout onlineLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private JPanel onlineTextPanel = new JPanel();
	private WrappedTextArea onlineText = new WrappedTextArea();
	private BorderLayout onlineTextLayout = new BorderLayout();
	private Border paddingBorder = BorderFactory.createEmptyBorder(5,5,5,5);
	private Border emptyBorder = BorderFactory.createEmptyBorder();
	/**
	 * An empty outer border around 5-pixel padding gives the online text a 5-pixel inset.
	 */
	private Border compoundBorder = BorderFactory.createCompoundBorder(emptyBorder, paddingBorder);

	public AccountInfoPanel() {
		// Exceptions during construction are printed, not thrown, so a partly built panel can be
		// returned.
		super(false);
		try
		{
			initComponents();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void initComponents() throws Exception
	{
		onlineText.setBorder(compoundBorder);
		accountIdValue.setFont(new Font("Serif", 1, 14));
		accountIdValue.setForeground(Color.red);
		// Only the width is capped, at 150 pixels; the maximum height is Integer.MAX_VALUE.
		accountIdValue.setMaximumSize(new Dimension(150, 0x7fffffff));
		accountIdValue.setPreferredSize(new Dimension(150, 26));
		accountIdValue.setEditable(false);
		accountIdValue.setText("");
		accountIdLabel.setFont(new Font("Dialog", 0, 12));
		accountIdLabel.setPreferredSize(new Dimension(100, 15));
		accountIdLabel.setHorizontalAlignment(4);
		accountIdLabel.setText("Account ID: ");
		accountNameValue.setFont(new Font("Serif", 1, 14));
		accountNameValue.setForeground(Color.red);
		accountNameValue.setMaximumSize(new Dimension(425, 0x7fffffff));
		accountNameValue.setPreferredSize(new Dimension(425, 26));
		accountNameValue.setEditable(false);
		accountNameValue.setText("");
		infoText.setFont(new Font("Dialog", 0, 12));
		infoText.setOpaque(false);
		infoText.setEditable(false);
		infoText.setMargin(new Insets(10, 10, 10, 10));
		infoText.setText("This is your online account access information.  You will need to give this information to other users (such as students and clients) if you want them to be able to access your account.");
		accountNameLabel.setFont(new Font("Dialog", 0, 12));
		accountNameLabel.setPreferredSize(new Dimension(100, 15));
		accountNameLabel.setHorizontalAlignment(4);
		accountNameLabel.setText("Account Name:  ");
		infoPanel.setLayout(infoLayout);
		// Light gray is only the starting color; showAccountInfo repaints this with the dialogs'
		// base color.
		infoPanel.setBackground(Color.lightGray);
		infoPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		accountNamePanel.setLayout(accountNameLayout);
		accountIdPanel.setLayout(accountIdLayout);
		detailsLayout.setAlignment(1);
		detailsLayout.setVgap(20);
		onlinePanel.setLayout(onlineLayout);
		onlineLayout.setAlignment(1);
		onlineLayout.setVgap(20);
		onlineText.setFont(new Font("Dialog", 0, 12));
		onlineText.setOpaque(false);
		onlineText.setEditable(false);
		onlineText.setMargin(new Insets(10, 10, 10, 10));
		onlineText.setLineWrap(true);
		onlineText.setWrapStyleWord(true);
		onlineTextPanel.setLayout(onlineTextLayout);
		onlineTextPanel.setBackground(Color.lightGray);
		onlineTextPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		setBackground(Color.pink);
		// Because the panel is not opaque, Swing's default painting does not fill the pink
		// background set above.
		setOpaque(false);
		onlinePanel.setOpaque(false);
		detailsPanel.setOpaque(false);
		accountNamePanel.setOpaque(false);
		accountIdPanel.setOpaque(false);
		accountNameFiller.setOpaque(false);
		accountIdFiller.setOpaque(false);
		accountNamePanel.add(accountNameLabel);
		accountNamePanel.add(accountNameValue);
		accountNamePanel.add(accountNameFiller);
		accountIdPanel.add(accountIdLabel);
		accountIdPanel.add(accountIdValue);
		accountIdPanel.add(accountIdFiller);
		infoPanel.add(infoText, "Center");
		onlineText.setText("Please allow at least one working day for Brightfield Media to setup your online account.  Once the account is setup, you will be emailed information explaining how to access it.\n\nIMPORTANT:  Be aware, your program will continue to attempt to get authorized online until it finds the account that Brightfield Media will setup for you.  Until the account is setup your programwill fully function with the exception of printing.  In the unlikely event that your account is not setup within two days of the authorization deadline, please contact Brightfield Media toll free at 800-555-0199.");
		detailsPanel.setLayout(detailsLayout);
		detailsPanel.add(infoPanel);
		detailsPanel.add(accountNamePanel);
		detailsPanel.add(accountIdPanel);
		setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
		// The card names used here must match the strings passed to cardLayout.show in
		// showAccountInfo.
		setLayout(cardLayout);
		// CardLayout shows the first card added, so the online notice is visible until
		// showAccountInfo picks otherwise.
		add(onlinePanel, "onlineActivation");
		onlinePanel.add(onlineTextPanel);
		add(detailsPanel, "phoneActivation");
		onlineTextPanel.add(onlineText, "Center");
	}

	/**
	 * When phone is true, builds an AccountEntry from the home account with "home" as its second
	 * argument. Its name goes in the name field and its parent directory in the ID field.
	 * Otherwise only the card changes. In both branches the color is set on each call, so it
	 * follows the current base color.
	 */
	public void showAccountInfo(ProgramStarter starter, boolean phone)
	{
		if (phone)
		{
			AccountEntry account = new AccountEntry(starter.getAuthorization().getHomeAccount(), "home");
			accountNameValue.setText(account.getName());
			accountIdValue.setText(account.getParentDir());
			cardLayout.show(this, "phoneActivation");
			infoPanel.setBackground(starter.getDialogs().getBaseColor());
		}
		else
		{
			cardLayout.show(this, "onlineActivation");
			onlineTextPanel.setBackground(starter.getDialogs().getBaseColor());
		}
	}
}
