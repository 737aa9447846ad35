/*
 * Loads the map section of INI text into a list of entries. Each entry pairs a symbol, which is
 * the INI key, with a key name and an integer key code. Lookups between these search the entries
 * in order and take the first match. The class also turns a KeyStroke into text, made of modifier
 * words followed by the key name, and parses such text back into a KeyStroke through the same key
 * names.
 */
package py3d.shortcut;

import app.license.IniFile;

import java.awt.event.InputEvent;
import java.util.Vector;

import javax.swing.KeyStroke;

public class ShortcutMap {
    private Vector entries = new Vector();

    /**
     * Each value must hold a key name and a key code separated by a space; for example, Enter 10
     * gives the name Enter and the code 10. Entries that fail to parse are printed and skipped,
     * and the map keeps the rest.
     */
    public ShortcutMap(String contents) {
        IniFile iniFile = new IniFile(contents);
        String[] keySymbols = iniFile.getKeys("map");
        for (int i = 0; i < keySymbols.length; i++) {
            String symbol = keySymbols[i];
            String values = iniFile.getString("map", symbol, null);
            try {
                entries.add(new MapEntry(symbol, values));
            } catch (Exception e) {
                System.out.println("Invalid map entry: " + symbol + "=" + values);
            }
        }
    }

    /**
     * Entries are kept in a raw Vector, hence the cast.
     */
    private MapEntry entryAt(int index) {
        return (MapEntry) entries.elementAt(index);
    }

    public String symbolForCode(int keyCode) {
        for (int i = 0; i < entries.size(); i++) {
            // Returns the first entry with this code, or null when no entry has it.
            if (entryAt(i).keyCode == keyCode) return entryAt(i).symbol;
        }
        return null;
    }

    public String nameForCode(int keyCode) {
        for (int i = 0; i < entries.size(); i++) {
            if (entryAt(i).keyCode == keyCode) return entryAt(i).keyName;
        }
        return null;
    }

    public String nameForStroke(KeyStroke stroke) {
        return nameForCode(stroke.getKeyCode());
    }

    public int codeForName(String name) {
        for (int i = 0; i < entries.size(); i++) {
            // Names match case-insensitively; -1 means no entry has the name.
            if (entryAt(i).keyName.equalsIgnoreCase(name)) return entryAt(i).keyCode;
        }
        return -1;
    }

    public String modifierText(int modifiers) {
        StringBuffer output = new StringBuffer();
        // The words come out in a fixed order, each followed by a space, so control plus shift
        // gives "ctrl shift " ready for a key name to be appended. The meta mask is written as
        // command.
        if ((modifiers & InputEvent.CTRL_MASK) != 0) output.append("ctrl ");
        if ((modifiers & InputEvent.ALT_MASK) != 0) output.append("alt ");
        if ((modifiers & InputEvent.SHIFT_MASK) != 0) output.append("shift ");
        if ((modifiers & InputEvent.META_MASK) != 0) output.append("command ");
        return output.toString();
    }

    public String modifierTextOf(KeyStroke stroke) {
        return modifierText(stroke.getModifiers());
    }

    public String describe(KeyStroke stroke) {
        // A null stroke is described as the empty string.
        if (stroke == null) return "";
        String symbol = nameForCode(stroke.getKeyCode());
        String prefix = modifierTextOf(stroke);
        StringBuffer output = new StringBuffer().append(prefix).append(symbol);
        return output.toString();
    }

    public KeyStroke parseStroke(String symbol) {
        // Words are split on single spaces.
        String[] words = symbol.split(" ");
        int modifiers = 0;
        boolean type = false;
        String target = null;
        int keyCode = -1;
        for (int i = 0; i < words.length; i++) {
            String part = words[i];
            if (part.length() == 1) 
                target = part; 
            if (part.equals("typed")) {
                type = true; 
            }
            else if (part.equals("shift")) {
                modifiers |= InputEvent.SHIFT_MASK; 
            }
            else if (part.equals("ctrl")) {
                modifiers |= InputEvent.CTRL_MASK; 
            }
            else if (part.equals("control")) {
                modifiers |= InputEvent.CTRL_MASK; 
            }
            else if (part.equals("meta")) {
                modifiers |= InputEvent.META_MASK; 
            }
            else if (part.equals("command")) {
                modifiers |= InputEvent.META_MASK; 
            }
            else if (part.equals("alt")) {
                modifiers |= InputEvent.ALT_MASK; 
            }
            else if (keyCode == -1) {
                // Each word that is not a modifier is looked up as a key name until one resolves,
                // and later words are ignored. For example, "ctrl shift Enter" with Enter mapped
                // to 10 gives code 10 with the control and shift masks.
                keyCode = codeForName(part);
            }
        }
        // With no key name resolved, there is no stroke.
        if (keyCode == -1) return null;
        return KeyStroke.getKeyStroke(keyCode, modifiers);
    }

    public int[] keyCodes() {
        // Codes come back in map order, one per entry, repeats included.
        int[] keyCode = new int[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            keyCode[i] = entryAt(i).keyCode;
        }
        return keyCode;
    }

/**
 * One map line: symbol is the INI key, keyName is the first word of the value and keyCode the
 * second, and any later words are ignored.
 */
class MapEntry {
    String symbol;
    String keyName;
    int keyCode;

    public MapEntry(String symbol, String values) throws Exception {
        this.symbol = symbol;
        String[] words = values.split(" ");
        keyName = words[0];
        // A value with a single word or a non-numeric second word throws, and the ShortcutMap
        // constructor reports and skips that entry.
        keyCode = Integer.parseInt(words[1]);
    }

    }
}
