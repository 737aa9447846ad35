/*
 * A bevel-bordered panel that shows the current icon of an Anchor in a centered TypingLabel and
 * reacts to the mouse. setPage stores the anchor and swaps the icon. Entering highlights with the
 * theme's base color only while an icon is shown, and exiting restores the dark color.
 */
package app.ui.tabs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import app.swing.TypingLabel;
import py3d.setup.PlatformHelper;

public class PageIconPanel extends JPanel {
	private PlatformHelper theme;
	private Anchor page;

	private BorderLayout layout = new BorderLayout();
	private Border border = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
			Color.white, Color.white, new Color(117,117,117),
			new Color(168,168,168));

	private TypingLabel iconLabel = new TypingLabel();

	public PageIconPanel(PlatformHelper theme){
		// Any exception from initUi is only printed, so the panel can be left partly set up.
		try {
			this.theme = theme;
			initUi();
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	private void initUi() throws Exception {
		iconLabel.setOpaque(false);

		this.setLayout(layout);
		this.setBorder(border);
		
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent evt) {
				onHover(evt);
			}
			@Override
			public void mouseExited(MouseEvent evt) {
				resetBackground(evt);
			}
		});
		
		this.add(iconLabel, BorderLayout.CENTER);

		this.setBackground(theme.getDarkColor());
		// Starts with no icon, so hovering does nothing until setPage gets a non-null anchor.
		this.setPage((Anchor)null);
	}

	final void onHover(MouseEvent evt) {
		if (iconLabel.getIcon() == null) {
	        return;
		} 
		
		this.setBackground(theme.getBaseColor());
	}
	
	private void resetBackground(MouseEvent evt) {
		this.setBackground(theme.getDarkColor());
	}

	public Anchor getPage() {
		return page;
	}

	public void setPage(Anchor page) {
		this.page = page;

		if (page == null) {
			iconLabel.setIcon(null);
		} 
		else {
			iconLabel.setIcon(page.currentIcon());
		}
	}
}
