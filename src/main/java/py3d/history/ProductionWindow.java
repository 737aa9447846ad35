/*
 * Hosts a SelectionHistoryPanel in an undecorated, non-modal dialog owned by the application
 * frame. The app constructor stores that frame, links the panel back to this window and fixes the
 * size at 260 by 500. positionOverFrame then places the window near the frame's bottom-right
 * corner. Showing is gated: setVisible(true) does nothing until setAllowed(true) has been called.
 */
package py3d.history;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import py3d.setup.ProgramStarter;

public class ProductionWindow extends JDialog{
	
    private final int width = 260;
    private final int height = 500;
    
    private JFrame parentFrame;
    private SelectionHistoryPanel historyPanel;
	private final JPanel panel = new JPanel();
	private final BorderLayout layout = new BorderLayout();
	private boolean allowed = false;
	
	public ProductionWindow(Frame owner, String title, boolean modal)  {
        super(owner, title, modal);
        try {
        	// The decoration settings and setUndecorated run before the dialog is displayable,
        	// because Swing rejects setUndecorated after that.
        	getRootPane().setWindowDecorationStyle(JRootPane.NONE); 
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            setUndecorated(true);
            buildLayout();
            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
	
     public ProductionWindow()  {
        this(new Frame(), "ProductionWindow", false);
    }
     
     /**
      * historyPanel must be assigned before buildLayout, which dereferences it. The panel also gets a
      * back-reference to this window.
      */
     public ProductionWindow(ProgramStarter app, SelectionHistoryPanel selectionHistoryPanel) {
    	 super(app.getDialogs().getFrame(), "ProductionWindow", false);
         try {
         	getRootPane().setWindowDecorationStyle(JRootPane.NONE); 
             setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
             setUndecorated(true);
             parentFrame = app.getDialogs().getFrame();
             historyPanel = selectionHistoryPanel;
             // The back-reference is set before buildLayout, which sets it again.
             historyPanel.window = this;
                        
             buildLayout();
             setSize(new Dimension(width, height));
             
         } catch(Exception e) {
             e.printStackTrace();
         }
         // Outside the try, so the background is applied even if the layout step fails.
         panel.setBackground(app.getDialogs().getBaseColor());
     }
     
     private void buildLayout() throws Exception {
    	 historyPanel.showHandleIn(true,this);
    	 historyPanel.window = this;
    	 panel.setLayout(layout);
    	 panel.add(historyPanel,BorderLayout.CENTER);
    	 getContentPane().add(panel);
     }
     
     /**
      * Requires parentFrame, which only the app constructor sets. Example: a frame at x 100, width
      * 1000, y 50, height 800 gives (100+1000-260-12, 50+800-500-70) = (828, 280).
      */
     void positionOverFrame() {
    	 setSize(new Dimension(width,height));
    	 setLocation(parentFrame.getX() +
      	        parentFrame.getWidth() - this.getSize().width - 12,
    	        parentFrame.getY() +
    	        parentFrame.getHeight() - this.getSize().height - 70);
     }
     
     protected void processWindowEvent(WindowEvent event) {
         // closing is ignored; the window is only hidden through setVisible
         if (event.getID() == WindowEvent.WINDOW_CLOSING) 
         	return;
         super.processWindowEvent(event);
     }
     
     /**
      * Hiding always passes through; only requests to show are dropped while allowed is false.
      */
     public void setVisible(boolean state) {
         if (state==true && (allowed==false)) 
        	 return;
         super.setVisible(state);
     }
     
     public void setAllowed(boolean state) {
    	 allowed = state;
     }
}
