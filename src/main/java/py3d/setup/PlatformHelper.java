/*
 * Holds the application frame with a page colour and its darker variant, centres dialogs on that
 * frame, and offers static tests for the Mac OS version and for an older Java runtime on Mac.
 */
package py3d.setup;

import app.license.UiUtils;
import py3d.prefs.AppConstants;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class PlatformHelper {

  private Color baseColor;
  private Color darkColor;
  private JFrame frame;

  public PlatformHelper(JFrame frame) {
    this.frame = frame;
    baseColor = AppConstants.PAGE_COLOR;
    darkColor = baseColor.darker();
  }

  public Color getBaseColor() {
    return baseColor;
  }

  public Color getDarkColor() {
    return darkColor;
  }

  public JFrame getFrame() {
    return frame;
  }

  public void positionDialog(JDialog dialog) {
    UiUtils.centerDialogOnFrame(frame, dialog);
  }

  public void onShow() {
  }

  public void onHide() {
  }

  /**
   * False on any non-Mac platform; on a Mac, true when os.version starts with "10.4".
   */
  public static boolean isMacOs104() {
    if (!UiUtils.isMac()) {
      return false;
    }
    String osName = System.getProperty("os.version");
    if (osName.startsWith("10.4")) {
      return true;
    }
    return false;
  }

  /**
   * Only Macs are tested: true for java.version starting with 1.4 or 1.5, false on other platforms
   * whatever the version.
   */
  public static boolean isOldJava() {
    if (!UiUtils.isMac()) {
      return false;
    }
    String version = System.getProperty("java.version", "");
    if (version.startsWith("1.4")) {
      return true;
    }
    if (version.startsWith("1.5")) {
      return true;
    }
    return false;
  }

}
