package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import py3d.prefs.AppConstants;

/**
 * Phone activation checks the typed code locally, as ActivationDialog.registerInstallation does:
 * a wrong code is refused and the user is told why.
 */
public class ActivationCodeTest
{
	@Test
	public void wrongCodeIsRefused()
	{
		LicenseKey key = new LicenseKey("Pat Owner", "12345-P1-ABCDEFGH", AppConstants.getInstallationSeed(), false);

		assertFalse(key.validateWithMode(true));
		assertEquals(LicenseKey.statusIncorrect, key.getErrorCode());
		assertEquals("Incorrect Account Name or Activation Code.", key.getErrorMessage());
	}

	@Test
	public void wrongCodeWithoutAccountNameNamesOnlyTheCode()
	{
		LicenseKey key = new LicenseKey("", "12345-P0-ABCDEFGH", AppConstants.getInstallationSeed(), false);

		assertFalse(key.validateWithMode(true));
		assertEquals("Incorrect Activation Code.", key.getErrorMessage());
	}
}
