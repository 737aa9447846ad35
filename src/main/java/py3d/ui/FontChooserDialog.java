/*
 * Lets the user pick a font name, bold style and point size, with a live preview. The constructor
 * builds the Swing layout first, then loadFonts fills the list from the installed font families
 * and from TrueType files in the configured fonts directory. The list shows the fontEntries array
 * itself, so a list index is also an index into fontEntries. Selecting an entry, toggling bold or
 * typing a size each rebuilds the preview through getPreviewFont. Okay and Cancel record result
 * and hide the dialog, and the caller then reads getResult, getName and getPreviewFont.
 */
package py3d.ui;

import app.license.FileUtil;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import py3d.setup.PathConfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;

/**
 * This class implements a font chooser for the installed fonts as well as the
 * TrueType fonts found in the application's font directory.  Two buttons select
 * the 3D fonts when they are installed.
 */
public class FontChooserDialog extends JDialog
{
	/**
	 * These are public static but not final, so getResult compares against whatever values they
	 * hold.
	 */
	public static int OK_RESULT = 1, CANCEL_RESULT = 0;
	/**
	 * Same order as the list model: entry i is the item shown at list index i.
	 */
	private FontEntry fontEntries[];
	/**
	 * Closing the window from its frame does not run onCancel, so result keeps its last value,
	 * which is CANCEL_RESULT unless Okay was pressed.
	 */
	private int result = CANCEL_RESULT;
	/**
	 * Only setSelectedFont sets this; processWindowEvent uses it to scroll the list back to that
	 * font on each activation.
	 */
	private Font selectedFont = null;
	private PathConfig settings;
	private JPanel contentPanel = new JPanel();
	private AntialiasedButton okButton = new AntialiasedButton();
	private AntialiasedButton cancelButton = new AntialiasedButton();
	private JScrollPane listScroll = new JScrollPane();
	private JList fontList = new JList();
	private AntialiasedCheckBox boldCheckBox = new AntialiasedCheckBox();
	private JTextField sizeField = new JTextField();
	private TypingLabel sizeLabel = new TypingLabel();
	private TypingLabel sampleLabel = new TypingLabel();
	private TypingLabel nameLabel = new TypingLabel();
	private TypingLabel currentLabel = new TypingLabel();
	private JPanel previewPanel = new JPanel();
	private com.gui.swing.layout.AlignedFlowLayout previewLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private JPanel footerPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private BorderLayout footerLayout = new BorderLayout();
	private com.gui.swing.layout.AlignedFlowLayout buttonLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private JPanel rightPanel = new JPanel();
	private com.gui.swing.layout.AlignedFlowLayout rightLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private JPanel sizePanel = new JPanel();
	private com.gui.swing.layout.ColumnLayout sizeLayout = new com.gui.swing.layout.ColumnLayout();
	private JPanel centerPanel = new JPanel();
	private BorderLayout centerLayout = new BorderLayout();
	private BorderLayout contentLayout = new BorderLayout();
	private AntialiasedButton standardFontButton = new AntialiasedButton();
	private JPanel buttonStrip = new JPanel();
	private BorderLayout dialogLayout = new BorderLayout();
	private JPanel listPanel = new JPanel();
	private BorderLayout listLayout = new BorderLayout();
	private com.gui.swing.layout.AlignedFlowLayout stripLayout = new com.gui.swing.layout.AlignedFlowLayout();
	private AntialiasedButton deluxeButton = new AntialiasedButton();
	private Border emptyBorder = 
		BorderFactory.createEmptyBorder(5, 5, 5, 5);

