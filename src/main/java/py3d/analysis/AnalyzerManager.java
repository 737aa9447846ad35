/*
 * Keeps at most one analyzer frame per type in a four-slot array indexed by STRIDE, COLLISION,
 * CONTINUITY and DIRECTION, and keeps each type's menu item checked to match that slot. openWindow
 * and closeWindow create or tear down a frame. setWindowOpen switches only when the visible state
 * differs, and restoreWindows applies the four saved startup flags through it. The bulk methods
 * forward one call to every occupied slot. setMenuItem must be called for a type before that type
 * is opened or closed, because both touch its menu item.
 */
package py3d.analysis;

import app.layout.DrillDocument;
import app.layout.PageEventListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import app.scene.FigurineEvent;
import app.scene.FigurineSet;
import app.theater.TheaterView;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;

public class AnalyzerManager {

    /**
     * Slot indexes shared by windows, prefKeys and menuItems; only 0 to 3 are valid, and any other
     * value throws ArrayIndexOutOfBoundsException in every public per-type method.
     */
    public static final int STRIDE = 0;
    public static final int COLLISION = 1;
    public static final int CONTINUITY = 2;
    public static final int DIRECTION = 3;

    ProgramStarter starter;
    SplineEditor editor;
    DrillDocument drill;
    TheaterView owner;

    private AnalyzerFrame[] windows = new AnalyzerFrame[4];
    private String[] prefKeys = new String[4];
    private JMenuItem[] menuItems = new JMenuItem[4];

    /**
     * Set to the figurine set of the latest item-change event, and reset to null whenever an item
     * is selected.
     */
    FigurineSet currentItem = null;

    public AnalyzerManager(ProgramStarter starter,
            SplineEditor editor,
            DrillDocument drill) {
        this.starter = starter;
        this.editor = editor;
        this.drill = drill;
        // Each slot's preference key is handed to the analyzer that createWindow builds for that
        // slot.
        prefKeys[STRIDE] = "ClinicStride";
        prefKeys[COLLISION] = "ClinicCollision";
        prefKeys[CONTINUITY] = "ClinicContinuity";
        prefKeys[DIRECTION] = "ClinicDirection";
        drill.addPageEventListener(new PageEventListener() {
            @Override
            public void onItemChanged(FigurineEvent e) {
                currentItem = e.getFigurineSet();
            }

            @Override
            public void onItemSelected(FigurineEvent e) {
                currentItem = null;
            }
        });
    }

    /**
     * Stops the analyzer in every occupied slot except the given one; those frames stay visible
     * and stay in their slots.
     */
    private void closeOthers(int except) {
        for (int i = 0; i < windows.length; i++) {
            if (i != except) {
                if (windows[i] != null) {
                    windows[i].stopAnalyzer();
                }
            }
        }
    }

    /**
     * Builds a new analyzer for the type, passing its preference key and this manager; a type
     * outside the four constants yields null.
     */
    private AbstractAnalyzer createWindow(int type) {
        if (type == STRIDE) {
            return new StrideAnalyzer(prefKeys[type], this);
        } else if (type == COLLISION) {
            return new CollisionAnalyzerWindow(prefKeys[type],
                    this);
        } else if (type == CONTINUITY) {
            return new ContinuityAnalyzerWindow(prefKeys[type],
                    this);
        } else if (type == DIRECTION) {
            return new DirectionAnalysis(prefKeys[type], this);
        } else {
            return null;
        }
    }

    public void setOwner(TheaterView owner) {
        this.owner = owner;
    }

    /**
     * Calls positionWindow on each occupied slot, walking from the highest index down; no frame is
     * hidden or removed from its slot.
     */
    public void closeAll() {
        for (int i = windows.length - 1; i >= 0; i--) {
            if (windows[i] != null) {
                windows[i].positionWindow();
            }
        }
    }

