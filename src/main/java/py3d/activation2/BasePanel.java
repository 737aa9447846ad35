/*
 * Base panel for the activation pages. It installs a BorderLayout and gives subclasses empty
 * onEnter and onLeave hooks. The pages in this package override these hooks to set up the host
 * dialog.
 */
package py3d.activation2;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class BasePanel extends JPanel {
    /**
     * Hex form of this panel's hashCode. It is taken once, at construction, so the key stays fixed
     * for the panel's life.
     */
    private String hashKey = Integer.toHexString(hashCode());
    private BorderLayout layout = new BorderLayout();
    private boolean allowed = true;

    public BasePanel() {
        try {
            initLayout();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public BasePanel(boolean allowed) {
        try {
            this.allowed = allowed;
            initLayout();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void initLayout() throws Exception {
        setLayout(layout);
    }

    public String getHashKey() {
        return hashKey;
    }

    public void onEnter() {

    }

    public void onLeave() {

    }

    public void requestFocus() {
        super.requestFocus();
    }

    public boolean isAllowed() {
        return allowed;
    }
}
