/*
 * Lays out eight radio buttons around a central compass icon button in a border layout: three
 * across the top, three across the bottom and one on each side, each group in its own transparent
 * panel. All eight share one ButtonGroup, so at most one direction is selected at a time. The
 * background color set by applyTheme shows through the transparent panels and buttons.
 */
package py3d.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.swing.AntialiasedRadioButton;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.setup.PlatformHelper;
import py3d.setup.ProgramStarter;

/**
 * @todo Objects of this class have no ability to know or broadcast what state the user has actually activated.
 */
public class CompassPanel extends JPanel
{
    private AntialiasedRadioButton northWestButton = new AntialiasedRadioButton();
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel northPanel = new JPanel();
    private AntialiasedRadioButton northButton = new AntialiasedRadioButton();
    private AntialiasedRadioButton northEastButton = new AntialiasedRadioButton();
    private JPanel southPanel = new JPanel();
    private AntialiasedRadioButton southWestButton = new AntialiasedRadioButton();
    private AntialiasedRadioButton southButton = new AntialiasedRadioButton();
    private AntialiasedRadioButton southEastButton = new AntialiasedRadioButton();
    private JPanel eastPanel = new JPanel();
    private AntialiasedRadioButton eastButton = new AntialiasedRadioButton();
    private AlignedFlowLayout eastLayout = new AlignedFlowLayout();
    private JPanel westPanel = new JPanel();
    private AntialiasedRadioButton westButton = new AntialiasedRadioButton();
    private AlignedFlowLayout westLayout = new AlignedFlowLayout();
    private GridLayout southLayout = new GridLayout();
    private GridLayout northLayout = new GridLayout();
    private JPanel centerPanel = new JPanel();
    private IconToggleButton compassButton = new IconToggleButton();
    private BorderLayout centerLayout = new BorderLayout();
    private ButtonGroup buttonGroup = new ButtonGroup();

    /**
     * Builds the layout only, so the compass button has no icon and the background keeps its
     * default color.
     */
    public CompassPanel()
    {
        try
        {
            buildUi();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
	/**
	 * Needs a non-null app. After the layout is built, this constructor loads the compass image
	 * and its rollover image from the settings image files, then applies the dialog theme color.
	 * An exception from any of these steps is printed and leaves the panel built but unthemed.
	 */
	public CompassPanel(ProgramStarter app)
	{
		try
		{
			buildUi();
			compassButton.setIconFromPath(app.getSettings().getImageFile("compass.png"));
			compassButton.setRolloverIconPath(app.getSettings().getImageFile("compass.rollover.png"));
			applyTheme(app.getDialogs());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

    private void buildUi() throws Exception
    {
        this.setLayout(mainLayout);
        eastPanel.setLayout(eastLayout);
        // Center alignment with zero gaps puts the lone east button in the middle of its strip
        // with no padding around it; the west strip is set the same way.
        eastLayout.setAlignment(FlowLayout.CENTER);
        eastLayout.setHgap(0);
        eastLayout.setVgap(0);
        westPanel.setLayout(westLayout);
        westLayout.setAlignment(FlowLayout.CENTER);
        westLayout.setHgap(0);
        westLayout.setVgap(0);
        southPanel.setLayout(southLayout);
        southButton.setOpaque(false);
        southButton.setFocusPainted(false);
        southButton.setHorizontalAlignment(SwingConstants.CENTER);
        // GridLayout defaults to one row, so the three south buttons each get an equal third of
        // the width; the north grid gets the same split without a column count.
        southLayout.setColumns(3);
        southEastButton.setOpaque(false);
        southEastButton.setFocusPainted(false);
        // Right alignment puts the south-east button at the outer edge of its cell, while the
        // south button is centered in the middle cell.
        southEastButton.setHorizontalAlignment(SwingConstants.RIGHT);
        northPanel.setLayout(northLayout);
        northButton.setOpaque(false);
        northButton.setFocusPainted(false);
        northButton.setHorizontalAlignment(SwingConstants.CENTER);
        northEastButton.setOpaque(false);
        northEastButton.setFocusPainted(false);
        northEastButton.setHorizontalAlignment(SwingConstants.RIGHT);
        centerPanel.setLayout(centerLayout);
        northWestButton.setOpaque(false);
        northWestButton.setFocusPainted(false);
        eastButton.setOpaque(false);
        eastButton.setFocusPainted(false);
        southWestButton.setOpaque(false);
        southWestButton.setFocusPainted(false);
        westButton.setOpaque(false);
        westButton.setFocusPainted(false);
        // The container panels are transparent like the buttons, so only this panel's own
        // background is painted behind the compass.
        centerPanel.setOpaque(false);
        northPanel.setOpaque(false);
        southPanel.setOpaque(false);
        eastPanel.setOpaque(false);
        westPanel.setOpaque(false);

        northPanel.add(northWestButton);
        northPanel.add(northButton);
        northPanel.add(northEastButton);
        southPanel.add(southWestButton);
        southPanel.add(southButton);
        southPanel.add(southEastButton);
        eastPanel.add(eastButton);
        westPanel.add(westButton);
        this.add(centerPanel, BorderLayout.CENTER);
        this.add(northPanel, BorderLayout.NORTH);
        this.add(southPanel, BorderLayout.SOUTH);
        this.add(eastPanel, BorderLayout.EAST);
        this.add(westPanel, BorderLayout.WEST);
        centerPanel.add(compassButton, BorderLayout.CENTER);
        // Selecting one direction clears the others. The compass button is not in the group, and
        // no button starts selected.
        buttonGroup.add(southEastButton);
        buttonGroup.add(eastButton);
        buttonGroup.add(northEastButton);
        buttonGroup.add(northButton);
        buttonGroup.add(northWestButton);
        buttonGroup.add(westButton);
        buttonGroup.add(southWestButton);
        buttonGroup.add(southButton);
    }
    
	public void applyTheme(PlatformHelper ph)
	{
		// Only this panel paints a background, because its child panels and buttons are not
		// opaque.
		setBackground(ph.getBaseColor());
	}
}
