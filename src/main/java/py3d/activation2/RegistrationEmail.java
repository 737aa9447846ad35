/*
 * Turns the entries on the owner, contact and serial pages into registration data in two forms.
 * toString builds a plain-text email body of "key: value" lines, and toQueryString appends the
 * same fields as parameters to the online registration URL from the ProgramStarter's web links.
 * Both read the pages each time they are called, so the output reflects whatever the fields hold
 * at that moment. In both, the computer id is the system fingerprint joined to the major version
 * string with a dot.
 */
package py3d.activation2;

import app.license.LicenseKey;
import py3d.prefs.AppConstants;
import py3d.setup.ProgramStarter;

import java.text.DateFormat;

public class RegistrationEmail {
    /**
     * Public and static, so changing it alters the line endings of every instance's email body; it
     * defaults to CRLF.
     */
    public static String lineSeparator = "\r\n";

    private ProgramStarter settings;
    private OwnerInfoPage ownerPage;
    private ContactPage contactPage;
    private SerialEntryPanel productPage;
    public RegistrationEmail(ProgramStarter prefs,OwnerInfoPage pageOwner, ContactPage pageContact, SerialEntryPanel pageProduct) {
        settings = prefs;
        ownerPage = pageOwner;
        contactPage = pageContact;
        productPage = pageProduct;
    }

    public String toString() {

        // FULL style in the default locale gives a spelled-out date with weekday and month name.
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.FULL);
        StringBuffer email = new StringBuffer();

        email.append("Auto-generated email from Fieldmark 3D submitted by {");
        email.append(contactPage.getEmail());

        email.append(") on (");
        // Only the date is formatted; the time of day from currentTimeMillis does not appear in
        // the header.
        email.append(formatter.format(new java.sql.Date(System.currentTimeMillis())));
        email.append(lineSeparator);
        email.append(lineSeparator);
        email.append("form: 3DJH.REG.04");
        email.append(lineSeparator);
        // The subject puts the SN part and the key2 part directly after the fixed prefix, with no
        // separator between them.
        email.append("subject: 3D Registration (SN:3DJH-");
        email.append(productPage.getSnPart());
        email.append(productPage.getKey2Part());
        email.append(")");
        email.append(lineSeparator);
        email.append("owner_name: ");
        email.append(ownerPage.getOwnerName());
        email.append(lineSeparator);
        email.append("serial_number: ");
        email.append(productPage.formatSerial(false));
        email.append(lineSeparator);
        email.append("computer_id: ");
        // The same id format is used in toQueryString, so both outputs identify the machine
        // identically.
        email.append(LicenseKey.getSystemFingerprint() + "." + AppConstants.getMajorVersionString());
        email.append(lineSeparator);
        email.append("contact_name: ");
        email.append(contactPage.getContactName());
        email.append(lineSeparator);
        email.append("address: ");
        email.append(ownerPage.getAddress());
        email.append(lineSeparator);
        email.append("city: ");
        email.append(ownerPage.getCity());
        email.append(lineSeparator);
        email.append("st: ");
        email.append(ownerPage.getState());
        email.append(lineSeparator);
        email.append("zip: ");
        email.append(ownerPage.getZip());
        email.append(lineSeparator);
        email.append("counry: ");
        email.append(ownerPage.getCountry());
        email.append(lineSeparator);
        email.append("phone: ");
        email.append(contactPage.getPhone());
        email.append(lineSeparator);
        email.append("email: ");
        email.append(contactPage.getEmail());
        email.append(lineSeparator);
        email.append("email_use: ");

        // The consent checkbox becomes the literal "yes" or "no" so the value is always present.
        if (contactPage.isConsentToEmails()) {
            email.append("yes");
        } else {
            email.append("no");
        }

        email.append(lineSeparator);
        email.append("computer_type: ");
        email.append(contactPage.getDescription());
        email.append(lineSeparator);
        email.append("version: ");
        // The version field is a fixed literal, not read from AppConstants, and toQueryString
        // sends the same value.
        email.append("06.00.09");
        email.append(lineSeparator);
        email.append("prod_code: ");
        email.append(productPage.getProductCode());
        email.append(lineSeparator);

        return email.toString();
    }

    public String toQueryString() {

        StringBuffer queryString = new StringBuffer();
        // The base URL comes first and the first parameter follows "?", so the base must not
        // already carry its own query.
        queryString.append(settings.getWebLinks().getOnlineRegUrl());
        queryString.append("?serial_number=");
        queryString.append(productPage.formatSerial(false));
        queryString.append("&");
        queryString.append("computer_id=");
        queryString.append(LicenseKey.getSystemFingerprint() + "." + AppConstants.getMajorVersionString());
        queryString.append("&");
        queryString.append("computer_type=");
        queryString.append(contactPage.getDescription());
        queryString.append("&");
        queryString.append("owner_name=");
        queryString.append(ownerPage.getOwnerName());
        queryString.append("&");
        queryString.append("contact_name=");
        queryString.append(contactPage.getContactName());
        queryString.append("&");
        queryString.append("address=");
        queryString.append(ownerPage.getAddress());
        queryString.append("&");
        queryString.append("city=");
        queryString.append(ownerPage.getCity());
        queryString.append("&");
        queryString.append("st=");
        queryString.append(ownerPage.getState());
        queryString.append("&");
        queryString.append("zip=");
        queryString.append(ownerPage.getZip());
        queryString.append("&");
        queryString.append("country=");
        queryString.append(ownerPage.getCountry());
        queryString.append("&");
        queryString.append("phone=");
        queryString.append(contactPage.getPhone());
        queryString.append("&");
        queryString.append("email=");
        queryString.append(contactPage.getEmail());
        queryString.append("&");
        queryString.append("email_use=");

        if (contactPage.isConsentToEmails()) {
            queryString.append("yes");
        } else {
            queryString.append("no");
        }

        queryString.append("&");
        queryString.append("version=");
        queryString.append("06.00.09");
        queryString.append("&");
        queryString.append("prod_code=");
        queryString.append(productPage.getProductCode());

        // spaces are the only characters escaped
        StringBuffer qs2 = new StringBuffer();
        // The scan runs over the whole buffer, base URL included, and replaces only spaces. A city
        // of "New York" becomes "New%20York", but an owner name "Smith & Sons" becomes
        // "Smith%20&%20Sons", whose ampersand starts a new parameter.
        for (int i = 0; i < queryString.length(); i++) {
            char x = queryString.charAt(i);
            if (x == ' ') {
                qs2.append("%20");
            } else {
                qs2.append(x);
            }
        }

        return qs2.toString();

    }
}
