/*
 * Displays a title row, a notes area for GraphPanels and a bottom band with the viewpoint,
 * description and license, all on white. Callers fill each part through its setter; most setters
 * add trailing padding spaces to the text.
 */
package py3d.cover.panel;

import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/***** The TitlePanel shows the title and counts across the top, a notes ******/
/***** area in the center, and the viewpoint, license and description *********/
/***** along the bottom. *******************************************************/
public class TitlePanel extends JPanel{
	private BorderLayout outerLayout = new BorderLayout();
	private JPanel titleRow = new JPanel();
	private TypingLabel titleLabel = new TypingLabel();
	private BorderLayout titleRowLayout = new BorderLayout();
	private TypingLabel countsLabel = new TypingLabel();
	private JPanel southPanel = new JPanel();
	private TypingLabel viewpointLabel = new TypingLabel();
	private WrappedTextArea licenseLabel = new WrappedTextArea();
	private BorderLayout southLayout = new BorderLayout();
	private WrappedTextArea descriptionArea = new WrappedTextArea();
	private JPanel notesPanel = new JPanel();

	/**
	 * Used as the south band's border, adding 5 pixels on the right.
	 */
	private Border countsBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);
	private Border titleBorder = BorderFactory.createEmptyBorder(0, 10, 0, 10);

public TitlePanel(){
	try{
		initComponents();
	}catch(Exception e){
		e.printStackTrace();
	}
}

/***** Adds a graph panel to the center notes area. *****************************/
public void addNotesPanel( GraphPanel gp ){
	// notesPanel keeps JPanel's default FlowLayout, so several graph panels sit side by side.
	notesPanel.add( gp );
}

public void setTitle( String title ){
	titleLabel.setText( title + "  " );
}

public void setCounts( String counts ){
	countsLabel.setText( counts + ' ' );
}

public void setViewpoint( String viewpoint ){
	viewpointLabel.setText( viewpoint + ' ' );
}

/***** Puts a space in front of each line break of the description. ************/
public void setDescription( String notes ){
	StringBuffer buf = new StringBuffer( notes );
	int i = buf.length() - 1;
	while( i >= 0 ){
		if (buf.charAt( i ) == '\n')
			buf.insert( i, ' ' );
		i--;
	}
	descriptionArea.setText( buf.toString());
}

public void setLicense( String licensedTo ){
	licenseLabel.setText( licensedTo + ' ' );
}

void initComponents() throws Exception{
	licenseLabel.setBorder(null);
	descriptionArea.setBorder(null);
	this.setLayout( outerLayout );
	titleLabel.setBackground(Color.white);
	titleLabel.setFont(new Font("Dialog", Font.BOLD, 18));
	titleLabel.setForeground(Color.black);
	titleLabel.setPreferredSize(new Dimension(800, 26));
	titleLabel.setText("Title Here");
	titleRow.setLayout(titleRowLayout);
	countsLabel.setBackground(Color.white);
	countsLabel.setFont(new Font("Dialog", Font.BOLD, 18));
	countsLabel.setForeground(Color.black);
	countsLabel.setPreferredSize(new Dimension(200, 24));
	countsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	countsLabel.setText( "Counts Here" );

	viewpointLabel.setFont(new Font("Dialog", Font.PLAIN, 14));
	viewpointLabel.setHorizontalAlignment(SwingConstants.CENTER);
	viewpointLabel.setBackground(Color.white);
	viewpointLabel.setForeground(Color.black);
	viewpointLabel.setText("Viewpoint Here");

	licenseLabel.setBackground(Color.white);
	licenseLabel.setForeground(Color.black);
	licenseLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
	licenseLabel.setText("License");
	southPanel.setLayout(southLayout);
	descriptionArea.setFont(new Font("Serif", Font.PLAIN, 18));
	southPanel.setBackground(Color.white);

	southPanel.setBorder( countsBorder );
	notesPanel.setBackground(Color.white);
	titleRow.setBackground(Color.white);
	titleRow.setBorder( titleBorder );

	// countsLabel sits EAST and titleLabel fills the CENTER, so the counts stay right-aligned
	// beside the title.
	titleRow.add(countsLabel, BorderLayout.EAST);
	this.add(southPanel, BorderLayout.SOUTH);
	southPanel.add(viewpointLabel, BorderLayout.NORTH);
	southPanel.add(licenseLabel, BorderLayout.EAST);
	southPanel.add(descriptionArea, BorderLayout.WEST);
	this.add(notesPanel, BorderLayout.CENTER);
	this.add(titleRow, BorderLayout.NORTH);
	titleRow.add(titleLabel, BorderLayout.CENTER);
}

}
