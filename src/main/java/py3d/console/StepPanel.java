/*
 * Shows where the pointer sits on the stage relative to board count entries, and lets the user
 * choose how finely that offset is rounded. Release and drag events on the stage both run
 * onPositionChanged. It looks up an x entry and, unless mode is 1, a y entry; it then turns the
 * offsets into scaled distances, rounds them down to the selected button's resolution and writes
 * one status line. The five buttons act as one group through selectStep, and each also sets the
 * matching resolution on the board image. Path-moved events from the drill can change mode through
 * codes starting with "VMSR".
 */
package py3d.console;

import app.drill.board.BoardRenderPanel;
import app.drill.board.ColourParser;
import app.drill.board.CountEntry;
import game.field.Point2F;
import app.layout.DrillDocument;
import app.layout.PageEventListener;
import app.layout.PathEvent;
import app.swing.TypingLabel;
import com.gui.swing.layout.ColumnLayout;
import py3d.setup.ProgramStarter;
import py3d.stage.StageMouseEvent;
import py3d.stage.StageWindow;
import py3d.stage.ViewAdapter;
import py3d.ui.LinkedToggleButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class StepPanel extends JPanel {

    private DrillDocument drill;
    private BoardRenderPanel board;

    /**
     * Last stage point; it is replaced on every release or drag.
     */
    private Point2F pt = new Point2F(0.0F, 0.0F);
    private String result = "";
    /**
     * Labels and positions of the x and y entries found for the last point; labels are empty and
     * positions zero when no entry matched.
     */
    private String nameX = "";
    private String nameY = "";
    /**
     * Scaled offsets from those entries after rounding down.
     */
    private float distX;
    private float distY;
    private float boardX;
    private float boardY;
    /**
     * Only onServerMessage sets this. A value of 1 switches the y reference to the board's current
     * y; any other value uses the hash-mark lookup.
     */
    private int mode = 0;

    LinkedToggleButton btnWhole;
    LinkedToggleButton btnHalf;
    LinkedToggleButton btnQuart;
    LinkedToggleButton btnEighth;
    LinkedToggleButton btnOneSix;

    private final JPanel buttonPanel = new JPanel();
    private final ColumnLayout tileLayout = new ColumnLayout();
    private final BorderLayout theme = new BorderLayout();
    private final TypingLabel statusLabel = new TypingLabel();
    private final JPanel statusFrame = new JPanel();
    private final BorderLayout statusLayout = new BorderLayout();

    /**
     * Buttons are made without icons, and board and drill stay null.
     */
    public StepPanel() {
        btnWhole = new LinkedToggleButton();
        btnHalf = new LinkedToggleButton();
        btnQuart = new LinkedToggleButton();
        btnEighth = new LinkedToggleButton();
        btnOneSix = new LinkedToggleButton();
        try {
            buildUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The buttons and drill are set before the try block, so those fields are filled even if
     * building fails. Release and drag are registered as two separate listeners that both feed
     * onPositionChanged, so the line follows the pointer during a drag and keeps the release
     * position afterwards.
     */
    public StepPanel(ProgramStarter starter, StageWindow stage, DrillDocument drill) {
        this.drill = drill;
        btnWhole = new LinkedToggleButton(starter.getSettings().getImageFile("wholeStep.png"));
        btnHalf = new LinkedToggleButton(starter.getSettings().getImageFile("halfStep.png"));
        btnQuart = new LinkedToggleButton(starter.getSettings().getImageFile("quarterStep.png"));
        btnEighth = new LinkedToggleButton(starter.getSettings().getImageFile("eighthStep.png"));
        btnOneSix = new LinkedToggleButton(starter.getSettings().getImageFile("sixteenthStep.png"));
        try {
            board = stage.getStageCanvas();
            buildUi();
            stage.addStageListener(new ViewAdapter() {
                public void onRelease(StageMouseEvent e) {
                    onPositionChanged(e);
                }
            });
            stage.addStageListener(new ViewAdapter() {
                public void onDrag(StageMouseEvent e) {
                    onPositionChanged(e);
                }
            });
            drill.addPageEventListener(new PageEventListener() {
                        public void onPathMoved(PathEvent event) {
                            onServerMessage(event);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        setLayout(theme);
        setPreferredSize(new Dimension(Integer.MAX_VALUE, 16));
        setOpaque(false);

        btnWhole.setToolTipText("Whole step resolution.");
        // Whole step starts selected, so rounding is to whole steps until another button is
        // pressed.
        btnWhole.setSelected(true);
        btnWhole.setSize(new Dimension(16, 16));
        btnWhole.addMouseListener(
                new MouseAdapter() {
                    public void mousePressed(MouseEvent event) {
                        onWholeStepPressed(event);
                    }
                });

        btnHalf.setToolTipText("Half step resolution.");
        btnHalf.setSize(new Dimension(16, 16));
        btnHalf.addMouseListener(
                new MouseAdapter() {
                    public void mousePressed(MouseEvent event) {
                        onHalfStepPressed(event);
                    }
                });

        btnQuart.setToolTipText("Quarter step resolution.");
        btnQuart.setSize(new Dimension(16, 16));
        btnQuart.addMouseListener(
                new MouseAdapter() {
                    public void mousePressed(MouseEvent event) {
                        onQuarterStepPressed(event);
                    }
                });

        btnEighth.setToolTipText("Eighth step resolution.");
        btnEighth.setSize(new Dimension(16, 16));
        btnEighth.addMouseListener(
                new MouseAdapter() {
                    public void mousePressed(MouseEvent event) {
                        onEighthStepPressed(event);
                    }
                });

        btnOneSix.setToolTipText("Sixteenth step resolution.");
        btnOneSix.setSize(new Dimension(16, 16));
        btnOneSix.addMouseListener(
                new MouseAdapter() {
                    public void mousePressed(MouseEvent event) {
                        onSixteenthStepPressed(event);
                    }
                });

        statusLabel.setFont(new Font("Dialog", 0, 11));
        statusLabel.setHorizontalAlignment(0);
        statusLabel.setText("");
        statusFrame.setBackground(Color.white);
        statusFrame.setBorder(BorderFactory.createLoweredBevelBorder());
        statusFrame.setLayout(statusLayout);
        statusFrame.add(statusLabel, "Center");
        buttonPanel.setLayout(tileLayout);
        buttonPanel.add(btnWhole);
        buttonPanel.add(btnHalf);
        buttonPanel.add(btnQuart);
        buttonPanel.add(btnEighth);
        buttonPanel.add(btnOneSix);
        // Buttons sit on the right, and the status line fills the rest.
        add(buttonPanel, "East");
        add(statusFrame, "Center");
    }

    /**
     * Pads Float.toString output to at least two decimals: "3.5" becomes "3.50" and "3.0" becomes
     * "3.00", while "3.125" and exponent forms such as "1.0E10" pass through unchanged.
     */
    private String formatFloat(float f) {
        String s = Float.toString(f);
        int len = s.length();
        int idx = s.indexOf(".");
        if (idx == -1) {
            s = s + ".00";
        }
        if (idx == len - 2) {
            s = s + "0";
        }
        return s;
    }

    private void onPositionChanged(StageMouseEvent m) {
        pt = m.getStagePoint();
        // Lookups use the raw stage coordinates; a miss leaves a zero reference position, so the
        // distance becomes the coordinate itself times the scale.
        CountEntry e = board.findEntry(CountEntry.SIDE_YARD_LINE, pt.x);

        if (e != null) {
            boardX = e.getPosition();
            nameX = e.getLabel();
        } else {
            boardX = 0.0f;
            nameX = "";
        }
        // mode 1 measures Y against the board's current position
        if (mode == 1) {
            // No Y entry is looked up in this mode, so the Y label is cleared.
            boardY = board.currentY();
            nameY = "";
        } else {
            e = board.findEntry(CountEntry.SIDE_HASH_MARK, pt.y);
            if (e != null) {
                boardY = e.getPosition();
                nameY = e.getLabel();
            } else {
                boardY = 0.0f;
                nameY = "";
            }
        }
        // Offsets are scaled by the board image's per-axis scale and made non-negative, which lets
        // the int truncation below act as rounding down.
        distX = Math.abs((pt.x - boardX) * board.image.xScale);
        distY = Math.abs((pt.y - boardY) * board.image.yScale);
        // Only the first selected button in this order counts, and with none selected the
        // sixteenth branch applies. Example: 3.7 at quarter resolution gives 3.7 / 0.25 = 14.8,
        // truncated to 14, so 3.5.
        if (btnWhole.isSelected()) {
            // round down to whole... rounds/truncates down to int.
            int x = new Float(distX).intValue();
            int y = new Float(distY).intValue();
            distX = x;
            distY = y;
        } else if (btnHalf.isSelected()) {
            // round down to half...
            int x = new Float(distX / 0.5f).intValue();
            int y = new Float(distY / 0.5f).intValue();
            distX = x * 0.5f;
            distY = y * 0.5f;
        } else if (btnQuart.isSelected()) {
            // round down to quarters...
            int x = new Float(distX / 0.25f).intValue();
            int y = new Float(distY / 0.25f).intValue();
            distX = x * 0.25f;
            distY = y * 0.25f;
        } else if (btnEighth.isSelected()) {
            // round down to eighths...
            int x = new Float(distX / 0.125f).intValue();
            int y = new Float(distY / 0.125f).intValue();
            distX = x * 0.125f;
            distY = y * 0.125f;
        } else {
            // round down to sixteenths...
            int x = new Float(distX / 0.0625).intValue();
            int y = new Float(distY / 0.0625).intValue();
            distX = x * 0.0625f;
            distY = y * 0.0625f;
        }
        String unit = drill.getUnit();
        // Without a y label, the y part drops its name and unit. Example: x label "35", unit U,
        // offsets 3.5 and 2 give "35 U 3.50 stp | 2.00 stp".
        if (nameY.length() == 0) {
            result = nameX + " " + unit + " " + formatFloat(distX) + " stp" + " | " + formatFloat(distY) + " stp";
        } else {
            result = nameX + " " + unit + " " + formatFloat(distX) + " stp" + " | " + nameY + " " + unit + " " + formatFloat(distY) + " stp";
        }
        statusLabel.setText(result);
    }

    private void selectStep(MouseEvent event) {
        // Selects only the button that raised the event and clears the other four, so exactly one
        // stays selected when the source is one of them.
        btnWhole.setSelected(event.getSource() == btnWhole);
        btnHalf.setSelected(event.getSource() == btnHalf);
        btnQuart.setSelected(event.getSource() == btnQuart);
        btnEighth.setSelected(event.getSource() == btnEighth);
        btnOneSix.setSelected(event.getSource() == btnOneSix);
    }

    /**
     * Each handler passes the divisor that matches its truncation step in onPositionChanged: 1 for
     * whole steps, 2 for 0.5, 4 for 0.25, 8 for 0.125 and 16 for 0.0625.
     */
    final void onWholeStepPressed(MouseEvent event) {
        selectStep(event);
        board.image.setStepResolution(1);
    }

    private void onHalfStepPressed(MouseEvent event) {
        selectStep(event);
        board.image.setStepResolution(2);
    }

    final void onQuarterStepPressed(MouseEvent event) {
        selectStep(event);
        board.image.setStepResolution(4);
    }

    final void onEighthStepPressed(MouseEvent event) {
        selectStep(event);
        board.image.setStepResolution(8);
    }

    final void onSixteenthStepPressed(MouseEvent event) {
        selectStep(event);
        board.image.setStepResolution(16);
    }

    private void onServerMessage(PathEvent event) {
        // Scans every code, and each one starting with "VMSR" resets mode, so the last such code
        // in the list wins; a list without one leaves mode unchanged.
        Vector codes = event.getStrings();
        for (int i = 0; i < codes.size(); i++) {
            String code = (String) codes.elementAt(i);
            if (code.startsWith("VMSR")) {
                mode = ColourParser.parseInt(code, 1);
            }
        }
    }
}
