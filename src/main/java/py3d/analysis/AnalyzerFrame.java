/*
 * Hosts one analyzer panel in an undecorated, non-modal dialog owned by the application's frame,
 * and passes window actions on to it. The two-argument constructor wires the analyzer both ways:
 * the analyzer gets a back-reference in its frame field and is added to the centre of the content
 * panel. Placement comes from restoreBounds, which uses a saved location and size when both exist
 * and otherwise falls back to positionWindow. Hiding the dialog stops the analysis and drops the
 * analyzer, so the other methods that read analyzer are meant for a shown frame.
 */
package py3d.analysis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import py3d.setup.ProgramStarter;

public class AnalyzerFrame extends JDialog {

    private AbstractAnalyzer analyzer;
    private ProgramStarter app;
    private final JPanel contentPanel = new JPanel();
    private final BorderLayout layout = new BorderLayout();

    public AnalyzerFrame() {
        this( new Frame(), "AbstractAnalyzer", false );
    }

    public AnalyzerFrame( Frame frame, String title, boolean modal ) {
        super( frame, title, modal );

        try {
            getRootPane().setWindowDecorationStyle( JRootPane.NONE );
            setDefaultCloseOperation( DISPOSE_ON_CLOSE );
            // setUndecorated only works while the dialog is not yet displayable, which holds
            // inside the constructor.
            setUndecorated( true );
            initLayout();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public AnalyzerFrame( ProgramStarter app, AbstractAnalyzer analyzer ) {
        this( app.getDialogs().getFrame(), "AbstractAnalyzer", false );

        this.app = app;
        this.analyzer = analyzer;
        analyzer.frame = this;
        analyzer.showHandleIn( true, this );
        analyzer.setVisible( true );
        contentPanel.setBackground( app.getDialogs().getBaseColor() );
        contentPanel.add( analyzer, BorderLayout.CENTER );
        setSize( analyzer.getSize() );
    }

    private void initLayout() throws Exception {
        contentPanel.setLayout( layout );
        getContentPane().add( contentPanel );
    }

    public void setVisible( boolean visible ) {

        // Stopping here ties the analysis to window visibility; later setVisible(false) calls do
        // nothing extra because analyzer is already null.
        if( !visible && analyzer != null ) {
            analyzer.stopAnalysis();
            analyzer = null;
        }

        super.setVisible( visible );
    }

    public void positionWindow() {
        Component frame = app.getDialogs().getFrame();
        Dimension d = new Dimension( 600, 200 );

        setSize( d );
        analyzer.resizeComponents( d );
        // Pins the window near the owner's top-right corner, inset by the analyzer's origin: with
        // the owner at x 0 and width 1200, and origin (100, 300), the 600-wide window lands at x
        // 500, y 300.
        setLocation( frame.getX() + frame.getWidth() - getSize().width - analyzer.origin.x,
                frame.getY() + analyzer.origin.y );
        toFront();
    }

    public void saveBounds() {
        app.getAuthorization().setPanelLocation( analyzer.getSavedLocationKey(), getLocation() );
        app.getAuthorization().setPanelSize( analyzer.getSavedLocationKey(), analyzer.getViewSize() );
    }

    public void restoreBounds() {
        Point location = app.getAuthorization().findPanelLocation( analyzer.getSavedLocationKey() );
        Dimension size = app.getAuthorization().getPanelSize( analyzer.getSavedLocationKey() );

        // Either value missing means there are no complete saved bounds, so the default placement
        // is used.
        if( location == null | size == null ) {
            positionWindow();
        } else {
            setSize( size );
            setLocation( location );
            analyzer.resizeComponents( size );
        }
    }

    public void refreshAnalyzer() {
        analyzer.reloadSettings();
    }

    void addActionListener( ActionListener listener ) {
        analyzer.addWarningListener( listener );
    }

    void stopAnalyzer() {
        analyzer.stopAnalysis();
    }
}
