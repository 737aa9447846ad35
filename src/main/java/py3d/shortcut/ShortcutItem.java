package py3d.shortcut;

import app.license.IniFile;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/** Manages the individual shortcut of a menu item, providing the rendered
**     shortcut label, and
**    for loading/saving to and from disk.
**/
public class ShortcutItem {
    private ShortcutMap manager;
    private String  label,
                    shortcutText="",
                    commandName;
    private KeyStroke keyStroke=null;
    private JMenuItem menuItem;

    public ShortcutItem() {
    }
/** Creates a Shortcut item object linked with the given menu item.
**     commandName names the command and starts the rendered label.
**/
    public ShortcutItem(ShortcutMap manager,JMenuItem menuItem,String commandName) {
        this.manager = manager;
        this.commandName = commandName;
        this.menuItem = menuItem;
        refreshLabel();
    }
    
/** Saves this shortcut into the given file.
**/
    public void save(IniFile file) {
        // Items without shortcut text are left out. Because the list clears the section first,
        // clearing a shortcut removes it from the file.
        if (shortcutText.length() > 0) {
            file.setString("Shortcuts",commandName,shortcutText);
        }
    }

/** Refreshes the rendered label for this shortcut.
**/
    private void refreshLabel() {
        String name = commandName + '.';
        // Pads with dots to 50 characters before the shortcut text: "File:Open" plus a dot is 10
        // characters, so 40 more dots follow. A name of 50 or more characters gets a single dot.
        for (int i=name.length(); i<50; i++) name = name + '.';
        // keyStroke may be null here; shortcutText is whatever describe returns for it.
        shortcutText = manager.describe(keyStroke);
        label = name + shortcutText;
    }
    
/** Given a key stroke description, sets the key and invokes refreshLabel().
**/
    public boolean lookupKey(String keyStroke) {
        this.keyStroke = manager.parseStroke(keyStroke);
        // The label is refreshed even when parsing fails; the result tells whether a key stroke
        // was found.
        refreshLabel();
        if (this.keyStroke != null) return true;
        return false;
    }
    
    public void setKeyStroke(KeyStroke keyStroke) {
        this.keyStroke = keyStroke;
        refreshLabel();
    }

    public String getShortcutText() {
        return shortcutText;
    }
    
    public KeyStroke getLabel() {
        return keyStroke;
    }
    
    public String getCommandName() {
        return commandName;
    }

    public boolean matchesName(String name) {
        // Only the argument is trimmed; a null argument throws.
        return commandName.equalsIgnoreCase(name.trim());
    }

    public boolean matchesKey(KeyStroke keyStroke) {
        // An item without a stroke never matches, not even a null argument.
        if (this.keyStroke == null) return false;
        return this.keyStroke.equals(keyStroke);
    }

    public boolean matchesText(String text) {
        return shortcutText.equalsIgnoreCase(text.trim());
    }

    /**
     * The copy shares the menu item and manager, so applying either copy changes the same menu
     * item.
     */
    public ShortcutItem copy() {
        ShortcutItem item = new ShortcutItem();
        item.manager = this.manager;
        item.label = this.label;
        item.shortcutText = this.shortcutText;
        item.commandName = this.commandName;
        item.keyStroke = this.keyStroke;
        item.menuItem = this.menuItem;
        return item;
    }
    
    public void applyAccelerator(KeyStroke keyStroke) {
      Class c;
      try {
        c = Class.forName("javax.swing.JMenu");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      // JMenu rejects accelerators by throwing an Error, so submenus are skipped.
      if (!c.isInstance(menuItem))
        menuItem.setAccelerator(keyStroke);
    }
    
    public void reapply() {
        // A null key stroke removes the menu item's accelerator.
        applyAccelerator(keyStroke);
    }

    public String toString() {
        return label;
    }

    public void activate() {
        // Runs the item's action as if the user clicked it.
        menuItem.doClick();
    }
    
}
