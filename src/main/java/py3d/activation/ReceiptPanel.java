/*
 * Builds a printable receipt on a white background. It has a header with a logo, the invoice
 * number and the date, then billing and shipping text side by side, the order's line-item table
 * and installation instructions. The dialog-taking constructor gathers the model, the printer
 * settings and the logo from the CatalogDialog, builds the layout, and fills the content once. The
 * data therefore reflects the moment the receipt is built. print() hands this panel to a
 * J2PanelPrinter through the license's PrinterSettings, shows a preview and prints only after the
 * user confirms. Failures in construction or printing are only written to standard error.
 */
package py3d.activation;

import app.license.PrinterSettings;

import com.wildcrest.j2printerworks.J2PanelPrinter;

import com.gui.swing.layout.AlignedFlowLayout;

import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class ReceiptPanel extends JPanel {
  private CatalogDialog order;
  private OrderTableModel session;
  /**
   * Printer configuration from the license; it is reset and reused for each print job.
   */
  private PrinterSettings printJob;
  /**
   * FULL style renders weekday, month name, day and year in the default locale.
   */
  private final DateFormat dateFormat = DateFormat.getDateInstance(
      DateFormat.FULL
  );
  /**
   * Must be loaded before layoutComponents runs, since the header label reads it there.
   */
  private ImageIcon logoIcon;

  private final BorderLayout mainLayout = new BorderLayout();
  private final TypingLabel iconLabel = new TypingLabel();
  private final TypingLabel invoiceLabel = new TypingLabel();
  private final TypingLabel dateLabel = new TypingLabel();
  private final JPanel contentPanel = new JPanel();
  private final BorderLayout contentLayout = new BorderLayout();
  private final JPanel headerPanel = new JPanel();
  private final JPanel bodyPanel = new JPanel();
  private final JPanel invoicePanel = new JPanel();
  private final BorderLayout headerLayout = new BorderLayout();
  private final AlignedFlowLayout invoiceLayout = new AlignedFlowLayout();
  private final GridLayout addressLayout = new GridLayout();
  private final WrappedTextArea billingText = new WrappedTextArea();
  private final WrappedTextArea shippingText = new WrappedTextArea();
  private final JPanel tablePanel = new JPanel();
  private final JScrollPane scrollPane = new JScrollPane();
  private final JTable table = new JTable();
  private final BorderLayout tableLayout = new BorderLayout();
  private final JPanel footerPanel = new JPanel();
  private final WrappedTextArea instructionsText = new WrappedTextArea();
  private final BorderLayout footerLayout = new BorderLayout();

  public ReceiptPanel() {
    try {
      layoutComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public ReceiptPanel(CatalogDialog order) {
    try {
      this.order = order;
      session = order.getState();
      // Settings, model and logo are fetched before layout; with the no-argument constructor all
      // stay null and the logo label shows no image.
      printJob = order.getLicense().getConfiguration();
      logoIcon = new ImageIcon(order.getLicense().getSettings().getImageFile(
          "pyware.whiteback.smaller.png")
      );
      layoutComponents();
      // Filling content after layout replaces the placeholder texts such as "<Invoice #>" and
      // "<date>".
      refreshContent();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void refreshContent() {
    // The date is read from the clock when the receipt is built, not taken from the order.
    dateLabel.setText(dateFormat.format(new Date(System.currentTimeMillis())));
    // The shared model configures this table and then has its font size set to 9 for the printed
    // page.
    session.configureTable(table);
    session.setFontSize(9);
    billingText.setText(order.getCreditCard().toString());
    // Shipping text appears only when the order has priced items; otherwise that column is blank.
    // Three leading newlines shift it down relative to the billing text.
    if (session.hasPricedItems()) {
      shippingText.setText(new StringBuffer("\n\n\n").append(
          order.getShipAddress().toString()).toString()
      );
    } else
      shippingText.setText("");
    // The invoice number is whatever order.getOrderResult() returns, shown after "Invoice #".
    invoiceLabel.setText(new StringBuffer("Invoice #").append(
        order.getOrderResult()).toString()
    );
    // Cleared first so the layout placeholder never prints; it stays empty unless a base item
    // exists.
    instructionsText.setText("");
    LineItem baseItem = session.getBaseItem();
    if (baseItem != null) {
      instructionsText.setText(
        new StringBuffer("To install your purchase of 3D:\n").append(
            "(1) Restart 3D.\n").append(
            "(2) If prompted, follow the installation screens and prompts.\n").
            append(
            "(3) If asked to activate your 3D program, select \"...activate ").
            append("with my Serial Number...\"\n").append(
            "(4) If not automatically filled out, enter the Serial Number: ").
            append(baseItem.getSerialSourceValue()).toString()
    );
    }
    // Marks the layout as stale so the new text lengths are measured again before the panel is
    // rendered.
    invalidate();
  }

  private void layoutComponents() throws Exception {
    billingText.setBorder(null);
    shippingText.setBorder(null);
    instructionsText.setBorder(null);
    setLayout(mainLayout);
    // logoIcon is null unless the dialog-taking constructor loaded it before this call.
    iconLabel.setIcon(logoIcon);
    iconLabel.setText("");
    setBackground(Color.white);
    invoiceLabel.setFont(new java.awt.Font("Dialog", 1, 11));
    invoiceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    invoiceLabel.setText("<Invoice #>");
    dateLabel.setFont(new java.awt.Font("Dialog", 1, 11));
    dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    dateLabel.setText("<date>");
    contentPanel.setLayout(contentLayout);
    headerPanel.setLayout(headerLayout);
    contentPanel.setOpaque(false);
    headerPanel.setOpaque(false);
    // Width 70 is overridden by NORTH placement; the 100-pixel height reserves the header band.
    headerPanel.setPreferredSize(new Dimension(70, 100));
    invoicePanel.setLayout(invoiceLayout);
    bodyPanel.setLayout(addressLayout);
    // GridLayout() starts with one row, so the two text areas added later sit side by side,
    // billing on the left and shipping on the right.
    addressLayout.setColumns(2);
    billingText.setFont(new java.awt.Font("Dialog", 0, 12));
    billingText.setOpaque(false);
    billingText.setEditable(false);
    billingText.setText("<Billing Address>");
    billingText.setLineWrap(true);
    billingText.setWrapStyleWord(true);
    shippingText.setFont(new java.awt.Font("Dialog", 0, 12));
    shippingText.setOpaque(false);
    shippingText.setEditable(false);
    shippingText.setText("<Shipping Address>");
    shippingText.setLineWrap(true);
    shippingText.setWrapStyleWord(true);
    bodyPanel.setOpaque(false);
    bodyPanel.setPreferredSize(new Dimension(478, 200));
    invoicePanel.setOpaque(false);
    tablePanel.setOpaque(false);
    tablePanel.setLayout(tableLayout);
    // Neither scroll bar is ever shown, so none appears in the printed image.
    scrollPane.setHorizontalScrollBarPolicy(
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
    );
    scrollPane.setVerticalScrollBarPolicy(
        ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
    );
    // A white viewport matches the panel's white background behind the transparent table.
    scrollPane.getViewport().setBackground(Color.white);
    scrollPane.setOpaque(false);
    table.setOpaque(false);
    instructionsText.setFont(new java.awt.Font("Dialog", 0, 11));
    instructionsText.setOpaque(false);
    instructionsText.setEditable(false);
    // The 20-pixel top margin separates the instructions from the table above them.
    instructionsText.setMargin(new Insets(20, 5, 10, 5));
    instructionsText.setText("installation instructions here");
    instructionsText.setLineWrap(true);
    instructionsText.setWrapStyleWord(true);
    footerPanel.setLayout(footerLayout);
    footerPanel.setOpaque(false);
    contentPanel.add(bodyPanel, BorderLayout.CENTER);
    bodyPanel.add(billingText);
    bodyPanel.add(shippingText);
    contentPanel.add(headerPanel, BorderLayout.NORTH);
    invoicePanel.add(invoiceLabel);
    invoicePanel.add(dateLabel);
    headerPanel.add(iconLabel, BorderLayout.WEST);
    headerPanel.add(invoicePanel, BorderLayout.CENTER);
    add(tablePanel, BorderLayout.CENTER);
    tablePanel.add(scrollPane, BorderLayout.CENTER);
    // Makes the table the viewport's view so it renders with its column header.
    scrollPane.getViewport().add(table);
    add(contentPanel, BorderLayout.NORTH);
    add(footerPanel, BorderLayout.SOUTH);
    footerPanel.add(instructionsText, BorderLayout.CENTER);
  }

  public void print() {
    try {
      // Resetting with a job name clears the shared settings before this receipt's pageable is
      // added.
      printJob.resetForJob("Fieldmark 3D Receipt");
      // A preview scale of 1.0 shows the page at actual size.
      printJob.setPreviewScale(1.0D);
      J2PanelPrinter printer = new J2PanelPrinter();
      // The printer renders this panel's own component tree.
      printer.setPanel(this);
      printJob.addPageable2(printer);
      printJob.setPrintDialogUsed2(true);
      // The preview is parented to this panel; the print dialog enabled just above appears before
      // output.
      printJob.previewAndConfirm(this);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
