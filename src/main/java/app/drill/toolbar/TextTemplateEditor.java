/*
 * A modal dialog for keeping text box templates as ".txtt" files in the templates path: it lists
 * those files, shows the selected one's text in an editable pane, and writes the pane's text back
 * out. The text box passed to the constructor is the source for new entries, and the editor falls
 * back to its text whenever the list has no selection. Three pieces of state drive the whole
 * dialog: the passed-in template, the list selection and the modified flag. updateButtons derives
 * the Add, Save and Delete states and the editor's enabled state from them after every action.
 * Each add, save or delete ends by reloading the list from disk.
 */
package app.drill.toolbar;

import app.layout.TextBox;
import app.license.FileUtil;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.setup.ProgramStarter;
import py3d.ui.HelperButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class TextTemplateEditor extends JDialog {

	private Frame parentFrame;
	private ProgramStarter app;
	private boolean modified = false;
	private TextBox template = null;
	private HelperButton preview = null;
	private final JPanel contentPanel = new JPanel();
	private final BorderLayout contentLayout = new BorderLayout();
	private final JPanel templatePanel = new JPanel();
	private final AntialiasedButton addButton = new AntialiasedButton();
	private final AntialiasedButton doneButton = new AntialiasedButton();
	private final JScrollPane listScroll = new JScrollPane();
	private final BorderLayout templateLayout = new BorderLayout();
	private final JList templateList = new JList();
	private final Border panelBorder = BorderFactory.createEmptyBorder(10,10,10,10);
	private final AntialiasedButton deleteButton = new AntialiasedButton();
	private final JPanel previewPanel = new JPanel();
	private final AntialiasedButton saveButton = new AntialiasedButton();
	private final WrappedTextArea helpText = new WrappedTextArea();
	private final JPanel southPanel = new JPanel();
	private final BorderLayout southLayout = new BorderLayout();
	private final AlignedFlowLayout buttonLayout = new AlignedFlowLayout();
	private final JPanel eastPanel = new JPanel();
	private final AlignedFlowLayout westLayout = new AlignedFlowLayout();
	private final JPanel westPanel = new JPanel();
	private final BorderLayout previewLayout = new BorderLayout();
	private final JPanel editPanel = new JPanel();
	private final JPanel notesPanel = new JPanel();
	private final JTextPane textEditor = new JTextPane();
	private final BorderLayout editLayout = new BorderLayout();
	private final AntialiasedButton note1Button = new AntialiasedButton();
	private final AlignedFlowLayout notesLayout = new AlignedFlowLayout();
	private final AntialiasedButton note2Button = new AntialiasedButton();
	private final AntialiasedButton note3Button = new AntialiasedButton();
	private final AntialiasedButton note4Button = new AntialiasedButton();
	private final AntialiasedButton note5Button = new AntialiasedButton();
	private final AntialiasedButton pageCountButton = new AntialiasedButton();
	private final AntialiasedButton transitionButton = new AntialiasedButton();
	private final AntialiasedButton pageTitleButton = new AntialiasedButton();
	private final AntialiasedButton measuresButton = new AntialiasedButton();
	private final AntialiasedButton pageNumberButton = new AntialiasedButton();
	private final TypingLabel productionLabel = new TypingLabel();
	private final TypingLabel previewLabel = new TypingLabel();
	private final JPanel leftPanel = new JPanel();
	private final BorderLayout leftLayout = new BorderLayout();
	private final TypingLabel templateLabel = new TypingLabel();
	private final Border leftBorder = BorderFactory.createEmptyBorder(0,0,0,10);
	private final TypingLabel insertsLabel = new TypingLabel();
	private final Border editBorder = BorderFactory.createEmptyBorder(0,0,0,5);

	/**
	 * Class constructor
	 * 
	 * @param frame
	 * @param title
	 * @param modal
	 */
	public TextTemplateEditor(Frame frame, String title, boolean modal) {
		
		super(frame, title, modal);

		// Any exception during setup is printed and the dialog keeps whatever was built before it.
		try {
			
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			
			initComponents();
			
			UiUtils.centerDialogOnFrame(frame, this);
			
			UiUtils.bindDialogButtons(getRootPane(), doneButton, doneButton);
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
	}

	/**
	 * Class constructor
	 */
	public TextTemplateEditor() {
		
		// With this constructor app and template stay null, so no preview button is made, the
		// template list is never loaded and updateButtons is not called.
		this(new Frame(), "TextTemplateListEditor", false);
	}

	/**
	 * Class constructor
	 * 
	 * @param app
	 * @param template
	 */
	public TextTemplateEditor(ProgramStarter app, TextBox template) {
		
		// The dialog is modal and owned by the frame from app's dialogs.
		super(app.getDialogs().getFrame(), "Text Template Editor", true);
		
		try {
			
			// These fields must be set before loadTemplateList and initComponents run, since both
			// read app or preview.
			this.template = template;
			this.parentFrame = app.getDialogs().getFrame();
			this.app = app;
			this.contentPanel.setBackground(app.getDialogs().getBaseColor());
			this.addButton.setEnabled(template != null);
			
			// The preview button is created before initComponents because that method wires and
			// adds it only when it is non-null.
			this.preview = new HelperButton(app.getSettings().getImagesPath());
			
			if (template != null) {
				
				// A null template leaves the editor empty, and updateButtons then keeps Add
				// disabled.
				this.textEditor.setText(template.getText());
			}
			// Reading the folder needs this.app, which was assigned just above.
			loadTemplateList();
			
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			
			initComponents();
			// After initComponents, which starts every button disabled.
			updateButtons();
			
			UiUtils.centerDialogOnFrame(parentFrame, this);
			
			UiUtils.bindDialogButtons(getRootPane(), doneButton, doneButton);
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
	}
	
    private void initComponents() throws Exception {        

        helpText.setBorder(null);
        setSize(new Dimension(600, 500));
        
        addWindowListener(new WindowAdapter() {
	        public void windowOpened(WindowEvent e) {
	            onWindowOpened(e);
	        }
        });
        
        // actionListener is a field initializer, so it already exists when the constructor calls
        // this method. All ten insert buttons share it, and each button's action command set
        // further down is the token it inserts.
        pageNumberButton.addActionListener(actionListener);
        pageNumberButton.setFont(new Font("",Font.PLAIN,11));
        measuresButton.addActionListener(actionListener);
        measuresButton.setFont(new Font("",Font.PLAIN,11));
        pageTitleButton.addActionListener(actionListener);
        pageTitleButton.setFont(new Font("",Font.PLAIN,11));
        transitionButton.addActionListener(actionListener);
        transitionButton.setFont(new Font("",Font.PLAIN,11));
        pageCountButton.addActionListener(actionListener);
        pageCountButton.setFont(new Font("",Font.PLAIN,11));
        note3Button.addActionListener(actionListener);
        note3Button.setFont(new Font("",Font.PLAIN,11));
        note4Button.addActionListener(actionListener);
        note4Button.setFont(new Font("",Font.PLAIN,11));
        note5Button.addActionListener(actionListener);
        note5Button.setFont(new Font("",Font.PLAIN,11));
        note2Button.addActionListener(actionListener);
        note2Button.setFont(new Font("",Font.PLAIN,11));
        note1Button.addActionListener(actionListener);
        note1Button.setFont(new Font("",Font.PLAIN,11));
        contentPanel.setLayout(contentLayout);
        // Add, Delete and Save start disabled here, whatever was set earlier; the full constructor
        // calls updateButtons afterwards to set their real states.
        addButton.setEnabled(false);
        addButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        addButton.setFocusPainted(false);
        addButton.setText("Add");
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onAdd(e);
            }
        });
        doneButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        doneButton.setFocusPainted(false);
        doneButton.setText("Done");
        doneButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onDone(e);
            }
        });
        templatePanel.setLayout(templateLayout);
        templatePanel.setBorder(panelBorder);
        templatePanel.setOpaque(false);
        deleteButton.setEnabled(false);
        deleteButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        deleteButton.setFocusPainted(false);
        deleteButton.setText("Delete");
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onDelete(e);
            }
        });
        previewPanel.setLayout(previewLayout);
        saveButton.setEnabled(false);
        saveButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        saveButton.setFocusPainted(false);
        saveButton.setText("Save Changes");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSave(e);
            }
        });
        helpText.setFont(new Font("Dialog", Font.PLAIN, 10));
        helpText.setBorder(null);
        helpText.setOpaque(false);
        helpText.setEditable(false);
        helpText.setMargin(new Insets(0, 10, 0, 0));
        helpText.setText("\nAdds the text box currently selected on page X to the list.\n\nReplaces the currently selected text box on page X with the selected item in the list.");
        helpText.setLineWrap(true);
        helpText.setWrapStyleWord(true);
        // Only the full constructor creates preview, so this listener is attached only in that
        // case.
        if (preview != null) {
            preview.setFont(new Font("Dialog", 0, 11));
            preview.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    onMousePressed(e);
                }
            });
        }
        southPanel.setLayout(southLayout);
        eastPanel.setLayout(buttonLayout);
        buttonLayout.setAlignment(2);
        westPanel.setLayout(westLayout);
        templateList.setFont(new Font("Dialog", Font.PLAIN, 11));
        // Single selection means getSelectedValue points at the one entry that Save and Delete act
        // on.
        templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Every selection change reloads the editor text and resets the modified flag through
        // onSelectionChanged.
        templateList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                onSelectionChanged(e);
            }
        });
        editPanel.setLayout(editLayout);
        editPanel.setBorder(editBorder);
        editPanel.setOpaque(false);
        note1Button.setActionCommand("<note 1>");
        note1Button.setFocusPainted(false);
        note1Button.setText("Note 1");
        notesPanel.setLayout(notesLayout);
        notesLayout.setVgap(0);
        note2Button.setActionCommand("<note 2>");
        note2Button.setFocusPainted(false);
        note2Button.setText("Note 2");
        note3Button.setActionCommand("<note 3>");
        note3Button.setFocusPainted(false);
        note3Button.setText("Note 3");
        note4Button.setActionCommand("<note 4>");
        note4Button.setFocusPainted(false);
        note4Button.setText("Note 4");
        note5Button.setActionCommand("<note 5>");
        note5Button.setFocusPainted(false);
        note5Button.setText("Note 5");
        pageCountButton.setActionCommand("<count>");
        pageCountButton.setFocusPainted(false);
        pageCountButton.setText("Page Count");
        transitionButton.setActionCommand("<transition>");
        transitionButton.setFocusPainted(false);
        transitionButton.setText("Transition");
        pageTitleButton.setActionCommand("<title>");
        pageTitleButton.setFocusPainted(false);
        pageTitleButton.setText("Page Title");
        measuresButton.setActionCommand("<measures>");
        measuresButton.setFocusPainted(false);
        measuresButton.setText("Measures");
        pageNumberButton.setActionCommand("<page>");
        pageNumberButton.setFocusPainted(false);
        pageNumberButton.setText("Page (Set) Number");
        listScroll.setPreferredSize(new Dimension(200, 132));
        productionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        productionLabel.setText("Production Sheet");
        notesPanel.setBorder(BorderFactory.createEtchedBorder());
        notesPanel.setOpaque(false);
        previewLabel.setHorizontalAlignment(SwingConstants.LEFT);
        previewLabel.setText("Preview/Edit");
        leftPanel.setLayout(leftLayout);
        templateLabel.setHorizontalAlignment(SwingConstants.LEFT);
        templateLabel.setText("Template List");
        leftPanel.setBorder(leftBorder);
        leftPanel.setOpaque(false);
        southPanel.setOpaque(false);
        eastPanel.setOpaque(false);
        westPanel.setOpaque(false);
        previewPanel.setOpaque(false);
        
        insertsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        insertsLabel.setText("Inserts");
        // Only typed characters mark the text as modified; the insert buttons set the flag
        // themselves in insertText.
        textEditor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                onKeyTyped(e);
            }
        });
        getContentPane().add(contentPanel);
        contentPanel.add(templatePanel, BorderLayout.CENTER);
        contentPanel.add(southPanel, BorderLayout.SOUTH);
        southPanel.add(previewPanel, BorderLayout.CENTER);
        southPanel.add(eastPanel, BorderLayout.EAST);
        if (preview != null) {
            eastPanel.add(preview);
        }
        eastPanel.add(doneButton);
        southPanel.add(westPanel, BorderLayout.WEST);
        westPanel.add(addButton);
        westPanel.add(saveButton);
        westPanel.add(deleteButton);
        previewPanel.add(helpText, BorderLayout.CENTER);
        templatePanel.add(editPanel, BorderLayout.CENTER);
        templatePanel.add(notesPanel, BorderLayout.EAST);
        notesPanel.add(productionLabel);
      
        
        notesPanel.add(insertsLabel);
        notesPanel.add(pageNumberButton);
        notesPanel.add(pageTitleButton);
        notesPanel.add(pageCountButton);
        notesPanel.add(measuresButton);
        notesPanel.add(transitionButton);
    
        notesPanel.add(note1Button);
        notesPanel.add(note2Button);
        notesPanel.add(note3Button);
        notesPanel.add(note4Button);
        notesPanel.add(note5Button);
        // The list sits inside the scroll pane's viewport, so it scrolls once it outgrows the 200
        // by 132 preferred size.
        listScroll.getViewport().add(templateList);
        editPanel.add(textEditor, BorderLayout.CENTER);
        editPanel.add(previewLabel, BorderLayout.NORTH);
        templatePanel.add(leftPanel, BorderLayout.WEST);
        leftPanel.add(listScroll, BorderLayout.CENTER);
        leftPanel.add(templateLabel, BorderLayout.NORTH);
        
    }
    
    /**
     * Restores the bounds when the window opens
     * 
     * @param e
     */
	private void onWindowOpened(WindowEvent e) {
		
		// Shows the helper label keyed "TextTemplateEdit" when the dialog first opens; pressing
		// the preview button shows the same label.
		this.app.getHelperManager().showLabel("TextTemplateEdit");
	}
	
	/**
	 * Updates the enabled state of the buttons and the editor
	 */
	private void updateButtons() {
		
		// Example: with a template, no selection and nothing typed, Add and the editor are enabled
		// while Save and Delete are not. After selecting an entry and typing a key, Add turns off
		// and Save and Delete turn on.
		this.addButton.setEnabled((this.template != null) & this.templateList.isSelectionEmpty());
		this.saveButton.setEnabled(!this.templateList.isSelectionEmpty() & this.modified);
		this.deleteButton.setEnabled(!this.templateList.isSelectionEmpty());
		
		// The editor is enabled when there is either a dialog template or a selected file to show.
		// With neither, there is nothing to edit.
		this.textEditor.setEnabled((this.template != null) | !this.templateList.isSelectionEmpty());
		this.previewLabel.setEnabled(this.textEditor.isEnabled());
	}
	
	/**
	 * Fills the list with the .txtt files found in the templates path
	 */
	private void loadTemplateList() {
		
		// The list data is a Vector because that is the form JList.setListData accepts here.
		Vector files = new Vector();
		String[] list = FileUtil.listFiles(this.app.getSettings().getTemplatesPath());
		
		for (int i = 0; i < list.length; i++) {
			
			// The match ignores case, so "Intro.TXTT" is listed as well as "intro.txtt".
			if (list[i].toLowerCase().endsWith(".txtt")) {
				
				try {
					
					// A file whose TextBox fails to load is printed and left out of the list, so
					// one bad file does not hide the others.
					files.addElement(new TemplateFile(list[i]));
					
				} catch (Exception ex) {
					
					ex.printStackTrace();
				}
			}
		}
		// Replacing the list data replaces the model, which clears any previous selection.
		this.templateList.setListData(files);
	}
	
	/**
	 * Gets the current selected template
	 * 
	 * @return the selected template, or null if none is selected
	 */
	private TemplateFile getSelectedTemplate() {
		// Only loadTemplateList fills the list, and it adds only TemplateFile entries, which is
		// why the cast holds.
		return this.templateList.isSelectionEmpty() ? null : (TemplateFile)this.templateList.getSelectedValue();
	}
	
	/**
	 * Loads a selected template when a different template is selected from the list (if no template is selected, the dialog's template is shown)
	 */
	private void loadSelectedTemplate() {
		
		TemplateFile selected = getSelectedTemplate();
		
		if (selected == null) {
			
			// With no selection the editor shows the dialog's own template, or is emptied when
			// there is none.
			this.textEditor.setText(this.template == null ? "" : this.template.getText());
			
		} else {
			
			this.textEditor.setText(selected.getTemplateText());
		}
		// A freshly loaded text counts as unmodified, so Save stays disabled until the user types
		// or inserts a token.
		this.modified = false;
	}

	/**
	 * Sets up the updates for loading the templates and the buttons
	 * 
	 * @param e
	 */
	private void onSelectionChanged(ListSelectionEvent e) {
		
		// Intermediate events fired while the selection is still being dragged are skipped; only
		// the final value reloads the text.
		if (e.getValueIsAdjusting()) {
				
			return;
		}
		// These three states are recomputed by updateButtons two lines on, after
		// loadSelectedTemplate has cleared modified. So right after a selection Save ends disabled
		// even though this line enables it.
		this.deleteButton.setEnabled(!this.templateList.isSelectionEmpty());
		this.saveButton.setEnabled(!this.templateList.isSelectionEmpty());
		this.addButton.setEnabled(this.templateList.isSelectionEmpty());
		
		loadSelectedTemplate();
		updateButtons();
	}

	/**
	 * Closes the dialog
	 * 
	 * @param e
	 */
	private void onDone(ActionEvent e) {
		
		setVisible(false);
	}

	/**
	 * Deletes the selected template
	 * 
	 * @param e
	 */
	private void onDelete(ActionEvent e) {
		
		// This runs only from the Delete button, which updateButtons enables only while an entry
		// is selected, so selected is not null here.
		TemplateFile selected = (TemplateFile)this.templateList.getSelectedValue();
		
		// A file that is already gone from disk is dropped from the list without asking the user.
		if (!selected.exists()) {
				
			loadTemplateList();
			
		} else if (JOptionPane.showConfirmDialog(this.parentFrame, "Okay to delete template " + selected.title + "?\nLocation: " + selected.path, "Text Template Editor", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			
			// A failed delete shows a message, but the list is still reloaded so it matches what
			// is on disk.
			if (!selected.delete())
				JOptionPane.showMessageDialog(this.parentFrame, "Unable to delete template.");
			loadTemplateList();
		}
		updateButtons();
	}

	/**
	 * Adds a new template to the list
	 * 
	 * @param e
	 */
	private void onAdd(ActionEvent e) {
		
		// Adding needs the dialog's TextBox, because that TextBox is what gets written to the new
		// file.
		if (this.template == null) {
			
			return;
		}
		try {
			
			// A null name means the input dialog was cancelled.
			String name = JOptionPane.showInputDialog(this.parentFrame, "Enter a name for the new template.", "");
			
			if (name == null) {
		
				return;
			}
			String title, clean;
			title = name.trim();
			clean = FileUtil.sanitizeFileName(title);
			
			// The emptiness check uses the trimmed name, so a name of only spaces is dropped
			// silently.
			if (title.length() == 0) {
				
				return;
			}
			// The comparison ignores case, so the user is asked only when sanitizing changed
			// something other than letter case. Declining cancels the add.
			if (!title.equalsIgnoreCase(clean)) {
				
				if (JOptionPane.showConfirmDialog(this.parentFrame, "Removed illegal characters from the name.  Is this okay?", "Save Template", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
					
					return;
				}
				title = clean;
			}
			// Example: the name "Opener" becomes the file "Opener.txtt" under the templates path.
			String path = this.app.getSettings().getTemplatePath(title + ".txtt");
			
			// An existing file is overwritten only after the user confirms it.
			if (new File(path).exists() && JOptionPane.showConfirmDialog(this.parentFrame, "Okay to overwrite " + title + "?", "Text Box Template Editor", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
				
				return;
			}
			try {
				
				Document editorDoc = this.textEditor.getDocument();
				// The editor text is copied into the dialog's own TextBox before saving, so the
				// template passed in also takes on the edited text.
				this.template.setText(editorDoc.getText(0, editorDoc.getLength()));
				// The range 0 to the document length covers the whole text, so the empty
				// BadLocationException handler below is not expected to run.
				this.template.saveTemplate(this.app.getSettings().getTemplatePath(title + ".txtt"));
				
			} catch (BadLocationException ex) {}
			
		} catch (IOException ex) {
			
			// Only an IOException reaches this message, and the list is still reloaded afterwards.
			JOptionPane.showMessageDialog(this.parentFrame, "Unable to save template.");
		}
		// The early returns above skip this reload, so a cancelled add leaves the list and
		// selection as they were.
		loadTemplateList();
		updateButtons();
	}

	/**
	 * Saves the bounds location
	 * 
	 * @param e
	 */
	private void onMousePressed(MouseEvent e) {

		// Pressing the preview button shows the same helper label as opening the window.
		this.app.getHelperManager().showLabel("TextTemplateEdit");
	}

	/**
	 * Saves the editor text over the selected template file
	 * 
	 * @param e
	 */
	private void onSave(ActionEvent e) {

		// The Save button is enabled only with a selection, so selected is not null here.
		TemplateFile selected = (TemplateFile)this.templateList.getSelectedValue();
		
		// If the file has vanished, no confirmation is asked and saving recreates it at the same
		// path.
		if (selected.exists() && JOptionPane.showConfirmDialog(this.parentFrame, "Okay to overwrite " + selected.title + "?", "Text Box Template Editor", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			
			return;
		}
		try {
			
			Document editorDoc = this.textEditor.getDocument();
			// Writes into the selected entry's TextBox and saves it to the entry's own path.
			selected.template.setText(editorDoc.getText(0, editorDoc.getLength()));
			selected.template.saveTemplate(selected.path);
			
		} catch (Exception ex) {
			
			// Any failure while saving, not only I/O, ends in this message.
			JOptionPane.showMessageDialog(this.parentFrame, "Unable to save template.");
		}
		// The reload clears the selection, so the editor falls back to the dialog's template and
		// the modified flag is reset.
		loadTemplateList();
		updateButtons();
	}

	/**
	 * Updates the buttons when a key is typed
	 * 
	 * @param e
	 */
	private void onKeyTyped(KeyEvent e) {

		// Setting the flag here is what lets updateButtons enable Save while an entry is selected.
		this.modified = true;
		updateButtons();
	}
	/**
	 * One listener shared by the ten insert buttons; the token to insert comes from the pressed
	 * button's action command.
	 */
	private ActionListener actionListener = new ActionListener() {
		
		public void actionPerformed(ActionEvent e) {
			
			insertText(e);
		}
	};
	
	/**
	 * A template file in the list, with its path, title and loaded text box
	 */
	private class TemplateFile {
		
		/**
		 * This is the full path from the templates settings, used for the existence check, for
		 * deletion and as the save target.
		 */
		private String path;
		private String title = null;
		/**
		 * The text box is loaded once, when the list entry is built, and onSave writes new text
		 * into it.
		 */
		private TextBox template;
		
		/**
		 * Class constructor
		 * 
		 * @param file
		 * @throws Exception
		 */
		public TemplateFile(String file) throws Exception {
			
			// The constructor throws if the TextBox cannot be read, and loadTemplateList then
			// leaves the file out of the list.
			this.path = TextTemplateEditor.this.app.getSettings().getTemplatePath(file);
			this.template = new TextBox(this.path);
			// The title is the file's base name, which is what the list shows through toString.
			this.title = FileUtil.toBaseName(file);
		}
		
		/**
		 * Checks whether the template file exists
		 * 
		 * @return boolean
		 */
		public boolean exists() {
			
			// The check is made against disk each time, so a file removed outside the dialog is
			// noticed.
			return new File(this.path).exists();
		}
		
		/**
		 * Gets the title shown in the list
		 */
		public String toString() {
			
			// JList draws each entry with this string, so every entry appears under its title.
			return this.title;
		}
		
		/**
		 * Deletes the template file
		 */
		public boolean delete() {
			
			// Returns false when the file could not be deleted; onDelete reports that to the user.
			return new File(this.path).delete();
		}
		
		/**
		 * Gets the text from the template
		 * 
		 * @return String
		 */
		public String getTemplateText() {
			
			// Returns the text as loaded or last saved, not what is on disk right now.
			return this.template.getText();
		}
	}

	/**
	 * Inserts a command into the text editor at the caret and moves the caret after it
	 * 
	 * @param e
	 */
	private void insertText(ActionEvent e) {
		
		try {
			
			Document editorDoc = this.textEditor.getDocument();
			// The document is rebuilt as one string with the token spliced in, then written back
			// with setText.
			StringBuffer editor = new StringBuffer(editorDoc.getText(0, editorDoc.getLength()));
			
			// Example: text "Page " with the caret at 5 and command "<page>" gives "Page <page>"
			// with the caret set to 11.
			int start = this.textEditor.getCaretPosition();
			
			editor.insert(start, e.getActionCommand());
			
			this.textEditor.setText(editor.toString());
			// Inserting a token counts as an edit, just like typing.
			this.modified = true;
			updateButtons();
			
			// Focus goes back from the pressed button to the editor so the user can keep typing
			// after the token.
			this.textEditor.requestFocus();
			// The caret is placed explicitly right after the inserted token, whatever position
			// setText left it at.
			this.textEditor.setCaretPosition(start + e.getActionCommand().length());
			
		} catch (BadLocationException ex) {
			
			ex.printStackTrace();
		}
	}
	
	/**
	 * Checks whether the text was modified
	 * 
	 * @return boolean
	 */
	public boolean isModified() {

		// True after typing or inserting a token; reset whenever the editor is reloaded from the
		// selection.
		return this.modified;
	}
	
	/**
	 * Gets the text in the editor
	 * 
	 * @return String
	 */
	public String getText() {
		
		try {
			
			Document editorDoc = this.textEditor.getDocument();
			// Returns the editor's current text, edits included.
			return editorDoc.getText(0, editorDoc.getLength());
			
		} catch (BadLocationException ex) {
			
			// An unreadable range yields an empty string instead of an exception.
			return "";
		}
	}
}
