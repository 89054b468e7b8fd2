/*
 * Runs whole update jobs through startChecking in a clean install folder and checks the files they
 * leave: merged launcher and settings, backups, version and status files, the rewritten macOS
 * launcher, scripts that ran, and the wait on the client's lock.
 */
package com.telvizo.cgh.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.utility.Messages;
import com.telvizo.cgh.utility.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/** The update jobs as startChecking runs them, with the Windows or macOS flag set. */
public class UpdateJobsTest extends UpdaterTestSupport {

	@Test
	public void windowsUpdateCopiesFilesMergesLaxAndConfig() throws Exception {
		Util.isWin32 = true;
		write("client.lax", "# launcher\nlax.main.class=Old\nlax.own=keep\n");
		write("updates/version.properties", "lastUpdatedVersion=1.5\n");
		write("config/UpdateApp.properties", "COMMON_STORAGE_DIR=here\nSERVER_VERSION=1.0\n");
		write("config/other.xml", "<old/>");
		String folder = update("2", "2.0");
		// Four backslashes in the source put an escaped C:\\cgh in the file, and the merged
		// launcher must keep that escaped form as it is.
		write(folder + "client.lax", "lax.main.class=New\nlax.added=C:\\\\cgh\n");
		write(folder + "config/UpdateApp.properties", "COMMON_STORAGE_DIR=there\nSERVER_VERSION=1.1\nNEW_KEY=v\n");
		write(folder + "config/other.xml", "<new/>");

		UpdateApplication application = runUpdater();

		assertEquals("lax.main.class=New\nlax.added=C:\\\\cgh\n", read("updates/2.0/client.lax"));
		// The merge keeps the install's comments and keys, takes the update's values for shared
		// keys and appends new keys at the end.
		assertEquals("# launcher\nlax.main.class=New\nlax.own=keep\nlax.added=C:\\\\cgh\n", read("client.lax"));
		// The old launcher is backed up under the previous lastUpdatedVersion, here 1.5.
		assertEquals("# launcher\nlax.main.class=Old\nlax.own=keep\n", read("client.lax.1.5"));
		assertEquals("2.0", load("updates/version.properties").getProperty("lastUpdatedVersion"));
		assertEquals(Messages.applyPattern(5007, new Object[] { application.APP_NAME }), read("updateStatus.txt"));

		Properties config = load("config/UpdateApp.properties");
		// COMMON_STORAGE_DIR keeps the install's value while the other keys take the update's;
		// files other than the properties are replaced outright.
		assertEquals("here", config.getProperty("COMMON_STORAGE_DIR"));
		assertEquals("1.1", config.getProperty("SERVER_VERSION"));
		assertEquals("v", config.getProperty("NEW_KEY"));
		assertEquals("<new/>", read("config/other.xml"));
		// The whole previous config folder is kept as config1.5.
		assertEquals("COMMON_STORAGE_DIR=here\nSERVER_VERSION=1.0\n", read("config1.5/UpdateApp.properties"));
		assertEquals("<old/>", read("config1.5/other.xml"));
	}

	@Test
	public void macUpdateRewritesLauncherRunsPermissionsScriptAndRelaunches() throws Exception {
		Util.isMacOS = true;
		String bundle = new UpdateApplication().APP_NAME + ".app";
		File launcher = write(bundle + "/Contents/MacOS/" + bundle, "#!/bin/sh\necho launched > launched.txt\nexec java -Xmx1g -cp old.jar Main\n");
		String folder = update("4", "2.1");
		write(folder + "client.classpath", "CLIENT_FOLDER/lib/a.jar com.example.Main\n");
		write(folder + "mac_permissions.sh", "#!/bin/sh\nchmod 755 MAC_LAUNCHER_SCRIPT_PATH\n");

		runUpdater();

		// The launcher's classpath line is replaced by client.classpath, with CLIENT_FOLDER turned
		// into the install path; the other lines stay.
		assertEquals("#!/bin/sh\necho launched > launched.txt\nexec java -Xmx1g -cp " + INSTALL + "/lib/a.jar com.example.Main\n",
				read(bundle + "/Contents/MacOS/" + bundle));
		// The permissions script is copied into the install with the quoted launcher path filled
		// in.
		assertEquals("#!/bin/sh\nchmod 755 \"" + launcher + "\"\n", read("mac_permissions.sh"));
		assertTrue(launcher.canExecute());
		File launched = new File(INSTALL, "launched.txt");
		// Waits up to 100 rounds of 100 ms, 10 seconds, for the relaunched launcher to write its
		// file.
		for (int i = 0; i < 100 && !launched.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(launched.exists());
	}

	@Test
	public void failedLauncherUpdateIsReportedAsNotUpdated() throws Exception {
		Util.isWin32 = true;
		write("client.lax", "lax.main.class=Old\n");
		write(update("8", "2.0") + "client.lax", "lax.nl.current.vm=C:\\users\\jre\n");

		UpdateApplication application = runUpdater();

		assertEquals(Messages.applyPattern(5010, new Object[] { application.APP_NAME }), read("updateStatus.txt"));
		assertEquals(Arrays.asList(Messages.getMessage(5002)), shownMessages);

		// The @Before method is called by hand, so the macOS half starts from an empty install and
		// an empty message list; the flags are also reset by hand, since @After only runs after
		// the test.
		cleanInstall();
		Util.isWin32 = false;
		Util.isMacOS = true;
		write("Client.app/Contents/MacOS/Client", "exec java -cp old.jar Main\n");
		String folder = update("9", "2.1");
		write(folder + "client.classpath", "new.jar Main\n");
		write(folder + "mac_permissions.sh", "true\n");
		write(folder + "UpdateApplication.sh", "exec java -cp new.jar Updater\n");

		runUpdater();

		assertEquals(Messages.applyPattern(5010, new Object[] { application.APP_NAME }), read("updateStatus.txt"));
	}

	@Test
	public void waitsUntilClientReleasesLockFile() throws Exception {
		Util.isWin32 = true;
		write("client.lax", "lax.main.class=Old\n");
		write(update("5", "2.0") + "client.lax", "lax.main.class=New\n");
		Process client = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), LockHolder.class.getName(), "cghLockfile", "6000").start();
		// Reading locked makes sure the other JVM holds the lock on cghLockfile in the shared
		// working folder before the updater starts.
		assertEquals("locked", new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
		long start = System.currentTimeMillis();

		runUpdater();

		// The lock lasts 6000 ms after locked is printed, so the updater must have waited at least
		// about five seconds.
		assertTrue(System.currentTimeMillis() - start >= 5000);
		assertEquals(0, client.waitFor());
		assertEquals("lax.main.class=New\n", read("client.lax"));
	}

	@Test
	public void preAndPostSoftwareUpdaterScriptsRun() throws Exception {
		Util.isMacOS = true;
		String folder = update("6", "3.0");
		write(folder + "PreSoftwareUpdater.sh", "echo pre > pre.ran\n");
		write(folder + "PostSoftwareUpdater.sh", "echo post > post.ran\n");

		runUpdater();

		// Both scripts ran with the install folder as their working folder, where their output
		// lands.
		assertEquals("pre\n", read("pre.ran"));
		assertEquals("post\n", read("post.ran"));
	}

	private static Properties load(String path) throws Exception {
		Properties properties = new Properties();
		// Paths are relative to the install folder, and the stream closes after loading.
		try (FileInputStream stream = new FileInputStream(new File(INSTALL, path))) {
			properties.load(stream);
		}
		return properties;
	}
}
