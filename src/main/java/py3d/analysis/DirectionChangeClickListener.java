/*
 * Shows the direction settings help label when the dialog's help button is clicked; the dialog's
 * app must be set.
 */
package py3d.analysis;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DirectionChangeClickListener extends MouseAdapter {
    final DirectionChangeDialog dialog;

    DirectionChangeClickListener( DirectionChangeDialog dialog ) {
        this.dialog = dialog;
    }

    public void mouseClicked( MouseEvent e ) {
        dialog.app.getHelperManager().showLabel( "DirectionAnalyzerSettings" );
    }
}
