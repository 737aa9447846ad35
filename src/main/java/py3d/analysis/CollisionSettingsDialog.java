/*
 * Modal dialog that edits two collision settings: whether only the default performer size is used,
 * and that default size in centimetres. A slider from 0 to MAX_SIZE sets the size, and each change
 * is turned into an editor pixel diameter that the inner preview panel draws as a red disc with a
 * feet-and-inches label. Apply writes both values to the settings store and sets applied; Cancel
 * only hides. Because the dialog is modal, the caller reads isApplied after setVisible(true)
 * returns. The base constructor builds the widgets first, then the app constructor assigns
 * settings and editor and loads values, which sets loaded.
 */
package py3d.analysis;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import py3d.editor.SplineEditor;
import py3d.setup.PlatformHelper;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;
import py3d.ui.HelperButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SpringLayout;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CollisionSettingsDialog extends JDialog {

    public static final float DEFAULT_SIZE_CM = 36 * 2.54f; // 3' -> cm
    private static final float CM_PER_INCH = 2.54f;

    /**
     * 72 * 2.54 = 182.88, rounded to 183, the slider's upper bound in whole centimetres.
     */
    public static final int MAX_SIZE = Math.round( 72f * CM_PER_INCH ); // 6'

    ProgramStarter app;
    private Settings settings;

    private SplineEditor editor;

    /**
     * Size state shared with PerformerSizePanel: sizeCm is the stored or slider value, sizeFeet is
     * that value divided by 2.54 and then by 36, and pixelDiameter is what the editor returns for
     * sizeFeet.
     */
    private float sizeCm;
    private float sizeFeet;
    private int pixelDiameter;
    /**
     * Stays false until loadSettings finishes, so slider change events fired while values are
     * being set are ignored.
     */
    private boolean loaded = false;
    /**
     * Set by onApply and cleared by onCancel; the caller reads it through isApplied.
     */
    private boolean applied = false;

    private final ButtonGroup sizeOptionGroup = new ButtonGroup();
    private final PerformerSizePanel previewPanel = new PerformerSizePanel( this );
    private final JPanel contentPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final JPanel spacerPanel = new JPanel();

    private SpringLayout layout;
    private final AntialiasedButton applyButton = new AntialiasedButton();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final BorderLayout buttonLayout = new BorderLayout();
    private final BorderLayout contentLayout = new BorderLayout();
    private final Border emptyBorder = BorderFactory.createEmptyBorder( 3, 3, 3, 3 );
    private final Border compoundBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder( BevelBorder.LOWERED, Color.white, Color.white, new Color( 117, 117, 117 ), new Color( 168, 168, 168 ) ), BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
    private final JRadioButton defaultSizeRadio = new JRadioButton();
    private final JRadioButton figurineSizeRadio = new JRadioButton();
    private final JSlider sizeSlider = new JSlider();
    private final JPanel sliderPanel = new JPanel();
    private final JLabel sizeLabel = new JLabel();
    private final JPanel buttonsRight = new JPanel();
    private final JPanel rightSpacer = new JPanel();
    private final HelperButton analyzerLink = new HelperButton();
    private final JLabel noteLabel = new JLabel();

    public CollisionSettingsDialog( Frame frame, String title, boolean modal ) {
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
     * Leaves app, settings and editor unset and loads nothing.
     */
    public CollisionSettingsDialog() {
        this( null, "", false );
    }

    /**
     * settings and editor must be assigned before loadSettings, which reads both.
     */
    public CollisionSettingsDialog( ProgramStarter app, SplineEditor editor ) {
        this( app.getDialogs().getFrame(), "Collision Settings", true );

        this.app = app;
        settings = app.getAuthorization();
        this.editor = editor;
        analyzerLink.loadImages( app.getSettings().getImagesPath() );

        applyTheme( app.getDialogs() );
        loadSettings();
    }

    private void initComponents() throws Exception {
        setSize( new Dimension( 263, 296 ) );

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

        analyzerLink.addMouseListener( new CollisionSettingsClickListener( this ) );

        sliderPanel.setLayout( new BorderLayout() );
        // SpringLayout replaces this size when centerPanel is laid out, using the sliderPanel
        // constraints further down.
        sliderPanel.setSize( 100, 0 );
        sliderPanel.setOpaque( false );
        sliderPanel.add( previewPanel, BorderLayout.CENTER );

        layout = new SpringLayout();
        // Each child of centerPanel is placed by pinning its edges to edges of centerPanel or of a
        // sibling; an edge with no constraint is derived from the component's preferred size.
        layout.putConstraint( SpringLayout.SOUTH, spacerPanel, 376,
                SpringLayout.NORTH, centerPanel );
        layout.putConstraint( SpringLayout.NORTH, spacerPanel, 360,
                SpringLayout.NORTH, centerPanel );
        layout.putConstraint( SpringLayout.EAST, spacerPanel, 489,
                SpringLayout.WEST, centerPanel );
        layout.putConstraint( SpringLayout.WEST, spacerPanel, 3,
                SpringLayout.WEST, centerPanel );

        // data entry button panel
        buttonPanel.setLayout( buttonLayout );
        buttonPanel.setBorder( compoundBorder );
        buttonPanel.add( applyButton, BorderLayout.WEST );

        spacerPanel.setOpaque( false );
        spacerPanel.setBorder( new EmptyBorder( 0, 40, 0, 40 ) );
        spacerPanel.setLayout( new BorderLayout() );

        // Both radios share one ButtonGroup, so selecting one deselects the other.
        sizeOptionGroup.add( defaultSizeRadio );

        defaultSizeRadio.setFocusPainted( false );
        defaultSizeRadio.setOpaque( false );
        layout.putConstraint( SpringLayout.EAST, defaultSizeRadio, 230,
                SpringLayout.WEST, centerPanel );
        layout.putConstraint( SpringLayout.WEST, defaultSizeRadio, 20,
                SpringLayout.WEST, centerPanel );
        defaultSizeRadio.setFont( new Font( "Tahoma", Font.PLAIN, 11 ) );
        defaultSizeRadio.setText( "Use only the Default Performer Size." );

        sizeOptionGroup.add( figurineSizeRadio );

        figurineSizeRadio.setFocusPainted( false );
        figurineSizeRadio.setOpaque( false );
        // The figurine radio sits 25 px below the top; its horizontal edges are tied later to
        // defaultSizeRadio's west edge (x 20) and sizeLabel's east edge (x 215).
        layout.putConstraint( SpringLayout.NORTH, figurineSizeRadio, 25,
                SpringLayout.NORTH, centerPanel );
        figurineSizeRadio.setFont( new Font( "Tahoma", Font.PLAIN, 11 ) );
        figurineSizeRadio.setText( "Use Figurine Sizes when available." );
        sizeSlider.setFocusable( false );
        // The maximum is set before the listener is attached, so this change sends no event into
        // onSizeChanged.
        sizeSlider.setMaximum( MAX_SIZE );
        sizeSlider.addChangeListener( new ChangeListener() {

            public void stateChanged( ChangeEvent e ) {
                onSizeChanged( e );
            }
        } );
        layout.putConstraint( SpringLayout.EAST, sizeLabel, 215,
                SpringLayout.WEST, centerPanel );
        layout.putConstraint( SpringLayout.WEST, sizeLabel, 50,
                SpringLayout.WEST, centerPanel );
        sizeLabel.setFont( new Font( "Tahoma", Font.PLAIN, 11 ) );
        sizeLabel.setText( "Default Performer Size" );

        // data entry center panel
        centerPanel.setBorder( emptyBorder );
        centerPanel.setLayout( layout );
        centerPanel.setOpaque( false );

        centerPanel.add( defaultSizeRadio );
        layout.putConstraint( SpringLayout.NORTH, defaultSizeRadio, 75,
                SpringLayout.NORTH, centerPanel );
        centerPanel.add( spacerPanel );
        centerPanel.add( figurineSizeRadio );
        centerPanel.add( sizeLabel );
        layout.putConstraint( SpringLayout.SOUTH, sizeLabel, 195,
                SpringLayout.NORTH, centerPanel );
        layout.putConstraint( SpringLayout.NORTH, sizeLabel, 180,
                SpringLayout.NORTH, centerPanel );
        layout.putConstraint( SpringLayout.EAST, figurineSizeRadio, 0,
                SpringLayout.EAST, sizeLabel );
        layout.putConstraint( SpringLayout.WEST, figurineSizeRadio, 0,
                SpringLayout.WEST, defaultSizeRadio );
        centerPanel.add( sizeSlider );
        layout.putConstraint( SpringLayout.SOUTH, sizeSlider, 175,
                SpringLayout.NORTH, centerPanel );
        layout.putConstraint( SpringLayout.NORTH, sizeSlider, 160,
                SpringLayout.NORTH, centerPanel );
        centerPanel.add( sliderPanel );
        // sliderPanel, which holds the preview, spans from 5 to 55 px below defaultSizeRadio's
        // bottom edge and from x 50 to x 180.
        layout.putConstraint( SpringLayout.SOUTH, sliderPanel, 55,
                SpringLayout.SOUTH, defaultSizeRadio );
        layout.putConstraint( SpringLayout.NORTH, sliderPanel, 5,
                SpringLayout.SOUTH, defaultSizeRadio );
        layout.putConstraint( SpringLayout.EAST, sliderPanel, 180,
                SpringLayout.WEST, centerPanel );
        layout.putConstraint( SpringLayout.WEST, sliderPanel, 50,
                SpringLayout.WEST, centerPanel );

        // content panel
        contentPanel.setBackground( Color.WHITE );
        contentPanel.setLayout( contentLayout );
        contentPanel.add( centerPanel, BorderLayout.CENTER );
        centerPanel.add( noteLabel );
        // The slider's horizontal edges follow noteLabel, whose west edge equals sliderPanel's
        // west (x 50), so the slider spans x 55 to 185, between y 160 and 175.
        layout.putConstraint( SpringLayout.EAST, sizeSlider, 135,
                SpringLayout.WEST, noteLabel );
        layout.putConstraint( SpringLayout.WEST, sizeSlider, 5,
                SpringLayout.WEST, noteLabel );
        layout.putConstraint( SpringLayout.SOUTH, noteLabel, 60,
                SpringLayout.NORTH, centerPanel );
        // noteLabel's top is 25 px above defaultSizeRadio's top at 75, that is y 50, and its
        // bottom is at y 60.
        layout.putConstraint( SpringLayout.NORTH, noteLabel, -25,
                SpringLayout.NORTH, defaultSizeRadio );
        layout.putConstraint( SpringLayout.EAST, noteLabel, 204,
                SpringLayout.WEST, sliderPanel );
        layout.putConstraint( SpringLayout.WEST, noteLabel, 0,
                SpringLayout.WEST, sliderPanel );
        noteLabel.setFont( new Font( "", Font.PLAIN, 11 ) );
        noteLabel.setText( "Uses Default without figurines." );
        contentPanel.add( buttonPanel, BorderLayout.SOUTH );
        buttonPanel.add( buttonsRight, BorderLayout.EAST );
        buttonsRight.setOpaque( false );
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

    private void applyTheme( PlatformHelper dialogs ) {
        // Replaces the white set in initComponents, since it runs afterwards, and colours the
        // button strip with the platform's darker colour.
        contentPanel.setBackground( dialogs.getBaseColor() );
        buttonPanel.setBackground( dialogs.getDarkColor() );
    }

    private void loadSettings() {
        // The stored flag falls back to true, selecting the default-size option on first use.
        defaultSizeRadio.setSelected( settings.getVClinicBoolean( "CollisionDefaultOnly", true ) );
        // toCentimeters(36f) multiplies by 2.54, giving 91.44, the same value as DEFAULT_SIZE_CM.
        sizeCm = settings.getVClinicFloat( "CollisionDefaultSize", toCentimeters( 36f ) );
        // 91.44 cm gives 91.44 / 2.54 / 36 = 1.0 for the editor.
        sizeFeet = toFeet( sizeCm );
        pixelDiameter = editor.toPixels( sizeFeet );
        // The slider holds whole centimetres, so 91.44 shows as 91; this setValue fires a change
        // while loaded is still false, so sizeCm keeps the unrounded stored value until the user
        // moves the slider.
        sizeSlider.setValue( Math.round( sizeCm ) );
        loaded = true;
    }

    private String formatFeetInches( int inches ) {
        // Splits a whole inch count into feet and remaining inches, e.g. 40 gives 3'-4".
        return new StringBuffer( String.valueOf( inches / 12 ) ).
                append( "'-" ).append( inches % 12 ).append( "\"" ).toString();
    }

    private float toFeet( float cm ) {
        // Divides the inch count by 36, e.g. 182.88 cm is 72 in and gives 2.0; this is the unit
        // passed to editor.toPixels.
        return cm / CM_PER_INCH / 36f;
    }

    private float toInches( float cm ) {
        return cm / CM_PER_INCH;
    }

    private float toCentimeters( float feet ) {
        return feet * CM_PER_INCH;
    }

    protected void onSizeChanged( ChangeEvent e ) {

        if( !loaded ) {
            return;
        }

        // From here sizeCm is a whole number of centimetres, e.g. 122 gives 122 / 2.54 / 36, about
        // 1.334, for the editor.
        sizeCm = sizeSlider.getValue();
        sizeFeet = toFeet( sizeCm );
        pixelDiameter = editor.toPixels( sizeFeet );
        // Redraws the dialog so the preview panel paints the new diameter and label.
        repaint();
    }

    private void onApply( ActionEvent event ) {
        settings.setVClinicBoolean( "CollisionDefaultOnly", defaultSizeRadio.isSelected() );
        // Saves sizeCm as held: the unrounded stored value if the slider was not moved, otherwise
        // the slider's whole number.
        settings.setVClinicFloat( "CollisionDefaultSize", sizeCm );
        applied = true;
        setVisible( false );
    }

    private void onCancel( ActionEvent event ) {
        applied = false;
        setVisible( false );
    }

    boolean isApplied() {
        return applied;
    }

    /**
     * Preview drawn on a transparent panel: a red disc of the current size, a small black marker
     * and the size as feet and inches, all read from the enclosing dialog's fields.
     */
    private static class PerformerSizePanel extends JPanel {

        final CollisionSettingsDialog dialog;

        public PerformerSizePanel( CollisionSettingsDialog dialog ) {
            this.dialog = dialog;

            try {
                initPanel();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        void initPanel() throws Exception {
            setOpaque( false );
            setFont( new Font( "Tahoma", Font.PLAIN, 11 ) );
        }

        public void paint( Graphics g ) {
            // Painting the normal panel first lets the drawing below sit on top of it.
            super.paint( g );
            // Disc centre in panel coordinates; the disc is drawn around it, so a 60 px diameter
            // spans x 10 to 70.
            int leftEdge = 40, y = 25;

            g.setColor( Color.red );
            int radius = dialog.pixelDiameter / 2;
            g.fillOval( leftEdge - radius, y - radius, dialog.pixelDiameter, dialog.pixelDiameter );

            g.setColor( Color.black );
            // The marker is whatever the editor returns for 0.25 in its own unit, centred on the
            // same point.
            int diameter = dialog.editor.toPixels( 0.25f );
            int dotRadius = diameter / 2;
            g.fillOval( leftEdge - dotRadius, y - dotRadius, diameter, diameter );

            // The label starts 10 px past the disc's right edge with its baseline 5 px below the
            // centre; 91.44 cm rounds to 36 inches and reads 3'-0".
            g.drawString( dialog.formatFeetInches( Math.round( dialog.toInches( dialog.sizeCm ) ) ),
                    leftEdge + 10 + radius, y + 5 );
        }
    }
}
