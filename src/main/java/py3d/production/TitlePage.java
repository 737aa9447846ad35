/*
 * Wizard page where the user names a new production. Typing a title turns Next off. Create checks
 * the title against the allowed characters and against the names of .prod files in the drills
 * folder. On success it has the shared ProductionInfo create the production file and turns Next
 * back on. prepare must run before the page is entered, because enableNavigation reloads the
 * existing productions through the context that prepare stores, and validation reads that list.
 */
package py3d.production;

import app.layout.Production;
import app.license.FileUtil;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class TitlePage extends WizardPage {

	private final BorderLayout pageLayout = new BorderLayout();
	private final JPanel centerPanel = new JPanel();
	private final AlignedFlowLayout rowLayout = new AlignedFlowLayout();
	private final Border pageBorder =
		BorderFactory.createEmptyBorder(0, 20, 0, 20);

	private final JPanel formPanel = new JPanel();
	private final JTextField titleField = new JTextField();
	private final TypingLabel titleLabel = new TypingLabel();
	private final AntialiasedButton createButton = new AntialiasedButton();
	private final ColumnLayout formLayout = new ColumnLayout();
	private final WrappedTextArea helpText = new WrappedTextArea();
	private final TypingLabel nextHint = new TypingLabel();
	/**
	 * The existing productions, reloaded each time the page is entered; findProduction reads this
	 * list for duplicate checks.
	 */
	private Production[] productions;
	private Frame owner;
	private ProgramStarter context;

	//Construct the panel
	public TitlePage() {
		// This constructor sets no context, buttons or production, so navigation and Create depend
		// on the other constructor.
		try {
			buildUi();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	//Construct the panel
	public TitlePage(ProgramStarter productionContext, AntialiasedButton nextButton, AntialiasedButton previousButton, ProductionInfo production) {
		super(productionContext, previousButton, nextButton, production);
		try {
			buildUi();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	//Component initialization
	private void buildUi() throws Exception {

		helpText.setBorder(null);

		this.setLayout(pageLayout);
		centerPanel.setLayout(rowLayout);
		rowLayout.setAlignment(1);
		rowLayout.setVgap(20);
		this.setBorder(pageBorder);
		// In these Font constructors, style 1 is bold and style 0 is plain.
		titleField.setFont(new Font("Monospaced", 1, 12));
		titleField.setMaximumSize(new Dimension(200, 2147483647));
		titleField.setMinimumSize(new Dimension(200, 22));
		titleField.setPreferredSize(new Dimension(200, 22));
		// By key release the field's text already holds the typed character, so the length check
		// in onKeyReleased sees the current text.
		titleField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				onKeyReleased(e);
			}
		});
		titleLabel.setFont(new Font("Dialog", 0, 12));
		titleLabel.setText("       3D Production Title:  ");
		createButton.setFont(new Font("Dialog", 0, 11));
		createButton.setMaximumSize(new Dimension(80, 23));
		createButton.setMinimumSize(new Dimension(80, 23));
		createButton.setPreferredSize(new Dimension(80, 23));
		createButton.setText("Create");
		createButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCreate(e);
			}
		});
		formPanel.setLayout(formLayout);
		helpText.setFont(new Font("Dialog", 1, 12));
		helpText.setOpaque(false);
		helpText.setEditable(false);
		helpText.setLineWrap(true);
		helpText.setWrapStyleWord(true);
		helpText.setText("Enter the title of this production.  The title will be "
        	+"shown when the production is used in 3D applications.  The title will "
			+"also be used as the production's file name.");
		nextHint.setFont(new Font("Dialog", 1, 12));
		nextHint.setHorizontalAlignment(SwingConstants.CENTER);
		nextHint.setText("Click  [ Next ]  to continue.");
		centerPanel.setOpaque(false);
		formPanel.setOpaque(false);
		this.add(centerPanel,  BorderLayout.CENTER);
		centerPanel.add(helpText, null);
		centerPanel.add(formPanel, null);
		centerPanel.add(nextHint, null);
		formPanel.add(titleLabel, null);
		formPanel.add(titleField, null);
		formPanel.add(createButton, null);
	}


	private void loadProductions() {
		Vector vect = new Vector();
		// Every .prod file in the drills folder is opened as a Production with the temp path.
		String[] fileNames = FileUtil.listFiles(context.getSettings().getDrillsPath(), ".prod");
		for (int i = 0; i < fileNames.length; i++) {
			vect.add(new Production( context.getSettings().getDrillsPath() + fileNames[i], context.getSettings().getTempPath()));
		}
		productions = new Production[vect.size()];
		vect.copyInto(productions);
	}

	private boolean isValidTitle(String title) {
		// The title is trimmed so surrounding spaces neither fail validation nor count toward the
		// name. A blank title returns false without showing a dialog.
		String newTitle = title.trim();
		if (newTitle.length() == 0)
			return false;
		boolean valid = true;
		char c = ' ';
		// The loop stops at the first disallowed character and leaves it in c for the message. For
		// example, "My-Show" stops at '-' and shows "Invalid character. [-]".
		for (int i = 0; (i < newTitle.length()) && valid; i++) {
			c = newTitle.charAt(i);
			valid = (c >= '0') && (c <= '9') ||
			(c >= 'A') && (c <= 'Z') ||
			(c >= 'a') && (c <= 'z') ||
			(c == '.') ||
			(c == ' ');
		}
		if (! valid) {
			JOptionPane.showMessageDialog(owner, "Invalid character. ["+c+"]");
			return false;
		}
		else if (findProduction(newTitle) != null) {
			JOptionPane.showMessageDialog(owner, "The Production Title ["+newTitle+"] already exists.");
			return false;
		}
		return true;
	}

	private Production findProduction(String title) {
		for (int i = 0; i < productions.length; i++) {
			if (productions[i].getName().equalsIgnoreCase(title))
				return productions[i];
		}
		return null;
	}

	/**
	 * The hint and the Next button are switched together, so the hint is enabled only when Next
	 * is.
	 */
	private void setNavigationEnabled(boolean state) {
		nextHint.setEnabled(state);
		nextButton.setEnabled(state);
	}

	private void onKeyReleased(KeyEvent ev) {
		// Any edit cancels an earlier Create, so Next stays off until Create succeeds again.
		// Create is offered only while the field holds some text.
		createButton.setEnabled(titleField.getText().length() > 0);
		setNavigationEnabled(false);
	}

	private void onCreate(ActionEvent ev) {
		if (! isValidTitle(titleField.getText()))
			return;
		// The trimmed title becomes both the production's name and its file name under the drills
		// folder.
		production.createProduction(context.getSettings().getDrillsPath(), titleField.getText().trim());
		setNavigationEnabled(true);
		createButton.setEnabled(false);
	}

	void prepare(Frame owner, ProgramStarter context, int mode) {
		this.owner = owner;
		this.context = context;
		// The help text is shown only in mode 1.
		helpText.setVisible(mode == 1);
	}

	void enableNavigation(int direction) {
		// Reloading on each entry picks up productions created since the last visit.
		loadProductions();
	    previousButton.setEnabled(true);
		setNavigationEnabled(false);
		createButton.setEnabled(false);
		// Next comes back on when a title is already present, although the hint stays disabled.
		if (titleField.getText().length() > 0)
			nextButton.setEnabled(true);
		// For a new production, focus goes straight to the title field.
		if (production.isNew()) {
			titleField.requestFocus();
		}
	}

	void reset() {
	}

}
