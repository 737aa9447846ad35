/*
 * Lays out a printable sheet for one performer. At the top are the drill name, performer, set
 * label and count. In the middle is a one-column grid for TitlePanel and GraphPanel inserts. At
 * the bottom are three PositionPanels for the previous move, the chosen set and the next move. The
 * constructor resolves those three NoteSets once, skipping subsets, and fills the header text. The
 * position panels stay empty until updateSets is called with a MarkerList. Coordinate wording and
 * precision come from the "Printing" preferences, and the column header uses the same team terms.
 */
package py3d.cover.panel;

import game.field.YardLineFormatter;
import app.layout.CastMember;
import app.layout.Cell;
import app.layout.DrillDocument;
import app.layout.NoteSet;
import app.layout.SheetModel;
import app.drill.board.MarkerList;
import app.license.IniFile;
import app.swing.TypingLabel;

import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import py3d.setup.ProgramStarter;

/**** The CoordinatesPanel fits one performer with one drill and shows ***********/
/**** that person's coordinates for the current set and for the moves that *****/
/**** come right before and after that set.  The drill and performer are *******/
/**** fixed when the panel is built.  The coordinate display uses the **********/
/**** printing preferences for team names and coordinate resolution. ***********/

public class CoordinatesPanel extends JPanel{
	/**
	 * Left, center and right show setMoves[0], [1] and [2]; setPanels indexes them the same way.
	 */
	private final PositionPanel leftSetPanel = new PositionPanel();
	private final PositionPanel centerSetPanel = new PositionPanel();
	private final PositionPanel rightSetPanel = new PositionPanel();

	private ImageIcon dotIcon;
	private ImageIcon squareIcon;
	private ImageIcon circleIcon;
	/**
	 * Indexed like setMoves: square for the previous move, circle for the current set, dot for the
	 * next move.
	 */
	private final ImageIcon[] moveIcons = new ImageIcon[3];

	private final BorderLayout gridLayout = new BorderLayout();
	private final JPanel gridPanel = new JPanel();
	private final GridLayout gridFlowLayout = new GridLayout();
	private final JPanel leftPanel = new JPanel();
	private final JPanel bottomPanel = new JPanel();
	private final TypingLabel coordTitleLabel = new TypingLabel();
	private final AlignedFlowLayout bottomFlowLayout = new AlignedFlowLayout();
	private final JPanel topPanel = new JPanel();
	private final TypingLabel drillNameLabel = new TypingLabel();
	private final BorderLayout leftLayout = new BorderLayout();
	private final BorderLayout headerLayout = new BorderLayout();
	private final BorderLayout outlineLayout = new BorderLayout();
	private final TypingLabel setLabel = new TypingLabel();
	private final AlignedFlowLayout topFlowLayout = new AlignedFlowLayout();
	private final BorderLayout nameLayout = new BorderLayout();
	private final BorderLayout performerLayout = new BorderLayout();
	private final Border panelBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(SystemColor.controlText, 2), BorderFactory.createEmptyBorder(5, 5, 5, 5));
	/**
	 * Together with the 60-pixel vertical gap, this leaves space under the lower grid cell.
	 */
	private final Border gridBorder = BorderFactory.createEmptyBorder(0, 0, 60, 0);
	private final JPanel headerPanel = new JPanel();
	private final JPanel performerRow = new JPanel();
	private final JPanel nameRow = new JPanel();
	private final TypingLabel performerLabel = new TypingLabel();
	private final TypingLabel countLabel = new TypingLabel();
	private final JPanel outlinePanel = new JPanel();

	private DrillDocument drill;
	private IniFile preferences;
	private CastMember performer;
	private SheetModel drillSets;
	/**
	 * [0] is the previous move or null, [1] is the set at setNumber, [2] is the next move or null.
	 */
	private NoteSet[] setMoves = new NoteSet[3];
	private final PositionPanel setPanels[] = new PositionPanel[3];

/**
 * setNumber indexes the drill's timeline. setMoves must be filled before updateLabels runs,
 * because updateLabels reads setMoves[1]. Exceptions are printed, which can leave a partly built
 * panel.
 */
public CoordinatesPanel( ProgramStarter context, DrillDocument drillDocument, CastMember performer, int setNumber ){
	try {
		preferences = context.getAuthorization().getIni();
		drill = drillDocument;
		this.performer = performer;
		drillSets = drillDocument.getTimeline();

		// Prepare icons for use in the master grid displays.
		dotIcon = new ImageIcon( context.getSettings().getImageFile("drillBookDot.png"));
		squareIcon = new ImageIcon( context.getSettings().getImageFile("drillBookSquare.png"));
		circleIcon = new ImageIcon( context.getSettings().getImageFile("drillBookCircle.png"));
		moveIcons[0] = squareIcon;
		moveIcons[1] = circleIcon;
		moveIcons[2] = dotIcon;

		// Find the move before the current set, the current set and the move after it.
		setMoves[0] = findPreviousMove( drillSets, setNumber );
		setMoves[1] = drillSets.getNote( setNumber );
		setMoves[2] = findNextMove( drillSets, setNumber );

		setPanels[0] = leftSetPanel;
		setPanels[1] = centerSetPanel;
		setPanels[2] = rightSetPanel;

		initComponents();
		updateLabels();
		updateTitle();

	} catch (Exception ex) {
		ex.printStackTrace();
	}
}

