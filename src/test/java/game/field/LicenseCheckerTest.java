package game.field;

import static org.junit.Assert.assertFalse;

import app.license.IniFile;

import org.junit.Test;

/**
 * The startup integrity check of the [Licensing] section: a section whose values no longer match
 * its key is refused.
 */
public class LicenseCheckerTest
{
	@Test
	public void alteredSectionIsRefused()
	{
		assertFalse(LicenseChecker.isLicenseKeyValid(new IniFile("src/test/resources/licensing/altered-settings.txt")));
	}
}
