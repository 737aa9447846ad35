/*
 * Keeps a four-row status display in step with the spline editor, the drill document, the track
 * view and the stage. The wiring constructor sends each listener callback to a private handler.
 * That handler rebuilds a cached text piece and puts it into one of four labels: the selection
 * summary, the count range, the spotlight line or the moves line. The count range chosen in the
 * track view is kept in three int fields, which the spotlight average, the stride text and the
 * angle text all read; until a range arrives, all three are zero. An inner timer flashes the
 * spotlight row while the angle readout is above the document's limit.
 */
package py3d.console;

import app.drill.board.BoardImage;
import game.field.Point2F;
import app.layout.Cell;
import app.layout.DrillDocument;
import app.layout.PageEventListener;
import app.layout.PathEvent;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.editor.ConnectorVisitor;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.shape.Connector;
import py3d.shape.Handle;
import py3d.shape.Polyline;
import py3d.stage.StageMouseEvent;
import py3d.stage.StageWindow;
import py3d.stage.ViewAdapter;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.TrackView;
import app.ui.tabs.ViewStateEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.Timer;

public class StatusPanel extends JPanel {

    /**
     * BlinkTimer restores this background and compares against it by identity; it is the same
     * Color.white instance that buildUi gives every row, so the first tick finds a match.
     */
    private final Color bkColor = Color.white;
    private BoardImage board;
    private DrillDocument document;
    /**
     * Width of the selected count range, its upper count and its lower count, all set together by
     * onSelectionChanged; while they are zero, updateSpotlight walks no pages and onStepChanged
     * skips the step-size text.
     */
    private int selectedCount = 0;
    private int selectedPos = 0;
    private int selPos = 0;
    private final StatusPanel.BlinkTimer blinkTimer = new StatusPanel.BlinkTimer();
    private final JPanel panel1 = new JPanel();
    private final JPanel panel2 = new JPanel();
    private final JPanel panel3 = new JPanel();
    private final JPanel panel4 = new JPanel();
    private final AlignedFlowLayout panelLayout = new AlignedFlowLayout();
    private final TypingLabel selectionLabel = new TypingLabel();
    private final TypingLabel countLabel = new TypingLabel();
    private final TypingLabel spotlightLabel = new TypingLabel();
    private final TypingLabel movesLabel = new TypingLabel();
    private final NumberFormat f1 = new DecimalFormat("#0.0");
    private final NumberFormat f2 = new DecimalFormat("#0.00");
    private final BorderLayout lMain = new BorderLayout();
    private final BorderLayout lSel = new BorderLayout();
    private final BorderLayout lStats = new BorderLayout();
    private final BorderLayout lStatTrans = new BorderLayout();
    /**
     * Cached pieces of the selection and moves lines; each handler changes one piece and rebuilds
     * the whole line, so the other pieces keep their last values.
     */
    private String sCount = "";
    private String sSelCount = "0";
    private String sSelected = "";
    private String sAvg = "";
    private String sTotal = "";

