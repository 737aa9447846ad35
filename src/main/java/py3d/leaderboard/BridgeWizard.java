/*
 * Runs a three-step modal wizard that finds installed copies of a companion application and
 * records one of them as a bridge. Step 1 is an intro, step 2 runs a file search whose callbacks
 * fill a shared vector of install folders, and step 3 lets the user pick one of those folders or
 * browse for another. Next and Back are the only way between the disabled tabs; moving onto step 2
 * restarts the search, and moving on from any step stops it. Finish saves the chosen path in the
 * authorization settings and writes a bridge id into that installation's settings.ini, and the
 * caller reads the outcome through isConnected.
 */
package py3d.leaderboard;

import app.launcher.UriOpener;
import app.license.AttachmentSource;
import app.license.EmailMessage;
import app.license.EventAdapter2;
import app.license.FileUtil;
import app.license.IniFile;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import py3d.setup.ProgramStarter;
import py3d.ui.FolderChooserDialog;

public class BridgeWizard extends JDialog
{
	/**
	 * Set only by the ProgramStarter constructor; the search callbacks and applyBridgeSetting read
	 * settings, links and authorization from it.
	 */
	private ProgramStarter app;
	/**
	 * Install folders found by the search or added by Browse; backs both list views and is indexed
	 * by the step 3 selection when the bridge is saved.
	 */
	private Vector installPaths = new Vector();
	private EventAdapter2 searchListener;
	private EmailMessage searcher = new EmailMessage();
	private Frame owner;
	/**
	 * Result read by the caller once the modal dialog is hidden; true only after the target
	 * settings.ini was saved.
	 */
	private boolean connected = false;

