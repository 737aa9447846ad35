/*
 * Shows a scrollable, single-selection list of helper prompts, each with a checked flag, and
 * writes those flags back to the settings. load stores the helper manager and settings and then
 * calls rebuildItems, so it must run before rebuildItems or saveItems. rebuildItems builds one
 * Item per prompt key, parses each item's label and data from its prompt text, sorts the items by
 * label and installs them in the list model. A settled selection change and every rebuild fire a
 * "UserInput" property change.
 */
package py3d.helper;

import app.swing.TypingLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import py3d.setup.ProgramStarter;
import py3d.setup.Settings;

public 
class 
SelectionList
extends JScrollPane
{
    
    /**
     * Set by load; supplies the prompt keys, the prompt text and the initial enabled flag for each
     * item.
     */
    private HelperManager source;
    /**
     * Set by load; receives each item's checked flag in saveItems.
     */
    private Settings settings;
    
    private
    JList
    list = new JList();

    /**
     * Replaced as a whole by rebuildItems and kept in label order. The model below reads it
     * directly, so setModel is called again after each replacement.
     */
    Item[]
    items;

    private
    ListModel
    model = new AbstractListModel() {
        // Reports zero while items is still null, so the list can be shown before the first load.
        public int getSize() { return items == null ? 0 : items.length; }
        public Object getElementAt(int i) { return items[i]; }
    };
    
    public SelectionList() {
        // Setup exceptions are printed and swallowed, so the component is still constructed.
        try { setup(); } catch (Exception e) { e.printStackTrace(); }
    }
    
    private void
    setup() throws Exception {
        list.setCellRenderer(new ItemRenderer(this));
        list.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void
                valueChanged(ListSelectionEvent e) {
                    SelectionList.this.selectionChanged(e);
                }
            }
        );
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Placing the list in the viewport makes the scroll pane scroll it.
        getViewport().add(list);
    }

    private void
    selectionChanged(ListSelectionEvent e) {
        // Events fired while the user is still dragging the selection are ignored, so listeners
        // hear about each change once it has settled.
        if (!e.getValueIsAdjusting())
            firePropertyChange("UserInput", "", "Selection");
    }

    // quicksort of items[first..last] by label, ignoring case
    private void
    sortRange(int first,int last) {
        int
        here = first,
        there = last;

        if (first >= last) return;
        // Hoare-style partition around the middle element's label. Example with labels b, A, c:
        // mid is A, here stops at 0 and there stops at 1, the two swap to give A, b, c, and then
        // the ranges 0..0 and 1..2 are sorted. Items without a label compare as the empty string,
        // so they sort first.
        Item mid = items[(first+last)>>1];

        do {
            while (items[here].toString().compareToIgnoreCase(mid.toString()) < 0)
                here++;

            while (items[there].toString().compareToIgnoreCase(mid.toString()) > 0) there--;
            if (here <= there) {
                Item temp = items[here];
                items[here] = items[there];
                items[there] = temp;
                here++;
                there--;
            }
        } while (here <= there);
        if (here > there) {
            // Items left of there are not greater than mid and items right of here are not less,
            // so the two halves are sorted independently.
            sortRange(first, there);
            sortRange(here, last);
        }
    }
    
    private boolean
    isListEnabled() {
        return isEnabled();
    }
    
    private void
    selectFirst() {
        // Does nothing when the list is empty.
        if (items.length > 0) list.setSelectedIndex(0);
    }
    
    private Item
    getSelectedItem() {
        // Null when nothing is selected.
        return (Item)list.getSelectedValue();
    }
    
    public void
    load(ProgramStarter starter) {
        source = starter.getHelperManager();
        settings = starter.getAuthorization();
        rebuildItems();
    }

    public void
    rebuildItems() {
        String keys[] = source.getPromptKeys();

        Vector v = new Vector();

        // Items are collected in reverse key order; the sort below sets their final order.
        for (int i = keys.length-1; i >= 0; i--) {
            v.addElement(new Item(source,keys[i]));
        }

        items = new Item[v.size()];
        v.copyInto(items);

        // The index is read before the new model is installed and restored afterwards, so the
        // selection keeps its row position, not its item. If the list has shrunk below that
        // position, the first row is selected instead.
        int sel = list.getSelectedIndex();
        sortRange(0,items.length-1);
        list.setModel(model);
        if (sel >= items.length) selectFirst();
        else list.setSelectedIndex(sel);
        // Fired even when the index is unchanged, because a different item may now sit at that
        // index.
        firePropertyChange("UserInput","","Selection");
    }
    
    public boolean
    hasSelection() {
        if (getSelectedItem() != null) {
            return true;
        }

        return false;
    }

    public boolean
    isSelectedChecked() {
        Item item = getSelectedItem();
        if (item == null) return false;

        return item.isChecked();
    }

    public String
    getSelectedText() {
        Item item = getSelectedItem();
        if (item == null) return null;

        return item.getData();
    }

    public void
    setEnabled(boolean state) {
        // Keeps the inner list's enabled state in step with the pane's; the renderer reads the
        // pane's state through isListEnabled.
        list.setEnabled(state);
        super.setEnabled(state);
    }

    public void
    setSelectedChecked(boolean state) {
        Item item = getSelectedItem();
        if (item != null) item.setChecked(state);
        // The repaint makes the renderer show the new bold or gray style.
        list.repaint();
    }

    public void
    setAllChecked(boolean state) {
        int i;
        for (i = 0; i < items.length; i++) {
            items[i].setChecked(state);
        }
        list.repaint();
    }

    public void
    saveItems() {
        Item i;
        int n;
        for (n = 0; n < items.length; n++) {
            i = items[n];
            // Each flag is stored under the item's raw prompt key; flushSettings runs once, after
            // all items are written.
            settings.setPromptEnabled(i.getRaw(), i.isChecked());
        }
        settings.flushSettings();
    }
    
    class
    Item {

        /**
         * Starts from the helper manager's enabled flag and changes only through setChecked.
         */
        private boolean checked;
        private String raw, label = null, data;
        
        public Item(HelperManager hm, String s) {
            raw = s;
            String t = hm.getPromptText(s);

            // text is split as label>>data<<rest
            int
            i = t.indexOf(">>"),
            l = t.indexOf("<<");

            // Without "<<", data runs to the end of the text.
            if (l == -1) l = t.length();

            // Example: "Grid>>Show grid<<x" gives i 4 and l 15, so label is "Grid" and data is
            // "Show grid". If ">>" is missing, at index 0, or at index 80 or later, label and data
            // stay null, so the row shows empty text and getSelectedText returns null.
            if (i > 0 && i < 80) {
                label = t.substring(0,i);
                data = t.substring(i+2,l);
            }
            checked = hm.isHelperEnabled(s);
        }

        public String getData() {
            return data;
        }
        
        public boolean
        isChecked() {
            return checked;
        }
        
        public void setChecked(boolean f) {
            checked = f;
        }
        
        public String getRaw() {
            return raw;
        }
        
        public String toString() {
            // The label serves both as the displayed text and as the sort key.
            return (label == null ? "" : label);
        }
    }

    private static class
    ItemRenderer
    extends TypingLabel
    implements ListCellRenderer {
        
        /**
         * Read so that rows are grayed out while the whole selection list is disabled.
         */
        final SelectionList owner;

        private ItemRenderer(SelectionList list) {
            owner = list;
        }
        
        public Component
        getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Item item = (Item)value;
            // One label instance renders every row, so each property is set again on every call.
            setText(item.toString());
            
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            
            else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            
            setEnabled(owner.isListEnabled());
            // The checked state overrides the foreground chosen above. Checked rows are bold black
            // and unchecked rows are plain gray, even when selected.
            if (item.isChecked()) { setFont(new Font("Dialog", Font.BOLD,  12)); setForeground(Color.black); }
            else { setFont(new Font("Dialog", Font.PLAIN,  12)); setForeground(Color.gray); }
            // Opaque so that the selection background is actually painted.
            setOpaque(true);
            return this;
        }
    }
    
}
