/*
 * Shows one helper prompt as a dialog, splitting the prompt string into a title before ">>", body
 * text between ">>" and "<<", and "See also" links after "<<" separated by ";", each written as
 * "title=target". The Close button can switch the prompt's key off in the program's authorization
 * settings before hiding. Every setVisible(false) tells the HelperManager to drop this dialog from
 * its open list, so the same key can open again later. Picking a link that has a target opens it
 * through BrowserLauncher, and the Helpers button opens the HelperEditorDialog.
 */
package py3d.helper;

import app.launcher.BrowserLauncher;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.WrappedTextArea;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

public class HelperDialog extends JDialog
{

	private HelperManager manager;
	
	private ProgramStarter program;
	private Frame owner;

	private String key = null;
	
	private boolean shown = false;
	
	private Vector links;
	
	private final JPanel content = new JPanel();
	private final BorderLayout contentLayout = new BorderLayout();
	private final WrappedTextArea text = new WrappedTextArea();
	private final JPanel footer = new JPanel();
	private final BorderLayout footerLayout = new BorderLayout();
	private final JPanel buttonPanel = new JPanel();
	private final AntialiasedCheckBox dontShowCheck = new AntialiasedCheckBox();
	private final AntialiasedButton closeButton = new AntialiasedButton();
	private final JPanel body = new JPanel();
	private final BorderLayout bodyLayout = new BorderLayout();

