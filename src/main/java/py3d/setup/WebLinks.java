/*
 * Supplies the program's fixed web page addresses, each passed through rewriteUrl so that a host
 * configured in the ini settings can be swapped for an IP address.
 */
package py3d.setup;

import app.settings.MasterSwitchLocator;
import py3d.prefs.IniSettings;

public class WebLinks {
  private MasterSwitchLocator linkBuilder;

  public WebLinks(IniSettings prefs) {
    linkBuilder = new MasterSwitchLocator(prefs);
  }

  /**
   * When the locator supplies both an IP and a host, every occurrence of the host in the URL is
   * replaced with the IP; if either is null or the host does not occur, the URL is returned
   * unchanged.
   */
  private String rewriteUrl(String publicurl) {
    String ip = linkBuilder.getIp();
    String domain = linkBuilder.getHost();
    if ((ip == null) | (domain == null)) {
      return publicurl;
    }
    if (publicurl.contains(domain)) {
      return publicurl.replace(domain, ip);
    }
    return publicurl;
  }

  public String getHomeUrl() {
    return rewriteUrl("http://www.fieldline.example");
  }

  public String getUserGuideUrl() {
    return rewriteUrl("http://www.fieldline.example/3DJavaDemoUser.html");
  }

  public String getFaqUrl() {
    return rewriteUrl("http://www.fieldline.example/Frames/faq.html");
  }

  public String getFeedbackUrl() {
    return rewriteUrl("http://www.fieldline.example/Frames/feedback.html");
  }

  public String getPptInfoUrl() {
    return rewriteUrl("http://www.fieldline.example/3DPPT/PPTInformation.htm");
  }

  public String getRegisterUrl() {
    return rewriteUrl("http://www.fieldline.example/register.html");
  }

  public String getAudioConvertorsUrl() {
    return rewriteUrl("http://www.fieldline.example/audioconvertors.html");
  }

  public String getUpdateUrl() {
    return rewriteUrl("http://www.fieldline.example/3dupdate.php");
  }

  public String getOnlineRegUrl() {
    return rewriteUrl("http://www.fieldline.example/reg.php");
  }
}