    /**
     * Builds the layout only: no listeners are attached and board and document stay null, though
     * several handlers read both.
     */
    public StatusPanel() {
        try {
            buildUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The board and document are set before building because later handlers read both. Any
     * exception is printed and swallowed, so a failure partway leaves the listeners registered
     * before it attached and the rest missing.
     */
    public StatusPanel(SplineEditor editor, DrillDocument drill, TrackView trackView, StageWindow stage) {
        try {
            board = editor.view;
            document = drill;
            buildUi();
            drill.addPageEventListener(new PageEventListener() {

                public void onPathChanged(PathEvent event) {
                    onChangeChanged(event);
                }
            });
            editor.addListener(new ConnectorVisitor() {

                public void onSelected(SelectionEvent event) {
                    onStepChanged(event);
                }

                public void onLabel(SelectionEvent event) {
                    onStatusChanged(event);
                }

                public void onAttach(SelectionEvent event) {
                    onPositionCountChanged(event);
                }

                public void onGoto(SelectionEvent event) {
                    onSelectedCountChanged(event);
                }

                public void onLengthChanged(SelectionEvent event) {
                    StatusPanel.this.onLengthChanged(event);
                }

                public void onDrop(SelectionEvent event) {
                    onIntervalChanged(event);
                }
            });
            trackView.addPageListener(new PageTabAdapter() {

                public void onClose(ViewStateEvent event) {
                    onSelectionChanged(event);
                }
            });
            stage.addStageListener(new ViewAdapter() {

                public void onEnter(StageMouseEvent e) {
                    onTapeEvent(e);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        setLayout(panelLayout);
        // Four rows of 13 pixels each, 52 in all, inside a strip asking for 56 pixels of height;
        // the strip and every row ask for the widest possible width.
        setPreferredSize(new Dimension(Integer.MAX_VALUE, 56));
        setBackground(Color.white);
        setBorder(BorderFactory.createLoweredBevelBorder());
        selectionLabel.setBackground(Color.white);
        selectionLabel.setFont(new Font("Dialog", 0, 11));
        selectionLabel.setHorizontalAlignment(0);
        countLabel.setBackground(Color.white);
        countLabel.setFont(new Font("Dialog", 0, 11));
        countLabel.setHorizontalAlignment(0);
        spotlightLabel.setBackground(Color.white);
        spotlightLabel.setFont(new Font("Dialog", 0, 11));
        spotlightLabel.setForeground(Color.red);
        spotlightLabel.setHorizontalAlignment(0);
        movesLabel.setBackground(Color.white);
        movesLabel.setFont(new Font("Dialog", 0, 11));
        movesLabel.setForeground(Color.red);
        movesLabel.setHorizontalAlignment(0);
        panelLayout.setHgap(0);
        panelLayout.setVgap(0);
        panel1.setLayout(lSel);
        panel2.setLayout(lStats);
        panel3.setLayout(lStatTrans);
        panel4.setLayout(lMain);
        panel1.setBackground(Color.white);
        panel1.setPreferredSize(new Dimension(Integer.MAX_VALUE, 13));
        panel2.setBackground(Color.white);
        panel2.setPreferredSize(new Dimension(Integer.MAX_VALUE, 13));
        panel3.setBackground(Color.white);
        panel3.setPreferredSize(new Dimension(Integer.MAX_VALUE, 13));
        panel4.setBackground(Color.white);
        panel4.setPreferredSize(new Dimension(Integer.MAX_VALUE, 13));
        panel1.add(selectionLabel, "Center");
        panel2.add(countLabel, "Center");
        panel3.add(spotlightLabel, "Center");
        panel4.add(movesLabel, "Center");
        add(panel1);
        add(panel2);
        add(panel3);
        add(panel4);
    }

    private void updateSelectionText() {
        // Example: sSelCount "3", sCount "12" and an empty sSelected give "3 of 12 positions
        // selected  " with two trailing spaces.
        selectionLabel.setText(sSelCount + " of " + sCount + " positions selected  " + sSelected);
    }

    private void updateCountText() {
        // With no range selected, only the upper count is shown; otherwise the width and both ends
        // are shown, as in the example on onSelectionChanged.
        if (selectedCount == 0) {
            countLabel.setText("Editing count: " + selectedPos);
        } else {
            countLabel.setText(selectedCount + " count transition from count " + selPos + " to " + selectedPos);
        }
    }

    private void updateSpotlight() {
        // Until the document reports ready, nothing is computed and the label is left as it is.
        if (!document.isReady()) {
            return;
        }
        int num = 0;
        Point2F prevPt = null;
        short layerIndex = document.getOwnerId();
        float avg = 0.0f;
        // Walks from the lower count up to but not including the upper one, taking this owner's
        // cell from each page list. Pages without a cell are skipped without breaking the chain,
        // so a gap joins the cells on either side of it. Example: cells at (0,0), (3,4) and (6,8)
        // give distances 5 and 5, num 2, average 5.
        for (int i = selPos; i < selectedPos; i++) {
            Cell entry = document.getPageList(i).findCell(layerIndex);
            if (entry != null) {
                Point2F pt = entry.position;
                if (prevPt != null) {
                    avg += pt.distanceTo(prevPt);
                    num++;
                }
                prevPt = pt;
            }
        }
        // With fewer than two cells there is no distance, and the label keeps whatever text it had
        // before.
        if (num > 0) {
            avg /= num;
            // The average is shown once scaled by the board's xScale with "stp" and once scaled by
            // 36 with a trailing double quote, both to one decimal.
            String result = "SPOTLIGHT: Average stride = " + f1.format((double) (avg * board.xScale)) + " stp" + " (" + f1.format((double) (avg * 36f)) + "\")";
            spotlightLabel.setText(result);
        }
    }

    private void onSelectedCountChanged(SelectionEvent event) {
        // Zero and negative positions both show "0"; the rebuilt line keeps the last total count.
        if (event.getPosition() > 0) {
            sSelCount = Integer.toString(event.getPosition());
        } else {
            sSelCount = "0";
        }
        updateSelectionText();
    }

    private void onPositionCountChanged(SelectionEvent event) {
        // Same clamping as onSelectedCountChanged, applied to the total count.
        if (event.getOrder() > 0) {
            sCount = Integer.toString(event.getOrder());
        } else {
            sCount = "0";
        }
        updateSelectionText();
    }

    private void onLengthChanged(SelectionEvent event) {
        // A zero or negative value clears the moves line. Otherwise the line shows the value times
        // xScale in "stp" and the raw value with the document's unit. Example: 10 with xScale 0.8
        // gives " Length: 8.0 stp (10.0" then the unit and ")". This replaces the whole line,
        // dropping any average that onIntervalChanged put there.
        if (event.getZoom() > 0.0F) {
            sTotal = " Length: " + f1.format((double) (event.getZoom() * board.xScale)) + " stp" + " (" + f1.format((double) event.getZoom()) + document.getUnit() + ")";
        } else {
            sTotal = "";
        }
        movesLabel.setText(sTotal);
    }

    private void onChangeChanged(PathEvent event) {
        // Replaces the total count with the node count at index 0 of the event's document,
        // overriding whatever onPositionCountChanged last stored.
        sCount = String.valueOf(event.getDocument().nodeCountAt(0));
        updateSelectionText();
    }

    private void onIntervalChanged(SelectionEvent event) {
        float a = event.getOpacity();
        float b = event.getZoom();
        String s1;
        String s2;
        // When a length is present, both parts use the short prefixes; sTotal is only filled when
        // the length is positive.
        if (b > 0.0F) {
            s1 = "Avg Int: ";
            s2 = "  Ln: ";
        } else {
            s1 = "Average Interval: ";
            s2 = "  Length: ";
        }
        // The average uses two decimals on both scales, while the length's raw value below keeps
        // one. Example: average 2, no length and xScale 0.8 give "Average Interval: 1.60 stp
        // (72.00")".
        if (a > 0.0F) {
            sAvg = s1 + f2.format((double) (a * board.xScale)) + " stp" + " (" + f2.format((double) (a * 36f)) + "\")";
        } else {
            sAvg = "";
        }
        if (b > 0.0F) {
            sTotal = s2 + f2.format((double) (event.getZoom() * board.xScale)) + " stp" + " (" + f1.format((double) event.getZoom()) + document.getUnit() + ")";
        } else {
            sTotal = "";
        }
        movesLabel.setText(sAvg + sTotal);
    }

    private String formatStride(float num) {
        float stride;
        // A zero input is set to 17 so it lands in the 'tiny' branch instead of being divided by.
        if (num == 0.0F) {
            stride = 17F;
        } else {
            // The int count is divided as a float. Example: selectedCount 8 and num 10 give 4.0,
            // shown as "4.0 to 5"; selectedCount 0 gives 0 and "n/a".
            stride = selectedCount / num * 5f;
        }
        // Anything above 16 reads 'tiny'; this check comes before the zero case.
        if (stride > 16f) {
            return "'tiny'";
        }
        if (stride == 0.0F) {
            return "n/a";
        } else {
            return f1.format((double) stride) + " to 5";
        }
    }

    private String formatAngle(float num) {
        // Uses the same ratio as formatStride. Example: selectedCount 8 and num 10 give 180 / 4 =
        // 45.0. Each call also starts or stops the blink, so formatting an angle sets the flashing
        // state.
        float temp = 180f / (selectedCount / num * 5f);
        if (temp > document.angleLimit) {
            blinkTimer.start();
        } else {
            blinkTimer.stop();
        }
        return f1.format((double) temp) + "\"";
      }

    private String formatDistance(float num) {
        // One decimal, followed directly by the document's unit with no space.
        return f1.format((double) num) + document.getUnit();
    }

    private String formatStepLength(float rhs) {
        // The value times the board's xScale, to one decimal, with "stps" attached without a
        // space.
        return f1.format((double) (rhs * board.xScale)) + "stps";
    }

    /**
     * Builds the step-size text from a selected Connector's value or a Polyline's total length,
     * passing the same number to formatAngle and formatStride. With no element, or with no range
     * selected, the text stays empty and the blink stops. An element of any other type leaves the
     * text empty and the blink as it was.
     */
    private void onStepChanged(SelectionEvent event) {
        String s1 = "";
        Handle shape = event.getCurrentElement();
        if (shape == null) {
            blinkTimer.stop();
        } else if (shape.hasType(4)) {
            Connector c = (Connector) shape;
            if (selectedCount == 0) {
                blinkTimer.stop();
            } else {
                float value = c.getValue();
                s1 = "Largest step size: " + formatAngle(value) + " (" + formatStride(value) + ")";
            }
        } else if (shape.hasType(Polyline.TYPE_POLYLINE)) {
            Polyline line = (Polyline) shape;
            if (selectedCount == 0) {
                blinkTimer.stop();
            } else {
                float length = line.totalLength();
                s1 = "Largest step size: " + formatAngle(length) + " (" + formatStride(length) + ")";
            }
        }
        // The label is set first, even when empty, so that if updateSpotlight finds no distances
        // the row stays blank instead of showing older text.
        spotlightLabel.setText(s1);
        if (s1.length() == 0) {
            updateSpotlight();
        }
    }

    private void onTapeEvent(StageMouseEvent e) {
        // Model-space distance between the view's conversion of the last point and the current
        // stage location; the same number feeds the stride, distance and step-length pieces.
        float dist = e.getView().toModel(e.getLastPoint()).distanceTo(e.getStageLocation());
        String sStride = formatStride(dist);
        String sDistance = formatDistance(dist);
        String sStep = formatStepLength(dist);
        String s1 = "TAPE: Dist=" + sDistance + " | Stride=" + sStride + " | " + sStep;
        spotlightLabel.setText(s1);
    }

    private void onStatusChanged(SelectionEvent event) {
        // The opacity value picks the row to write: 0 the selection line, 2 the spotlight line,
        // any other value the moves line.
        if (event.getOpacity() == 0.0F) {
            selectionLabel.setText(event.getLabel());
        } else if (event.getOpacity() == 2.0F) {
            spotlightLabel.setText(event.getLabel());
        } else {
            movesLabel.setText(event.getLabel());
        }
        // Whichever row was written, an empty spotlight row is refilled from the stored count
        // range.
        if (spotlightLabel.getText().length() == 0) {
            updateSpotlight();
        }
    }

    /**
     * The larger of start and end is stored as the upper count and the smaller as the lower.
     * Example: start 16 and end 8 give "8
     * count transition from count 8 to 16", and the spotlight covers counts 8 to 15. With start
     * below end, the two are taken the same way.
     */
    private void onSelectionChanged(ViewStateEvent data) {
        selectedCount = Math.abs(data.getStart() - data.getEnd());
        selectedPos = Math.max(data.getStart(), data.getEnd());
        selPos = Math.min(data.getStart(), data.getEnd());
        // If the new range has fewer than two cells, the previous spotlight text stays.
        updateSpotlight();
        updateCountText();
    }

    // blinks the spotlight row yellow while running
    private final class BlinkTimer {

        /**
         * Repeating 250 ms Swing timer, so the row changes colour four times a second and runs two
         * yellow-white cycles per second.
         */
        private Timer timer;

        public BlinkTimer() {
            timer = new Timer(250,
                    new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                            onTick(event);
                        }
                    });
            timer.setRepeats(true);
        }

        public void start() {
            // Repeated calls while the row is flashing leave the running timer as it is.
            if (!timer.isRunning()) {
                timer.start();
            }
        }

        public void stop() {
            // When already stopped nothing is touched, so the background is only reset at the end
            // of a run, which always leaves the row white.
            if (!timer.isRunning()) {
                return;
            }
            timer.stop();
            panel3.setBackground(bkColor);
        }

        private void onTick(ActionEvent event) {
            // Identity comparison: only the bkColor instance counts as white, and anything else,
            // yellow included, is switched back to it.
            if (panel3.getBackground() == bkColor) {
                panel3.setBackground(Color.yellow);
            } else {
                panel3.setBackground(bkColor);
            }
        }
    }
}
