/*
 * Modal dialog that shows a string in a scrolling text area with Okay and Cancel buttons. The host
 * constructor loads the text and restores the dialog position stored under "TextBox", passing (50,
 * 50) with the request. Okay writes the current position back, sets confirmed and hides the
 * dialog, while Cancel only hides it. Callers read isConfirmed() and getText() after the dialog is
 * hidden.
 */
package py3d.productionSheet;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import com.gui.swing.layout.ColumnLayout;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This class provides a dialog for viewing text in a scrollable
 * text box.
 */
public class TextBoxDialog extends JDialog
{
    /**
     * Obtained from host.getAuthorization() and used to load and save the dialog position; only
     * the host constructor sets it.
     */
    private Settings locationStore;
    private boolean confirmed = false;
    private final JPanel contentPanel = new JPanel();
    private final BorderLayout contentLayout = new BorderLayout();
    private final JPanel southPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final AntialiasedButton okButton = new AntialiasedButton();
    private final ColumnLayout buttonLayout = new ColumnLayout();
    private final BorderLayout southLayout = new BorderLayout();
    private final JScrollPane scrollPane = new JScrollPane();
    private final BorderLayout centerLayout = new BorderLayout();
    private final JTextArea textArea = new JTextArea();


    /**
     * Exceptions from building the layout or binding Okay and Cancel are printed and swallowed, so
     * construction itself does not throw.
     */
    public TextBoxDialog(Frame aFrame, String aTitle, boolean modal)
    {
        super(aFrame, aTitle, modal);

        try
        {
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            initComponents();
            UiUtils.bindDialogButtons(getRootPane(), okButton, cancelButton);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    public TextBoxDialog()
    {
        this(new Frame(), "TextInputDialog", false);
    }


    /**
     * Fixes the size at 300 by 400 and then moves the dialog to the stored "TextBox" point, so
     * only its position is restored, not its size.
     */
    public TextBoxDialog(ProgramStarter host, String value)
    {
        this(host.getDialogs().getFrame(), "Text Box", true);

        this.locationStore = host.getAuthorization();
        this.setSize(new Dimension(300, 400));

        //restore the last saved dialog location
        this.setLocation(locationStore.getPanelLocation("TextBox", new Point(50, 50)));

        textArea.setText(value);
        confirmed = false;
    }


    private void initComponents() throws Exception
    {
        contentPanel.setLayout(contentLayout);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancel(e);
            }
        });

        okButton.setText("Okay");
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onOkay(e);
            }
        });

        buttonPanel.setLayout(buttonLayout);
        southPanel.setLayout(southLayout);
        centerPanel.setLayout(centerLayout);

        getContentPane().add(contentPanel);
        contentPanel.add(southPanel, BorderLayout.SOUTH);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        centerPanel.add(scrollPane, BorderLayout.CENTER);
        textArea.setMargin(new Insets(5, 5, 5, 5));

        // The text area sits in the scroll pane's viewport, so long text scrolls inside the
        // fixed-size dialog.
        scrollPane.getViewport().add(textArea);
    }


    /**
     * Hides the dialog without changing confirmed or saving the location.
     */
    private void onCancel(ActionEvent e)
    {
        setVisible(false);
    }


    /**
     * The location is saved before the dialog hides, so the next dialog built by the host
     * constructor opens at the same place.
     */
    private void onOkay(ActionEvent e)
    {
        locationStore.setPanelLocation("TextBox", this.getLocation());
        confirmed = true;
        setVisible(false);
    }


    /**
     * Read only property.
     */
    public boolean isConfirmed()
    {
        return confirmed;
    }


    public String getText()
    {
        return textArea.getText();
    }
}