void initComponents() throws Exception{
	this.setLayout(gridLayout);

	gridPanel.setLayout(gridFlowLayout);
	// Starts with one column and two rows: leftPanel on top, outlinePanel below. addTitlePanel
	// changes the row count.
	gridFlowLayout.setColumns(1);
	gridFlowLayout.setRows(2);
	gridFlowLayout.setVgap(60);
	gridPanel.setBackground(Color.white);
	gridPanel.setBorder( gridBorder );
	gridPanel.setOpaque( false );

	coordTitleLabel.setFont(new Font("Dialog", Font.BOLD, 18));
	coordTitleLabel.setHorizontalAlignment(SwingConstants.LEFT);
	coordTitleLabel.setText("COORDINATES");
	bottomPanel.setLayout(bottomFlowLayout);
	bottomFlowLayout.setAlignment(1);
	bottomFlowLayout.setHgap(0);

	topPanel.setLayout(topFlowLayout);
	leftPanel.setLayout(leftLayout);
	outlinePanel.setLayout(outlineLayout);
	topFlowLayout.setHgap(0);
	topFlowLayout.setVgap(5);
	bottomPanel.setBorder( panelBorder );
	bottomPanel.setOpaque( false );
	leftPanel.setBorder( null );
	leftPanel.setOpaque( false );
	outlinePanel.setBorder(BorderFactory.createLineBorder(Color.black));
	outlinePanel.setOpaque( false );
	topPanel.setOpaque( false );
	// Only the height counts here, since BorderLayout stretches a NORTH component to the full
	// width.
	topPanel.setPreferredSize(new Dimension(10, 100));
	headerPanel.setLayout(headerLayout);
	headerPanel.setOpaque( false );
	nameRow.setLayout(nameLayout);
	performerRow.setLayout(performerLayout);
	nameRow.setOpaque( false );
	performerRow.setOpaque( false );

	gridPanel.add(leftPanel);
	gridPanel.add(outlinePanel);
	bottomPanel.add(headerPanel);
	bottomPanel.add(leftSetPanel);
	bottomPanel.add(centerSetPanel);
	bottomPanel.add(rightSetPanel);
	topPanel.add(nameRow);
	topPanel.add(performerRow);
	headerPanel.add(coordTitleLabel, BorderLayout.CENTER);
	drillNameLabel.setFont(new Font("Dialog", Font.BOLD, 22 ));
	drillNameLabel.setText("Drill Name");
	performerLabel.setFont(new Font("Dialog", Font.BOLD, 22 ));
	performerLabel.setText("Performer");
	setLabel.setFont(new Font("Dialog", Font.BOLD, 22 ));
	setLabel.setPreferredSize(new Dimension(200, 26));
	setLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	setLabel.setText("Set");
	countLabel.setFont(new Font("Dialog", Font.BOLD, 22 ));
	countLabel.setPreferredSize(new Dimension(200, 26));
	countLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	countLabel.setText("Count");

	nameRow.add(drillNameLabel, BorderLayout.CENTER);
	nameRow.add(setLabel, BorderLayout.EAST);
	performerRow.add(performerLabel, BorderLayout.CENTER);
	performerRow.add(countLabel, BorderLayout.EAST);
	this.setBackground(Color.white);
	this.add(gridPanel, BorderLayout.CENTER);
	this.add(bottomPanel, BorderLayout.SOUTH);
	this.add(topPanel, BorderLayout.NORTH);
}

/***** Steps backward from the specified set and returns the nearest set ********/
/***** that is a move, or null when there is none. ******************************/
private NoteSet findPreviousMove( SheetModel sets, int sequentialSet ){
	sequentialSet--;
	if (sequentialSet < 0) {
		return null;
	} else if (sets.getNote( sequentialSet ).isSubSet()) {
		return findPreviousMove( sets, sequentialSet );
	} else {
		return sets.getNote( sequentialSet );
	}
}

/**
 * Mirrors findPreviousMove in the forward direction and stops at sets.size(), returning null
 * there.
 */
private NoteSet findNextMove( SheetModel sets, int sequentialSet ){
	sequentialSet++;
	if (sequentialSet >= sets.size()) {
		return null;
	} else if (sets.getNote( sequentialSet ).isSubSet()) {
		return findNextMove( sets, sequentialSet );
	} else {
		return sets.getNote( sequentialSet );
	}
}

/***** Update the name and performer info at the top of the sheet. **************/
private void updateLabels() {
	// "File: " is prefixed only when the drill has a file path.
	StringBuffer buf = new StringBuffer();
	if (drill.hasFilePath()) {
		buf.append("File: ");
	}
	buf.append( drill.getDrillName());
	drillNameLabel.setText( buf.toString());

	buf = new StringBuffer( "Performer: ");
	buf.append( performer.getName());
	performerLabel.setText( buf.toString());

	buf = new StringBuffer( "Set #" );
	int setIndex = drillSets.indexOf( setMoves[1] );
	buf.append( drillSets.getSetLabel( setIndex, true ));
	NoteSet set = setMoves[1];
	setLabel.setText( buf.toString());

	buf = new StringBuffer( "Count: ");
	// Uses the count field of the set found in the constructor.
	buf.append( set.count );
	countLabel.setText( buf.toString());
}

