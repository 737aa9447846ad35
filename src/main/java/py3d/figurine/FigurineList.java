/*
 * Shows the uniform parts of one figurine as a single-selection list and reports each settled
 * selection change as a "UserInput" property change. Part names carry a group prefix before a dot;
 * names ending in ".all" or ".none" act as group-wide entries, and getSelectedSymbols returns
 * every entry in the selected entry's group. The items array stays null until setFigurine fills
 * it, and both the list model and the group query read from it.
 */
package py3d.figurine;

import app.scene.Figurine;
import app.swing.TypingLabel;

import java.awt.Component;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FigurineList
  extends JScrollPane
{
  // =========================================================================
  // Fields
  // =========================================================================
  private JList list = new JList();
  /**
   * Entries in display order, which is the reverse of the figurine's key order.
   */
  Entry[] items;


  // =========================================================================
  // Constructors
  // =========================================================================
  public FigurineList()
  {
    try
    {
      initUi();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  } // ctor


  // =========================================================================
  // Initialization
  // =========================================================================
  private void initUi()
    throws Exception
  {
    // The renderer also greys entries when this scroll pane is disabled.
    list.setCellRenderer(new EntryRenderer(this));
    list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) { onSelectionChanged(e); }
    });
    list.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    this.getViewport().add(list);
  } // initUi()


  // =========================================================================
  // Private methods
  // =========================================================================
  private boolean isComponentEnabled()
  {
    return this.isEnabled();
  } // isComponentEnabled()
  private void selectFirstItem()
  {
    if (items.length > 0)
      list.setSelectedIndex(0);
  } // selectFirstItem()


  // =========================================================================
  // UI EVENT HANDLERS
  // =========================================================================
  private void onSelectionChanged(ListSelectionEvent e)
  {
    // Waits for the selection to settle, so a drag reports once instead of on every step.
    if (!e.getValueIsAdjusting())
      firePropertyChange("UserInput", "", "Selection");
  } // onSelectionChanged()


  // =========================================================================
  // Public methods
  // =========================================================================
  public void setFigurine(Figurine d)
  {
    // A null figurine leaves the current list unchanged.
    if (d == null) return;
    String[] keys = d.getUniformKeys();
    String[] values = d.getUniformValues();

    Vector list = new Vector();
    // Walks keys from last to first, so keys a, b, c are listed as c, b, a; values are read at the
    // same index and are used as the display labels.
    for (int i = keys.length - 1; i >= 0; i--)
      list.addElement(new Entry(keys[i], values[i]));
    items = new Entry[list.size()];
    list.copyInto(items);
    // Keeps the previous selected index: with 5 selected and 3 new entries, selection moves to the
    // first entry; with nothing selected, nothing is selected.
    int selected = this.list.getSelectedIndex();

    this.list.setModel(new AbstractListModel() {
      public int getSize() { return items == null ? 0 : items.length; }
      public Object getElementAt(int index) { return items[index]; }
    });
    if (selected >= items.length)
      selectFirstItem();
    else if (selected >= 0)
      this.list.setSelectedIndex(selected);

    // Fired unconditionally so listeners refresh even when the selected index is unchanged.
    firePropertyChange("UserInput", "", "Selection");
  } // setFigurine()

  public String getSelectedPartName()
  {
    Entry part = ( Entry )list.getSelectedValue();
    return ( part == null ? null : part.getName() );
  } // getSelectedPartName()
  public String[] getSelectedSymbols()
  {
    String uniform = this.getSelectedPartName();
    if (uniform == null) return null;
    // Only the text before the first dot is the group, so "coat.red.dark" gives the group "coat";
    // a name without a dot has no group and yields null.
    int dot = uniform.indexOf('.');
    if (dot == -1) return null;

    uniform = uniform.substring(0, dot);
    Vector list = new Vector();
    for (int i = 0; i < items.length; i++)
    {
      Entry e = this.items[i];
      // Matching is case-insensitive and includes the dot, so group "coat" does not match
      // "coats.blue".
      if (e.matchesPrefix(uniform)) list.addElement(e.getName());
    }
    String[] array = new String[list.size()];
    list.copyInto(array);
    return array;
  } // getSelectedSymbols()

  public void setEnabled(boolean value)
  {
    // The inner JList must be disabled as well, or it would still accept selections.
    list.setEnabled(value);
    super.setEnabled(value);
  } // setEnabled()

  public boolean isAllSelected()
  {
    Entry part = ( Entry )list.getSelectedValue();
    return ( part == null ? false : part.isAll() );
  } // isAllSelected()
  public boolean isNoneSelected()
  {
    Entry part = ( Entry )list.getSelectedValue();
    return ( part == null ? false : part.isNone() );
  } // isNoneSelected()


  // =========================================================================
  // Private types
  // =========================================================================
  class Entry
  {
    private String name, label;
    public Entry(String name, String label)
    {
      this.name = name;
      this.label = label;
    } // ctor
    public String toString()
    {
      // ".all" entries are shown flush and every other entry is indented beneath them.
      return ( this.isAll() ? label : "   - " + label );
    } // toString()
    public String getName()
    {
      return name;
    } // getName()
    public boolean isAll()
    {
      return ( this.name.toLowerCase().endsWith(".all") );
    } // isAll()
    public boolean isNone()
    {
      return ( this.name.toLowerCase().endsWith(".none") );
    } // isNone()
    public boolean matchesPrefix(String uniform)
    {
      String arg = uniform.toLowerCase() + '.';
      return this.name.toLowerCase().startsWith(arg);
    } // matchesPrefix(uniform)
  } // Entry class

  private static class EntryRenderer
    extends TypingLabel
    implements ListCellRenderer
  {
    final FigurineList owner;
    private EntryRenderer(FigurineList owner)
    {
      this.owner = owner;
    } // ctor
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      // One label is reused for every cell, so each call resets text, colours, enabled state and
      // font.
      setText(((Entry)value).toString());
      if (isSelected)
      {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else
      {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      setEnabled(owner.isComponentEnabled());
      setFont(list.getFont());
      // Opaque so the selection background is actually painted.
      setOpaque(true);
      return this;
    } // getListCellRendererComponent()
  } // EntryRenderer class


} // class FigurineList
