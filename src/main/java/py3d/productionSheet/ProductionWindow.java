/*
 * Undecorated, non-modal dialog that holds a ProductionSheetPanel as its only content. The
 * constructor links the panel back to this window through its popup field, shows the panel's
 * handle in it and turns auto-hide off before adding it, and the host constructor also pins the
 * panel. Close requests from the window system are dropped, and isEnabled() reports the panel's
 * state rather than the window's.
 */
package py3d.productionSheet;

import py3d.setup.PlatformHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * This class is mainly a wrapper for the ProductionSheetPanel
 * that allows it to be opened in a window.
 */
public class ProductionWindow extends JDialog
{
    private ProductionSheetPanel printPanel;
    private JPanel mainPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();


    /**
     * setUndecorated must be called before the dialog becomes displayable, which is why it comes
     * before the layout and sizing steps.
     */
    public ProductionWindow(Frame aFrame, String aTitle, boolean modal, ProductionSheetPanel sheets)
    {
        super(aFrame, aTitle, modal);

        try
        {
            this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
            printPanel = sheets;
            printPanel.popup = this;
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setUndecorated(true);
            initComponents();
            this.setSize(new Dimension(400, 500));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    public ProductionWindow()
    {
        this(new Frame(), "ProductionWindow", false, new ProductionSheetPanel());
    }


    /**
     * After the chained constructor, this also pins the panel and gives the main panel the host's
     * base colour.
     */
    public ProductionWindow(PlatformHelper host, ProductionSheetPanel sheets)
    {
        this(host.getFrame(), "Production Sheet", false, sheets);
        sheets.popup = this;
        sheets.setPinned(true);
        mainPanel.setBackground(host.getBaseColor());
    }


    private void initComponents() throws Exception
    {
        // Declarations:
        mainPanel.setLayout(mainLayout);
        printPanel.showHandleIn(true, this);
        printPanel.setAutoHide(false);
        printPanel.setVisible(true);

        // Adjustments:
        getContentPane().add(mainPanel);
        mainPanel.add(printPanel, BorderLayout.CENTER);
    }


    /**
     * WINDOW_CLOSING never reaches super, so neither the close operation nor the window listeners
     * act on it, while every other window event passes through unchanged.
     */
    protected void processWindowEvent(WindowEvent e)
    {
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            //do nothing on close
            return;
        }

        super.processWindowEvent(e);
    }


    /**
     * The enabled property of this window tracks the enabled property of the
     * ProductionSheetPanel.
     */
    public boolean isEnabled()
    {
        return printPanel.isEnabled();
    }
}
