/*
 * Stand-in for the print job of the commercial printing library com.wildcrest.j2printerworks
 * (not available from a public registry). Written from the calls in this project; only the
 * members it calls. Printing goes through java.awt.print, PDF through OpenPDF (com.lowagie).
 * With no printer installed, printing writes PostScript to a file (see printToFile below).
 */
package com.wildcrest.j2printerworks;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.print.DocFlavor;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

/**
 * One print job: the pageables added to it, one after the other, each starting on a new page,
 * with nup pages to a sheet. The job has header and footer bands of its own at the top and
 * bottom of each sheet, where <code>###</code> and <code>@@@</code> count sheets. Sizes are in
 * points (1/72 inch), margins in inches, orientations those of {@link PageFormat}.
 * <p>
 * When Java finds no print service, a print job goes to a PostScript file: the print dialog is
 * a file chooser, and without the dialog the file is <code>&lt;job name&gt;.ps</code> in the
 * folder of the system property <code>print.folder</code> (default: the user's home folder).
 */
public class J2Printer {
	private final List<J2Pageable> pageables = new ArrayList<J2Pageable>();
	/** The job's own header and footer, painted as a page with no body. */
	private final J2Pageable jobBands = new J2Pageable() {
		List<Slice> slices(double width, double height) {
			return new ArrayList<Slice>();
		}
	};
	private final J2Pageable.Bands bands = jobBands.bands;
	private final List<PrintingEventHandler> listeners = new CopyOnWriteArrayList<PrintingEventHandler>();
	private int nup = 1;
	private String jobName = "";
	private double paperWidth = 8.5 * 72;
	private double paperHeight = 11 * 72;
	private int orientation = PageFormat.PORTRAIT;
	private double leftMargin = 0.5, rightMargin = 0.5, topMargin = 0.5, bottomMargin = 0.5;
	private boolean printDialogUsed = true;
	private boolean separateThread = true;
	private double previewScale = 1.0;
	private boolean printDialogResponse = false;
	private volatile boolean cancelled = false;
	private volatile PrinterJob printerJob;
	private File printFile;

	/**
	 * @param licenseKey not checked
	 */
	public J2Printer(String licenseKey) {
	}

	public void addPageable2(J2Pageable pageable) {
		pageables.add(pageable);
	}

	public void clearPageable() {
		pageables.clear();
	}

	public void clearHeaders() {
		bands.clear(bands.header);
	}

	public void clearFooters() {
		bands.clear(bands.footer);
	}

	public void setHeaderFont2(Font font) {
		bands.headerFont = font;
	}

	public void setHeaderStyle2(int style) {
		bands.headerStyle = style;
	}

	public void setFooterStyle2(int style) {
		bands.footerStyle = style;
	}

	public void setLeftFooter2(String text) {
		bands.set(bands.footer, J2Pageable.LEFT, text);
	}

	public void setRightFooter2(String text) {
		bands.set(bands.footer, J2Pageable.RIGHT, text);
	}

	/** Pages to a sheet: 1, 2, 4, 6 ... */
	public void setNup(int pages) {
		nup = Math.max(1, pages);
	}

	public void setPrintJobName(String name) {
		jobName = name == null ? "" : name;
	}

	public double getPaperWidth() {
		return paperWidth;
	}

	public double getPaperHeight() {
		return paperHeight;
	}