/**** Sets the coordinate header as: "left-right visitor-home". ****************/
/**** The default team/position names are left/right and visitor/home. *********/
private void updateTitle(){
	String leftName = preferences.getString("Printing", "LeftTerm", "Left");
	String rightName = preferences.getString("Printing", "RightTerm", "Right");
	String topName = preferences.getString("Printing", "TopTerm", "Visitor");
	String bottomName = preferences.getString("Printing", "BottomTerm", "Home");

	String horizontal = leftName + '-' + rightName;
	String vertical = topName + '-' + bottomName;

	// Pad the horizontal pattern for dividing the two sets.
	int length = horizontal.length();
	while( length < 66 ){
		horizontal = horizontal + ' ';
		length++;
	}
	coordTitleLabel.setText("   Set Move Count   "+ horizontal + vertical );
}

/**
 * Uses the same keys and defaults as updateTitle, so the values match the header terms. Precision
 * falls back to "quarter".
 */
private void configurePrinting( YardLineFormatter printer ){
	String leftName = preferences.getString( "Printing", "LeftTerm", "Left");
	String rightName = preferences.getString( "Printing", "RightTerm", "Right");
	String topName = preferences.getString( "Printing", "TopTerm", "Visitor");
	String bottomName = preferences.getString( "Printing", "BottomTerm", "Home");
	printer.setTeamNames( leftName, rightName, topName, bottomName );

	// Configure the precision based on the user's preference.
	String precisionName = preferences.getString( "Printing", "CoordResolution", "quarter" );
	printer.setPrecisionByName( precisionName );
}

/**
 * Returns the count of the nearest earlier set that is not a subset, with a subset at index 0
 * giving 0. Example: sets at counts 0 (move), 16 (subset) and 32 (move); for index 2 it checks
 * index 1, a subset, recurses, reaches index 0 and returns 0, so the move count is 32. For index 0
 * the index clamps to 0 and the set's own count comes back, giving a move count of 0.
 */
private int findMoveCount( DrillDocument drill, NoteSet set ){
	SheetModel sets = drill.getTimeline();
	int setNumber = sets.indexOf( set ) - 1;
	setNumber = Math.max( setNumber, 0 );

	NoteSet latestSet = sets.getNote( setNumber );
	if (latestSet.isSubSet() ) {
		return (setNumber == 0) ? 0 : findMoveCount( drill, latestSet );
	} else {
		return latestSet.count;
	}
}

/***** Update one panel for the indicated drill set and performer. **************/
private void updateSetPanel( MarkerList markers, int setIndex, CastMember performer ) {
	// The setMoves array is always base: [0] left, [1] center, [2] right
	NoteSet set = setMoves[ setIndex ];
	// With no previous or next move, that panel is hidden.
	if (set == null) {
		PositionPanel setPanel = setPanels[ setIndex ];
		setPanel.setVisible( false );
	} else {
		YardLineFormatter printer = new YardLineFormatter( markers );
		configurePrinting( printer );

		// A null cell means the performer has no position at this set's count.
		Cell cell = drill.findCell( performer.getId(), set.count );
		String setLabel = " "+ drillSets.getSetLabel( drillSets.indexOf( set ), true );
		// Counts elapsed since the preceding move, as worked out by findMoveCount.
		String moveCount = Integer.toString( set.count - findMoveCount( drill, set ));
		String setCount = Integer.toString( set.count );

		String location = "Not performing on this set.";
		String position = "";
		if (cell != null) {
			// The x coordinate becomes the location text and the y coordinate the position text.
			location = printer.describeLocation( cell.position.x );
			position = printer.describePosition( cell.position.y );
		}
		setPanels[ setIndex ].setValues( moveIcons[ setIndex ], setLabel, moveCount, setCount, location, position );
	}
}

/***** Populate the three set panels with coordinates from before to after. *****/
public void updateSets( MarkerList markers, CastMember performer ) {
	updateSetPanel( markers, 0, performer );
	updateSetPanel( markers, 1, performer );
	updateSetPanel( markers, 2, performer );
}

/***** Add a title panel that spans the whole width. ****************************/
public void addTitlePanel( TitlePanel tp ){
	// With rows set to 0 the single column grows one row per component, so the title takes a
	// full-width row above the cover cells.
	gridFlowLayout.setRows( 0 );
	// Index 0 puts the title above the two cover cells.
	gridPanel.add( tp, 0 );
}

/***** Add a graph panel to the top (0) or bottom grid cell. ********************/
public void addCoverPanel( int location, GraphPanel gp ){
	// Any value other than 0 selects the bordered outlinePanel.
	if (location == 0)
		leftPanel.add( gp, BorderLayout.CENTER );
	else
		outlinePanel.add( gp, BorderLayout.CENTER );
}


}
