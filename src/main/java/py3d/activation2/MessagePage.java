/*
 * Shows one message in bold red word-wrapped text inside a light gray panel with a lowered bevel,
 * centred on an otherwise transparent page; callers change the text through setMessage.
 */
package py3d.activation2;

import app.swing.WrappedTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class MessagePage extends BasePanel {

    private WrappedTextArea messageLabel = new WrappedTextArea();
    private JPanel messagePanel = new JPanel();
    private com.gui.swing.layout.AlignedFlowLayout mainLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private BorderLayout messageLayout = new BorderLayout();

    public MessagePage() {
        // Passes false to BasePanel, unlike the other pages, which use its no-argument
        // constructor.
        super(false);
        try {
            buildLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildLayout() throws Exception {
        this.setLayout(mainLayout);
        messageLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        messageLabel.setForeground(Color.red);
        messageLabel.setOpaque(false);
        messageLabel.setEditable(false);
        messageLabel.setLineWrap(true);
        messageLabel.setMargin(new Insets(5, 5, 5, 5));
        messageLabel.setWrapStyleWord(true);
        // messagePanel stays opaque, so its gray fill shows as a box behind the red text while the
        // page around it is transparent.
        messagePanel.setBackground(Color.lightGray);
        messagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
        messagePanel.setLayout(messageLayout);
        mainLayout.setAlignment(1);
        mainLayout.setHgap(20);
        mainLayout.setVgap(10);
        this.setOpaque(false);
        add(messagePanel, null);
        messagePanel.add(messageLabel, BorderLayout.CENTER);
    }

    /**
     * Replaces the whole message; long text wraps at word boundaries because of the wrap settings
     * in buildLayout.
     */
    public void setMessage(String whatToShow) {
        messageLabel.setText(whatToShow);
    }
}
