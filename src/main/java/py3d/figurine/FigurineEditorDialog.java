package py3d.figurine;

import app.layout.DrillDocument;
import app.layout.DrillFile;
import app.scene.FigurineSet;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FigurineEditorDialog extends JDialog {
	private Frame frame;
	private DrillDocument model;
	private ProgramStarter context;
	// Cards shown in the card panel.
	private FigurineSetPanel optionsPanel;
	private FigurineEditor editorPanel;
	private JPanel rootPanel = new JPanel();
	private BorderLayout layout = new BorderLayout();
	// Switches between panels.
	private JPanel cardPanel = new JPanel();
	private CardLayout cardLayout = new CardLayout();
	
	/**
	 * Any exception during setup is printed and swallowed, so the dialog can come back partly
	 * built. Once built, it is sized and placed to cover the parent frame exactly.
	 */
	public FigurineEditorDialog(Frame parent, String title, boolean modal, ProgramStarter context, DrillDocument model) {
		super(parent, title, modal);
		try {
			this.frame = parent;
			this.context = context;
			optionsPanel = new FigurineSetPanel();
			editorPanel = new FigurineEditor(frame, model, context);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			// Create components inside panels.
			buildUi();
			// Lay out the components
			this.pack();
			setSize(new Dimension(parent.getWidth(), parent.getHeight()));
			setLocation(parent.getX(), parent.getY());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes null context and model, and skips the theming and first button update done by the
	 * three-argument constructor.
	 */
	public FigurineEditorDialog() {
		this(new Frame(), "FigurineEditor", false, null, null);
	}
	
	/** Opens a modal Figurine Editor Dialog. */
	public FigurineEditorDialog(Frame parent, DrillDocument model, ProgramStarter context) {
		this(parent, "Figurine Editor", true, context, model);
		// The chained constructor never assigns this field. The event handlers and
		// addCustomFigurineSet read it, so it must be set before any button is used.
		this.model = model;
		optionsPanel.updateButtons(model, context);
		cardLayout.show(cardPanel, "optionsPanel");
		// Apply interface style.
		optionsPanel.applyColorScheme(context.getDialogs());
		editorPanel.applyTheme(context.getDialogs());
		rootPanel.setBackground(context.getDialogs().getBaseColor());
	}

	private void buildUi() throws Exception {
		editorPanel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				onEditorEvent(evt);
			}
		});
		// Layout manager.
		this.rootPanel.setLayout(layout);
		this.cardPanel.setLayout(cardLayout);
		optionsPanel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				onOptionsEvent(evt);
			}
		});				
		rootPanel.setBackground(Color.pink);
		cardPanel.setOpaque(false);
		optionsPanel.setOpaque(false);
		editorPanel.setOpaque(false);
		this.getContentPane().add(rootPanel);		
		// Add to card panel, allows switching.
		cardPanel.add(optionsPanel, "optionsPanel");
		cardPanel.add(editorPanel, "editorPanel");	
		// Add to root panel.
		rootPanel.add(cardPanel, BorderLayout.CENTER);
	}	

	/**
	 * The copy must come before the save so the saved drill file includes the new custom figurine
	 * file. The state is refreshed only after the save.
	 */
	private void addCustomFigurineSet() {
		// Save current drill document with a copy of the standard figurine data file included.
		DrillFile drillFile = model.getDrillFile();		
		FigurineSet.copyFigurines(context.getSettings().getFigurinesPath(), drillFile.getCustomFigurineFile());
		drillFile.save(drillFile.getDirectory(), drillFile.getFileName(), drillFile.getFileType(), true);
		drillFile.refreshState();
	}

	protected void processWindowEvent(WindowEvent e) {
		// A close is passed on only when the editor agrees to it; other events always pass.
		if (e.getID() != WindowEvent.WINDOW_CLOSING || editorPanel.canDiscardChanges()) {
			super.processWindowEvent(e);
		}
	}
	
	private void onEditorEvent(PropertyChangeEvent evt) {
		// Any UserInput from the editor returns to the options card, and only "btnSave" marks the
		// figurines as saved. The new value is assumed to be a String.
		if (evt.getPropertyName().equalsIgnoreCase("UserInput")) {
			if (((String) evt.getNewValue()).equalsIgnoreCase("btnSave")) {
				model.figurinesSaved = true;
			}					
			// Updates the options panel after the edit.
			optionsPanel.updateButtons(model, context);
			
			cardLayout.show(cardPanel, "optionsPanel");						
		}		
	}
	
	private void onOptionsEvent(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equalsIgnoreCase("UserInput")) {
			String value = (String) evt.getNewValue();
			// Close the dialog.
			if (value.equalsIgnoreCase("btnExit")) {
				// This hides the dialog without disposing it. DISPOSE_ON_CLOSE applies only to the
				// window close path.
				this.setVisible(false);	
			// Open Editor showing current Standard file.
			} else if (value.equalsIgnoreCase("btnEditStandard")) {				
				editorPanel.setFigurineFile(context.getSettings().getFigurinesPath());									
				cardLayout.show(cardPanel, "editorPanel");	
			// Open Editor showing current Custom file.
			} else if (value.equalsIgnoreCase("btnEditCustom")) {				
				editorPanel.setFigurineFile(model.getDrillFile().getCustomFigurineFile());									
				cardLayout.show(cardPanel, "editorPanel");			
			// Add a copy of the Standard Figurine file to this drill file.
			} else if (value.equalsIgnoreCase("btnAddCustom")) {
				addCustomFigurineSet();									
				// Opens Editor for Custom file.
				editorPanel.setFigurineFile(model.getDrillFile().getCustomFigurineFile());				
				cardLayout.show(cardPanel, "editorPanel");
			// Delete the Custom Figurine file after confirmation.
			} else if (value.equalsIgnoreCase("btnDeleteCustom")) {
				int answer = JOptionPane.showConfirmDialog(frame, 
					"Are you sure you want to delete the \nCustom Figurine Set from the drill: " + model.getDrillName(), 
					"Figurine Editor", JOptionPane.YES_NO_CANCEL_OPTION);	
				// Cancel and closing the prompt are treated like No. The options card is refreshed
				// either way.
				if (answer == JOptionPane.YES_OPTION) {
					FigurineSet.deleteFigurines(model.getDrillFile().getCustomFigurineFile());
				}
				optionsPanel.updateButtons(model, context);
				
				cardLayout.show(cardPanel, "optionsPanel");
			}
		}		
	}

}