	public FontChooserDialog(PathConfig settings, 
		Frame parent, String title, boolean modal)
	{
		// Any exception during setup is printed and the dialog is left as far as it got.
		super(parent, title, modal);
		try
		{
		    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			// settings must be set before loadFonts, which reads the fonts path from it.
			this.settings = settings;
			buildUI();
			// loadFonts runs after buildUI because it reads the bold box and the size field, which
			// start as plain and "12", to size the file fonts.
			loadFonts();
			UiUtils.centerDialogOnFrame(parent, this);
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public FontChooserDialog() { this(null, null, "", false); }

	/**
	 * Builds the main user interface with convenience methods.
	 */
	private void buildUI() throws Exception
	{
		// Fixed size; setResizable(false) below keeps it.
		setSize(new Dimension(495, 440));
		contentPanel.setLayout(contentLayout);
		okButton.setFont(new java.awt.Font("Dialog", 0, 11));
		okButton.setText("Okay");
		okButton.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        onOkay(e);
		    }}
		);
		cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        onCancel(e);
		    }}
		);
		boldCheckBox.setFont(new java.awt.Font("Dialog", 0, 11));
		boldCheckBox.setText("Bold");
		boldCheckBox.addChangeListener(new javax.swing.event.ChangeListener() {
		    public void stateChanged(ChangeEvent e) {
		        boldToggled(e);
		    }}
		);
		sizeLabel.setFont(new java.awt.Font("Dialog", 0, 11));
		sizeLabel.setText("Size: ");
		sampleLabel.setText("...");
		fontList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				listSelectionChanged(e);
			}}
		);
		sizeField.setFont(new java.awt.Font("Dialog", 0, 11));
		sizeField.setPreferredSize(new Dimension(30, 20));
		sizeField.setText("12");
		sizeField.addKeyListener(new KeyAdapter() {
		    public void keyReleased(KeyEvent e) {
		        sizeKeyReleased(e);
		    }}
		);
		nameLabel.setFont(new java.awt.Font("Lucida Grande", 1, 13));
		nameLabel.setText("...");
		currentLabel.setFont(new java.awt.Font("Dialog", 0, 11));
		currentLabel.setText("Currently selected font:");
		setResizable(false);
		getContentPane().setLayout(dialogLayout);
		previewPanel.setLayout(previewLayout);
		footerPanel.setLayout(footerLayout);
		buttonPanel.setLayout(buttonLayout);
		buttonLayout.setAlignment(2);
		rightPanel.setLayout(rightLayout);
		sizePanel.setLayout(sizeLayout);
		centerPanel.setLayout(centerLayout);
		standardFontButton.setFont(new java.awt.Font("Dialog", 0, 11));
		standardFontButton.setText("Select Brightline 3D Font");
		standardFontButton.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        onStandardFontClicked(e);
		    }}
		);
		listPanel.setLayout(listLayout);
		listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		contentPanel.setBorder(emptyBorder);
		buttonStrip.setPreferredSize(new Dimension(179, 80));
		buttonStrip.setLayout(stripLayout);
		stripLayout.setAlignment(1);
		stripLayout.setVgap(5);
		deluxeButton.setFont(new java.awt.Font("Dialog", 0, 11));
		deluxeButton.setText("Select Example Studio Deluxe 3D Font");
		deluxeButton.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        onDeluxeClicked(e);
		    }}
		);
		fontList.setFont(new java.awt.Font("Dialog", 0, 11));
		listScroll.setFont(new java.awt.Font("Dialog", 0, 11));
		previewPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);
		footerPanel.add(previewPanel, BorderLayout.CENTER);
		previewPanel.add(currentLabel);
		previewPanel.add(nameLabel);
		previewPanel.add(sampleLabel);
		rightPanel.add(boldCheckBox);
		rightPanel.add(sizePanel);
		sizePanel.add(sizeLabel);
		sizePanel.add(sizeField);
		footerPanel.add(buttonPanel, BorderLayout.EAST);
		contentPanel.add(centerPanel, BorderLayout.CENTER);
		contentPanel.add(rightPanel, BorderLayout.EAST);
		contentPanel.add(footerPanel, BorderLayout.SOUTH);
		buttonStrip.add(deluxeButton);
		buttonStrip.add(standardFontButton);
		// The list goes into the scroll pane's viewport, and the scroll pane later goes into
		// listPanel.
		listScroll.getViewport().add(fontList, null);
		centerPanel.add(buttonStrip, BorderLayout.SOUTH);
		centerPanel.add(listPanel, BorderLayout.CENTER);
		listPanel.add(listScroll, BorderLayout.CENTER);
		this.getContentPane().add(contentPanel, BorderLayout.CENTER);
	}

	/**
	 * Loads the fonts installed in the operating system, then the TrueType fonts
	 * from the application's font directory that are not installed already.
	 */
	private void loadFonts()
	{
		String systemFonts[] = 
			GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		Vector fonts = new Vector();
		// Installed families become name-only entries with no Font object; getPreviewFont builds
		// one from the name when needed.
		for (int i = 0; i < systemFonts.length; i++)
			if (!systemFonts[i].equalsIgnoreCase("pyview"))
			    fonts.addElement(new FontEntry(systemFonts[i]));
		String names[] = FileUtil.listFiles(settings.getFontsPath());	
		for (int i = 0; i < names.length; i++)
		{
			String entry = names[i];
			// Non-TrueType files are skipped, as are names starting with "pyview" on the next
			// check.
			if (!FileUtil.hasExtension(entry, "TTF"))
				continue;
			if (entry.toLowerCase().startsWith("pyview"))
				continue;
			// The stripped name is used three ways: as the list label, for the duplicate check and
			// to rebuild the file path below.
			entry = FileUtil.stripExtension(entry);
			boolean duplicate = false;
			// A file whose stripped name matches an installed family, ignoring case, is dropped so
			// that family is listed once, as the installed entry.
			for (int j = 0; j < systemFonts.length; j++)
			{
			    if (entry.equalsIgnoreCase(systemFonts[j]))
			    {
					duplicate = true;
					break;
			    }
			}
			if (!duplicate)
			{
				Font font = null;
			    try
			    {
					// The path is rebuilt from the stripped name plus ".TTF"; the finally block
					// closes the stream even when createFont throws.
					FileInputStream stream = new FileInputStream(
						settings.getFontFile(entry) + ".TTF");
			        try { font = Font.createFont(Font.TRUETYPE_FONT, stream); }
			        finally { stream.close(); }
					// File fonts are loaded with the style and size in effect at load time, plain
					// 12 as built, and getPreviewFont derives the current style and size from them.
					font = font.deriveFont(getStyleFlag(), getSizeValue());
					fonts.addElement(new FontEntry(entry, font));
				}
			    catch (Exception e) { e.printStackTrace(); }
			}
		}		
		// The same array goes to fontEntries and to the list, which keeps their indices matched.
		fontEntries = new FontEntry[fonts.size()];
		fonts.copyInto(fontEntries);
		fontList.setListData(fontEntries);
	}

	/**
	 * Sets the preview font up using the current name and styles.
	 */
	private void updatePreview()
	{
		// Nothing selected means there is nothing to preview.
		String name = getName();
		if (name == null)
			return;
		Font font;
		try { font = getPreviewFont(); }
		catch (NumberFormatException e) { return; }
		// The sample text is set only once a font has been built, so an invalid size leaves the
		// label text and font unchanged.
		sampleLabel.setText("ABCDEFGabcdefg");
		sampleLabel.setFont(font);
		nameLabel.setText(name);
	}
	
	/**
	 * Finds the list index of a font name, ignoring a ".bold" suffix.
	 * Returns -1 when the name is not listed.
	 */
	private int indexOfFontName(String name)
	{
		// ".bold" is five characters, so "Foo.bold" becomes "Foo" before the search.
		if (name.endsWith(".bold"))
			name = name.substring(0, name.length() - 5);
		// Comparison ignores case, and the first matching entry wins.
		for (int i = 0; i < fontEntries.length; i++)
		{
			if (fontEntries[i].getFontName().equalsIgnoreCase(name))
			{
			    return i;
			}
		}
		return -1;
	}
	
	/**
	 * References an element from the list models local font entry array, based on
	 * the provided font.
	 */
	private int indexOfFont(Font font)
	{
		// Matches on Font.getName, so a font whose name differs from every list label gives -1.
		return indexOfFontName(font.getName());
	}
	
	private int deluxeFontIndex()
	{
		return indexOfFontName("pyjava");
	}
	
	private int standardFontIndex()
	{
		return indexOfFontName("pyjava2");
	}

	/**
	 * Event handlers follow.
	 */

	private void listSelectionChanged(ListSelectionEvent e)
	{
		updatePreview();
	}

	private void boldToggled(ChangeEvent e)
	{
		updatePreview();
	}

	private void sizeKeyReleased(KeyEvent e)
	{
		updatePreview();
	}

	private void onCancel(ActionEvent e)
	{
		result = CANCEL_RESULT;
		setVisible(false);
	}

	private void onOkay(ActionEvent event)
	{
		result = OK_RESULT;
		setVisible(false);
	}
	
	public void processWindowEvent(WindowEvent e)
	{
		super.processWindowEvent(e);
		// super runs first so normal window handling and listeners still see the event.
		if (e.getID() == WindowEvent.WINDOW_ACTIVATED)
		{
			if (selectedFont != null)
			{
			    int index = indexOfFont(selectedFont);
			    if (index != -1)
			        fontList.ensureIndexIsVisible(index);
			}
		}
	}

	/**
	 * Accessors follow. Use them to retrieve the user selections
	 * made from within the dialog.
	 */

	/**
	 * Generates style flags to pass to a Font constructor.
	 */
	public int getStyleFlag()
	{
		// Only BOLD or PLAIN is ever returned; italic is never produced.
		if (boldCheckBox.isSelected())
			return Font.BOLD;
		return Font.PLAIN;
	}

	public int getSizeValue()
	{
		// Throws NumberFormatException when the field is empty or not a whole number; size key
		// presses reach here through the preview, which then keeps its previous font.
		return new Integer(sizeField.getText()).intValue();
	}

	public int getResult() { return result; }

	/**
	 * This overrides Component.getName, so asking the dialog for its component name yields the
	 * selected font name or null.
	 */
	public String getName()
	{
		// fontList is still null only while the JDialog constructor runs, before field
		// initializers; the guard returns null then.
		if (fontList == null)
			return null;
		int index = fontList.getSelectedIndex();
		if (index == -1)
			return null;
		return fontEntries[index].getFontName();
	}
	
	/**
	 * Looks up the font corresponding the currently selected font entry, based
	 * on the selected list element.
	 */
	public Font getSelectedEntryFont()
	{
		// Also returns null for installed families, whose entries hold no Font, not just when
		// nothing is selected.
		int index = fontList.getSelectedIndex();
		if (index == -1)
			return null;
		return fontEntries[index].getFont();
	}
	
	public Font getPreviewFont()
	{
		// Installed families, which have no Font of their own, are built from the name, style
		// flag and size field; file fonts are derived with the same style flag and size.
		Font font = getSelectedEntryFont();
		// For example, an installed family with bold checked and size 18 becomes new Font(name,
		// BOLD, 18); a file font is derived with BOLD and 18f.
		if (font == null)
		    font = new Font(getName(), getStyleFlag(), getSizeValue());
		else
		    font = font.deriveFont(getStyleFlag(), (float) getSizeValue());
		return font;
	}
	
	public void setSelectedFont(Font font)
	{
		// The font is stored even when it is not listed, so activation scrolling can still try to
		// find it.
		selectedFont = font;
		int index = indexOfFont(font);
		if (index == -1)
			return;
		fontList.setSelectedIndex(index);
		// Only a style exactly equal to BOLD checks the box; BOLD|ITALIC leaves it unchecked.
		boldCheckBox.setSelected((font.getStyle() == Font.BOLD));
		sizeField.setText(Integer.toString(font.getSize()));
		// The selection change already refreshed the preview before the size text was set, and
		// setText fires no key event, so this call picks up the new size.
		updatePreview();
		fontList.ensureIndexIsVisible(index);
	}
	
	/**
	 * Only the two buttons are hidden; their strip keeps its preferred height.
	 */
	public void setFontButtonsVisible(boolean visible)
	{
		deluxeButton.setVisible(visible);
		standardFontButton.setVisible(visible);
	}
	
	public void onDeluxeClicked(ActionEvent e)
	{
		// -1 means no entry with this name was found among the installed families or loaded files.
		int index = deluxeFontIndex();
		if (index == -1)
			JOptionPane.showMessageDialog(this, "3D Deluxe Font is not installed.  \n" +
				"This font can be purchased through Example Studio.");
		else
		{
		    fontList.setSelectedIndex(index);
		    boldCheckBox.setSelected(false);
		    // The deluxe preset is plain at 40 points; updatePreview is called explicitly for the
		    // same reason as in setSelectedFont.
		    sizeField.setText(Integer.toString(40));
		    updatePreview();
		    fontList.ensureIndexIsVisible(index);
		}
	}

	public void onStandardFontClicked(ActionEvent e)
	{
		// Looked up by a different name from the deluxe font, with its own not-installed message.
		int index = standardFontIndex();
		if (index == -1)
			JOptionPane.showMessageDialog(this, "Brightline 3D Font is not installed.");
		else
		{
		    fontList.setSelectedIndex(index);
		    boldCheckBox.setSelected(false);
		    // The standard preset is plain at 24 points.
		    sizeField.setText(Integer.toString(24));
		    updatePreview();
		    fontList.ensureIndexIsVisible(index);
		}
	}
	
	/**
	 * One list item: font stays null for installed families and holds the loaded Font for file
	 * fonts; toString supplies the text the JList shows.
	 */
	private class FontEntry 
	{
		String fontName;
		Font font = null;
		
		public FontEntry(String name, Font font)
		{
			this(name);
			this.font = font;
		}
		
		public FontEntry(String name)
		{
			this.fontName = name;
		}
		
		public String getFontName() { return fontName; }
		public String toString() { return getFontName(); }
		public Font getFont() { return font; }
	}
}
