/*
 * Extends J2Printer with reset and job-start helpers, and stores paper size, orientation and
 * margins under the "Printing" group of an IniFile. Each value's key is the given section name
 * plus a suffix, so one file can hold settings for several sections. Without an IniFile, saving
 * and loading do nothing.
 */
package app.license;

import com.wildcrest.j2printerworks.J2Printer;

import java.awt.Component;
import java.awt.Dimension;

public class PrintSettings extends J2Printer
{
	private static final long serialVersionUID = 1L;
	public static String licenseKey = "XXX-XXX-XXX-XXX";

	private IniFile settings = null;


	public PrintSettings()
	{
		super(licenseKey);
	}

	public PrintSettings(IniFile set)
	{
		super(licenseKey);

		settings = set;
	}

	public void resetPageSettings()
	{
		clearPageable();
		clearHeaders();
		clearFooters();
		setNup(1); //single print by default
	}

	public void startJob(String jobName)
	{
		// Reset comes first so pageables, headers, footers and n-up from the previous job do not
		// carry into this one.
		resetPageSettings();
		setPrintJobName(jobName);
	}

	public void saveSettings(String section)
	{
		if(settings == null)
			return;

		String key;

		// With section "Report" this key is "Report.Height"; all seven keys follow this pattern,
		// and save at the end writes them out.
		key = section + ".Height";
		settings.setValue("Printing",key,getPaperHeight());
		key = section + ".Width";
		settings.setValue("Printing",key,getPaperWidth());
		key = section + ".Orient";
		settings.setInt("Printing",key,getOrientation());
		key = section + ".LftMarg";
		settings.setValue("Printing",key,getLeftMargin());
		key = section + ".RhtMarg";
		settings.setValue("Printing",key,getRightMargin());
		key = section + ".TopMarg";
		settings.setValue("Printing",key,getTopMargin());
		key = section + ".BotMarg";
		settings.setValue("Printing",key,getBottomMargin());

		settings.save();
	}

	public void loadSettings(String section, int orientation, boolean forcePortrait)
	{
		if(settings == null)
			return;

		String key;

		key = section + ".Height";
		// Missing values default to 792 for height and 612 for width (11 and 8.5 times 72), the
		// given orientation, and 0.25 for each margin.
		double ph = settings.getDouble("Printing",key,11 * 72);
		key = section + ".Width";
		double pw = settings.getDouble("Printing",key,8.5 * 72);
		key = section + ".Orient";
		int orient = settings.getInt("Printing",key,orientation);

		key = section + ".LftMarg";
		double lft = settings.getDouble("Printing",key,0.25);
		key = section + ".RhtMarg";
		double rht = settings.getDouble("Printing",key,0.25);
		key = section + ".TopMarg";
		double top = settings.getDouble("Printing",key,0.25);
		key = section + ".BotMarg";
		double bot = settings.getDouble("Printing",key,0.25);

		setPaperSize(pw,ph);

		setLeftMargin(lft);
		setRightMargin(rht);
		setTopMargin(top);
		setBottomMargin(bot);

		// When forcePortrait is true the orientation argument overrides the stored one; otherwise
		// the stored value, falling back to that argument, is used.
		if(forcePortrait)
			this.setOrientation(orientation);
		else
			this.setOrientation(orient);
	}

	public Dimension getPageSize()
	{
		// Orientation 1 yields width by height, and any other value swaps them; both are truncated
		// to int, so 612.5 becomes 612.
		if(getOrientation() == 1)
			return new Dimension((int)getPaperWidth(),(int)getPaperHeight());
		else
			return new Dimension((int)getPaperHeight(),(int)getPaperWidth());
	}

	public boolean showPreview(java.awt.Component parent)
	{
		java.lang.Runtime.getRuntime().gc();
		showPrintPreviewDialog(parent);
		return isPrintDialogResponse();
	}



}
