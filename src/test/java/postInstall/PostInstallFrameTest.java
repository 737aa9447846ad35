package postInstall;

import app.license.FileUtil;

import java.io.File;
import java.security.Permission;

import org.junit.Test;

import static org.junit.Assert.*;

/** The post-install step as its main starts it. */
public class PostInstallFrameTest {

	@Test(timeout = 60000)
	public void timestampIsWrittenInTheApplicationFolder() throws Exception {
		// The application folder is the parent of the class folder: the build folder here.
		File lib = new File(new File(FileUtil.getLaunchPath()).getParentFile(), "lib");
		File timestamp = new File(lib, "install.timestamp");
		lib.mkdirs();
		timestamp.delete();
		final boolean[] exited = { false };
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
				// Only the exit is refused, not the EXIT_ON_CLOSE that asks the same permission.
				if (perm.getName().startsWith("exitVM") && StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getClassName().equals("java.lang.Runtime")))) {
					exited[0] = true;
					throw new SecurityException("exit refused");
				}
			}
		});
		try {
			PostInstallFrame.main(new String[0]);
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(exited[0]);
		assertTrue(timestamp.isFile());
		timestamp.delete();
		lib.delete();
	}
}
