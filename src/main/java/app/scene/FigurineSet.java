/*
 * Scans a folder for figure files, builds a Figurine for each titled one plus the default, and
 * indexes them by file name, by lower-case title and by symbol character. Lookups by title or
 * character fall back to the default figure when nothing matches. Texture creation runs on a
 * background thread started by loadAsync, with progress and completion reported to the listener
 * document. A save requested while loading only marks the run cancelled, and the thread performs
 * the save when it finishes.
 */
package app.scene;

import app.layout.DrillDocument;
import app.layout.DrillFile;
import app.license.FileUtil;

import com.sygem.jazz3d3.RenderTexturedHQ;

import java.awt.Color;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FigurineSet implements Runnable {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_SAVING = 3;
    public static final int STATE_MODIFIED = 4;
    public static final int STATE_CANCELLED = 5;

    private int state = STATE_IDLE;
    private DrillDocument listener = null;
    private Frame frame;
    private Thread loadThread = null;
    private String fileName;

    /**
     * Keyed by file name without extension and including the default; figurines() enumerates this
     * table.
     */
    private final Hashtable figurinesByName = new Hashtable();
    /**
     * Figures whose titles match ignoring case share one key, and the last one put wins.
     */
    private final Hashtable figurinesByLowerName = new Hashtable();  //not case-sensitive
    /**
     * Holds only the non-default figures, in file-listing order.
     */
    private final Vector figurineList = new Vector();

    public static String INI_FILE = "figurineSet.ini";

    private Color defaultColor;
    private String[] extraFiles = null;
    /**
     * Indexed by the low byte of a symbol character; when two figures claim the same byte, the one
     * enumerated later wins.
     */
    private final Figurine[] figurineByChar = new Figurine[256];

    public FigurineSet(Frame frame, String fileName, Color defaultColor, String[] extraFiles, DrillDocument listener) {
        this.frame = frame;
        this.listener = listener;
        this.fileName = fileName;
        this.defaultColor = defaultColor;
        this.extraFiles = extraFiles;

        loadFigurines();
    }

    public FigurineSet(Frame frame, String fileName, DrillDocument listener) {
        this(frame, fileName, null, null, listener);
    }

    public FigurineSet(Frame frame, String fileName, String[] extraFiles, DrillDocument listener) {
        this(frame, fileName, null, extraFiles, listener);
    }

    public synchronized void save() {
        // A second save while one is running returns at once.
        if (isState(STATE_SAVING))
            return;
        // While loading, only the flag is set; run sees it after the textures are built and calls
        // save then.
        if (isState(STATE_LOADING)) {
            state = STATE_CANCELLED;
            return;
        }

        state = STATE_SAVING;
        if (listener != null)
            listener.onFigurineSaving(this);

        // Saving lasts only while onFigurineSaving runs; the set ends modified, which lets
        // loadAsync start a fresh load.
        state = STATE_MODIFIED;
        if (listener != null) {
            listener.onFigurineSaved(this);
        }
    }

    public void run() {
        System.out.println("Loading Figurine Set: " + fileName);
        state = STATE_LOADING;

        for (Enumeration e = figurines(); e.hasMoreElements(); ) {
            Figurine f = (Figurine) e.nextElement();

            if (!isLoadable(f))
                continue;

            if (listener != null)
                listener.onFigurineLoading(this, f.toString());
            f.loadTextures();
        }
        loadThread = null;

        // Synchronized with save so a cancel cannot fall between checking the state and marking
        // the set loaded.
        synchronized (this) {
            if (isState(STATE_CANCELLED)) {
                // Here save sees cancelled rather than loading, so it runs the full saving
                // sequence.
                save();
            } else {
                state = STATE_LOADED;
                if (listener != null)
                    listener.onFigurineLoaded(this);
            }
        }
    }

    /**
     * Hoare-style quicksort of items[env..ench] inclusive by display name ignoring case, with the
     * middle element as pivot; a range where env >= ench, including the empty call (0, -1),
     * returns at once.
     */
    private void quickSort(Figurine[] items, int env, int ench) {
        int i, j;
        Figurine x, y;

        i = env;
        j = ench;
        if (env >= ench)
            return;
        x = items[(env + ench) >> 1];
        do {
            while (items[i].getDisplayName().compareToIgnoreCase(x.getDisplayName()) < 0)
                ++i;
            while (items[j].getDisplayName().compareToIgnoreCase(x.getDisplayName()) > 0)
                --j;
            if (i <= j) {
                y = items[i];
                items[i] = items[j];
                items[j] = y;
                ++i;
                --j;
            }
        }
        while (i <= j);
        quickSort(items, env, j);
        quickSort(items, i, ench);
    }

    public synchronized void loadAsync() {
        // Calls made while loading, loaded, saving or cancelled are ignored.
        if (!(isState(STATE_IDLE) || isState(STATE_MODIFIED)))
            return;
        // When every figure already has textures no thread starts and the listener is told at
        // once; an empty set counts as not loaded, so a thread still starts.
        if (allLoaded()) {
            state = STATE_LOADED;
            if (listener != null)
                listener.onFigurineLoaded(this);
            return;
        }
        state = STATE_LOADING;

        loadThread = new Thread(this);
        loadThread.setName("Loading Figurines");
        loadThread.start();
    }

    public void reset() {
        // Reset is refused while loading, saving or cancelled.
        if ((isState(STATE_MODIFIED)) | (isState(STATE_IDLE)) | (isState(STATE_LOADED))) {
            state = STATE_IDLE;
            if (listener != null)
                listener.onFigurineReset(this);
        }
    }

    public void saveAll() {
        for (Enumeration e = figurines(); e.hasMoreElements(); ) {
            ((Figurine) e.nextElement()).saveSettings();
        }
    }

    //********************************************************************** private
    //**********************************************************************

    private void loadFigurines() {
        // fileName is both the folder listed here and the path prefix each Figurine joins its file
        // names to.
        String[] fileNames = FileUtil.listFiles(fileName);

        //add default
        Figurine defaultFigurine = new Figurine(this, fileName, Figurine.DEFAULT_NAME, defaultColor);

        if (defaultFigurine == null)
            return;

        figurinesByName.put(Figurine.DEFAULT_NAME, defaultFigurine);
        // The default is indexed by its title too, so getFigurine finds it by title, but it is
        // kept out of figurineList.
        figurinesByLowerName.put(defaultFigurine.toString().toLowerCase(), defaultFigurine);

        //add the rest of them
        for (int i = 0; i < fileNames.length; i++) {
            String figureFileName = fileNames[i];
            if (!FileUtil.hasExtension(figureFileName, Figurine.FIG_EXTENSION))
                continue;
            // Skipped because the default was already added above under DEFAULT_NAME.
            if (figureFileName.equalsIgnoreCase(Figurine.DEFAULT_FILE))
                continue;
            String figureName = FileUtil.stripExtension(figureFileName, Figurine.FIG_EXTENSION);

            Figurine figurine = new Figurine(this, fileName, figureName, defaultColor);

            // Figures without a readable title are left out of all three indexes.
            if (figurine.isUntitled())
                continue;

            figurinesByName.put(figureName, figurine);
            figurinesByLowerName.put(figurine.toString().toLowerCase(), figurine);
            figurineList.add(figurine);
        }

        // setFallback reloads each figure again here; buildCharMap runs last so it sees every
        // registered figure.
        applyDefault();
        buildCharMap();
    }

    private void buildCharMap() {
        for (Enumeration e = figurinesByName.elements(); e.hasMoreElements(); ) {
            Figurine figurine = (Figurine) e.nextElement();
            String symbolMap = figurine.getSymbolMap();
            for (int i = 0; i < symbolMap.length(); i++) {
                char symbol = symbolMap.charAt(i);
                // Only the low 8 bits index the table, so characters 256 apart share a slot: 'A'
                // (65) and U+0141 (321 & 0xFF = 65) both land in slot 65.
                figurineByChar[symbol & 0xFF] = figurine;
            }
        }
    }

    private boolean isLoadable(Figurine f) {
        // Returns true for every figure, so run and allLoaded consider all of them.
        return true;
    }

    Frame getFrame() {
        return frame;
    }

    //********************************************************************** static public
    //**********************************************************************

    public static Vector findFigureFiles(String folder, boolean includeFolder) {
        Vector results = new Vector();
        String prefix = "";

        if (includeFolder)
            prefix = folder;
        String[] files = FileUtil.listFiles(folder);
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i];
            if (FileUtil.hasExtension(fileName, Figurine.FIG_EXTENSION)) {
                // Collects .fig files, the set's ini file and GIFs whose names start with "fig."
                // ignoring case; includeFolder prefixes each name with the folder path.
                results.add(prefix + fileName);
            } else if (fileName.equalsIgnoreCase(FigurineSet.INI_FILE)) {
                results.add(prefix + fileName);
            } else if (FileUtil.hasExtension(fileName, "gif") && fileName.toLowerCase().startsWith("fig."))
                results.add(prefix + fileName);
        }
        return results;
    }

    public static void copyFigurines(String fromFolder, String toFolder) {
        // Bare names, so each can be joined to both the source and the target folder.
        Vector fileNames = findFigureFiles(fromFolder, false);
        for (int i = 0; i < fileNames.size(); i++) {
            String fileName = (String) fileNames.elementAt(i);

            FileUtil.copyFile(fromFolder + fileName,
                    toFolder + fileName);
        }
    }

    public static void deleteFigurines(String folder) {
        // Full paths, since deleteFile receives them as they are.
        Vector fileNames = findFigureFiles(folder, true);
        for (int i = 0; i < fileNames.size(); i++) {
            String fileName = (String) fileNames.elementAt(i);
            FileUtil.deleteFile(fileName);
        }
    }

    public static boolean hasDefaultFigurine(String path) {
        if (path == null)
            return false;
        return FileUtil.exists(path + Figurine.DEFAULT_FILE);
    }


    public static boolean hasDefaultFigurine(DrillFile file) {
        if (file == null)
            return false;
        return hasDefaultFigurine(file.getCustomFigurineFile());
    }

    public static boolean hasDefaultFigurineIn(DrillDocument doc) {
        if (doc == null)
            return false;
        DrillFile file = doc.getDrillFile();
        if (file == null)
            return false;
        return hasDefaultFigurine(file.getCustomFigurineFile());
    }


    public static boolean hasChanges(DrillDocument doc) {
        return doc.isPackage() | doc.isInProduction();
    }

    /**
     * Returns false for a drill that is neither a package nor in a production.
     */
    public static boolean hasDefaultFigurineFor(DrillDocument doc) {
        if (!hasChanges(doc))
            return false;
        return hasDefaultFigurine(doc.getDrillFile().getCustomFigurineFile());
    }

    //********************************************************************** public
    //**********************************************************************

    public boolean isState(int _state) {
        if (state == _state)
            return true;
        return false;
    }

    public void setUniforms(String[] extraFiles) {
        this.extraFiles = extraFiles;
    }

    public boolean contains(String name) {
        if (name == null)
            return false;
        if (name.length() == 0)
            return false;
        // Looks up by title ignoring case, not by file name; null and empty names are reported
        // absent.
        Object f = figurinesByLowerName.get(name.toLowerCase());
        if (f != null)
            return true;
        return false;
    }

    public Figurine getFigurine(String name) {
        if (name == null)
            return getDefaultFigurine();
        if (name.length() == 0)
            return getDefaultFigurine();
        // Null, empty and unknown titles all resolve to the default figure, which loadFigurines
        // always registers.
        Object f = figurinesByLowerName.get(name.toLowerCase());
        if (f == null)
            f = getDefaultFigurine();
        return (Figurine) f;
    }

    public RenderTexturedHQ getRenderer(String name) {
        Figurine f = getFigurine(name);
        return (f == null) ? null : f.createRenderer();
    }

    public Figurine getFigurineExact(String name) {
        if (name == null)
            return getDefaultFigurine();
        // Exact, case-sensitive lookup by file name; unlike getFigurine, an unknown name returns
        // null, while null gives the default.
        return (Figurine) figurinesByName.get(name);
    }

    public Figurine getFigurineForChar(char ch) {
        // Uses the same low-byte index as buildCharMap.
        Figurine f = figurineByChar[ch & 0xFF];
        if (f != null)
            return f;
        return getDefaultFigurine();
    }

    public Figurine getDefaultFigurine() {
        return (Figurine) figurinesByName.get(Figurine.DEFAULT_NAME);
    }

    public void applyDefault() {
        Figurine def = getDefaultFigurine();
        if (def == null)
            return;
        // setFallback reloads each figure, so this rebuilds every figure's groups and images and
        // drops its textures.
        for (Enumeration e = figurines(); e.hasMoreElements(); )
            ((Figurine) e.nextElement()).setFallback(def);
    }

    public Enumeration figurines() {
        return figurinesByName.elements();
    }

    public Figurine[] getSortedFigurines() {
        // Built from the title table, so figures whose titles match ignoring case appear once.
        Enumeration e = figurinesByLowerName.elements();
        Figurine[] ret = new Figurine[figurinesByLowerName.size()];
        int i = 0;
        while (e.hasMoreElements()) {
            Figurine f = (Figurine) e.nextElement();
            ret[i++] = f;
        }
        quickSort(ret, 0, ret.length - 1);
        return ret;
    }

    public boolean allLoaded() {
        Enumeration e = figurines();
        // An empty set reports false.
        if (!e.hasMoreElements())
            return false;
        while (e.hasMoreElements()) {
            Figurine f = (Figurine) e.nextElement();
            if (!isLoadable(f))
                continue;
            if (!f.isTexturesLoaded())
                return false;
        }
        return true;
    }

    public void reloadAll(boolean reloadSettings) {
        Enumeration e = figurines();
        while (e.hasMoreElements())
            ((Figurine) e.nextElement()).reload(reloadSettings);
        // Forcing modified makes the following reset move the set to idle and notify the listener
        // whatever the prior state.
        state = STATE_MODIFIED;
        reset();
    }

    public boolean isModified() {
        Enumeration e = figurines();
        while (e.hasMoreElements()) {
            Figurine f = (Figurine) e.nextElement();
            if (f.isDirty())
                return true;
        }
        return false;
    }

    public String readName() {
        return FileUtil.toBaseName(fileName);
    }

    public String getFolder() {
        return fileName;
    }
}
