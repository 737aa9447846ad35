/*
 * Holds the details of one installed license and turns them into text: an installation line with
 * date and directory, a license line with the serial number, and a licensed check. Fields are
 * package-visible and are set directly by code in the same package; only the install path comes
 * from the constructor, and the date is set through setInstallDate.
 */
package py3d.activation;

import java.sql.Timestamp;
import java.text.DateFormat;

public class LicenseInfo {
    String installPath;
    String edition="";
    String serialNumber;
    int version=0;
    String installDate;
    String extras[]=null;

    public LicenseInfo(String directory)
    {
        installPath = directory;		//directory of the installation
    }

    //Return installation description, for example: 3D Professional v.4 - Installed on <date> at "<directory>"
    public String toString()
    {
        StringBuffer text = new StringBuffer("3D");
        // The edition name is added only for version 4. For example, version 4 with edition
        // "3DJPRO" starts "3D Professional v.4", while version 3 gives "3D v.3" whatever the
        // edition.
        if (version==4) {
            if(edition.equals("3DJH")) text.append(" Basic");
            if(edition.equals("3DJIA")) text.append(" Interactive ");
            if(edition.equals("3DJPRO")) text.append(" Professional");
        }
        text.append(new StringBuffer(" v.").append(version).toString());
        text.append(new StringBuffer(" - Installed on ").append(installDate).toString());
        text.append(new StringBuffer(" at \"").append(installPath).append("\"").toString());
        return text.toString();
    }

    //Return license description, for example: 3D Professional v.4  (SN: 3DJPRO-<serial>)
    public String getDescription()
    {
        StringBuffer text = new StringBuffer("3D");
        if (version==4) {
            if(edition.equals("3DJH")) text.append(" Basic");
            if(edition.equals("3DJIA")) text.append(" Interactive ");
            if(edition.equals("3DJPRO")) text.append(" Professional");
        }
        text.append(new StringBuffer(" v.").append(version).toString());
        text.append(new StringBuffer("  (SN: ").append(edition).append("-").append(serialNumber).append(")").toString());
        return text.toString();
    }

    public boolean isLicensed()
    {
        // Only a null edition or a version of zero or less counts as unlicensed, so the default
        // empty edition still passes when version is positive.
        if (edition!=null && version>0) return true;
        else return false;
    }

    //Record the date when the license was installed
    public void setInstallDate(long millis)
    {
        // Stored as a short date string in the default locale, so toString prints already
        // formatted text.
        installDate= DateFormat.getDateInstance(DateFormat.SHORT).format(new Timestamp(millis));
    }

}
