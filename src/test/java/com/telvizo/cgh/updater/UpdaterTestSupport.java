package com.telvizo.cgh.updater;

import com.telvizo.cgh.utility.Util;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;

/**
 * Each test runs in a clean install folder, the working folder under target/, with the storage
 * folder of the shipped settings inside it. A daemon thread answers every option pane dialog with
 * OK and records its message.
 */
public abstract class UpdaterTestSupport {
	protected static final File INSTALL = new File("").getAbsoluteFile();
	protected static final List<String> shownMessages = new CopyOnWriteArrayList<String>();

	static {
		Thread answerer = new Thread(UpdaterTestSupport::answerDialogs);
		answerer.setDaemon(true);
		answerer.start();
	}

	@Before
	public void cleanInstall() throws IOException {
		if (!INSTALL.getName().equals("test work")) {
			throw new IllegalStateException("Tests run in target/test work, not in " + INSTALL);
		}
		FileUtils.cleanDirectory(INSTALL);
		shownMessages.clear();
	}

	@After
	public void resetFlags() {
		Util.isWin32 = false;
		Util.isMacOS = false;
	}

	protected static File write(String path, String text) throws IOException {
		File file = new File(INSTALL, path);
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}

	protected static String read(String path) throws IOException {
		return FileUtils.readFileToString(new File(INSTALL, path), StandardCharsets.UTF_8);
	}

	/** Writes an update folder in the storage folder and returns its path with a trailing slash. */
	protected static String update(String number, String version) throws IOException {
		String folder = "storage/SoftwareUpdates/" + number + "/";
		write(folder + "version.properties", "version=" + version + "\n");
		return folder;
	}

	protected static UpdateApplication runUpdater() {
		UpdateApplication application = new UpdateApplication();
		application.startChecking(new Properties());
		return application;
	}

	private static void answerDialogs() {
		Set<JOptionPane> seen = new HashSet<JOptionPane>();
		while (true) {
			try {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && window instanceof JDialog) {
						for (Component component : ((JDialog) window).getContentPane().getComponents()) {
							if (component instanceof JOptionPane
									&& ((JOptionPane) component).getValue() == JOptionPane.UNINITIALIZED_VALUE) {
								JOptionPane pane = (JOptionPane) component;
								if (seen.add(pane)) {
									continue; // answered on the next round, once the dialog's modal loop runs
								}
								shownMessages.add(String.valueOf(pane.getMessage()));
								SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
							}
						}
					}
				}
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