	private JPanel rootPanel = new JPanel();
	private BorderLayout rootLayout = new BorderLayout();
	private JPanel footerPanel = new JPanel();
	private AntialiasedButton searchButton = new AntialiasedButton();
	private JPanel cardPanel = new JPanel();
	private WrappedTextArea searchIntro = new WrappedTextArea();
	private AntialiasedButton nextButton = new AntialiasedButton();
	private AlignedFlowLayout cardLayout = new AlignedFlowLayout();
	private TypingLabel statusLabel = new TypingLabel();
	private JScrollPane installScroll = new JScrollPane();
	/**
	 * Step 3 list, built over installPaths; each change to the vector is followed by setListData
	 * so the view shows the current contents.
	 */
	private JList installList = new JList(installPaths);
	private JTabbedPane stepTabs = new JTabbedPane();
	private JPanel step2Panel = new JPanel();
	private AlignedFlowLayout step2Layout = new AlignedFlowLayout();
	private JPanel step3Panel = new JPanel();
	private WrappedTextArea step3Intro = new WrappedTextArea();
	private AlignedFlowLayout step3Layout = new AlignedFlowLayout();
	private JPanel listPanel = new JPanel();
	private JPanel installActionPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private BorderLayout footerLayout = new BorderLayout();
	private JPanel step1Panel = new JPanel();
	private WrappedTextArea step1Intro = new WrappedTextArea();
	private AlignedFlowLayout step1Layout = new AlignedFlowLayout();
	private JScrollPane step2Scroll = new JScrollPane();
	private JList foundList = new JList();
	private TypingLabel foundLabel = new TypingLabel();
	private Border topBorder, emptyBorder, scrollBorder, step2Border, step3Border;
	private AntialiasedButton backButton = new AntialiasedButton();
	private JPanel leftPanel = new JPanel();
	private AntialiasedButton cancelButton = new AntialiasedButton();
	private WrappedTextArea step1Warning = new WrappedTextArea();
	private TypingLabel logoLabel = new TypingLabel();
	private Border panelBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createBevelBorder(
					BevelBorder.LOWERED, Color.white, Color.white,
					new Color(124, 124, 124), new Color(178, 178, 178)),
			BorderFactory.createEmptyBorder(0, 20, 0, 20)
			);
	/**
	 * Loaded only in the ProgramStarter constructor, after initComponents has already run.
	 */
	private ImageIcon logoIcon;

	private JButton browseButton = new JButton();

	/**
	 * Construct the dialog
	 */
	public BridgeWizard(Frame owner, String title, boolean modal)
	{
		// Exceptions from building the layout are printed and swallowed, so the dialog is still
		// created, possibly only partly laid out.
		super(owner, title, modal);
		try
		{
			this.owner = owner;
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			initComponents();
			pack();
			UiUtils.centerDialogOnFrame(owner, this);
			// Next and Cancel are handed to UiUtils together with the root pane.
			UiUtils.bindDialogButtons(getRootPane(), nextButton, cancelButton);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	public BridgeWizard()
	{
		// Builds a non-modal dialog with no owner and no ProgramStarter, so initSearch is not run
		// and no search listener is attached.
		this(null, "", false);
	}

	public BridgeWizard(Frame frame, ProgramStarter app)
	{
		// Passes modal = true, so a caller's setVisible(true) blocks until closeWizard or the
		// window close hides the dialog.
		this(frame, "3D Performer's Practice Tools Bridge Wizard", true);
		this.app = app;
		logoIcon = new ImageIcon(app.getSettings().getImageFile("logo.3d.ppt.100x64.png"));
		// The icon is set again here because initComponents ran before logoIcon was loaded and
		// gave the label a null icon.
		logoLabel.setIcon(logoIcon);
		// Registers the search callbacks, so the searcher reports to this dialog from the first
		// search on.
		initSearch();
	}

	/**
	 * Creates borders, sets up each widget, wires button listeners, then nests the panels; step
	 * panels go into the tab pane in order, giving tab indexes 0, 1 and 2 that the navigation
	 * handlers rely on.
	 */
	private void initComponents() throws Exception {
		searchIntro.setBorder(null);
		step3Intro.setBorder(null);
		step1Intro.setBorder(null);
		step1Warning.setBorder(null);

		topBorder = BorderFactory.createEmptyBorder(20, 0, 0, 0);
		emptyBorder = BorderFactory.createEmptyBorder();
		scrollBorder = BorderFactory.createLineBorder(new Color(127, 157, 185), 2);
		step2Border = BorderFactory.createEmptyBorder(20, 20, 0, 20);
		step3Border = BorderFactory.createEmptyBorder(20, 20, 0, 20);

		// ---------------------
		// configure components
		// ---------------------

		// root panel
		rootPanel.setLayout(rootLayout);

		// search button
		searchButton.setPreferredSize(new Dimension(170, 23));
		// The "Start" prefix of this text is what onSearchClicked tests to decide between starting
		// and stopping a search.
		searchButton.setText("Start Search");
		searchButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				onSearchClicked(event);
			}
		});

		// search intro text area
		searchIntro.setFont(new Font("Dialog", Font.BOLD, 12));
		searchIntro.setOpaque(false);
		searchIntro.setEditable(false);
		searchIntro.setMargin(new Insets(0, 0, 20, 0));
		searchIntro.setText("Searching for installed copies of 3D Performer's Practice Tools.\n\nThis search may take several minutes.");
		searchIntro.setLineWrap(true);
		searchIntro.setWrapStyleWord(true);

		// next button
		nextButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		nextButton.setPreferredSize(new Dimension(100, 23));
		nextButton.setFocusPainted(false);
		nextButton.setText("Next >");
		nextButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				onNextClicked(event);
			}
		});

		// card panel
		cardPanel.setLayout(cardLayout);

		// status label
		statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
		statusLabel.setText("...");

		// step 2 panel (search)
		step2Panel.setLayout(step2Layout);

		// step tabs
		stepTabs.setTabPlacement(SwingConstants.LEFT);
		// Disabling the tabs stops the user from clicking between steps; only setSelectedIndex in
		// the Next and Back handlers changes the step.
		stepTabs.setEnabled(false);
		stepTabs.setOpaque(false);
		stepTabs.setPreferredSize(new Dimension(630, 325));

		// step 3 intro text area
		step3Intro.setFont(new Font("Dialog", Font.BOLD, 12));
		step3Intro.setOpaque(false);
		step3Intro.setEditable(false);
		step3Intro.setMargin(new Insets(0, 0, 20, 0));
		step3Intro.setText("This list contains the installations of 3D Performer's Practice Tools.  Select an installation and click Next to complete the bridge.");
		step3Intro.setLineWrap(true);
		step3Intro.setWrapStyleWord(true);

		// step 3 panel (installations)
		step3Panel.setLayout(step3Layout);
		step3Layout.setAlignment(FlowLayout.CENTER);

		// footer panel
		footerPanel.setLayout(footerLayout);

		// step 1 intro text area
		step1Intro.setFont(new Font("Dialog", Font.PLAIN, 12));
		step1Intro.setOpaque(false);
		step1Intro.setEditable(false);
		step1Intro.setMargin(new Insets(20, 0, 30, 0));
		step1Intro.setText("Use this wizard to connect 3D directly to installations of 3D Performer's Practice Tools located on this computer.  The wizard also activates your installation of 3D Performer's Practice Tools for as long as there is a valid installation of 3D on this computer.\n\nIf you have installed 3D Performer's Practice Tools onto this computer, click Next.");
		step1Intro.setLineWrap(true);
		step1Intro.setWrapStyleWord(true);

		// step 1 panel (intro)
		step1Panel.setLayout(step1Layout);

		// found list
		foundList.setEnabled(true);
		foundList.setPreferredSize(new Dimension(0, 0));

		// step 2 scroll panel
		step2Scroll.setBorder(scrollBorder);
		step2Scroll.setPreferredSize(new Dimension(615, 125));

		// install scroll panel
		installScroll.setPreferredSize(new Dimension(615, 125));

		// found label
		foundLabel.setHorizontalAlignment(SwingConstants.CENTER);
		foundLabel.setText("3D Performer's Practice Tools Installations Found");

		// install action panel
		installActionPanel.setBorder(topBorder);

		// list panel
		listPanel.setBorder(emptyBorder);

		step1Layout.setAlignment(FlowLayout.CENTER);
		step2Layout.setAlignment(FlowLayout.CENTER);

		// -----------------
		// formatting/styles
		// -----------------

		// step1 panel
		step1Panel.setBackground(Color.white);
		step1Panel.setBorder(panelBorder);

		// step2 panel
		step2Panel.setBorder(step2Border);

		// step3 panel (installations)
		step3Panel.setBorder(step3Border);

		// back button
		backButton.setEnabled(false);
		backButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		backButton.setPreferredSize(new Dimension(100, 23));
		backButton.setFocusPainted(false);
		backButton.setText("< Back");
		backButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				onBackClicked(event);
			}
		});

		// cancel button
		cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		cancelButton.setPreferredSize(new Dimension(100, 23));
		cancelButton.setFocusPainted(false);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				onCancelClicked(event);
			}
		});

		// step 1 warning text area
		step1Warning.setFont(new Font("Dialog", Font.BOLD, 12));
		step1Warning.setForeground(Color.red);
		step1Warning.setOpaque(false);
		step1Warning.setVerifyInputWhenFocusTarget(true);
		step1Warning.setEditable(false);
		step1Warning.setText("If you have not installed 3D Performer's Practice Tools onto this computer, install it before continuing!  You will find an installer on the 3D Installation CD.");
		step1Warning.setLineWrap(true);
		step1Warning.setWrapStyleWord(true);

		// logo label
		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// logoIcon is still null here when called from any constructor; the ProgramStarter
		// constructor sets the icon afterwards.
		logoLabel.setIcon(logoIcon);
		logoLabel.setText("");

		// browseButton
		browseButton.setText("Browse for More");
		browseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				onBrowseClicked(event);
			}
		});

		// ----------------------
		// add components
		// ----------------------

		buttonPanel.add(backButton, null);
		getContentPane().add(rootPanel);
		rootPanel.add(footerPanel, BorderLayout.SOUTH);
		footerPanel.add(buttonPanel, BorderLayout.EAST);
		buttonPanel.add(nextButton, null);
		footerPanel.add(leftPanel, BorderLayout.WEST);
		leftPanel.add(cancelButton);
		rootPanel.add(cardPanel, BorderLayout.CENTER);
		cardPanel.add(stepTabs, null);
		step2Panel.add(searchIntro, null);
		step2Panel.add(foundLabel, null);
		step2Panel.add(step2Scroll, null);
		step2Panel.add(statusLabel, null);
		step2Panel.add(listPanel, null);
		listPanel.add(searchButton, null);
		step2Scroll.getViewport().add(foundList, null);
		step3Panel.add(step3Intro, null);
		step3Panel.add(installScroll, null);
		step3Panel.add(installActionPanel, null);
		installActionPanel.add(browseButton);
		step1Panel.add(logoLabel);
		step1Panel.add(step1Intro, null);
		step1Panel.add(step1Warning, null);
		stepTabs.add(step1Panel, "Step 1");
		stepTabs.add(step2Panel, "Step 2");
		stepTabs.add(step3Panel, "Step 3");
		installScroll.getViewport().add(installList, null);
	}

	/**
	 * Turns every slash into the platform separator; for example on a '/' system "C:\a\b" becomes
	 * "C:/a/b", elsewhere "a/b/" becomes "a\b\".
	 */
	private static String normalizePath(final String input)
	{
		// use pathname separator to work across platforms

		if (File.separatorChar == '/')
			return input.replace('\\', '/');
		return input.replace('/', '\\');
	}

	private void initSearch()
	{
		// Three callbacks drive the UI: onProgress handles the end of a search, onFailure handles
		// each matched file, and onDone shows the path currently being examined.
		searchListener = new EventAdapter2()
		{
			public void onProgress(AttachmentSource e)
			{
				// MODE_FOLDER marks a search that was stopped; any other mode is treated as a
				// finished search that may warrant the download prompt.
				if (e.getMode() == AttachmentSource.MODE_FOLDER)
				{
					statusLabel.setText("Search Stopped By User");
				}
				else
				{
					statusLabel.setText("Search Finished");

					// With no folders found, offers to open the download page from the app's web
					// links in the browser; if opening fails, only a message is shown.
					if (installPaths.size() == 0)
					{
						if (JOptionPane.showConfirmDialog(owner, "There are no installations of the 3D Performer's Practice Tools found on this computer. " +
								"\nWould you like to download an installer now?" +
								"\n\nClicking \"Yes\" will launch your browser to the 3D Performer's Practice Tools download page." +
								"\nThe program will be activated at no charge when this setup is completed.",
								"3D Interactive Manager", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
						{
							try
							{
								new UriOpener(owner).openString(app.getWebLinks().getPptInfoUrl());
							}
							catch (Exception event)
							{
								JOptionPane.showMessageDialog(owner, "Unable to launch your browser.");
							}
						}
					}
				}
				searchButton.setText("Start Search Again");
				// Next stays usable only if at least one folder was collected, and step 3's list
				// is refreshed with the final result.
				nextButton.setEnabled(installPaths.size() > 0);
				installList.setListData(installPaths);
			}

			// Called for a file matching the search name; the folder is accepted only if its
			// version file has the expected key in the PlugIns section, otherwise it is skipped.
			public void onFailure(AttachmentSource e)
			{
				// is this plugin an application with version file located in the same folder?

				final String appFolder = normalizePath(e.getFile().getParentFile().getPath() + "/");

				// A missing key gives null, so the folder is not added and nothing on screen
				// changes.
				if (new IniFile(appFolder + "IPASP.ver.txt").getString(
						"PlugIns", "3D Java Performer's Practice Tools", null) == null)	// java app

				return;

				// enable the next button once a valid fp folder is detected

				nextButton.setEnabled(true);

				// add the fp folder to the bridge list

				installPaths.addElement(normalizePath(e.getFile().getParentFile().getPath() + File.separator));

				// construct message and update list

				if (installPaths.size() == 1)
				{
					// Singular wording for one hit; with three hits the other branch reads "3 ...
					// Installations Found".
					foundLabel.setText("One 3D Performer's Practice Tools Installation Found");
				}
				else
				{
					foundLabel.setText(installPaths.size() + " " + "3D Performer's Practice Tools" + " Installations Found");
				}
				foundList.setListData(installPaths);
			}

			public void onDone(AttachmentSource e)
			{
				statusLabel.setText(e.getFile().getPath());
			}
		};

		// The listener stays attached until closeWizard removes it.
		searcher.addListener(searchListener);
		// Search is case-insensitive, covers hidden entries, follows links and keeps going past
		// errors.
		searcher.setCaseSensitive(false);
		searcher.setIncludeHidden(true);
		searcher.setFollowLinks(true);
		searcher.setIgnoreErrors(true);
	}

	/**
	 * Setting "Start..." text before doClick makes onSearchClicked take its start branch, so this
	 * clears the lists and runs a fresh search; Next is then disabled until a match arrives.
	 */
	private void resetSearch()
	{
		searchButton.setText("Start Search Again");
		searchButton.doClick();
		nextButton.setEnabled(false);
	}

	/**
	 * Uses the step 3 selection, or the first folder when nothing is selected; with no folders
	 * only the window closes and connected stays false.
	 */
	private void applyBridgeSetting()
	{
		connected = false;

		// save the selected path in the authorization settings

		if (installPaths.size() > 0)
		{
			int selectedIndex = installList.getSelectedIndex();

			// getSelectedIndex returns -1 with no selection, which falls back to index 0.
			if (selectedIndex == -1) selectedIndex = 0;

			final String bridgePath = (String)(installPaths.elementAt(selectedIndex));

			// The path is stored and flushed before settings.ini is touched, so it is kept even if
			// the ini is missing or its save fails.
			app.getAuthorization().setBridgeString("iPASwith3DPlugin", bridgePath);
			app.getAuthorization().flushSettings();

			// The ini path is the install root, then the parent of the bridge path with a slash,
			// then lib/settings/settings.ini, with separators normalized for the platform.
			final String appFolder = FileUtil.getParentPath(bridgePath) + '/';
			final String appRoot = FileUtil.getInstallRoot();
			final String path = normalizePath(appRoot + appFolder + "lib/settings/settings.ini");

			if (FileUtil.exists(path))
			{
				IniFile ini = new IniFile(path);

				ini.setValue("Bridges", "3D", FileUtil.getBridgeId());

System.out.println("setting [Bridges] 3D = " + FileUtil.getBridgeId());

				// connected takes the save result, so a failed save leaves it false.
				connected = ini.save();
			}
		}
		closeWizard();
	}

	/**
	 * Removing the listener before hiding stops search callbacks from updating this dialog after
	 * it closes.
	 */
	private void closeWizard()
	{
		searcher.removeListener(searchListener);

		// Hiding, not disposing, returns control to a modal caller, which can then read
		// isConnected.
		setVisible(false);
	}

	private void onSearchClicked(ActionEvent event)
	{
		// The button text holds the search state: any label starting with "Start" begins a search,
		// "Stop Search" stops it.
		if (searchButton.getText().startsWith("Start"))
		{
			nextButton.setEnabled(false);

			// start spinning the disk

			installPaths.removeAllElements();
			// Both lists are refreshed after the vector is emptied so neither shows results from
			// an earlier search.
			foundList.setListData(installPaths);
			installList.setListData(installPaths);
			foundLabel.setText("No 3D Performer's Practice Tools Installation Found");
			searcher.startSearch("IPASP.ver.txt");
			searchButton.setText("Stop Search");
		}
		else
		{
			// freeze the search

			searcher.stopSearch();
			searchButton.setText("Start Search Again");
			// Step 3's list is refreshed with whatever folders were found before the stop.
			installList.setListData(installPaths);
		}
	}

	/**
	 * Tab count is 3: from step 1 the index becomes 1 and a search starts, from step 2 it becomes
	 * 2 and the button reads Finish, and from step 3 it becomes 3, which saves the bridge instead
	 * of changing tabs.
	 */
	private void onNextClicked(ActionEvent event)
	{
		int nextIndex = stepTabs.getSelectedIndex() + 1;

		if (nextIndex == 3) // get last index
		{
			applyBridgeSetting();
			return;
		}

		// go to next step, disable the next button if the wizard hits the end

		stepTabs.setSelectedIndex(nextIndex);
		// nextIndex is at most 2 here, so this always yields true; resetSearch may disable Next
		// again right after.
		nextButton.setEnabled(nextIndex < stepTabs.getTabCount());
		backButton.setEnabled(true);

		// stop searching whenever the wizard moves from either the first or second steps

		searcher.stopSearch();

		// clear the list and start spinning the disk

		if (nextIndex == 1)
		{
			// Entering step 2 always restarts the search, dropping earlier results.
			resetSearch();
		}

		// change the next button to finish when at the last step

		if (nextIndex == stepTabs.getTabCount() - 1)
		{
			nextButton.setText("Finish");
		}
	}

	/**
	 * From step 3 the index becomes 1 and the search is restarted; from step 2 it becomes 0 and
	 * Back is disabled.
	 */
	private void onBackClicked(ActionEvent event)
	{
		// stop searching whenever the wizard moves from either the second or third steps

		searcher.stopSearch();

		// go to back index, disable the back button at the first index

		int prevIndex = stepTabs.getSelectedIndex() - 1;

		stepTabs.setSelectedIndex(prevIndex);
		backButton.setEnabled(prevIndex > 0);
		nextButton.setEnabled(true);
		// Restores the label that onNextClicked set to Finish on the last step.
		nextButton.setText("Next >");

		// clear the list and start spinning the disk

		if (prevIndex == 1)
		{
			resetSearch();
		}
	}

	private void onCancelClicked(ActionEvent event)
	{
		// Cancel always reports no connection, even if a bridge path was saved earlier.
		connected = false;

		closeWizard();
	}


	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * The chooser blocks until closed; a null path means nothing was chosen and the list is left
	 * unchanged.
	 */
	private void onBrowseClicked(ActionEvent event)
	{
		FolderChooserDialog fcd = new FolderChooserDialog(owner, app);
		fcd.setVisible(true);

		if (fcd.getSelectedPath() != null)
		{
			// The chosen path goes in as returned, without normalizePath or a trailing separator,
			// and becomes selectable on step 3.
			installPaths.add(fcd.getSelectedPath());
			installList.setListData(installPaths);
		}
	}
}
