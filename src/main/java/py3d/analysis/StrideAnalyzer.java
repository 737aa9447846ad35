/*
 * Checks each pair of consecutive pages for cells that move farther than an allowed stride,
 * counting them per pair and, when warnings are shown, marking them. The allowed stride starts
 * from the stored default and, for a cell with a cast member, is interpolated from that member's
 * height; when facings are not ignored, backward moves get only backwardPercent of it. analyze
 * hands one StrideCount per page pair to setStrides, then tells the editor to refresh flags.
 * reloadSettings rereads the settings and restarts the analysis; openSettings calls it when the
 * settings dialog is accepted.
 */
package py3d.analysis;

import app.layout.CastMember;
import app.layout.Cell;
import app.layout.CellList;
import app.layout.PageList;
import py3d.setup.Settings;

import java.awt.Point;
import java.util.Vector;

public class StrideAnalyzer extends AbstractAnalyzer {

    private float shortestStride;
    private float longestStride;
    private float defaultStride;
    private float maxStride;
    private boolean ignoreFacing = true;
    private int backwardPercent;

    public StrideAnalyzer() {
        try {
            initComponents();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public StrideAnalyzer( String name, AnalyzerManager parent ) {
        super( name, parent );

        try {
            initComponents();
            // AnalyzerFrame.positionWindow reads origin, placing the window's right edge 100 px
            // left of the owner's right edge and its top 300 px below the owner's top.
            origin = new Point( 100, 300 );
            reloadSettings();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    private void initComponents() throws Exception {
        setHandleText( "Stride Analysis" );
    }

    void loadSettings() {
        Settings settings = starter.getAuthorization();
        shortestStride = settings.getVClinicFloat( "StrideShortest", 60.96f ); // 2'
        longestStride = settings.getVClinicFloat( "StrideLongest", 121.92f ); // 4'
        defaultStride = settings.getVClinicFloat( "StrideDefault", 101.6f ); // 3'4"
        backwardPercent = settings.getVClinicInt( "StrideBackward", 67 );
        ignoreFacing = settings.getVClinicBoolean( "StrideIgnoreFacing", true );
        maxStride = cmToYards( defaultStride ); // default maxStride to check for
    }

    private float getStrideAt( int height ) {

        // A height of 0 is taken as no height and uses the stored default stride.
        if( height == 0 ) {
            return defaultStride;
        }

        // Linear in height and not clamped: with the defaults the range 60.96 equals the divisor,
        // so the stride equals the height, e.g. 91 gives 91.0 and 150 gives 150.0.
        return shortestStride + ( longestStride - shortestStride )
                * ( height - 60.96f ) / 60.96f; // lerp
    }

    private float getMaxStrideAt( int height ) {
        return cmToYards( getStrideAt( height ) );
    }

    void openSettings() {
        StrideSettingsDialog dialog = new StrideSettingsDialog( this.starter );
        dialog.setVisible( true );

        if( dialog.isAccepted() ) {
            reloadSettings();
        }
    }

    public void onHandleAction() {
        starter.getAnalyzerManager().closeWindow( 0 );
    }

    void onTitleClick() {
        getHost().getHelperManager().showLabel( "StrideAnalyzer" );
    }

    public void analyze() throws Exception {

        boolean markCells = isWarningShown();
        Vector v = new Vector();

        // Compares page stride-1 with page stride, giving page count minus one pairs; a missing
        // page ends the pass early with fewer counts.
        for( int stride = 1; stride < document.getPageCount(); stride++ ) {

            PageList firstPage = document.getPageList( stride - 1 );
            CellList secondPage = document.getPageList( stride ); // next step

            if( firstPage == null | secondPage == null ) {
                break;
            }

            int halfStrideValue = 0;

            for( int mark = 0; mark < firstPage.size(); mark++ ) { // for each mark step

                Cell step = firstPage.getCell( mark );

                if( step == null ) {
                    break;
                }

                Cell nextStep = secondPage.findCell( step.getId() );

                // A member absent from the next page is skipped; the remaining cells of this page
                // are still counted and marked.
                if( nextStep == null ) {
                    continue;
                }

                CastMember character = document.getCastList().findMember( step.getId() );
                // Cells with no cast member keep the default stride converted in loadSettings.
                float allowedStride = maxStride;

                // adjust to allow for the character's height
                if( character != null ) {
                    allowedStride = getMaxStrideAt( character.getHeight() );
                }

                // adjust stride for walking backwards
                if( !ignoreFacing ) {

                    if( nextStep.isBackwardFrom( step.position ) ) {
                        // For example, an allowed 1.2 with the default 67 gives 1.2 * 67 / 100 =
                        // 0.804.
                        allowedStride = allowedStride * backwardPercent / 100.0f;
                    }

                    System.out.println( "count:" + stride + " isBackwards:" +
                            nextStep.isBackwardFrom( step.position ) + " maxStride:" + allowedStride );
                }

                boolean isHalf = step.position.distanceTo( nextStep.position ) > allowedStride;

                if( isHalf ) {
                    halfStrideValue++;
                }

                // setMarked(isHalf) also clears the mark on cells that stay within the stride.
                if( markCells ) {
                    step.setMarked( isHalf );
                }
            }

            v.add( new StrideCount( halfStrideValue ) );
        }

        setStrides( v );
        editor.notifyFlags();
    }

    public void reloadSettings() {
        loadSettings();
        startAnalysis();
    }
}
