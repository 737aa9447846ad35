/*
 * A modal Swing dialog that lets the user pick a folder and a file name, then save a drill either
 * as a single .3dj file or as a .3dz package with chosen assets. The three-argument constructor
 * builds the widgets, loads icons and colours from the starter, and calls applySettings, which
 * picks the mode and fills the list through setPackageMode and populateList. The current folder is
 * kept in the starter's authorization store as the recent "Drill" path. Each navigation action
 * writes that path and then calls populateList, which reads it back and mirrors it into
 * directoryField. After the dialog is hidden, isConfirmed and the public getters report what the
 * user chose.
 */
package py3d.dialog2;

import app.license.FileUtil;
import app.license.UiUtils;
import app.layout.DrillDocument;
import app.layout.DrillFile;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DrillSaveDialog extends JDialog
{

	/**
	 * Supplies settings, dialog colours, help labels, the authorization store (recent paths and
	 * saved flags) and activation flags; only the three-argument constructor sets it.
	 */
	private ProgramStarter m_Project;
	/**
	 * Parent for the native FileDialog and every option pane this dialog opens.
	 */
	private Frame m_Frame;
	/**
	 * Starts false; onSave sets it true only after all its checks pass, and onCancel sets it back
	 * to false.
	 */
	private boolean m_Confirmed = false;
	/**
	 * Copied from the document in applySettings and not changed by the radio buttons afterwards,
	 * so onFileTypeChanged warns based on how the drill was opened, not on the current radio
	 * state.
	 */
	private boolean m_PackageMode = false;
	/**
	 * The four icons are read by DrillListRenderer to mark files, packages, folders and the up
	 * entry.
	 */
	private ImageIcon m_FolderIcon;
	private ImageIcon m_FileIcon;
	private ImageIcon m_PackageIcon;
	private ImageIcon m_UpIcon;
	/**
	 * populateList, onSave and the renderer each use this same text as a literal, and they find
	 * the up entry by string comparison, so all of these copies must stay identical.
	 */
	private static final String UP_ONE_DIRECTORY_LABEL = "Go Up One Directory";
	private final JPanel mainPanel = new JPanel();
	private final JScrollPane listScroll = new JScrollPane();
	private final JList fileList = new JList();
	private final AntialiasedButton cancelButton = new AntialiasedButton();
	final AntialiasedButton saveButton = new AntialiasedButton();
	private final AntialiasedButton browseButton = new AntialiasedButton();
	private final JTextField directoryField = new JTextField();
	private final TypingLabel drillsInLabel = new TypingLabel();
	private final TypingLabel fileNameLabel = new TypingLabel();
	private final JTextField fileNameField = new JTextField();
	private final AntialiasedButton drillsDirButton = new AntialiasedButton();
	private final JPanel optionsPanel = new JPanel();
	private final AntialiasedCheckBox audioCheck = new AntialiasedCheckBox();
	private final AntialiasedCheckBox propsCheck = new AntialiasedCheckBox();
	private final AntialiasedCheckBox floorCoverCheck = new AntialiasedCheckBox();
	private final AntialiasedCheckBox drillFileCheck = new AntialiasedCheckBox();
	private final AntialiasedRadioButton packageRadio = new AntialiasedRadioButton();
	private final AntialiasedRadioButton drillRadio = new AntialiasedRadioButton();
	private final AntialiasedButton optionsHelpButton = new AntialiasedButton();
	private final TypingLabel optionsLabel = new TypingLabel();
	private final JPanel navPanel = new JPanel();
	private final AntialiasedButton upButton = new AntialiasedButton();
	private final JPanel bottomPanel = new JPanel();
	private final JPanel filesPanel = new JPanel();
	private final BorderLayout bottomLayout = new BorderLayout();
	private final AlignedFlowLayout filesLayout = new AlignedFlowLayout();
	private final JPanel fileNamePanel = new JPanel();
	private final AlignedFlowLayout fileNameLayout = new AlignedFlowLayout();
	private final JPanel rightPanel = new JPanel();
	private final BorderLayout rightLayout = new BorderLayout();
	private final JPanel centerPanel = new JPanel();
	private final BorderLayout centerLayout = new BorderLayout();
	private final JPanel topPanel = new JPanel();
	private final ColumnLayout topLayout = new ColumnLayout();
	private final BorderLayout mainLayout = new BorderLayout();
	private final AlignedFlowLayout optionsLayout = new AlignedFlowLayout();
	/**
	 * Ten-pixel padding on each band; the top band has no bottom padding and the bottom band has
	 * no top padding, so the bands are not padded twice where they meet the centre.
	 */
	private final Border topBorder = BorderFactory.createEmptyBorder(0xa, 0xa, 0, 0xa);
	private final Border centerBorder = BorderFactory.createEmptyBorder(0xa, 0xa, 0xa, 0xa);
	private final Border bottomBorder = BorderFactory.createEmptyBorder(0, 0xa, 0xa, 0xa);
	private final AlignedFlowLayout navLayout = new AlignedFlowLayout();
	private final JPanel checkPanel = new JPanel();
	private final AlignedFlowLayout checkLayout = new AlignedFlowLayout();
	private final JPanel listPanel = new JPanel();
	private final BorderLayout listLayout = new BorderLayout();
	private final AntialiasedCheckBox figurineCheck = new AntialiasedCheckBox();
	private final JPanel typePanel = new JPanel();
	private final TypingLabel typeLabel = new TypingLabel();
	private final ColumnLayout typeLayout = new ColumnLayout();
	/**
	 * Its entries are added in applySettings, and getVersion turns the selected index into a
	 * format number, so the order of entries matters.
	 */
	private final JComboBox versionCombo = new JComboBox();
	private final JButton compatButton = new JButton();

	/**
	 * initComponents sets the 500x525 size before the dialog is centred on the frame. Any
	 * exception while building is printed and swallowed, so the dialog can still be created with
	 * its layout incomplete.
	 */
	public DrillSaveDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try
		{
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
			UiUtils.centerDialogOnFrame(frame, this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates an untitled, non-modal dialog with no starter, icons or colours, and applySettings
	 * is never called.
	 */
	public DrillSaveDialog()
	{
		this(null, "", false);
	}

	/**
	 * The starter and frame are stored before applySettings runs, because applySettings reaches
	 * populateList through setPackageMode, and populateList reads paths from m_Project. The icons
	 * must also be loaded before the list is first rendered.
	 */
	public DrillSaveDialog(Frame frame, ProgramStarter starter, DrillDocument document)
	{
		this(frame, "Save a Drill File As:", true);
		m_Project = starter;
		m_Frame = frame;
		m_FolderIcon = new ImageIcon(starter.getSettings().getImageFile("folder.png"));
		m_FileIcon = new ImageIcon(starter.getSettings().getImageFile("doc.png"));
		m_PackageIcon = new ImageIcon(starter.getSettings().getImageFile("archive.png"));
		m_UpIcon = new ImageIcon(starter.getSettings().getImageFile("upFolder.png"));
		mainPanel.setBackground(starter.getDialogs().getBaseColor());
		rightPanel.setBackground(starter.getDialogs().getDarkColor());
		UiUtils.bindDialogButtons(getRootPane(), saveButton, cancelButton);
		applySettings(document);
	}

	/**
	 * Builds and wires every widget. Save starts disabled and is turned on by a key release in the
	 * name field, a list selection or a browse result. The asset checkboxes stay disabled until
	 * setPackageMode enables them.
	 */
	private void initComponents() throws Exception
	{
		setSize(new Dimension(500, 525));
		mainPanel.setLayout(mainLayout);
		cancelButton.setFont(new Font("Dialog", 0, 11));
		cancelButton.setFocusPainted(false);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				onCancel(e);
			}

		}
);
		saveButton.setEnabled(false);
		saveButton.setFont(new Font("Dialog", 0, 11));
		saveButton.setFocusPainted(false);
		saveButton.setText("Save");
		saveButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				onSave(e);
			}

		}
);
		fileList.setCellRenderer(new DrillListRenderer(this));
		fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fileList.addMouseListener(new MouseAdapter()
		{

			@Override
			public void mouseClicked(MouseEvent e)
			{
				onListMouseClicked(e);
			}

		}
);
		fileList.addListSelectionListener(new ListSelectionListener()
		{

			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				onListSelectionChanged(e);
			}

		}
);
		browseButton.setFont(new Font("Dialog", 0, 10));
		browseButton.setFocusPainted(false);
		browseButton.setText("Browse...");
		browseButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				onBrowse(e);
			}

		}
);
		drillsInLabel.setFont(new Font("Default", 0, 11));
		drillsInLabel.setText("Drill files in:  ");
		fileNameLabel.setFont(new Font("Dialog", 0, 11));
		fileNameLabel.setText("File name:");
		directoryField.setFont(new Font("Dialog", 0, 11));
		directoryField.setEditable(false);
		drillsDirButton.setFont(new Font("Dialog", 0, 10));
		drillsDirButton.setFocusPainted(false);
		drillsDirButton.setText("Go To Drills Directory");
		drillsDirButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				onDrillsDirectory(e);
			}

		}
);
		optionsPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		optionsPanel.setOpaque(false);
		optionsPanel.setLayout(optionsLayout);
		audioCheck.setEnabled(false);
		audioCheck.setFont(new Font("Dialog", 0, 11));
		audioCheck.setOpaque(false);
		audioCheck.setFocusPainted(false);
		audioCheck.setText("Include Audio File");
		propsCheck.setEnabled(false);
		propsCheck.setFont(new Font("Dialog", 0, 11));
		propsCheck.setOpaque(false);
		propsCheck.setFocusPainted(false);
		propsCheck.setText("Include Props");
		floorCoverCheck.setEnabled(false);
		floorCoverCheck.setFont(new Font("Dialog", 0, 11));
		floorCoverCheck.setOpaque(false);
		floorCoverCheck.setFocusPainted(false);
		floorCoverCheck.setText("Include Floor Cover");
		drillFileCheck.setEnabled(false);
		drillFileCheck.setFont(new Font("Dialog", 0, 11));
		drillFileCheck.setOpaque(false);
		drillFileCheck.setFocusPainted(false);
		drillFileCheck.setSelected(true);
		drillFileCheck.setText("Include Drill File");
		drillFileCheck.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The drill file is always part of a package; keep it checked.
				drillFileCheck.setSelected(true);
			}

		}
);
		// Any key release turns Save on, whatever the field holds afterwards.
		fileNameField.addKeyListener(new KeyAdapter()
		{

			@Override
			public void keyReleased(KeyEvent e)
			{
				saveButton.setEnabled(true);
			}

		}
);
		packageRadio.setFont(new Font("Dialog", 0, 11));
		packageRadio.setOpaque(false);
		packageRadio.setFocusPainted(false);
		packageRadio.setText("3D Drill Package");
		// Choosing the package radio switches mode directly with no prompt. Choosing the drill
		// radio goes through onFileTypeChanged, which may ask first.
		packageRadio.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				setPackageMode(true);
			}

		}
);
		versionCombo.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e){
				onVersionChanged(e);
			}
		});
		drillRadio.setFont(new Font("Dialog", 0, 11));
		drillRadio.setOpaque(false);
		drillRadio.setFocusPainted(false);
		drillRadio.setText("3D Drill File");
		drillRadio.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				onFileTypeChanged(e);
			}

		}
);
		optionsHelpButton.setFont(new Font("Dialog", 0, 10));
		optionsHelpButton.setFocusPainted(false);
		optionsHelpButton.setText("Need Options Help?");
		optionsHelpButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				m_Project.getHelperManager().showLabel("SaveOption");
			}

		}
);
		optionsLabel.setFont(new Font("Dialog", 0, 11));
		optionsLabel.setText("Save Options:");
		navPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		navPanel.setOpaque(false);
		navPanel.setLayout(navLayout);
		upButton.setFont(new Font("Dialog", 0, 10));
		upButton.setText("Go Up One Directory");
		upButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				onUpDirectory(e);
			}

		}
);
		bottomPanel.setLayout(bottomLayout);
		filesPanel.setLayout(filesLayout);
		filesLayout.setAlignment(2);
		fileNamePanel.setLayout(fileNameLayout);
		rightPanel.setLayout(rightLayout);
		centerPanel.setLayout(centerLayout);
		topPanel.setLayout(topLayout);
		topPanel.setBorder(topBorder);
		topPanel.setOpaque(false);
		centerPanel.setBorder(centerBorder);
		centerPanel.setOpaque(false);
		bottomPanel.setBorder(bottomBorder);
		bottomPanel.setOpaque(false);
		checkPanel.setLayout(checkLayout);
		checkLayout.setHgap(15);
		checkLayout.setVgap(0);
		navLayout.setVgap(10);
		listPanel.setLayout(listLayout);
		listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		fileNameField.setFont(new Font("Dialog", 0, 11));
		figurineCheck.setEnabled(false);
		figurineCheck.setFont(new Font("Dialog", 0, 11));
		figurineCheck.setOpaque(false);
		figurineCheck.setFocusPainted(false);
		figurineCheck.setText("Include Figurines");
		typeLabel.setFont(new Font("Dialog", 0, 11));
		typeLabel.setText("Save as type:  ");
		typePanel.setLayout(typeLayout);
		checkPanel.setOpaque(false);
		filesPanel.setOpaque(false);
		fileNamePanel.setOpaque(false);
		typePanel.setOpaque(false);
		// Main layout: the north band holds the folder label, folder field and Browse button. The
		// centre holds the file list with a right column of navigation buttons above the save
		// options. The south band holds the name and type row plus Save and Cancel.
		getContentPane().add(mainPanel);
		rightPanel.add(optionsPanel, "Center");
		bottomPanel.add(filesPanel, "East");
		filesPanel.add(saveButton, null);
		filesPanel.add(cancelButton, null);
		bottomPanel.add(fileNamePanel, "Center");
		fileNamePanel.add(fileNameLabel, null);
		fileNamePanel.add(fileNameField, null);
		fileNamePanel.add(typePanel, null);
		typePanel.add(typeLabel, null);
		centerPanel.add(rightPanel, "East");
		listScroll.getViewport().add(fileList, null);
		topPanel.add(drillsInLabel, null);
		topPanel.add(directoryField, null);
		topPanel.add(browseButton, null);
		mainPanel.add(topPanel, "North");
		mainPanel.add(centerPanel, "Center");
		mainPanel.add(bottomPanel, "South");
		optionsPanel.add(optionsLabel, null);
		optionsPanel.add(packageRadio, null);
		optionsPanel.add(checkPanel, null);
		checkPanel.add(drillFileCheck, null);
		checkPanel.add(audioCheck, null);
		checkPanel.add(propsCheck, null);
		checkPanel.add(floorCoverCheck, null);
		checkPanel.add(figurineCheck, null);
		optionsPanel.add(drillRadio, null);
		optionsPanel.add(optionsHelpButton, null);
		navPanel.add(drillsDirButton, null);
		navPanel.add(upButton, null);
		centerPanel.add(listPanel, "Center");
		listPanel.add(listScroll, "Center");
		rightPanel.add(navPanel, "North");
		// The type row holds its label, the version combo and the compatibility help button;
		// applySettings decides whether the row is visible.
		typePanel.add(versionCombo);
		versionCombo.setFont(new Font("Tahoma", 0, 11));
		typePanel.add(compatButton);
		compatButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				m_Project.getHelperManager().showLabel("VersionCompatibility");
			}
		});
		compatButton.setFont(new Font("Tahoma", 0, 11));
		compatButton.setText("Need Compatibility Help?");
	}

	/**
	 * A null document leaves m_PackageMode false, so the dialog opens in single-file mode.
	 */
	private void applySettings(DrillDocument document)
	{
		if(document != null)
			m_PackageMode = document.isPackage();
		if(m_PackageMode)
		{
			DrillFile assets = document.getDrillFile();
			audioCheck.setSelected(assets.hasAudio());
			propsCheck.setSelected(assets.hasProps());
			floorCoverCheck.setSelected(assets.hasFloorCover());
			figurineCheck.setSelected(assets.hasFigurines());
		}
		// Sets both radios, enables or disables the asset boxes and fills the list for the chosen
		// mode.
		setPackageMode(m_PackageMode);
		audioCheck.setSelected(m_Project.getAuthorization().getSavingBoolean("ArchiveAudio", true));
		propsCheck.setSelected(m_Project.getAuthorization().getSavingBoolean("ArchiveProps", true));
		floorCoverCheck.setSelected(m_Project.getAuthorization().getSavingBoolean("ArchiveFloorCover", true));
		figurineCheck.setSelected(m_Project.getAuthorization().getSavingBoolean("ArchiveFigurines", true));
		// Both product flags are evaluated because the operator is the non-short-circuit |; the
		// type row shows if either flag is present.
		typePanel.setVisible(m_Project.getActivation().hasProductFlag(LicenseManager.PRODUCT_INTERACTIVE) | m_Project.getActivation().hasProductFlag(LicenseManager.PRODUCT_PROFESSIONAL));
		// The order of these entries must match getVersion: index 0 means 6, index 1 means 5,
		// index 2 means 4.
		versionCombo.addItem("Version 6");
		versionCombo.addItem("Version 5");
		versionCombo.addItem("Version 1-4");
		versionCombo.setSelectedIndex(0);
	}

	/**
	 * Lists the current folder, taken from the recent "Drill" path with the drills root as the
	 * default, and shows that path in directoryField.
	 */
	private void populateList()
	{
		String subDirectory = m_Project.getAuthorization().getRecentPath("Drill", m_Project.getSettings().getDrillsPath());
		directoryField.setText(subDirectory);
		String fileNames[] = FileUtil.listFiles(subDirectory);
		Vector names = new Vector();
		// The up and drills-root buttons are enabled only away from the root, using a
		// case-insensitive comparison. For example, with root "/drills/" and current
		// "/drills/fall/", both are enabled and the list starts with the up entry.
		upButton.setEnabled(subDirectory.compareToIgnoreCase(m_Project.getSettings().getDrillsPath()) != 0);
		drillsDirButton.setEnabled(upButton.isEnabled());
		if(upButton.isEnabled())
			names.addElement("Go Up One Directory");
		// File names are matched against the extension for the current radio, ignoring case, and
		// folders are always listed. The folder test joins the path and name with no separator, so
		// the stored path must end with one, as every setRecentPath call here ensures. A folder
		// whose name ends in the matching extension is added twice.
		for(int i = 0; i < fileNames.length; i++)
		{
			String s = fileNames[i].toLowerCase();
			if(drillRadio.isSelected() && s.endsWith(".3dj"))
				names.addElement(fileNames[i]);
			if(packageRadio.isSelected() && s.endsWith(".3dz"))
				names.addElement(fileNames[i]);
			if(FileUtil.isDirectory(subDirectory + fileNames[i]))
				names.addElement(fileNames[i]);
		}

		// Replacing the data clears any selection, which can fire onListSelectionChanged and
		// disable Save.
		fileList.setListData(names);
	}

	/**
	 * Opens the native save dialog (mode 1 is FileDialog.SAVE) in the recent folder and returns
	 * only the bare file name, or null on cancel. Any .3dj or .3dz ending is replaced with .3dj,
	 * so "show.3dz" becomes "show" and then "show.3dj"; getFileName later sets the extension to
	 * match the selected type.
	 */
	private String chooseFile()
	{
		FileDialog fd = new FileDialog(m_Frame, "Save 3D Drill File:", 1);
		DrillFileFilter filter = new DrillFileFilter();
		fd.setFilenameFilter(filter);
		fd.setDirectory(m_Project.getAuthorization().getRecentPath("Drill", m_Project.getSettings().getDrillsPath()));
		fd.setVisible(true);
		String fileName = fd.getFile();
		if(fileName == null)
			return null;
		if(FileUtil.hasExtension(fileName, ".3dj"))
			fileName = FileUtil.stripExtension(fileName);
		if(FileUtil.hasExtension(fileName, ".3dz"))
			fileName = FileUtil.stripExtension(fileName);
		fileName = FileUtil.addExtension(fileName, ".3dj");
		if(fileName == null)
			return null;
		// The same filter checks the returned name and shows its error message if the name is
		// rejected.
		if(!filter.accept(null, fileName))
		{
			javax.swing.JOptionPane.showMessageDialog(m_Frame, filter.getErrorMessage());
			return null;
		} else
		{
			// The chosen folder becomes the recent path, so the next populateList lists it.
			String subDirectory = fd.getDirectory();
			m_Project.getAuthorization().setRecentPath("Drill", subDirectory);
			return fileName;
		}
	}

	/**
	 * The event is never read, which lets the double-click handler pass null. The selected entry,
	 * whether a file, a folder or the up entry, is copied into the name field, and onSave later
	 * decides what that text means.
	 */
	private void onListSelectionChanged(ListSelectionEvent e)
	{
		saveButton.setEnabled(fileList.getSelectedIndex() > -1);
		if(saveButton.isEnabled())
		{
			String fileName = (String)fileList.getSelectedValue();
			fileNameField.setText(fileName);
		}
	}

	/**
	 * Only a double click acts: it refreshes the name from the selection and then clicks Save. So
	 * double-clicking a folder opens it, the up entry moves up a level, and a file goes through
	 * the overwrite check.
	 */
	private void onListMouseClicked(MouseEvent e)
	{
		if(e.getClickCount() != 2)
			return;
		onListSelectionChanged((ListSelectionEvent)null);
		if(saveButton.isEnabled())
			saveButton.doClick();
	}

	/**
	 * A cancelled browse passes null, which empties the field. chooseFile updates the recent path
	 * before populateList runs, so the list shows the chosen folder. Save is set last so that it
	 * depends only on the name length, whatever the selection change did to it.
	 */
	private void onBrowse(ActionEvent e)
	{
		fileNameField.setText(chooseFile());
		populateList();
		fileList.setSelectedValue(fileNameField.getText(), true);
		saveButton.setEnabled(fileNameField.getText().length() > 0);
	}

	private void onCancel(ActionEvent e)
	{
		m_Confirmed = false;
		setVisible(false);
	}

	/**
	 * The steps run in order: the up-entry text moves up a folder, then a folder name opens that
	 * folder, then an existing target asks before overwriting. A name ending in .3dz is never
	 * treated as a folder.
	 */
	private void onSave(ActionEvent e)
	{
		String name = directoryField.getText() + fileNameField.getText();
		if(fileNameField.getText().compareTo("Go Up One Directory") == 0)
		{
			upButton.doClick();
			return;
		}
		if(!FileUtil.hasExtension(name, ".3dz") && FileUtil.isDirectory(name))
		{
			m_Project.getAuthorization().setRecentPath("Drill", name + File.separator);
			populateList();
			return;
		}
		boolean confirm = false;
		if(isPackageSelected() && FileUtil.exists(getPackageFilePath()))
			confirm = true;
		if(!isPackageSelected() && FileUtil.exists(getDrillFilePath()))
			confirm = true;
		// Option type 0 is YES_NO_OPTION, and a result of 1 (NO_OPTION) keeps the dialog open.
		// Closing the prompt returns -1, so the save goes ahead.
		if(confirm && JOptionPane.showConfirmDialog(m_Frame, "The file [" + getFileName() + "] already exists.\nOkay to overwrite it?", "Overwrite File", 0) == 1)
			return;
		// The four asset flags are saved in either mode; applySettings reads them back the next
		// time the dialog opens.
		m_Project.getAuthorization().setSavingBoolean("ArchiveAudio", audioCheck.isSelected());
		m_Project.getAuthorization().setSavingBoolean("ArchiveProps", propsCheck.isSelected());
		m_Project.getAuthorization().setSavingBoolean("ArchiveFloorCover", floorCoverCheck.isSelected());
		m_Project.getAuthorization().setSavingBoolean("ArchiveFigurines", figurineCheck.isSelected());
		m_Confirmed = true;
		// The dialog is hidden, not disposed, so callers can still read the getters.
		setVisible(false);
	}

	/**
	 * Resets the recent path to the drills root and lists it again.
	 */
	private void onDrillsDirectory(ActionEvent e)
	{
		m_Project.getAuthorization().setRecentPath("Drill", m_Project.getSettings().getDrillsPath());
		populateList();
	}

	/**
	 * Both radios are set here, so they always hold opposite values. The list is refilled because
	 * its extension filter depends on which radio is selected.
	 */
	private void setPackageMode(boolean enabled)
	{
		packageRadio.setSelected(enabled);
		drillRadio.setSelected(!enabled);
		drillFileCheck.setEnabled(enabled);
		audioCheck.setEnabled(enabled);
		propsCheck.setEnabled(enabled);
		floorCoverCheck.setEnabled(enabled);
		figurineCheck.setEnabled(enabled);
		populateList();
	}

	/**
	 * If the drill was opened as a package, the user must confirm before switching to a single
	 * file; answering No (1) sets package mode again, while Yes or closing the prompt switches.
	 * Otherwise it switches without asking.
	 */
	private void onFileTypeChanged(ActionEvent e)
	{
		if(m_PackageMode && JOptionPane.showConfirmDialog(m_Frame, "Changing the file type to 3D Drill File will not save\nany external files that may currently be saved in the\n3D Drill Package.\nOkay to switch file type?", "Switch File Type", 0) == 1)
		{
			setPackageMode(true);
		} else
		{
			setPackageMode(false);
		}
	}
	
	/**
	 * Item listeners fire for both deselection and selection; deselection events return at once,
	 * and getVersion reads the combo directly.
	 */
	private void onVersionChanged(ItemEvent e){
		if(e.getStateChange() != java.awt.event.ItemEvent.SELECTED)
			return;
	}

	/**
	 * File.getParent drops the last name, so "/drills/fall/" becomes "/drills", and a separator is
	 * added back before storing it. At a filesystem root the parent is null and nothing changes.
	 */
	private void onUpDirectory(ActionEvent e)
	{
		String text = directoryField.getText();
		String upDirectory = (new File(text)).getParent();
		if(upDirectory == null)
		{
			return;
		} else
		{
			m_Project.getAuthorization().setRecentPath("Drill", upDirectory + File.separator);
			populateList();
			return;
		}
	}

	/**
	 * These flags report the checkbox state even in single-file mode, when the boxes are disabled
	 * but still hold the saved preferences.
	 */
	public boolean isAudioIncluded()
	{
		return audioCheck.isSelected();
	}

	public boolean isPropsIncluded()
	{
		return propsCheck.isSelected();
	}

	public boolean isFloorCoverIncluded()
	{
		return floorCoverCheck.isSelected();
	}

	public boolean isFigurinesIncluded()
	{
		return figurineCheck.isSelected();
	}

	public boolean isConfirmed()
	{
		return m_Confirmed;
	}

	/**
	 * Uses getFileName, so the extension follows the selected radio; in package mode this also
	 * ends in .3dz.
	 */
	public String getDrillFilePath()
	{
		return getDirectory() + getFileName();
	}

	/**
	 * Always ends in .3dz: with folder "/d/" and field "show.3dj", the result is "/d/show.3dz".
	 */
	public String getPackageFilePath()
	{
		String fileName = fileNameField.getText();
		if(FileUtil.hasExtension(fileName, ".3dj"))
			fileName = FileUtil.stripExtension(fileName);
		if(FileUtil.hasExtension(fileName, ".3dz"))
			fileName = FileUtil.stripExtension(fileName);
		fileName = FileUtil.addExtension(fileName, ".3dz");
		return getDirectory() + fileName;
	}

	public String getDirectory()
	{
		return directoryField.getText();
	}

	/**
	 * Removes a .3dj and then a .3dz ending from the typed name, then adds the extension for the
	 * selected type; "show.3dz" in single-file mode becomes "show.3dj".
	 */
	public String getFileName()
	{
		String fileName = FileUtil.stripExtension(FileUtil.stripExtension(fileNameField.getText(), ".3dj"), ".3dz");
		if(isPackageSelected())
			return FileUtil.addExtension(fileName, ".3dz");
		else
			return FileUtil.addExtension(fileName, ".3dj");
	}

	public boolean isPackageSelected()
	{
		return packageRadio.isSelected();
	}

	// Maps the selected combo entry to the file format version.
	public int getVersion(){
		// Index 2 ("Version 1-4") reports 4, and -1 is returned when nothing is selected.
		int e = versionCombo.getSelectedIndex();
		if(e == 0)
			return 6;
		if(e == 1)
			return 5;
		if(e == 2)
			return 4;
		return -1;
	}
	/**
	 * Ignores the folder argument and accepts only names ending in .3dj or .3dz; a null name is
	 * rejected.
	 */
	private class DrillFileFilter
	implements FilenameFilter
{

	public boolean accept(File dir, String name)
	{
		if(name == null)
			return false;
		else
			return FileUtil.hasExtension(name, ".3dj") | FileUtil.hasExtension(name, ".3dz");
	}

	public String getErrorMessage()
	{
		return "The file must be a 3D Drill file with a suffix of '3dj' or '3dz'.";
	}

	

}

/**
 * A static nested class, so it keeps its own reference to the dialog to reach the icons and the
 * current folder.
 */
private static class DrillListRenderer extends DefaultListCellRenderer
{

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The default renderer sets the text and clears the icon for non-icon values, so entries
		// that match none of the tests below show no icon.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		String name = value.toString();
		// The tests run in order and later matches override earlier ones: a folder named "x.3dj"
		// gets the folder icon, and the up entry always gets the up icon.
		if(name.toLowerCase().endsWith(".3dj"))
			setIcon(dialog.m_FileIcon);
		if(name.toLowerCase().endsWith(".3dz"))
			setIcon(dialog.m_PackageIcon);
		if(FileUtil.isDirectory(dialog.directoryField.getText() + name))
			setIcon(dialog.m_FolderIcon);
		if(name.startsWith("Go Up One Directory"))
			setIcon(dialog.m_UpIcon);
		return this;
	}

	final DrillSaveDialog dialog;

	private DrillListRenderer(DrillSaveDialog dialog)
	{
		this.dialog = dialog;
	}

}

}