	private final Border innerBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	private final Border border =
		BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), innerBorder);

	private final JScrollPane textScroll = new JScrollPane();
	private final JPanel helpersPanel = new JPanel();
	private final AntialiasedButton helpersButton = new AntialiasedButton();
	private final JPanel seeAlsoPanel = new JPanel();
	private final JLabel seeAlsoLabel = new JLabel();
	private final JList seeAlsoList = new JList();
	private final JScrollPane seeAlsoScroll = new JScrollPane();

	/**
	 * Builds the components, packs, then forces a 400 by 400 size and centres on the frame; an
	 * exception while building is only printed, which leaves the dialog partly built.
	 */
	public HelperDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		
		try
		{
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			buildUi();
			pack();
			setSize(new Dimension(400, 400));
			
			UiUtils.centerDialogOnFrame(frame, this);
			UiUtils.bindDialogButtons(getRootPane(), closeButton, closeButton);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public HelperDialog()
	{
		this(new Frame(), "HelperMessage", false);
	}
	
	/**
	 * Modal constructor used by HelperManager; the colours set here replace the red background
	 * from buildUi, and the See also panel is hidden when the prompt has no "<<" part.
	 */
	public HelperDialog(ProgramStarter program, String key, String prompt)
	{
		this(program.getDialogs().getFrame(), "Helper", true);
		
		this.program = program;
		manager = program.getHelperManager();
		owner = program.getDialogs().getFrame();
		
		this.key = key;
		
		content.setBackground(program.getDialogs().getDarkColor());
		footer.setBackground(program.getDialogs().getBaseColor());
		
		setTitle(extractTitle(prompt));
		text.setText(extractBody(prompt));

		links = parseLinks(prompt);
		seeAlsoPanel.setVisible(!links.isEmpty());
		seeAlsoList.setListData(links);
	}

	/**
	 * Returns the text before ">>" only when it starts at index 1 to 79, e.g. "Tips>>Body" gives
	 * "Tips"; a marker at index 0, at index 80 or beyond, or no marker at all gives null.
	 */
	private String extractTitle(String prompt)
	{
		int index = prompt.indexOf(">>");
		
		if(index > 0 && index < 80)
			return prompt.substring(0, index);
		else
			return null;
	}
	
	private String extractBody(String prompt)
	{
		// Without ">>", start is -1 and the body begins at the first character.
		int start = prompt.indexOf(">>");
		int end = prompt.indexOf("<<");
		
		if(end == -1) 
			end = prompt.length();
		
		// For "Tips>>Use it.<<Docs=x" start is 4 and end is 13, so the body is "Use it."; without
		// "<<" the body runs to the end of the prompt.
		return prompt.substring(start == -1 ? 0 : start + 2, end);
	}


	private Vector parseLinks(String prompt)
	{
		Vector ret = new Vector();
		
		// Everything after the first "<<" is link text, e.g. "<<Intro=a;Notes" gives "Intro" with
		// target "a" and "Notes" with none; a "<<" at the very end still yields one item with an
		// empty title, because splitting an empty string gives one empty part.
		int index = prompt.indexOf("<<");
		
		if(index == -1)
			return ret;
			
		String terms = prompt.substring(index + 2);
		String[] parts = terms.split(";");
		
		for(int i = 0; i < parts.length; ++i)
		{
			ret.add(new SeeAlsoItem(parts[i]));
		}
		
		return ret;
	}
	
	private void buildUi() throws Exception
	{
		text.setBorder(null);
		content.setLayout(contentLayout);
		text.setFont(new java.awt.Font("Tahoma", 0, 11));
		text.setOpaque(false);
		text.setEditable(false);
		text.setMargin(new Insets(5, 5, 5, 5));
		text.setText("");
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		footer.setLayout(footerLayout);
		dontShowCheck.setFont(new java.awt.Font("Tahoma", 0, 11));
		dontShowCheck.setOpaque(false);
		dontShowCheck.setFocusPainted(false);
		dontShowCheck.setHorizontalAlignment(SwingConstants.RIGHT);
		dontShowCheck.setHorizontalTextPosition(SwingConstants.LEFT);
		dontShowCheck.setText("Don't show this message again -> ");
		closeButton.setFont(new java.awt.Font("Tahoma", 0, 11));
		closeButton.setText("Close");
		
		closeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// Ticking the box switches this key off in the same settings that
					// HelperManager.isHelperEnabled reads, so later showContent calls for it
					// return without showing anything.
					if(isDontShowChecked())
						program.getAuthorization().setPromptEnabled(key, false);

					setVisible(false);
				}
			});
	
		body.setLayout(bodyLayout);
		body.setBorder(border);
		
		textScroll.setBorder(null);
		content.setBackground(Color.red);
		footer.setBorder(BorderFactory.createLoweredBevelBorder());
		buttonPanel.setOpaque(false);
		helpersButton.setFocusPainted(false);
		helpersButton.setFont(new java.awt.Font("Tahoma", 0, 11));
		helpersButton.setText("Helpers");
		helpersButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onHelpersClicked(e);
				}
			});

		helpersPanel.setOpaque(false);
		getContentPane().add(content);
		content.add(footer, BorderLayout.SOUTH);
		buttonPanel.add(closeButton, null);
		footer.add(buttonPanel, BorderLayout.EAST);
		content.add(body);
		body.add(textScroll, BorderLayout.CENTER);
		textScroll.getViewport().add(text, null);
		body.add(seeAlsoPanel, BorderLayout.SOUTH);
		// Fixed 74-pixel height for the link area below the scrolling text; BorderLayout stretches
		// it across the full width.
		seeAlsoPanel.setPreferredSize(new Dimension(0, 74));
		seeAlsoPanel.setLayout(new BorderLayout());
		seeAlsoPanel.add(seeAlsoLabel, BorderLayout.NORTH);
		seeAlsoLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
		seeAlsoLabel.setText("See also:");
		seeAlsoScroll.setViewportView(seeAlsoList);
		seeAlsoList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					onSeeAlsoChanged(e);
				}
			});

		seeAlsoList.setFont(new java.awt.Font("", 0, 11));
		seeAlsoPanel.add(seeAlsoScroll, null);
		footer.add(dontShowCheck, BorderLayout.CENTER);
		footer.add(helpersPanel, BorderLayout.WEST);
		helpersPanel.add(helpersButton, null);
	}
	
	/**
	 * One "See also" entry, split at the first "=", so "Docs=a=b" gives title "Docs" and target
	 * "a=b"; a term without "=" keeps a null target and only shows its title.
	 */
	private class SeeAlsoItem
	{
	
		String title;
		String target;
			
		public SeeAlsoItem(String term)
		{
			int index = term.indexOf("=");
			
			if(index == -1)
				this.title = term;
			else
			{
				title = term.substring(0, index);
				target = term.substring(index + 1);
			}
		}
	
		public String toString()
		{
			return title;
		}
	
	}
	
	private void onSeeAlsoChanged(ListSelectionEvent e)
	{
		// Skips events fired while the selection is still changing, so one click launches only
		// once; entries without a target do nothing.
		if(e.getValueIsAdjusting())
			return;
		
		SeeAlsoItem item = (SeeAlsoItem)seeAlsoList.getSelectedValue();
		if(item == null || item.target == null)
			return;
		
		BrowserLauncher browser = new BrowserLauncher(owner);
		browser.launch(item.target);
	}
	
	public void paint(java.awt.Graphics g)
	{
		super.paint(g);
		
		// Only the first paint resets the text to the top; later paints leave it wherever the user
		// has scrolled.
		if(shown == false)
			// Position the text scroll panel.
			textScroll.getVerticalScrollBar().setValue(0);
		
		shown = true;
	}
	
	public boolean isDontShowChecked()
	{
		return dontShowCheck.isSelected();
	}
	
	public void setDontShowVisible(boolean visible)
	{
		dontShowCheck.setVisible(visible);
	}
	
	public void onHelpersClicked(ActionEvent e)
	{
		HelperEditorDialog hd = new HelperEditorDialog(owner, program);
		hd.setVisible(true);
	}
	
	public void setHelpersVisible(boolean visible)
	{
		helpersButton.setVisible(visible);
	}
	
	/**
	 * Hiding first removes this dialog from the manager's open list, which is what lets
	 * HelperManager show this key again.
	 */
	public void setVisible(boolean visible)
	{
		if(visible == false)
			manager.removeDialog(this);
		
		super.setVisible(visible);
	}
	
	boolean matchesKey(String _key)
	{
		// Case-insensitive, so "Save" and "SAVE" count as the same open helper.
		return key.equalsIgnoreCase(_key);
	}

}
