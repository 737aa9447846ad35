package py3d.shortcut;

import app.license.FileUtil;
import app.license.IniFile;

import java.io.IOException;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import py3d.setup.ProgramStarter;

/** A set of shortcut key assignments.
**/
public class ShortcutSet {
    private ProgramStarter starter;
    private String  fileName = null,
                    name;       // name without a path or extension
    private ShortcutItemList shortcuts;

/* Creates a shortcut set from the items of the given menu bar and loads
**   the shortcuts stored in the given file.
**/
    public ShortcutSet(ProgramStarter starter,String fileName,JMenuBar menuBar) {
        this.starter = starter;
        this.fileName = fileName;
        this.name = FileUtil.stripExtension(FileUtil.getFileName(fileName));
        // loadShortcuts looks up each stored command name in the item list, so readMenuBar must
        // build that list first.
        readMenuBar(menuBar);
        loadShortcuts();
    }
    /**
     * Leaves every field null. Only withName fills in a name and shortcuts, so a set built here
     * has no file until save derives one.
     */
    public ShortcutSet() {
    }
    
    public String toString() {
        return name;
    }
    
/** Reads shortcut settings from the associated file.
**/
    private void loadShortcuts() {
        IniFile file = new IniFile(fileName);
        String[] cmds = file.getKeys("Shortcuts");
        for (int i=0; i<cmds.length; i++) {

            // Stored names with no matching menu item are skipped. Matching ignores case and trims
            // the stored name.
            ShortcutItem item = shortcuts.findByName(cmds[i]);
            if (item != null) {
                String cmd = file.getString("Shortcuts",cmds[i],"no shortcut");
                item.lookupKey(cmd);
            }
        }
    }

/** Adds menu items to shortcuts list.  Items that are themselves menus
**   are added recursively.  This is to support nested menus.
**/
    private void addMenuItems(String prefix,JMenu menu) {
        // getMenu yields null for a menu bar slot that is not a JMenu, so such slots add nothing.
        if (menu == null) return;
        for (int i=0; i<menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            // Separators come back from getItem as null.
            if (item == null) continue;

            Class c;
            try {
                c = Class.forName("javax.swing.JMenu");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            // This is an instanceof JMenu test. A JMenu is itself a JMenuItem, so submenus are
            // recursed into here rather than listed as shortcuts.
            if (c.isInstance(item)) { // recurse to submenu
                // The prefix holds the text of every enclosing menu. Open in submenu Recent of File is
                // named "File>Recent:Open", and deeper levels show every menu name on the path.
                addMenuItems(prefix+menu.getText()+">",(JMenu)item);
            } else {
                shortcuts.addElement(
                   new ShortcutItem(starter.getShortcutMap(),item,prefix+menu.getText()+":"+item.getText()));
            }
        }
    }
    
/** Reads a menu bar tree and imports any menu item it finds into the
**     shortcuts list.
**/
    private void readMenuBar(JMenuBar menuBar) {
        shortcuts = new ShortcutItemList();
        for (int i=0; i<menuBar.getMenuCount(); i++) {
            addMenuItems("",menuBar.getMenu(i));
        }
    }

    /**
     * The copy shares menu items with this set and has no file, so save writes it to a new file
     * named after the given name.
     */
    public ShortcutSet withName(String name) {
        ShortcutSet set = new ShortcutSet();
        set.name = name;
        set.shortcuts = this.shortcuts.copy();
        return set;
    }

    public ShortcutItem getShortcut(int i) {
        return shortcuts.getItem(i);
    }

    public boolean isDefault() {
        // Case is ignored, so "default" also marks the default set.
        return name.equalsIgnoreCase("Default");
    }

    public String getName() {
        return name;
    }
    
    public ShortcutItemList getShortcuts() {
        return shortcuts;
    }
    
    public void deleteFile() {
        if (fileName != null) FileUtil.deleteFile(fileName);
    }

    public void save(ProgramStarter starter) throws IOException {
        // Only sets without a file reach this branch; the first save fixes their file name.
        if (fileName == null) {
            fileName = starter.getSettings().getShortcutFile(
                name + ".txt");
        }
        IniFile file = new IniFile(fileName);
        shortcuts.save(file);
        file.save();
    }
    
    public void applyShortcuts() {
        // Menu items are shared between sets, so applying this set overwrites accelerators another
        // set applied.
        shortcuts.applyAll();
    }
    
}
