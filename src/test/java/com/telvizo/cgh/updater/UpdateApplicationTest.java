/*
 * Checks how the updater decides whether an update is available, and what startChecking shows when
 * there is none.
 */
package com.telvizo.cgh.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.utility.Messages;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class UpdateApplicationTest extends UpdaterTestSupport {

	@Test
	public void startWithoutUpdateShowsNoUpdateMessage() {
		runUpdater();

		// Only the no-update message appears, and no status file is written.
		assertEquals(Arrays.asList(Messages.getMessage(5005)), shownMessages);
		assertFalse(new File(INSTALL, "updateStatus.txt").exists());
	}

	@Test
	public void updateCheckTakesNewestNumberedFolderAndClientVersionFile() throws Exception {
		update("3", "0.5");
		update("new", "9.0");
		update("10", "2.0");
		// Folder 10 wins over 3 by number, and the non-numeric folder new is ignored despite its
		// higher version.
		assertTrue(isUpdateAvailable());

		update("11", "1.0.0.0");
		// An update equal to the client version is not offered.
		assertFalse(isUpdateAvailable());

		update("12", "2.0");
		write("updates/version.properties", "lastUpdatedVersion=2.0\n");
		// Nor is one already recorded as lastUpdatedVersion.
		assertFalse(isUpdateAvailable());
	}

	private static boolean isUpdateAvailable() {
		return new UpdateApplication().isThereApplicationUpdateAvailable(new Properties(), "1.0.0.0");
	}
}
