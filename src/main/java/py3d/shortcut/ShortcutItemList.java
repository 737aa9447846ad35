/*
 * Keeps ShortcutItem objects in a Vector and searches them one by one in order, so the first match
 * wins for name, key and text lookups.
 */
package py3d.shortcut;

import app.license.IniFile;

import java.util.Vector;

import javax.swing.KeyStroke;

/** Vector of ShortcutItems.
**/
public class ShortcutItemList extends Vector {
    
    public void save(IniFile file) {
        // Clears the section first, because items without shortcut text write nothing, and their
        // old entries would otherwise remain in the file.
        file.clearSection("Shortcuts");
        for (int i=0; i<size(); i++) getItem(i).save(file);
    }
    
    public ShortcutItem getItem(int i) {
        return (ShortcutItem)elementAt(i);
    }
    
    public ShortcutItem findByName(String name) {
        for (int i=0; i<size(); i++) {
            if (getItem(i).matchesName(name)) return getItem(i);
        }
        return null;
    }

    /**
     * A null stroke matches no item, so the result is then null.
     */
    public ShortcutItem findByKey(KeyStroke keyStroke) {
        for (int i=0; i<size(); i++) {
            if (getItem(i).matchesKey(keyStroke)) return getItem(i);
        }
        return null;
    }

/** Finds the command name associated with the given text.  Returns null
**    if no command was found for the given text.
**/
    public String getTextFor(String text) {
        for (int i=0; i<size(); i++) {
            ShortcutItem item = getItem(i);
            if (item.matchesText(text)) return item.getCommandName();
        }
        return null;
    }
    
    /**
     * Each item is copied with its own fields, so setting a new stroke on a copy leaves the
     * original item's stroke and label unchanged.
     */
    public ShortcutItemList copy() {
        ShortcutItemList list = new ShortcutItemList();
        for (int i=0; i<size(); i++) {
            list.addElement(getItem(i).copy());
        }
        return list;
    }
      
    public void applyAll() {
        for (int i=0; i<size(); i++) getItem(i).reapply();
    }
    
}
