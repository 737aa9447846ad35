/*
 * Modal dialog that edits three direction-change settings: a sensitivity from 0 to 16, whether
 * facings are ignored, and a minimum stride. The stride is shown in whole inches but read and
 * written in centimetres, with 0 standing for the default stride. loadSettings copies stored
 * values into the controls, onApply writes them back under the same keys and sets applied, and
 * onCancel only hides. The caller checks isApplied after the modal setVisible(true) returns.
 */
package py3d.analysis;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import py3d.setup.PlatformHelper;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;
import py3d.ui.HelperButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class DirectionChangeDialog extends JDialog {

    private static final float CM_PER_INCH = 2.54f;

    /**
     * 25.714287 rounds to 26 inches; DEFAULT_STRIDE_CM is then 26 * 2.54 = 66.04, rounded to 66.
     */
    public static final int DEFAULT_LIMIT = Math.round( 25.714287f );
    public static final int DEFAULT_STRIDE_CM = Math.round( DEFAULT_LIMIT * CM_PER_INCH );
    /**
     * 72 * 2.54 = 182.88, rounded to 183.
     */
    public static final int MAX_SIZE = Math.round( 72f * CM_PER_INCH ); // 6'

    ProgramStarter app;
    private Settings settings;
    /**
     * Set only by onApply; onCancel clears it, and isApplied reports it.
     */
    private boolean applied = false;
    private final JPanel contentPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private SpringLayout layout;
    private final AntialiasedButton applyButton = new AntialiasedButton();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final BorderLayout buttonLayout = new BorderLayout();
    private final BorderLayout centerLayout = new BorderLayout();
    private final Border emptyBorder = BorderFactory.createEmptyBorder( 3, 3, 3, 3 );
    private final Border compoundBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder( BevelBorder.LOWERED, Color.white, Color.white, new Color( 117, 117, 117 ), new Color( 168, 168, 168 ) ), BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
    private final JCheckBox ignoreFacingCheck = new JCheckBox();
    private final JPanel buttonsRight = new JPanel();
    private final JPanel rightSpacer = new JPanel();
    private final HelperButton analyzerLink = new HelperButton();
    private final JSlider sensitivitySlider = new JSlider();
    private final JLabel sensitivityLabel = new JLabel();
    /**
     * Built with the default constructor, so its model holds Integer values with no minimum or
     * maximum; getStrideCm casts on that basis.
     */
    private final JSpinner strideSpinner = new JSpinner();
    private final JLabel thresholdLabel = new JLabel();
    private final JLabel inchesLabel = new JLabel();
    private final JLabel lessLabel = new JLabel();
    private final JLabel moreLabel = new JLabel();

    public DirectionChangeDialog( Frame frame, String title, boolean modal ) {
        super( frame, title, modal );

        try {
            setDefaultCloseOperation( DISPOSE_ON_CLOSE );
            initComponents();
            UiUtils.centerDialogOnFrame( frame, this );
            UiUtils.bindDialogButtons( getRootPane(), applyButton, cancelButton );
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Leaves app and settings unset and loads nothing.
     */
    public DirectionChangeDialog() {
        this( null, "", false );
    }

    /**
     * Owned by the application's frame and modal, so setVisible(true) blocks until Apply or Cancel
     * hides it.
     */
    public DirectionChangeDialog( ProgramStarter app ) {
        this( app.getDialogs().getFrame(), "Direction Change Settings", true );

        this.app = app;
        settings = app.getAuthorization();
        analyzerLink.loadImages( app.getSettings().getImagesPath() );

        // Runs after initComponents so the theme colours replace the white background set there.
        applyTheme( app.getDialogs() );
        // Last step, because it reads the settings assigned just above.
        loadSettings();
    }

    private void initComponents() throws Exception {
        setSize( new Dimension( 417, 241 ) );
        // apply button
        applyButton.setFont( new Font( "Tahoma", Font.PLAIN, 11 ) );
        applyButton.setPreferredSize( new Dimension( 80, 23 ) );
        applyButton.setText( "Apply" );
        applyButton.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                onApply( e );
            }
        } );
        analyzerLink.setFocusable( false ); // tab order

        analyzerLink.addMouseListener( new DirectionChangeClickListener( this ) );
        // Every child of centerPanel is placed by these edge constraints; an edge left
        // unconstrained is derived from the component's preferred size.
        layout = new SpringLayout();

        // data entry button panel
        buttonPanel.setLayout( buttonLayout );
        buttonPanel.setBorder( compoundBorder );
        // Apply sits at the left of the button strip; the help link, spacer and Cancel go in
        // buttonsRight on the right.
        buttonPanel.add( applyButton, BorderLayout.WEST );
        ignoreFacingCheck.setFocusPainted( false );
        ignoreFacingCheck.setOpaque( false );
        layout.putConstraint( SpringLayout.NORTH, ignoreFacingCheck, 25,
                SpringLayout.NORTH, centerPanel );
        ignoreFacingCheck.setFont( new Font( "Tahoma", Font.PLAIN, 11 ) );
        ignoreFacingCheck.setText( "Ignore facings." );

        // data entry center panel
        centerPanel.setBorder( emptyBorder );
        centerPanel.setLayout( layout );
        centerPanel.setOpaque( false );
        centerPanel.add( ignoreFacingCheck );
        // The check box runs from x 20 to 285; several labels below take their edges from it.
        layout.putConstraint( SpringLayout.EAST, ignoreFacingCheck, 285,
                SpringLayout.WEST, centerPanel );
        layout.putConstraint( SpringLayout.WEST, ignoreFacingCheck, 20,
                SpringLayout.WEST, centerPanel );

        // content panel
        contentPanel.setBackground( Color.WHITE );
        contentPanel.setLayout( centerLayout );
        contentPanel.add( centerPanel, BorderLayout.CENTER );
        centerPanel.add( sensitivitySlider );
        layout.putConstraint( SpringLayout.EAST, sensitivitySlider, 315,
                SpringLayout.WEST, centerPanel );
        layout.putConstraint( SpringLayout.WEST, sensitivitySlider, 70,
                SpringLayout.WEST, centerPanel );
        // JSlider's default range is 0 to 100, so setting 8 before narrowing the maximum to 16
        // keeps the value in range either way; loadSettings overwrites it.
        sensitivitySlider.setValue( 8 );
        sensitivitySlider.setMaximum( 16 );
        sensitivitySlider.setOpaque( false );
        sensitivitySlider.setFocusable( false );
        layout.putConstraint( SpringLayout.SOUTH, sensitivitySlider, 125,
                SpringLayout.NORTH, centerPanel );
        // The slider occupies y 110 to 125 and x 70 to 315; sensitivityLabel starts at its bottom
        // edge.
        layout.putConstraint( SpringLayout.NORTH, sensitivitySlider, 110,
                SpringLayout.NORTH, centerPanel );
        centerPanel.add( sensitivityLabel );
        layout.putConstraint( SpringLayout.SOUTH, sensitivityLabel, 145,
                SpringLayout.NORTH, centerPanel );
        layout.putConstraint( SpringLayout.NORTH, sensitivityLabel, 0,
                SpringLayout.SOUTH, sensitivitySlider );
        layout.putConstraint( SpringLayout.EAST, sensitivityLabel, 295,
                SpringLayout.WEST, centerPanel );
        layout.putConstraint( SpringLayout.WEST, sensitivityLabel, 90,
                SpringLayout.WEST, centerPanel );
        sensitivityLabel.setHorizontalAlignment( SwingConstants.CENTER );
        sensitivityLabel.setFont( new Font( "Tahoma", Font.PLAIN, 11 ) );
        sensitivityLabel.setText( "Sensitivity" );
        centerPanel.add( strideSpinner );
        layout.putConstraint( SpringLayout.EAST, strideSpinner, 330,
                SpringLayout.WEST, centerPanel );
        layout.putConstraint( SpringLayout.WEST, strideSpinner, 270,
                SpringLayout.WEST, centerPanel );
        strideSpinner.setFocusable( false );
        layout.putConstraint( SpringLayout.SOUTH, strideSpinner, 85,
                SpringLayout.NORTH, centerPanel );
        layout.putConstraint( SpringLayout.NORTH, strideSpinner, 60,
                SpringLayout.NORTH, centerPanel );
        centerPanel.add( thresholdLabel );
        layout.putConstraint( SpringLayout.EAST, thresholdLabel, -5,
                SpringLayout.WEST, strideSpinner );
        layout.putConstraint( SpringLayout.WEST, thresholdLabel, 5,
                SpringLayout.WEST, ignoreFacingCheck );
        layout.putConstraint( SpringLayout.SOUTH, thresholdLabel, 85,
                SpringLayout.NORTH, centerPanel );
        layout.putConstraint( SpringLayout.NORTH, thresholdLabel, 60,
                SpringLayout.NORTH, centerPanel );
        thresholdLabel.setFont( new Font( "Tahoma", Font.PLAIN, 11 ) );
        thresholdLabel.setText( "Disregard direction change with strides less than" );
        centerPanel.add( inchesLabel );
        // inchesLabel sits 5 to 45 px past the spinner's east edge at 330, that is x 335 to 375.
        layout.putConstraint( SpringLayout.EAST, inchesLabel, 45,
                SpringLayout.EAST, strideSpinner );
        layout.putConstraint( SpringLayout.WEST, inchesLabel, 5,
                SpringLayout.EAST, strideSpinner );
        inchesLabel.setFont( new Font( "Tahoma", Font.PLAIN, 11 ) );
        layout.putConstraint( SpringLayout.SOUTH, inchesLabel, 82,
                SpringLayout.NORTH, centerPanel );
        layout.putConstraint( SpringLayout.NORTH, inchesLabel, 62,
                SpringLayout.NORTH, centerPanel );
        inchesLabel.setText( "inches." );
        centerPanel.add( lessLabel );
        layout.putConstraint( SpringLayout.EAST, lessLabel, 30,
                SpringLayout.WEST, sensitivitySlider );
        layout.putConstraint( SpringLayout.WEST, lessLabel, 5,
                SpringLayout.WEST, sensitivitySlider );
        lessLabel.setFont( new Font( "Tahoma", Font.PLAIN, 10 ) );
        layout.putConstraint( SpringLayout.SOUTH, lessLabel, 135,
                SpringLayout.NORTH, centerPanel );
        layout.putConstraint( SpringLayout.NORTH, lessLabel, 121,
                SpringLayout.NORTH, centerPanel );
        lessLabel.setText( "less" );
        centerPanel.add( moreLabel );
        layout.putConstraint( SpringLayout.SOUTH, moreLabel, 133,
                SpringLayout.NORTH, centerPanel );
        layout.putConstraint( SpringLayout.NORTH, moreLabel, 0,
                SpringLayout.NORTH, sensitivityLabel );
        layout.putConstraint( SpringLayout.EAST, moreLabel, 30,
                SpringLayout.EAST, ignoreFacingCheck );
        layout.putConstraint( SpringLayout.WEST, moreLabel, 0,
                SpringLayout.EAST, ignoreFacingCheck );
        moreLabel.setFont( new Font( "Tahoma", Font.PLAIN, 10 ) );
        moreLabel.setText( "more" );
        contentPanel.add( buttonPanel, BorderLayout.SOUTH );
        buttonPanel.add( buttonsRight, BorderLayout.EAST );

        buttonsRight.setOpaque( false );
        // A horizontal box keeps the help link, spacer and Cancel in one row, in the order they
        // are added.
        buttonsRight.setLayout( new BoxLayout( buttonsRight, BoxLayout.X_AXIS ) );
        buttonsRight.add( analyzerLink );
        buttonsRight.add( rightSpacer );

        rightSpacer.setOpaque( false );

        // cancel button
        cancelButton.setFont( new Font( "Tahoma", Font.PLAIN, 11 ) );
        buttonsRight.add( cancelButton );
        cancelButton.setPreferredSize( new Dimension( 80, 23 ) );
        cancelButton.setText( "Cancel" );
        cancelButton.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                onCancel( e );
            }
        } );

        getContentPane().add( contentPanel );
    }

    private int getStrideCm() {
        int strideValue = ( (Integer) strideSpinner.getValue() ).intValue();

        // 0 maps to DEFAULT_STRIDE_CM (66); any other entry is multiplied by 2.54 and rounded,
        // e.g. 30 in gives 76; negative entries pass through as negative centimetres.
        return strideValue == 0 ? DEFAULT_STRIDE_CM : Math.round( strideValue * CM_PER_INCH );
    }

    private void applyTheme( PlatformHelper dialogs ) {
        contentPanel.setBackground( dialogs.getBaseColor() );
        // The button strip uses the platform's darker colour against the base colour of the
        // content.
        buttonPanel.setBackground( dialogs.getDarkColor() );
    }

    private void loadSettings() {
        // Falls back to 8, the same value the slider is given in initComponents.
        sensitivitySlider.setValue( settings.getVClinicInt( "DirectionSentitivity", 8 ) );
        // The store keeps the opposite meaning, whether facings are used, so the value is inverted
        // on load and again in onApply; the default false leaves the box checked.
        ignoreFacingCheck.setSelected( !settings.getVClinicBoolean( "DirectionUseFacing", false ) );
        int cmValue = settings.getVClinicInt( "DirectionStride", DEFAULT_STRIDE_CM );
        // Converts centimetres to the nearest whole inch: the default 66 cm gives 25.98, shown as
        // 26.
        int inchValue = Math.round( cmValue / CM_PER_INCH );
        strideSpinner.setValue( new Integer( inchValue ) );
    }

    private void onApply(ActionEvent event) {
        settings.setVClinicInt( "DirectionSentitivity", sensitivitySlider.getValue() );
        settings.setVClinicBoolean( "DirectionUseFacing", !ignoreFacingCheck.isSelected() );
        // Round-tripping through whole inches can move the stored value: 70 cm loads as 28 in and
        // is saved as 71, while 66 cm is saved unchanged as 66.
        settings.setVClinicInt( "DirectionStride", getStrideCm() );
        applied = true;
        setVisible( false );
    }

    private void onCancel(ActionEvent event) {
        applied = false;
        // Hiding ends the modal wait in the caller, which then sees applied as false.
        setVisible( false );
    }

    boolean isApplied() {
        return applied;
    }
}
