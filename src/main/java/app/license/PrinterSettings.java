/*
 * Extends J2Printer14 to save and load paper height, width, orientation and four margins. They are
 * kept in the "Printing" section of an IniFile, under keys prefixed with a caller-chosen name,
 * such as cfgSection plus ".Height". Without an IniFile, saveSettings and loadSettings do nothing.
 * loadSettings falls back to defaults for missing keys and can force a given orientation;
 * getPageSize swaps width and height for any orientation other than portrait.
 */
package app.license;

import com.wildcrest.j2printerworks.J2Printer14;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.print.PageFormat;

public class PrinterSettings extends J2Printer14
{
private static final long serialVersionUID = 1L;
public static String licenseKey = "YOUR-LICENSE-KEY";
private IniFile store = null;

public PrinterSettings()
  {
  // With no store, saving and loading settings are no-ops.
  super(licenseKey);
  }

public PrinterSettings(IniFile store)
  {
  super(licenseKey);
  this.store = store;
  }

/**
 * Clears pageable print items and restores other initial default settings.
 */
public void reset()
  {
  clearPageable();
  clearHeaders();
  clearFooters();
  setNup(1);
  }

public void resetForJob(String title)
  {
  reset();
  setPrintJobName(title);
  }

public void saveSettings(String cfgSection)
  {
  if (store == null)
    return;

  // Every value is written and then the file is saved at once.
  store.setValue("Printing", cfgSection+".Height", this.getPaperHeight());
  store.setValue("Printing", cfgSection+".Width", this.getPaperWidth());
  store.setValue("Printing", cfgSection+".Orient", this.getOrientation());
  store.setValue("Printing", cfgSection+".LftMarg", this.getLeftMargin());
  store.setValue("Printing", cfgSection+".RhtMarg", this.getRightMargin());
  store.setValue("Printing", cfgSection+".TopMarg", this.getTopMargin());
  store.setValue("Printing", cfgSection+".BotMarg", this.getBottomMargin());
  store.save();
  }

public void loadSettings(
     String cfgSection,
     int defaultOrient,
     boolean bForceOrient)
  {
  if (store == null)
    return;

  // Used only when the keys are absent: 792 high by 612 wide, and 0.25 for each of the four
  // margins.
  double defaultHeight = 11.0 * 72.0;
  double defaultWidth = 8.5 * 72.0;
  double defaultMargin = 0.25;

  double height = store.getDouble("Printing", cfgSection+".Height", defaultHeight);
  double width = store.getDouble("Printing", cfgSection+".Width", defaultWidth);
  int orient = store.getInt("Printing", cfgSection+".Orient", defaultOrient);

  double left = store.getDouble("Printing", cfgSection+".LftMarg", defaultMargin);
  double right = store.getDouble("Printing", cfgSection+".RhtMarg", defaultMargin);
  double top = store.getDouble("Printing", cfgSection+".TopMarg", defaultMargin);
  double bottom = store.getDouble("Printing", cfgSection+".BotMarg", defaultMargin);

  setPaperSize(width, height);
  setLeftMargin(left);
  setRightMargin(right);
  setTopMargin(top);
  setBottomMargin(bottom);

  // With bForceOrient set, the stored orientation is read but ignored.
  if (bForceOrient)
    setOrientation(defaultOrient);
  else
    setOrientation(orient);
  }

public Dimension getPageSize()
  {
  Dimension result = null;
  // Example: 612 by 792 paper in landscape gives Dimension(792, 612); the int casts drop any
  // fractional part.
  if (getOrientation() == PageFormat.PORTRAIT)
    result = new Dimension(
        (int)getPaperWidth(), (int)getPaperHeight());
  else
    result = new Dimension(
        (int)getPaperHeight(), (int)getPaperWidth());

  return result;
  }

public boolean previewAndConfirm(Component parent)
  {
  // Garbage collection is requested before the preview, and the result is read from
  // isPrintDialogResponse afterwards.
  Runtime.getRuntime().gc();
  showPrintPreviewDialog(parent);
  return isPrintDialogResponse();
  }
}
