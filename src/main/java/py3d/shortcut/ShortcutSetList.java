package py3d.shortcut;

import app.license.FileUtil;

import java.io.IOException;
import java.util.Vector;

import javax.swing.JMenuBar;

import py3d.setup.ProgramStarter;

/** A list of all shortcut sets loaded from file.
**/
public class ShortcutSetList extends Vector {
    private ShortcutSet defaultSet = null;
    private ProgramStarter starter;

    public ShortcutSetList(ProgramStarter starter, JMenuBar menuBar) {
        this.starter = starter;
        loadSets(starter.getSettings().getShortcutsPath(),menuBar);
    }

/* Loads all the shortcut set files from the given directory,
**   applying them to the given menu bar.
**/
    private void loadSets(String dir,JMenuBar menuBar) {
        // Every set reads the same menu bar, so all sets refer to the same menu items.
        String[] fileNames = FileUtil.listFiles(dir);
        for (int i=0; i<fileNames.length; i++) {
            addSet(new ShortcutSet(starter,starter.getSettings().getShortcutFile(fileNames[i]),menuBar));
        }
    }

/** Updates the pointer to the default set.
**/
    private void updateDefault() {
        defaultSet = null;
        // If several sets count as default, the last one in list order wins, as in addSet.
        for (int i=0; i<size(); i++) {
            if (getSet(i).isDefault()) defaultSet = getSet(i);
        }
    }

/** Gets the shortcut set at the given index.
**/
    public ShortcutSet getSet(int i) {
        return (ShortcutSet)elementAt(i);
    }

/** Finds and returns the shortcut set with the given name, or null if one does not exist.
**/
    public ShortcutSet getSetByName(String name) {
        for (int i=0; i<size(); i++) {
            if (getSet(i).getName().equalsIgnoreCase(name)) return getSet(i);
        }
        return null;
    }

/** Gets the default shortcut set.
**/
    public ShortcutSet getDefaultSet() {
        return defaultSet;
    }

    public void saveAll() throws IOException {
        // Stops at the first failing save, leaving later sets unsaved.
        for (int i=0; i<size(); i++) getSet(i).save(starter);
    }

/** Adds a shortcut set to the list.  Returns the given set.
**/
    public ShortcutSet addSet(ShortcutSet set) {
        addElement(set);
        // A later default set replaces an earlier one.
        if (set.isDefault()) defaultSet = set;
        return set;
    }

    public void removeSet(ShortcutSet set) {
        removeElement(set);
        // The file is deleted even if the set was not in the list.
        set.deleteFile();
        // Recomputed, so removing the default leaves defaultSet null unless another default
        // remains.
        updateDefault();
    }
    
}
