/*
 * Makes a small fixed-size "Accept" button that, once tied to a ControlPanel, handles that panel's
 * Enter and Escape keys. Enter (as the root pane's default button) and any click run onAccept,
 * which sets the panel status to "Accept" and fires a refresh. Escape anywhere in the window runs
 * onCancel, which asks the panel to refresh its layout. installKeyBindings reads the panel's root
 * pane, so root must be set first, as the panel constructor does.
 */
package py3d.ui2;

import app.swing.AntialiasedButton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class ActionButton extends AntialiasedButton {
    private ControlPanel root;
  
    public ActionButton() {
        // Setup failures are only printed, so construction never throws; this form installs no key
        // bindings, and both handlers return at once because root stays null.
        try { initComponents();
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    public ActionButton(ControlPanel appPanel) {
        try {
            root=appPanel;
            initComponents();
            this.installKeyBindings();
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void initComponents() throws Exception {
        this.setText("Accept");
        this.setFont(new java.awt.Font("Tahoma", 0, 10));
        // Through setFixedSize this pins the button at 80 by 18 pixels.
        setWidth(80);
        this.setFocusable(false);
        this.setDefaultCapable(true);
    }
  
//---------------------------------------------------------------------------------------------
    private void onAccept(){
        if (root ==null) return; else{
            root.setStatus("Accept");
            root.fireRefreshing();
        }
    }

    final void onCancel(){
        if (root ==null) return; else root.refreshLayout();
    }
    
//---------------------------------------------------------------------------------------------
    public void setWidth(int w){ this.setFixedSize(new Dimension(w,18)); }  
    /**
     * Equal maximum, minimum and preferred sizes stop layout managers from stretching or shrinking
     * the button.
     */
    public void setFixedSize(Dimension d){
        this.setMaximumSize(d);
        this.setMinimumSize(d);
        this.setPreferredSize(d);
    }
    
    public void installKeyBindings(){
        // enter key
        this.setDefaultCapable(true);        // enter key
        // As the root pane's default button it is clicked by Enter, and the listener below turns
        // every click into onAccept.
        root.getRootPane().setDefaultButton(this);
        this.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
            {onAccept();} });

        // escape key
        final KeyStroke keyStroke=KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        final AbstractAction escapeAction=new AbstractAction() {
            public void actionPerformed(ActionEvent e) { onCancel();} };
        
        // WHEN_IN_FOCUSED_WINDOW lets Escape reach the cancel action whichever component holds
        // focus; the shared "ESCAPE" name ties the input map entry to the action map entry.
        root.getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "ESCAPE");
        root.getRootPane().getActionMap().put("ESCAPE", escapeAction);
    }
}
