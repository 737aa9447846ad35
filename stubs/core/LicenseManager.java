// Plain stand-in for the card-payment engine's own runtime licence check (outside code that no
// registry serves). The stand-in engine charges nothing, so there is nothing for it to check.
package core;

public class LicenseManager {
	public static void check(int product, String runtimeLicense) {}
}