    public void refreshAll() {
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] != null) {
                windows[i].refreshAnalyzer();
            }
        }
    }

    /**
     * Calls restoreBounds on every occupied slot, the counterpart of saveAll.
     */
    public void revalidateAll() {
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] != null) {
                windows[i].restoreBounds();
            }
        }
    }

    /**
     * Stores the location and size of every tracked window, for restoreBounds at the next start.
     */
    public void saveAll() {
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] != null) {
                windows[i].saveBounds();
            }
        }
    }

    public void repaintAll() {
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] != null) {
                windows[i].repaint();
            }
        }
    }

    public synchronized void openWindow(int type) {
        // Closing first disposes any existing frame of this type, so a slot never holds two frames
        // and reopening always gives a fresh analyzer.
        closeWindow(type);
        AnalyzerFrame window = new AnalyzerFrame(starter,
                createWindow(type));
        window.setVisible(true);
        window.restoreBounds();
        windows[type] = window;
        menuItems[type].setSelected(true);
        window.addActionListener(new OpenWindowListener(type));
    }

    /**
     * The slot is cleared before hiding, so isWindowOpen reports closed from here on. The analyzer
     * is stopped and the frame is hidden and disposed.
     */
    public synchronized void closeWindow(int type) {
        if (windows[type] == null) {
            return;
        }
        AnalyzerFrame window = windows[type];
        windows[type] = null;
        menuItems[type].setSelected(false);
        window.stopAnalyzer();
        window.setVisible(false);
        window.dispose();
    }

    public AnalyzerFrame getWindow(int type) {
        return windows[type];
    }

    public boolean isWindowOpen(int type) {
        // A frame still in its slot but hidden counts as closed here, so setWindowOpen(type, true)
        // replaces it with a new one.
        return windows[type] == null ? false : windows[type].isVisible();
    }

    public synchronized void setWindowOpen(int type, boolean open) {
        // For example, a saved true for STRIDE with slot 0 empty: isWindowOpen is false, so
        // openWindow runs, and an identical second call returns here without change.
        if (isWindowOpen(type) == open) {
            return;
        }
        if (open) {
            openWindow(type);
        } else {
            closeWindow(type);
        }
        menuItems[type].setSelected(open);
    }

    public void setMenuItem(int type, JMenuItem item) {
        menuItems[type] = item;
    }

    public void showSettings() {
        new ClinicSettingsDialog(this).setVisible(true);
    }

    public void refreshWindow(int type) {
        if (windows[type] != null) {
            windows[type].refreshAnalyzer();
        }
    }

    public void restoreWindows() {
        // Reads the same four ClinicOpen keys that ClinicSettingsDialog writes, each defaulting to
        // false, so a missing key closes that analyzer.
        Settings settings = starter.getAuthorization();
        setWindowOpen(CONTINUITY,
                settings.getVClinicBoolean("ClinicOpenContinuity", false));
        setWindowOpen(COLLISION,
                settings.getVClinicBoolean("ClinicOpenCollision", false));
        setWindowOpen(STRIDE,
                settings.getVClinicBoolean("ClinicOpenStride", false));
        setWindowOpen(DIRECTION,
                settings.getVClinicBoolean("ClinicOpenDirection", false));
    }

    // Stops the other analyzers when the window with this index fires an action.
    private class OpenWindowListener implements ActionListener {

        int index;

        public OpenWindowListener(int index) {
            this.index = index;
        }

        public void actionPerformed(ActionEvent e) {
            // Stops the other analyzers before clearing the editor's flags.
            closeOthers(index);
            editor.clearFlags();
        }
    }

    class PrefKey {

        String key;
        int index;

        public PrefKey(String key, int index) {
            this.key = key;
            this.index = index;
        }

        /**
         * Compares ignoring case, so "ClinicStride" and "clinicstride" match.
         */
        public boolean matchesKey(String key) {
            return this.key.equalsIgnoreCase(key);
        }
    }
}
