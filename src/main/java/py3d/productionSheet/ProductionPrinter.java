/*
 * Dialog that prints a production-sheet JTable through the program's PrinterSettings. The host
 * constructor stores the table, the drill document and the settings object. The Print / Preview
 * button calls print(), which wraps the table in a J2TablePrinter, adds file or drill headers,
 * resets and configures the settings for the job, and saves them only when the preview is
 * confirmed. Cancel only hides the dialog, and main shows an instance whose print() returns at
 * once because those three references are unset.
 */
package py3d.productionSheet;

import app.layout.DrillDocument;
import app.license.PrinterSettings;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.setup.ProgramStarter;

import com.wildcrest.j2printerworks.J2Pageable;
import com.wildcrest.j2printerworks.J2TablePrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * This class initializes the PrinterSettings with the pageable J2TablePrinter
 * object.
 */
public class ProductionPrinter extends JDialog
{
    private JTable printTable;
    private DrillDocument drillDocument;
    /**
     * Obtained from host.getConfiguration(); print() resets it at the start of every job.
     */
    private PrinterSettings printManager;
    
    private final JPanel contentPanel = new JPanel();
    private final AntialiasedButton printButton = new AntialiasedButton();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final JPanel optionsPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final BorderLayout buttonLayout = new BorderLayout();
    private final BorderLayout mainLayout = new BorderLayout();
    private final AlignedFlowLayout flowLayout = new AlignedFlowLayout();
    private final Border innerBorder = BorderFactory.createEmptyBorder(3,3,3,3);
    /**
     * Lowered bevel with white highlights and grey shadows, padded by 5 pixels, framing the button
     * strip.
     */
    private final Border outerBorder = BorderFactory.createCompoundBorder(
        BorderFactory.createBevelBorder(BevelBorder.LOWERED,
            Color.white, Color.white,
            new Color(117, 117, 117), new Color(168, 168, 168)),
        BorderFactory.createEmptyBorder(5, 5, 5, 5));


    /**
     * Launch the test application.
     */
    public static void main(String[] args)
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    ProductionPrinter dialog = new ProductionPrinter();
                    dialog.addWindowListener(new WindowAdapter()
                    {
                        public void windowClosing(WindowEvent e)
                        {
                            System.exit(0);
                        }
                    });
                    dialog.setVisible(true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }


    public ProductionPrinter()
    {
        this(new Frame());
    }


    /**
     * The bounds set here are replaced when initComponents resizes the dialog to 300 by 230, and
     * any Throwable thrown during setup is printed rather than thrown.
     */
    public ProductionPrinter(Frame frame)
    {
        super(frame, true);
        setBounds(100, 100, 500, 375);

        try
        {
            initComponents();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Chains to the Frame constructor, so the dialog is modal, then stores the three references
     * that print() requires before centring on the dialogs' frame.
     */
    public ProductionPrinter(ProgramStarter host, JTable printTable, DrillDocument drillDocument)
    {
        this(host.getDialogs().getFrame());

        this.printTable = printTable;
        this.drillDocument = drillDocument;
        this.printManager = host.getConfiguration();
        UiUtils.centerDialogOnFrame(host.getDialogs().getFrame(), this);
        UiUtils.bindDialogButtons(getRootPane(), printButton, cancelButton);
    }


    private void initComponents() throws Exception
    {
        setTitle("Print Production Sheet");
        setSize(new Dimension(300, 230));

        //printButton
        printButton.setFont(new java.awt.Font("Tahoma", 0, 11));
        printButton.setPreferredSize(new Dimension(110, 23));
        printButton.setText("Print / Preview");
        printButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                print();
            }
        });

        //cancelButton
        cancelButton.setFont(new java.awt.Font("Tahoma", 0, 11));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                setVisible(false);
            }
        });

        //optionsPanel
        flowLayout.setAlignment(FlowLayout.CENTER);
        flowLayout.setHgap(0);
        flowLayout.setVgap(0);
        optionsPanel.setLayout(flowLayout);
        optionsPanel.setBorder(innerBorder);
        optionsPanel.setOpaque(false);

        //buttonPanel
        buttonPanel.setLayout(buttonLayout);
        buttonPanel.setBorder(outerBorder);
        buttonPanel.add(printButton, BorderLayout.WEST);
        buttonPanel.add(cancelButton, BorderLayout.EAST);

        //contentPanel
        contentPanel.setLayout(mainLayout);
        contentPanel.setBackground(Color.WHITE);
        contentPanel.add(optionsPanel, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        //dialog
        getContentPane().add(contentPanel);
    }


    /**
     * When the document has a file path the left header reads " File: " plus the name, otherwise "
     * Drill: " plus the name; for example, a saved drill named Opener gives " File: Opener". The
     * casts rely on J2TablePrinter being a J2Pageable.
     */
    private void applyHeaders(J2TablePrinter table)
    {
        String lhead;

        if (drillDocument.hasFilePath())
        {
            lhead = " File: " + drillDocument.getDrillName();
        }
        else
        {
            lhead = " Drill: " + drillDocument.getDrillName();
        }

        ((J2Pageable) table).setLeftHeader(lhead);
        ((J2Pageable) table).setRightHeader("Production Sheet ");
    }


    public void print()
    {
        // Returns silently when the table, the document or the settings object is missing, as
        // happens with the constructors that take no host.
        if (printTable == null || drillDocument == null || printManager == null)
        {
            return;
        }
        J2TablePrinter pageable = new J2TablePrinter();
        pageable.setTable(printTable);
        pageable.setHorizontalPageRule(0);
        applyHeaders(pageable);

        //launch print/preview dialog
        printManager.resetForJob("3D Production Sheet");
        printManager.addPageable2(pageable);
        printManager.loadSettings("ProductionSheet", PageFormat.LANDSCAPE, false);
        printManager.setPrintDialogUsed2(true);

        // Settings are saved under the same key only when previewAndConfirm returns true.
        if (printManager.previewAndConfirm(this))
        {
            printManager.saveSettings("ProductionSheet");
        }
    }
}
