/*
 * Table model for the order summary. It holds a fixed catalogue of LineItem entries, each keyed by
 * a product code and optionally backed by a ProductSource that produces its activation code. Only
 * selected items become rows, in catalogue order, and two extra rows for shipping and total always
 * follow them. Callers bind per-item controls with addItemControls, load prices with
 * setShippingRates, attach a JTable with configureTable and recompute money with refreshTotals.
 * The total row shows whatever refreshTotals last wrote into the label given to setTotalControls,
 * so that call must come first. The inner source classes build codes from getGroupCode, so
 * setGroupCode changes every code they produce.
 */
package py3d.activation;

import app.ftp.SerialBlocklist;
import app.license.CodeGenerator;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import py3d.prefs.AppConstants;

import java.awt.Font;
import java.awt.Frame;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class OrderTableModel extends AbstractTableModel
    {
    private CatalogDialog app;
    private SerialBlocklist shippingRates;
    /**
     * Catalogue order set by the constructor is also the order of visible rows, of
     * getSelectedCodes and of which item the lookup methods return first.
     */
    private Vector items = new Vector();
    private NumberFormat priceFormat = new DecimalFormat("#0.00");
    private NumberFormat quantityFormat = new DecimalFormat("#0");
    /**
     * Running total written by refreshTotals and read by formatTotal(false); computeSubtotal uses
     * its own local of the same name and never touches this field.
     */
    private float subtotal = 0.0f;

    private TypingLabel totalLabel = null;
    /**
     * Null until setGroupCode; getGroupCode falls back to the licence serial number while it is
     * null or empty.
     */
    private String groupCode = null;
    private LicenseInfo orderListener = null;
    private AntialiasedButton checkoutButton = null;
    private String[] columnNames = { "Product", "Activation Code (or SN)", "Price", "Qty", "Amt" };
    /**
     * When false, column 1 yields null for item rows and the renderer shows it as blank.
     */
    private boolean showCodes = false;
    private float shippingCost = 0f;
    private int fontSize = 11;
    /**
     * Kept so setFontSize can re-run configureTable on the same table.
     */
    private JTable table = null;

    /**
     * Upgrade entries use a "from:to" code such as "3DJH:3DJPRO"; hasUpgradeItem relies on that
     * colon form, and the plain edition codes are what getBaseItem matches.
     */
    public OrderTableModel(CatalogDialog app)
        {
        this.app = app;

        // Code, Description, Source
        items.add(new LineItem(this, "3DJH", "3D Basic Edition",
                new ActivationCodeProduct("3DJH")));

        items.add(new LineItem(this, "3DJIA", "3D Interactive Edition",
                new ActivationCodeProduct("3DJIA")));

        items.add(new LineItem(this, "3DJPRO", "3D Professional Edition (includes all Plug-Ins)",
                new ActivationCodeProduct("3DJPRO")));
        
        // Director's Viewer
        items.add(new LineItem(this, "3DJV", "3D Director's Viewer (1 year subscription)",
                new DirectorViewerProduct()));

        // Upgrades
        items.add(new LineItem(this, "3DJH:3DJIA", "3D Interactive Upgrade",
                new ActivationCodeProduct("3DJIA")));
        items.add(new LineItem(this, "3DJH:3DJPRO", "3D Professional Upgrade",
                new ActivationCodeProduct("3DJPRO")));
        items.add(new LineItem(this, "3DJIA:3DJPRO", "3D Professional Upgrade",
                new ActivationCodeProduct("3DJPRO")));

        // Plug-ins
        items.add(new LineItem(this, "PLGF", "Floor Cover Plug-In",
                new PluginProduct("3D Floor Cover Plug-In")));
        items.add(new LineItem(this, "PLGT", "Traditional Tools Plug-In",
                new PluginProduct("Traditional Tool Set")));
        items.add(new LineItem(this, "PLGL", "Spiral Tool Plug-In",
                new PluginProduct("Halden Spiral Drawing Tool")));
        items.add(new LineItem(this, "PLGD", "Personalized Drill Book Plug-In",
                new PluginProduct("Personalized Drill Books")));

        // Performer's Practice Tools
        items.add(new LineItem(this, "PPT:GRP", "Performer's Practice Tools Group Subscription",
                new PracticeToolsGroupProduct()));

        // These two entries carry no source, unlike every entry above.
        items.add(new LineItem(this, "PPT:ONE", "Performer's Practice Tools", null));
        items.add(new LineItem(this, "MPAD", "Acme March Pad ", null));
        }

    /**
     * Same as the spinner variant with no spinner. A code not in the catalogue is ignored without
     * error.
     */
    public void addItemControls(String code, JToggleButton toggle, 
            TypingLabel nameLabel, TypingLabel priceLabel, AntialiasedButton linkButton)
        {
        addItemControlsWithSpinner(code, toggle, nameLabel, priceLabel, null, linkButton);
        }

    public void addItemControlsWithSpinner(String code, JToggleButton toggle, 
            TypingLabel nameLabel, TypingLabel priceLabel, JSpinner spinner,
            AntialiasedButton linkButton)
        {
        LineItem item = findItem(code);
        if (item != null)
            item.bind(toggle, nameLabel, priceLabel, spinner, linkButton);
        }

    public void setTotalControls(TypingLabel totalLabel, AntialiasedButton checkoutButton)
        {
        this.totalLabel = totalLabel;
        this.checkoutButton = checkoutButton;
        }

    /**
     * The rates object must be non-null, because it is read below. Every item reloads from its
     * source first, then the shipping cost is read under the "SHIP" key for the current version,
     * passing the current shippingCost as the last argument. The table is then told all data
     * changed.
     */
    public void setShippingRates(SerialBlocklist rates)
        {
        this.shippingRates = rates;

        for (Enumeration e = items.elements(); e.hasMoreElements(); )
            {
            LineItem item = (LineItem)e.nextElement();
            item.loadFromSource();
            }

        shippingCost = shippingRates.getFloat(CatalogDialog.getVersion(), "SHIP", shippingCost);

        fireTableDataChanged();
        }

    /**
     * A null table is stored and nothing else happens, so setFontSize can be called before a table
     * exists.
     */
    public void configureTable(JTable table)
        {
        this.table = table;
        if (table == null) return;

        // Model needs to be set first, else the column widths will get reset again.
        table.setModel(this);
        table.setFont(new Font("Tahoma", Font.PLAIN, fontSize));
        // Mode 4 is JTable.AUTO_RESIZE_ALL_COLUMNS; each column's minimum equals its preferred
        // width, so shrinking cannot squeeze a column below getColumnWidth.
        table.setAutoResizeMode(4);
        for (int i = 0; i < table.getColumnCount(); i++)
            {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setPreferredWidth(getColumnWidth(i));
            column.setMinWidth(getColumnWidth(i));
            
            // Column 0 keeps the default renderer; the code column is centred, the money and
            // quantity columns are right-aligned, and only the amount column is bold.
            if (i == 1)
              column.setCellRenderer(new AlignedCellRenderer(this, SwingConstants.CENTER, Font.PLAIN));
            if (i == 2)
                column.setCellRenderer(new AlignedCellRenderer(this, SwingConstants.RIGHT, Font.PLAIN));
            if (i == 3)
                column.setCellRenderer(new AlignedCellRenderer(this, SwingConstants.RIGHT, Font.PLAIN));
            if (i == 4)
                column.setCellRenderer(new AlignedCellRenderer(this, SwingConstants.RIGHT, Font.BOLD));
            }

        // A fresh header is built so it uses the current fontSize; sharing the table's column
        // model keeps its columns in step with the table.
        JTableHeader header = new JTableHeader();
        header.setFont(new Font("Tahoma", Font.BOLD, fontSize));
        header.setColumnModel(table.getColumnModel());
        table.setTableHeader(header);

        fireTableDataChanged();
        }

    private LineItem getItem(int index) 
        {
        return (LineItem)items.elementAt(index);
        }

    public Object getValueAt(int row, int col)
        {
        // The last two rows are synthetic. With three selected items there are five rows: rows 0
        // to 2 are items, row 3 is shipping and row 4 is total, and only columns 0 and 4 carry
        // text in those two rows.
        if (row == getRowCount() - 2)    // shipping cost
            {
            if (col == 0)
                return "Shipping";
            else if (col == 4)
                return formatSubtotal();
            
            return "";
            }
        else if (row == getRowCount() - 1)
            {
            if (col == 0)
                return "Total";
            else if (col == 4)
                return getTotalText();
            
            return "";
            }

        // row is below countVisibleItems here, so getVisibleItem returns an item.
        LineItem item = getVisibleItem(row);
        if (col == 0)
            return item.getDescription();
        else if ((col == 1) && showCodes)
            return item.getProductCode();
        else if (col == 2)
            return priceFormat.format(item.getPrice());
        else if (col == 3)
            return Integer.toString(item.getQuantity());
        else if (col == 4)
            return priceFormat.format(item.getCost());

        // Reached for column 1 while codes are hidden; the renderer turns null into an empty cell.
        return null;
        }

    public int getRowCount()
        {
        // Never below 2, so an empty order still shows the shipping and total rows.
        return countVisibleItems() + 2;
        }

    /**
     * Used as both preferred and minimum width by configureTable; any index outside 0 to 4 gets 0.
     */
    public int getColumnWidth(int col)
        {
        if (col == 0)
            return 180;
        else if (col == 1)
            return 175;
        else if (col == 2)
            return 40;
        else if (col == 3)
            return 30;
        else if (col == 4)
            return 40;

        return 0;
        }

    public int getColumnCount()
        {
        return columnNames.length;
        }

    public String getColumnName(int column)
        {
        return columnNames[column];
        }

    /**
     * Maps a row to the row-th selected item by walking the catalogue. If items 1, 4 and 9 are
     * selected, row 2 returns item 9; a row at or past the selected count returns null.
     */
    LineItem getVisibleItem(int row)
        {
        int count = 0;
        for (int i = 0; i < items.size(); i++)
            {
            LineItem item = getItem(i);
            if (item.isSelected())
                {
                if (count == row)
                    return item;

                count += 1;
                }
            }

        return null;
        }

    int countVisibleItems()
        {
        int count = 0;
        for (int i = 0; i < items.size(); i++)
            if (getItem(i).isSelected()) count += 1;

        return count;
        }

    /**
     * Case-insensitive and first match wins, so "plgf" finds the "PLGF" entry; returns null for an
     * unknown code.
     */
    LineItem findItem(String code)
        {
        for (int i = 0; i < items.size(); i++)
            {
            LineItem item = getItem(i);
            if (item.getProductCode().equalsIgnoreCase(code))
                return item;
            }
            
        return null;
        }

    void setItemSelected(String code, boolean selected)
        {
        LineItem item = findItem(code);
        if (item != null)
            item.setSelected(selected);
        }

    void setItemFlag(String code, boolean flag)
        {
        LineItem item = findItem(code);
        if (item != null)
            item.setSelected(flag);
        }

    /**
     * Fires a full refresh because the change alters column 1 of every item row.
     */
    void setShowActivationCodes(boolean show)
        {
        showCodes = show;
        fireTableDataChanged();
        }

    void setFontSize(int size)
        {
        fontSize = size;
        // Reconfiguring rebuilds the header with the new size; the cell renderers read fontSize on
        // each paint.
        configureTable(this.table);
        }

    String getItemDuration(String code)
        {
        LineItem item = findItem(code);
        if (item == null)
            return "(information not available)";

        // A level of 365 reads "1 year"; any other value is shown as days, e.g. 30 gives "30
        // days".
        return (item.getLevel() == 365) ? "1 year" : item.getLevel() + " days";
        }

    String getTotalText()
        {
        return totalLabel.getText();
        }

    /**
     * true returns the total label's text; false formats the subtotal field with no decimals, e.g.
     * 149.6 gives "150".
     */
    String formatTotal(boolean flag)
        {
        return flag ? getTotalText() : quantityFormat.format(subtotal);
        }

    /**
     * Adds getDiscountTotal only for selected items whose discount is positive. A non-zero result
     * is raised to at least shippingCost: with shippingCost 5, a sum of 3 becomes 5, a sum of 12
     * stays 12, and 0 stays 0.
     */
    float computeSubtotal()
        {
        float subtotal = 0f;
        for (int i = 0; i < items.size(); i++)
            {
            LineItem item = getItem(i);
            if (item.isSelected() && item.getDiscount() > 0f)
                subtotal += item.getDiscountTotal();
            }

        if (subtotal > 0f)
            subtotal = Math.max(shippingCost, subtotal);

        return subtotal;
        }

    String formatSubtotal()
        {
        // Two decimals; this is the value shown in the shipping row's amount column.
        return priceFormat.format(computeSubtotal());
        }

    /**
     * Returns the stored codes of selected items in catalogue order, or an empty array if none are
     * selected.
     */
    String[] getSelectedCodes()
        {
        Vector v = new Vector();
        for (int i = 0; i < items.size(); i++)
            {
            LineItem item = getItem(i);
            if (item.isSelected())
                v.add(item.getProductCode());
            }

        String[] code = new String[v.size()];
        v.copyInto(code);
        return code;
        }

    /**
     * Matches only the three "from:to" upgrade entries; the plain "3DJIA" and "3DJPRO" codes lack
     * the colon and do not count.
     */
    boolean hasUpgradeItem()
        {
        String[] code = getSelectedCodes();
        for (int i = 0; i < code.length; i++)
            {
            if (code[i].indexOf(":3DJIA") != -1)
                return true;
            if (code[i].indexOf(":3DJPRO") != -1)
                return true;
            }
        
        return false;
        }
    
    boolean hasPlugIns()
        {
        String[] code = getSelectedCodes();
        for (int i = 0; i < code.length; i++)
            {
            // A substring test, so any selected code containing "PLG" anywhere counts as a
            // plug-in.
            if (code[i].indexOf("PLG") != -1)
                return true;
            }
        
        return false;
        }
    
    boolean hasPracticeGroup()
        {
        String[] code = getSelectedCodes();
        for (int i = 0; i < code.length; i++)
            {
            // "PPT:ONE" does not contain this text, so only the group subscription counts.
            if (code[i].indexOf("PPT:GRP") != -1)
            	{
                return true;
            	}
            }
        
        return false;
        }

    LineItem getDirectorViewerItem()
        {
        for (int i = 0; i < items.size(); i++)
            {
            LineItem item = getItem(i);
            // An exact, case-sensitive match, unlike findItem.
            if (item.isSelected() && item.getProductCode().equals("3DJV"))
                return item;
            }

        return null;
        }

    public LineItem onOpen()
        {
        for (int i = 0; i < items.size(); i++)
            {
            LineItem item = getItem(i);
            if (item.isSelected() && ((item.getProductCode().indexOf(".2:") != -1)
                    | (item.getProductCode().indexOf(".3:") != -1)
                    | (item.getProductCode().indexOf(".4:") != -1)))
                return item;
            }

        return null;
        }

    /**
     * Returns the first selected full edition in catalogue order, so if "3DJH" and "3DJPRO" are
     * both selected, "3DJH" wins. Upgrade codes such as "3DJH:3DJIA" never match because the whole
     * code is compared.
     */
    public LineItem getBaseItem()
        {
        for (int i = 0; i < items.size(); i++)
            {
            LineItem item = getItem(i);
            if (!item.isSelected())
                continue;

            if (item.getProductCode().equalsIgnoreCase("3DJH"))
                return item;
            else if (item.getProductCode().equalsIgnoreCase("3DJIA"))
                return item;
            else if (item.getProductCode().equalsIgnoreCase("3DJPRO"))
                return item;
            }
            
        return null;
        }

    /**
     * Returns the catalogue's own spelling of a code found case-insensitively, or null if it is
     * absent.
     */
    String setText2(String code)
        {
        for (int i = 0; i < items.size(); i++)
            {
            LineItem item = getItem(i);
            if (item.getProductCode().equalsIgnoreCase(code))
                return item.getProductCode();
            }
            
        return null;
        }

    String onClose()
        {
        return setText2("PPT:GRP");
        }

    /**
     * Scans every item without stopping early; true if any selected item has a positive discount.
     */
    boolean hasPricedItems()
        {
        boolean source = false;
        for (int i = 0; i < items.size(); i++)
            {
            LineItem item = getItem(i);
            if (item.isSelected() && (item.getDiscount() > 0f))
                source = true;
            }

        return source;
        }

    /**
     * Read by all three code-building sources, so the same items yield different codes once a
     * group code is set.
     */
    String getGroupCode()
        {
        // A null or empty group code falls back to the licence's serial number.
        if (groupCode == null)
           return app.getLicense().getActivation().getSerialNumber();
        else if (groupCode.length() == 0)
            return app.getLicense().getActivation().getSerialNumber();

        return groupCode;
        }

    void setGroupCode(String c)
        {
        // The argument must be non-null; upper-casing makes codes derived from it independent of
        // how the name was typed.
        this.groupCode = c.toUpperCase();
        }

    void setOrderListener(LicenseInfo listener)
        {
        this.orderListener = listener;
        }

    LicenseInfo getOrderListener()
        {
        return orderListener;
        }

    SerialBlocklist getShippingRates()
        {
        return shippingRates;
        }

    Frame getParentFrame()
        {
        return app.getFrame();
        }

    void appendItemInfo(StringBuffer e, String method)
        {
        // Appends each selected item's description in row order, passing the method text through
        // unchanged.
        for (int i = 0; i < countVisibleItems(); i++)
            {
            LineItem item = getVisibleItem(i);
            e.append(item.describe(method));
            }
        }

    /**
     * Starts the field from zero, refreshes each item's display and adds getCost over every
     * catalogue item, not only selected ones, then adds computeSubtotal. For costs 20 and 10 and a
     * computeSubtotal of 5, the label reads "35.00" and checkout is enabled; checkout stays
     * disabled while the total is zero or less.
     */
    void refreshTotals()
        {
        subtotal = 0f;
        for (int i = 0; i < items.size(); i++)
            {
            LineItem item = getItem(i);
            item.refreshDisplay();
            subtotal += item.getCost();
            }

        subtotal += computeSubtotal();

        if (totalLabel != null)
            totalLabel.setText(priceFormat.format(subtotal));

        if (checkoutButton != null)
            checkoutButton.setEnabled(subtotal > 0f);
        }

    /**
     * Obtains activation codes for an edition or upgrade from the license codebook.
     */
    class ActivationCodeProduct extends ProductSource
        {
        private String code;

        public ActivationCodeProduct(String productCode)
            {
            this.code = productCode;
            }

        /**
         * Delegates to the licence activation with this product's code and the current group code,
         * so the result changes when setGroupCode is called.
         */
        public String generateCode()
            {
            return app.getLicense().getActivation().computeSerialCheck(code, getGroupCode());
            }
        }

    /**
     * Builds activation codes for the 3D Director's Viewer.
     */
    class DirectorViewerProduct extends ProductSource
        {
        public DirectorViewerProduct()
            {
            }

        public String generateCode()
            {
            // The item's level drives the timed segment; the signature is computed over everything
            // built before it, so it must be appended last.
            int value = item.getLevel();
			String code = "DIR";

            code += CodeGenerator.formatModelSuffix(
                    CodeGenerator.selectCode(CodeGenerator.FLAG_ON));

            code += CodeGenerator.productCodeFor("3DJV");
            code += CodeGenerator.timedKCode(value);
            code += CodeGenerator.signatureBody(code, "", AppConstants.getInstallationSeed());
            return code;
            }
        }

    /**
     * Builds plug-in activation codes from the group code and the plug-in name.
     */
    class PluginProduct extends ProductSource
        {
        private String itemName;

        public PluginProduct(String name)
            {
            this.itemName = name;
            }

        public String generateCode()
            {
            // Only the letters of the plug-in name go into the key, so spaces and punctuation in
            // the name have no effect.
            return CodeGenerator.nameKey(getGroupCode(), CodeGenerator.stripToLetters(itemName));
            }
        }
    
    /**
     * Builds Performer's Practice Tools group activation codes.
     */
    class PracticeToolsGroupProduct extends ProductSource
        {
        public PracticeToolsGroupProduct()
            {
            }

        public String generateCode()
            {
            // Built as "PPT", then the group code, then the timed segment for the item's level;
            // the final segment encodes the sum of character codes of that prefix, so it has to
            // come after all other parts.
            int value = item.getLevel();
			String code = "PPT";
			code += getGroupCode();
			code += CodeGenerator.timedKCode(value);
			code += CodeGenerator.encodeSegment(CodeGenerator.sumCharCodes(code));
            return code;
            }
        }

    /**
     * One renderer instance paints many cells, so alignment and font are set again on every
     * setValue instead of once in the constructor.
     */
    private static class AlignedCellRenderer extends DefaultTableCellRenderer 
        {
        private int alignment = SwingConstants.LEFT;
        private int fontStyle = Font.PLAIN;
        final OrderTableModel model;
        
        public AlignedCellRenderer (OrderTableModel tableModel, int alignment, int fontStyle) 
            {
            this.model = tableModel;
            this.alignment = alignment;
            this.fontStyle = fontStyle;
            }

        public void setValue(Object value)
            {
            setHorizontalAlignment(alignment);
            // Reads the model's fontSize at paint time, so a setFontSize change shows on the next
            // repaint.
            setFont(new Font("Dialog", fontStyle, model.fontSize));
            // getValueAt returns only strings or null, so the cast holds; null becomes an empty
            // cell.
            if (value == null) 
                setText("");
              else 
                setText((String)value);
            }
        }
    }