	public void setPaperSize(double width, double height) {
		paperWidth = width;
		paperHeight = height;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public double getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(double inches) {
		leftMargin = inches;
	}

	public double getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin(double inches) {
		rightMargin = inches;
	}

	public double getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(double inches) {
		topMargin = inches;
	}

	public double getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(double inches) {
		bottomMargin = inches;
	}

	/** Whether printing first shows the print dialog. */
	public void setPrintDialogUsed2(boolean used) {
		printDialogUsed = used;
	}

	/** Whether printing runs on a thread of its own (the default) or on the caller's. */
	public void setSeparateThread(boolean separate) {
		separateThread = separate;
	}

	/** The preview's first zoom, 1.0 for full size. */
	public void setPreviewScale(double scale) {
		previewScale = scale;
	}

	/** True when the last print (or preview) went on to print: the print dialog was confirmed. */
	public boolean isPrintDialogResponse() {
		return printDialogResponse;
	}

	public void addPrintListener(PrintingEventHandler listener) {
		listeners.add(listener);
	}

	public void removePrintListener(PrintingEventHandler listener) {
		listeners.remove(listener);
	}

	/** Stops the job being printed or written. */
	public void cancelPrinting2() {
		cancelled = true;
		PrinterJob job = printerJob;
		if (job != null)
			job.cancel();
	}

	/**
	 * Shows the pages in a modal preview. Its Print button closes it and prints, after the print
	 * dialog when that is used.
	 */
	public void showPrintPreviewDialog(final Component parent) {
		printDialogResponse = false;
		final boolean[] print = { false };
		onEventThread(new Runnable() {
			public void run() {
				new Preview(parent, print).setVisible(true);
			}
		});
		for (PrintingEventHandler l : listeners)
			l.printPreviewDone();
		if (print[0])
			startPrint();
	}

	/**
	 * Prints without a preview, after the print dialog when that is used.
	 */
	public void startPrint() {
		final PrinterJob job = printDialog();
		if (job == null)
			return;
		final Sheets sheets = new Sheets();
		Runnable spool = new Runnable() {
			public void run() {
				spool(job, sheets);
			}
		};
		if (separateThread)
			new Thread(spool, "Printing " + jobName).start();
		else
			spool.run();
	}

	/** Writes the pages to a PDF file, fonts embedded where the system has them. */
	public void printToPdf(String path) {
		DefaultFontMapper fonts = new DefaultFontMapper();
		String[] folders = { System.getProperty("java.home") + "/lib/fonts", "/usr/share/fonts",
				"/Library/Fonts", System.getenv("WINDIR") + "/Fonts" };
		for (String folder : folders) {
			Path root = Paths.get(folder);
			if (!Files.isDirectory(root))
				continue;
			try (Stream<Path> dirs = Files.walk(root)) {
				dirs.filter(Files::isDirectory).forEach(d -> fonts.insertDirectory(d.toString()));
			} catch (IOException e) {
				// fonts not found are drawn in the standard PDF fonts
			}
		}
		writePdf(path, fonts);
	}

	/** Writes the pages to a PDF file in the standard PDF fonts, none embedded. */
	public void printToPdfNoFonts(String path) {
		writePdf(path, new DefaultFontMapper());
	}

	private void writePdf(String path, DefaultFontMapper fonts) {
		cancelled = false;
		Sheets sheets = new Sheets();
		for (PrintingEventHandler l : listeners)
			l.printingStart();
		try {
			if (sheets.count() > 0) {
				Document document = new Document(new Rectangle((float) sheets.width, (float) sheets.height), 0, 0, 0, 0);
				PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
				document.open();
				for (int i = 0; i < sheets.count() && !cancelled; i++) {
					for (PrintingEventHandler l : listeners)
						l.pageStart(i + 1);
					document.newPage();
					PdfContentByte content = writer.getDirectContent();
					Graphics2D g = content.createGraphics((float) sheets.width, (float) sheets.height, fonts);
					sheets.paint(g, i);
					g.dispose();
				}
				document.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			for (PrintingEventHandler l : listeners)
				l.printingDone();
		}
	}

	/**
	 * Shows the print dialog when it is used and fires its event. Returns the job to print, or
	 * null when it was cancelled.
	 */
	private PrinterJob printDialog() {
		cancelled = false;
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(jobName);
		boolean ok = true;
		if (PrintServiceLookup.lookupPrintServices(null, null).length == 0) {
			// no printer: the job prints to a PostScript file
			String folder = System.getProperty("print.folder", System.getProperty("user.home"));
			printFile = new File(folder, jobName.replaceAll("[\\\\/:*?\"<>|]", "_") + ".ps");
			if (printDialogUsed) {
				final JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("No printer found: Print to File");
				chooser.setSelectedFile(printFile);
				final int[] answer = new int[1];
				onEventThread(new Runnable() {
					public void run() {
						answer[0] = chooser.showSaveDialog(null);
					}
				});
				ok = answer[0] == JFileChooser.APPROVE_OPTION;
				printFile = chooser.getSelectedFile();
			}
		} else {
			printFile = null;
			job.setPageable(new Sheets());
			if (printDialogUsed)
				ok = job.printDialog();
		}
		printDialogResponse = ok;
		for (PrintingEventHandler l : listeners) {
			if (ok)
				l.printDialogOK();
			else
				l.printDialogCanceled();
		}
		return ok ? job : null;
	}

	private void spool(PrinterJob job, Sheets sheets) {
		printerJob = job;
		OutputStream out = null;
		for (PrintingEventHandler l : listeners)
			l.printingStart();
		try {
			if (printFile != null) {
				out = new FileOutputStream(printFile);
				StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
						DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript");
				job.setPrintService(factories[0].getPrintService(out));
			}
			job.setPageable(sheets);
			if (!cancelled && sheets.count() > 0)
				job.print();
		} catch (PrinterAbortException e) {
			// cancelled
		} catch (PrinterException | IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			printerJob = null;
			for (PrintingEventHandler l : listeners)
				l.printingDone();
		}
	}

	private static void onEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The job laid out on sheets as they stand now: the pages of all pageables, nup to a sheet.
	 */
	private class Sheets implements Pageable, Printable {
		final double width, height;
		final int orient = orientation;
		final List<J2Pageable> owners = new ArrayList<J2Pageable>();
		final List<J2Pageable.Page> pages = new ArrayList<J2Pageable.Page>();
		final List<Integer> numbers = new ArrayList<Integer>();
		final List<Integer> counts = new ArrayList<Integer>();
		final int columns, rows;
		final double top, bottom, pageWidth, pageHeight;
		int lastPage = -1;

		Sheets() {
			boolean portrait = orient == PageFormat.PORTRAIT;
			width = portrait ? paperWidth : paperHeight;
			height = portrait ? paperHeight : paperWidth;
			top = jobBands.bandHeight(true);
			bottom = jobBands.bandHeight(false);
			columns = (int) Math.ceil(Math.sqrt(nup));
			rows = (nup + columns - 1) / columns;
			pageWidth = width - (leftMargin + rightMargin) * 72;
			pageHeight = height - (topMargin + bottomMargin) * 72 - top - bottom;
			for (J2Pageable p : new ArrayList<J2Pageable>(pageables)) {
				List<J2Pageable.Page> laid = p.paginate(pageWidth, pageHeight);
				for (int i = 0; i < laid.size(); i++) {
					owners.add(p);
					pages.add(laid.get(i));
					numbers.add(i);
					counts.add(laid.size());
				}
			}
		}

		int count() {
			return (pages.size() + nup - 1) / nup;
		}

		/**
		 * Paints sheet i on white, its top left corner at the origin.
		 */
		void paint(Graphics2D g, int sheet) {
			g.setColor(Color.white);
			g.fillRect(0, 0, (int) Math.ceil(width), (int) Math.ceil(height));
			g.setColor(Color.black);
			g.translate(leftMargin * 72, topMargin * 72);
			// the job's own bands, numbered by sheet
			jobBands.paintPage(g, new J2Pageable.Page(), sheet, count(), pageWidth, pageHeight + top + bottom);
			double scale = nup == 1 ? 1 : Math.min(1.0 / columns, 1.0 / rows) * 0.94;
			double cellWidth = pageWidth / columns, cellHeight = pageHeight / rows;
			for (int k = 0; k < nup; k++) {
				int i = sheet * nup + k;
				if (i >= pages.size())
					break;
				Graphics2D pg = (Graphics2D) g.create();
				pg.translate((k % columns) * cellWidth + (cellWidth - pageWidth * scale) / 2,
						top + (k / columns) * cellHeight + (cellHeight - pageHeight * scale) / 2);
				pg.scale(scale, scale);
				if (nup > 1) {
					pg.setColor(Color.lightGray);
					pg.drawRect(-4, -4, (int) pageWidth + 8, (int) pageHeight + 8);
					pg.setColor(Color.black);
				}
				owners.get(i).paintPage(pg, pages.get(i), numbers.get(i), counts.get(i), pageWidth, pageHeight);
				pg.dispose();
			}
		}

		public int getNumberOfPages() {
			return count();
		}

		public PageFormat getPageFormat(int page) {
			Paper paper = new Paper();
			paper.setSize(paperWidth, paperHeight);
			paper.setImageableArea(0, 0, paperWidth, paperHeight);
			PageFormat format = new PageFormat();
			format.setPaper(paper);
			format.setOrientation(orient);
			return format;
		}

		public Printable getPrintable(int page) {
			return this;
		}

		public int print(Graphics g, PageFormat format, int page) {
			if (page >= count() || cancelled)
				return NO_SUCH_PAGE;
			if (page != lastPage) {
				lastPage = page;
				for (PrintingEventHandler l : listeners)
					l.pageStart(page + 1);
			}
			paint((Graphics2D) g, page);
			return PAGE_EXISTS;
		}
	}

	/**
	 * The modal preview: one sheet at a time, with zoom, Print and Close.
	 */
	private class Preview extends JDialog {
		private static final long serialVersionUID = 1L;
		private Sheets sheets = new Sheets();
		private int sheet = 0;
		private double zoom = previewScale;
		private final JLabel pageLabel = new JLabel();
		private final JPanel page = new JPanel() {
			private static final long serialVersionUID = 1L;

			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (sheets.count() == 0)
					return;
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.translate(10, 10);
				g2.scale(zoom, zoom);
				sheets.paint(g2, sheet);
				g2.dispose();
			}
		};

		Preview(Component parent, final boolean[] print) {
			super(parent instanceof Window ? (Window) parent
					: parent == null ? null : SwingUtilities.getWindowAncestor(parent), "Print Preview",
					ModalityType.APPLICATION_MODAL);
			page.setBackground(Color.gray);
			JButton previous = new JButton("<");
			previous.addActionListener(e -> show(sheet - 1));
			JButton next = new JButton(">");
			next.addActionListener(e -> show(sheet + 1));
			final JComboBox<String> zoomBox = new JComboBox<String>(new String[] { "50%", "75%", "100%", "150%" });
			zoomBox.setSelectedItem(Math.round(zoom * 100) + "%");
			zoomBox.addActionListener(e -> {
				zoom = Integer.parseInt(((String) zoomBox.getSelectedItem()).replace("%", "")) / 100.0;
				show(sheet);
			});
			JButton setup = new JButton("Page Setup...");
			setup.setEnabled(PrintServiceLookup.lookupPrintServices(null, null).length > 0);
			setup.addActionListener(e -> pageSetup());
			JButton printButton = new JButton("Print...");
			printButton.addActionListener(e -> {
				print[0] = true;
				dispose();
			});
			JButton close = new JButton("Close");
			close.addActionListener(e -> dispose());
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
			buttons.add(previous);
			buttons.add(pageLabel);
			buttons.add(next);
			buttons.add(zoomBox);
			buttons.add(setup);
			buttons.add(printButton);
			buttons.add(close);
			getContentPane().add(buttons, BorderLayout.NORTH);
			getContentPane().add(new JScrollPane(page), BorderLayout.CENTER);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setSize(900, 700);
			setLocationRelativeTo(parent);
			show(0);
		}

		private void show(int index) {
			sheet = Math.max(0, Math.min(index, sheets.count() - 1));
			pageLabel.setText(sheets.count() == 0 ? "No pages" : "Page " + (sheet + 1) + " of " + sheets.count());
			page.setPreferredSize(new Dimension((int) (sheets.width * zoom) + 20, (int) (sheets.height * zoom) + 20));
			page.revalidate();
			page.repaint();
		}

		/** The printer's page dialog sets paper, orientation and margins. */
		private void pageSetup() {
			PageFormat format = PrinterJob.getPrinterJob().pageDialog(sheets.getPageFormat(0));
			Paper paper = format.getPaper();
			paperWidth = paper.getWidth();
			paperHeight = paper.getHeight();
			orientation = format.getOrientation();
			leftMargin = format.getImageableX() / 72;
			topMargin = format.getImageableY() / 72;
			rightMargin = (format.getWidth() - format.getImageableX() - format.getImageableWidth()) / 72;
			bottomMargin = (format.getHeight() - format.getImageableY() - format.getImageableHeight()) / 72;
			sheets = new Sheets();
			show(sheet);
		}
	}
}
