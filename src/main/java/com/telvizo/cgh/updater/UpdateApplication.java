/*
 * Checks a shared update folder for a client build newer than the installed one and, if one is
 * found, applies it before restarting the client. startChecking drives one pass:
 * isThereApplicationUpdateAvailable fills the instance fields that the later steps read
 * (updateLocation, latestUpdateFolder, update2Version, lockFileName, currentServerVersion,
 * lastUpdatedVersion), so it must run first. isApplicationAlreadyUP then waits until the running
 * client releases its lock file. update_JARS copies the build into a per-version client folder,
 * hands bundled SQL scripts to ServerUpdater, merges configuration and rewrites the Windows .lax
 * file or the macOS bundle launcher script. The outcome is shown to the user, written to a status
 * file, and launchApp restarts the client when something changed.
 */
package com.telvizo.cgh.updater;

import com.telvizo.cgh.progressbar.GPRProgressDialog;
import com.telvizo.cgh.sql.util.PropertyReader;
import com.telvizo.cgh.utility.Messages;
import com.telvizo.cgh.utility.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * One instance runs one check-and-apply pass; its fields carry state from the check step into the
 * apply step, while the frame, progress dialog and wait counter are static and shared.
 */
public class UpdateApplication {

	/**
	 * Name of the launcher batch file that an update may carry; the file with this name in the
	 * working directory is backed up and replaced.
	 */
	private static final String UPDATE_APPLICATION_BAT = PropertyReader.getProperty("UPDATE_APPLICATION_BAT");
	/**
	 * Name of the macOS classpath launcher file; its counterpart in the working directory has its
	 * " -cp " part rewritten.
	 */
	private static final String UPDATE_APPLICATION_CLASS_PATH = PropertyReader.getProperty("UPDATE_APPLICATION_CLASS_PATH");
	/**
	 * File name of the version properties, read from the newest update folder and also read and
	 * written inside CLIENT_UPDATE_FOLDER.
	 */
	private static final String VERSION_PROPERTIES_FILE = PropertyReader.getProperty("VERSION_PROPERTIES_FILE");

	/**
	 * Set only by isThereApplicationUpdateAvailable and read by startChecking to choose between
	 * the apply path and the "no update" message.
	 */
	private boolean isUpdateAvailable = false;
	/**
	 * Set to true only when the user cancels the "close the application" prompt; it then
	 * suppresses applying, status messages and relaunch.
	 */
	private boolean wasUpdateCancelled = false;

	/**
	 * Built as COMMON_STORAGE_DIR plus separator plus Update_Location, e.g. "/share" and
	 * "SoftwareUpdates" give "/share/SoftwareUpdates".
	 */
	private String updateLocation = null;
	/**
	 * Read from the version file of the newest update folder; it also names the per-version
	 * subfolder of CLIENT_UPDATE_FOLDER and is stored as lastUpdatedVersion after a successful
	 * apply.
	 */
	private String update2Version = null;// next version to upgrade the
											// client.
	private String lockFileName = null;
	private static Logger objLogger = Logger.getLogger(UpdateApplication.class.getName());
	/**
	 * Starts as the start time in milliseconds and is replaced by the stored lastUpdatedVersion
	 * when the client version file has one; it is the suffix for backup names such as
	 * "App.lax.2.1" or "config2.1".
	 */
	private String lastUpdatedVersion = System.currentTimeMillis() + "";
	/**
	 * Name of the numerically largest subfolder of the update location, set by getVersionFile.
	 */
	private String latestUpdateFolder;
	/**
	 * SERVER_VERSION from the bundled UpdateApp.properties, passed to ServerUpdater together with
	 * the SQL scripts.
	 */
	private String currentServerVersion;
	/**
	 * True only when ServerUpdater reported success; together with the client result it selects
	 * the message shown and decides about relaunch.
	 */
	private boolean serverUpgraded;
	/**
	 * Holds one subfolder per applied version plus the version properties file recording the last
	 * applied version.
	 */
	private static String CLIENT_UPDATE_FOLDER = PropertyReader.getProperty("CLIENT_UPDATE_FOLDER");
	/**
	 * Used in user messages and as the name prefix launchApp matches when searching for the
	 * executable.
	 */
	public final String APP_NAME = PropertyReader.getProperty("APP_NAME", "Agilent SureCall");
	/**
	 * On macOS a file from the update ending in this extension replaces the .classpath file as the
	 * source of the new launcher classpath.
	 */
	private static final String CLIENT_SHELL_SCRIPT = PropertyReader.getProperty("CLIENT_SHELL_SCRIPT_EXTENSION", ".sh");
	private static final String CONFIG_DIR = PropertyReader.getProperty("CONFIG_DIR", "config");
	/**
	 * Separator that splits the comma-style list of excluded keys in ImmutableConfigProperties.
	 */
	private static final String PROPERTY_SEPARATOR = PropertyReader.getProperty("PROPERTY_SEPARATOR", ",");
	public static final String APP_EXTENSION = PropertyReader.getProperty("APP_EXTENSION", ".app");
	/**
	 * Folder names inside the macOS bundle, matched case-insensitively when locating the launcher
	 * script.
	 */
	public static final String CONTENTS_FOLDER = PropertyReader.getProperty("Contents");
	public static final String MacOS_FOLDER = PropertyReader.getProperty("MacOS");
	/**
	 * Script that is copied beside the client update folder, has its path placeholder filled in
	 * and is then executed on macOS.
	 */
	private static final String MAC_PERMISSIONS_SHELL_SCRIPT = PropertyReader.getProperty("MAC_PERMISSIONS_SHELL_SCRIPT",
			"mac_permissions.sh");
	private static JFrame mainFrame;
	private static GPRProgressDialog progressDialog = null;
	/**
	 * Counts attempts in isApplicationAlreadyUP across its recursive calls; it is static and is
	 * not reset, so once it reaches 12 every further attempt prompts the user.
	 */
	private static int waitConter = 0;

	/**
	 * The empty Properties object receives the bundled settings and the version files during the
	 * check.
	 */
	public static void main(String[] args) {
		new UpdateApplication().startChecking(new Properties());
	}

	/**
	 * Logs the message followed by the trace elements, each prefixed with a tab and ended with the
	 * platform line separator, as one error entry.
	 */
	private static void printErrorStack(Exception exp) {
		StringBuffer result = new StringBuffer();

		String newline = System.getProperty("line.separator");
		result.append(exp.getMessage());
		StackTraceElement[] stackElements = exp.getStackTrace();

		// add the stack trace to the output string
		result.append(stackElements[0]);
		for (int ii = 0; ii < stackElements.length; ii++) {
			result.append("\t");
			result.append(stackElements[ii]);
			result.append(newline);
		}
		objLogger.error(result.toString());
	}

	/**
	 * This method starts the checking for application update. This is
	 * reflected by showing a progress bar. Following are the steps
	 * <ol>
	 * <li>Check if the updates are there on the server.</li>
	 * <li>If updates available wait for the running application to be closed
	 * and start applying the updates.</li>
	 * <li>In case there is no update available/cancel button is clicked just
	 * close the updater, otherwise launch the applications main UI</li>
	 * </ol>
	 * 
	 * @param properties properties the update settings are loaded into
	 */
	public void startChecking(final Properties properties) {		 
		// The frame only serves as owner of the progress dialog; it is placed at 30% of the screen
		// size, e.g. a 1920x1080 screen gives position (576, 324).
		mainFrame = new JFrame();
		Dimension scrDim = Toolkit.getDefaultToolkit().getScreenSize();
		int frameX = (int) (scrDim.width * 0.3);
		int frameY = (int) (scrDim.height * 0.3);
		mainFrame.setLocation(frameX, frameY);

		// We don't want to close the window of updater which would ultimately
		// end this JVM
		mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// The dialog stays up for the whole pass; it is hidden around each modal message and shown
		// again afterwards, then stopped at the end.
		progressDialog = new GPRProgressDialog(true, mainFrame);
		progressDialog.display();

		objLogger.debug("Method startChecking started");
		// The current version is passed as a fixed default.

		isThereApplicationUpdateAvailable(properties, "1.0.0.0");
		boolean isUpdated = false;
		if (isUpdateAvailable) {					
			// Returns only after the lock could be taken or the user cancelled; its result is
			// false on every path, so the isAppUp conditions below pass.
			boolean isAppUp = isApplicationAlreadyUP();
			if (wasUpdateCancelled == false && isAppUp == false) {
				try {
					// An exception from the apply step is logged and leaves isUpdated false, which
					// leads to the "not updated" message.
					isUpdated = startApplicationUpdate();
				} catch (Exception e) {
					e.printStackTrace();
					objLogger.debug("Exception occured during updating the application.");
				}
				// The post-update script in the version folder runs whether or not the apply step
				// succeeded, as long as the user did not cancel.
				checkAndExecuteBatchOrShFile("PostSoftwareUpdater");
			}

			String statusMsg = null;
			// After a cancel no message, status file or relaunch happens.
			if (wasUpdateCancelled == false) {				
				progressDialog.hideProgressDialog();
				// The four branches map outcomes to messages: client only gives 5007/5001, server
				// only 5008/5003, both 5009/5004, neither 5010/5002.
				if (isUpdated && serverUpgraded == false) {
					statusMsg = Messages.applyPattern(5007, new Object[]{APP_NAME});
					JOptionPane.showMessageDialog(null, Messages.getMessage(5001));
				} else if (isUpdated == false && serverUpgraded) {
					statusMsg = Messages.applyPattern(5008, new Object[]{APP_NAME});
					JOptionPane.showMessageDialog(null, Messages.getMessage(5003));
				} else if (isUpdated && serverUpgraded) {
					statusMsg = Messages.applyPattern(5009, new Object[]{APP_NAME});
					JOptionPane.showMessageDialog(null, Messages.getMessage(5004));
				} else {
					statusMsg = Messages.applyPattern(5010, new Object[]{APP_NAME});
					JOptionPane.showMessageDialog(null, Messages.getMessage(5002));
				}

				if(statusMsg != null) {
					// The status file is written before relaunch so the restarted client can read
					// the latest outcome.
					createUpdateStatusFile(statusMsg);
				}
				
				progressDialog.showProgressDialog();
				// Relaunch only when the client files or the server were actually updated.
				if ((isUpdated || serverUpgraded) && isAppUp == false) {
					launchApp();
				}
			}
		} else {			
			// No update found: show message 5005 and do not relaunch.
			progressDialog.hideProgressDialog();
			JOptionPane.showMessageDialog(null, Messages.getMessage(5005));
			progressDialog.showProgressDialog();
		}
		
		// Ends the progress dialog in every branch, including after a cancel.
		progressDialog.stop();
		objLogger.debug("Method startChecking end");		
	}

	/**
	 * Writes the outcome message to the file named by UPDATE_STATUS_FILE (default
	 * "updateStatusFile"), resolved relative to the working directory.
	 */
	private void createUpdateStatusFile(String statusMsg) {
		String updateStatusFileStr = PropertyReader.getProperty("UPDATE_STATUS_FILE", "updateStatusFile");
		File updateStatusFile = new File(updateStatusFileStr);

		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;

		if (!updateStatusFile.exists()) {
			try {
				// A failure here is only printed; the FileWriter below creates the file anyway
				// when it can.
				updateStatusFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		try {
			// Opening without append mode replaces whatever the previous run wrote.
			fileWriter = new FileWriter(updateStatusFile.getAbsoluteFile());
			bufferedWriter = new BufferedWriter(fileWriter);

			if (bufferedWriter != null) {
				try {
					if (bufferedWriter != null) {
						bufferedWriter.write(statusMsg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				bufferedWriter.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * This method checks whether the application is already UP or not by
	 * trying to lock the lock file. It waits while the lock is held and asks
	 * the user to close the application after several attempts.
	 * 
	 * @return false once the lock could be taken or the user cancelled
	 */
	private boolean isApplicationAlreadyUP() {
		// Probes the lock file held by the running client: it takes the lock and releases it at
		// once, so the lock is not held while updating.
		objLogger.debug("Method isApplicationAlreadyUP started");		
		
		// Take a lock on lockfile
		
		waitConter++;
		FileLock lock = null;
		FileOutputStream fileOutputStream = null;
		try {
			// Obtain a FileChannel by calling the getChannel() method on an
			// appropriately opened FileInputStream, FileOutputStream, or
			// RandomAccessFile.
			String path = System.getProperty("user.home");
			
			// The lock file named "cghLockfile" lives in the working directory, any other name in
			// the user's home directory; a missing Lock_File setting leaves lockFileName null, the
			// call throws, the catch logs it and the method returns false.
			if (lockFileName.equals("cghLockfile"))
				path =  new File("").getAbsolutePath();
			
			// Opening the stream creates the lock file if absent, so the probe works even when the
			// client never ran.
			fileOutputStream = new FileOutputStream(path + File.separator + lockFileName);
			// tryLock returns null when another process holds the lock, which is taken to mean the
			// client is still running.
			lock = fileOutputStream.getChannel().tryLock();
			if (lock == null) {
				// Attempts 1 to 11 each sleep five seconds (about 55 seconds in total); from
				// attempt 12 on the user is asked to close the application.
				if (waitConter < 12) {
					Thread.sleep(5000);
				} else {
					objLogger.warn("Application is up, asking user to close it");
					progressDialog.hideProgressDialog();
					int selectedOption = JOptionPane.showConfirmDialog(null, 
							Messages.applyPattern(5012, new Object[]{APP_NAME}), 
							Messages.getMessage(5013),
							JOptionPane.OK_CANCEL_OPTION);
					// Only Cancel stops the update; OK or closing the dialog (CLOSED_OPTION) falls
					// through to another attempt.
					if (selectedOption == JOptionPane.CANCEL_OPTION) {
						wasUpdateCancelled = true;
						objLogger.warn("User cancelled the update");
						return false;
					}
					
					progressDialog.showProgressDialog();
				}
				// Retries by recursion; each level keeps its own stream open until the deeper call
				// returns and its finally block closes it.
				return isApplicationAlreadyUP();
			}

		} catch (Exception e) {
			printErrorStack(e);
			objLogger.error("Error occured: Could not check application up instance");
		} finally {
			// Releasing the lock right away lets the client start again later; the updater only
			// needed to know the lock was free.
			if (lock != null) {
				try {
					lock.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fileOutputStream != null)
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

		}

		objLogger.debug("Method isApplicationAlreadyUP ends");
		// Reached after the lock was obtained or an exception was logged.
		return false;
	}

	/**
	 * This method checks whether the update is available on the server.
	 * updation is available on an updation directory from where files will be
	 * downloaded
	 * 
	 * @param properties properties the update settings are loaded into
	 * @param currentVer version to compare the available update with
	 * @return true if an update is available
	 */
	public boolean isThereApplicationUpdateAvailable(Properties properties,
			final String currentVer) {
		// Reads the bundled settings, finds the newest numbered update folder and its version,
		// then decides whether the update is new for this client.
		objLogger.debug("Method isThereApplicationUpdateAvailable started");
		// all logic here for checking whether the update is available or not

		FileInputStream inputStream = null;
		// Loads the classpath resource into the caller's Properties; later loads add to or replace
		// keys in the same object.
		try (InputStream is = UpdateApplication.class.getResourceAsStream("/config/UpdateApp.properties")) {
			properties.load(is);
			currentServerVersion = properties.getProperty("SERVER_VERSION");

			updateLocation = properties.getProperty("COMMON_STORAGE_DIR")
					+ File.separator
					+ properties.getProperty("Update_Location", "SoftwareUpdates");

			// Read here because isApplicationAlreadyUP needs it later, so this method must run
			// before that check.
			lockFileName = properties.getProperty("Lock_File");
			if (updateLocation == null) {
				objLogger.warn("The update location is null");
			} else {
				File updateFolder = new File(updateLocation);

				if (updateFolder.exists() == false) {
					objLogger.warn("The update folder does not exists");
				} else {
					// Also sets latestUpdateFolder, which update_JARS uses to find the files to
					// copy.
					File verPropFile = getVersionFile(updateFolder);
					if (verPropFile != null && verPropFile.exists()) {
						inputStream = new FileInputStream(verPropFile);
						// The update's version file overlays the bundled settings in the same
						// Properties object.
						properties.load(inputStream);
						inputStream.close();

						// Without a "version" key the method returns false and nothing is applied.
						update2Version = properties.getProperty("version");

						// nothing is updated if the version is not there in
						// the property file
						if (update2Version != null) {
							// compare the version now
							if (Util.versionComparator(currentVer, update2Version) >= 0) {
								// if current versions of client and server are
								// same no update is needed
								// returning the update available as false
								isUpdateAvailable = false;
								// A comparison result of 0 or more means the current version is
								// not older than the update, so no update is needed.
								return isUpdateAvailable;
							} else {
								// The update is newer; it is applied unless the client folder
								// records this very version as already applied.
								File clientUpdateFolder = new File(
										CLIENT_UPDATE_FOLDER);
								if (clientUpdateFolder.exists()
										&& clientUpdateFolder.isDirectory()) {

									// check for a property file similarly
									// named in the client folder and check with
									// that for updation previously done
									File verPropFile2 = new File(
											CLIENT_UPDATE_FOLDER
													+ File.separator
													+ VERSION_PROPERTIES_FILE);

									// Clearing drops the bundled and update keys so that only the
									// client version file is consulted below.
									properties.clear();
									if (verPropFile2.exists()) {
										inputStream = new FileInputStream(
												verPropFile2);
										properties.load(inputStream);
										inputStream.close();

										if (properties
												.containsKey("lastUpdatedVersion")) {
											// Also replaces the timestamp default, so backups are
											// suffixed with the previously applied version; e.g.
											// stored "2.1" and update "2.2" means an update is
											// available, stored "2.2" means none.
											lastUpdatedVersion = properties
													.getProperty("lastUpdatedVersion");
											if (update2Version
													.equals(lastUpdatedVersion) == false) {
												isUpdateAvailable = true;
											}
										} else {
											objLogger.debug("lastUpdatedVersion property not available");
											isUpdateAvailable = true;
										}
									} else {
										// A missing client version file or a missing client folder
										// both count as never updated.
										isUpdateAvailable = true;
									}
								} else {
									isUpdateAvailable = true;
								}
							}
						}
					}
				}
			}
		} catch (FileNotFoundException e1) {
			// Read errors are logged and the flag keeps its current value, false unless already
			// set.
			printErrorStack(e1);
		} catch (IOException e) {
			printErrorStack(e);
		} finally {
			// Closes the stream if a load failed before its explicit close.
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		objLogger.debug("Method isThereApplicationUpdateAvailable end .... returning: "
				+ isUpdateAvailable);
		return isUpdateAvailable;
	}

	/**
	 * Picks the subfolder whose name is the largest number and returns the path of its version
	 * file, or null when there is none.
	 */
	private File getVersionFile(File updateFolder) {

		File verPropFile = null;
		if (updateFolder.exists()) {
			File[] files = updateFolder.listFiles();
			if (files != null && files.length > 0) {
				ArrayList<Long> list = new ArrayList<Long>();
				for (int i = 0; i < files.length; i++) {
					try {
						// Plain files are ignored; folder names that are not numbers throw and are
						// logged and skipped.
						if (files[i].isDirectory()) {
							list.add(Long.valueOf(files[i].getName()));
						}

					} catch (NumberFormatException nfe) {
						objLogger.error(files[i]
								+ " is not expected. ignoring this folder/file");
					}
				}
				if (list.size() > 0) {
					// Numeric sorting makes "12" rank above "7", which a text sort would not.
					Collections.sort(list);
					// Stored in a field as a side effect for update_JARS; e.g. folders "7", "12"
					// and "beta" give "12".
					latestUpdateFolder = list.get(list.size() - 1) + "";
					verPropFile = new File(updateLocation + File.separatorChar
							+ latestUpdateFolder + File.separatorChar
							+ VERSION_PROPERTIES_FILE);
				}
			}
		}
		return verPropFile;
	}

	/**
	 * This method applies the available update. The files of the latest
	 * update folder are copied to the client update folder, the server is
	 * updated with the contained sql scripts, and the configuration and the
	 * application launcher are updated.
	 * 
	 * @return true if the update was applied
	 */

	private boolean startApplicationUpdate() {
		// All work is done by update_JARS; this wrapper only logs its result.
		objLogger.debug("Method startApplicationUpdate started");
		// installing the updates is needed at this step

		boolean updateSucess = update_JARS();
		objLogger.debug("Method startApplicationUpdate end....returning: " + updateSucess);
		return updateSucess;
	}

	/**
	 * Copies the newest update into CLIENT_UPDATE_FOLDER/<version>, runs server SQL and config
	 * merge, and rewrites the launcher for Windows or macOS; false reports a missing folder, a
	 * copy failure or a missing launcher file.
	 */
	private boolean update_JARS() {
		FileInputStream inputStream = null;
		File updateDir = null;
		
		// copy dependency, library, config files
		if (updateLocation != null) {
			// Combines the update location with the folder chosen in getVersionFile, e.g.
			// "/share/SoftwareUpdates/12".
			updateDir = new File(updateLocation + File.separatorChar + latestUpdateFolder);			
			if (updateDir.exists() == false) {				
				objLogger.error("Update location does not exist.");
				return false;
			}			
		} else {
			objLogger.error("Update location does not exist.");
			return false;
		}
		
		// Windows branch: the launcher configuration is a .lax properties file in the working
		// directory.
		if (update2Version != null && Util.isWin32) {
			// E.g. CLIENT_UPDATE_FOLDER "updates" and version "2.1" give "updates/2.1/".
			String clientUpdatePath = CLIENT_UPDATE_FOLDER
					+ File.separatorChar + update2Version + File.separatorChar;
			File versionUpdateFolder = new File(clientUpdatePath);
			
			boolean isCreated = true;
			if (versionUpdateFolder.exists() == false) {
				// If the folder cannot be created nothing is copied, no .lax is found and the
				// branch returns false.
				isCreated = versionUpdateFolder.mkdirs();
			}

			boolean isFailed = false;
			
			File[] filesInUpdate = updateDir.listFiles();
			File laxFile = null;
			File lastUpdateFile = null;
			File updateBatchFile = null;
			File configFolderUpdated = null;
			List<File> sqlsUpdated = new ArrayList<>();
			boolean isConfigUpdatesPresent=false;
			if (filesInUpdate != null && isCreated) {
				for (int i = 0; i < filesInUpdate.length; i++) {
					try {
						if (filesInUpdate[i].isDirectory()) {
							// Folders are copied as subfolders of the version folder; files are
							// copied without keeping their modification times.
							FileUtils.copyDirectoryToDirectory(
									filesInUpdate[i], versionUpdateFolder);
						} else {
							FileUtils.copyFileToDirectory(filesInUpdate[i],
									versionUpdateFolder, false);
						}
						try {
							// The pre-update script runs from the version folder right after its
							// copy; it runs once for each update file whose name has this prefix,
							// and the continue skips the checks below for that file.
							if(null!=filesInUpdate[i] && null!=filesInUpdate[i].getName() && filesInUpdate[i].getName().startsWith("PreSoftwareUpdater")) {
								checkAndExecuteBatchOrShFile("PreSoftwareUpdater");
								continue;
							}
						} catch (Exception e) {
							e.printStackTrace();
							objLogger.error("Error running file: "
									+ filesInUpdate[i].getAbsolutePath());
						}
						
						// If several .lax files are present, the last one listed is used.
						if (filesInUpdate[i].getName().endsWith(".lax")) {
							laxFile = filesInUpdate[i];
						}
						// check there for the files which needs to be updated
						if (filesInUpdate[i].getName().equals(
								UPDATE_APPLICATION_BAT)) {
							updateBatchFile = filesInUpdate[i];
						}						
						if(filesInUpdate[i].getName().endsWith(".sql")) {
							sqlsUpdated.add(filesInUpdate[i]);
						}
						// Only a non-empty config folder triggers a merge; the merge source is the
						// copy in the version folder, not the shared folder.
						if(filesInUpdate[i].isDirectory() && 
								filesInUpdate[i].getName().equalsIgnoreCase(CONFIG_DIR) && 
								filesInUpdate[i].listFiles().length>0) {
							isConfigUpdatesPresent=true;
							configFolderUpdated=new File(versionUpdateFolder,filesInUpdate[i].getName());
						}
					} catch (IOException e) {
						// The loop goes on after a failed copy, but the flag blocks the server
						// update and the launcher step.
						isFailed = true;
						printErrorStack(e);
						objLogger.error("Error copying file: "
								+ filesInUpdate[i].getAbsolutePath());
					}
				}
			}
			
			// SQL scripts go to ServerUpdater only when every file was copied.
			if(isFailed==false && sqlsUpdated.isEmpty()==false) {
				objLogger.debug("Server upgrade files found. Running server update");
				serverUpgraded=ServerUpdater.updateServer(sqlsUpdated,currentServerVersion);
				objLogger.debug(serverUpgraded?"Server update successful..":"Server update was unsuccessful");				
			}
			// The .lax merge needs a .lax file in the update; without one the Windows branch
			// returns false.
			if (isFailed == false && laxFile != null) {
				// merge the properties of the new lax file into the existing
				// lax file
				try {
					// it is always at one location we have to take the running
					// path here

					File[] files = new File("").getAbsoluteFile()
							.listFiles(new FilenameFilter() {
								// Keeps only names ending in ".lax" in the working directory.
								public boolean accept(File directory,
										String fileName) {
									if (fileName.endsWith(".lax")) {
										return true;
									} else {
										return false;
									}
								}
							});

					// find all the paths as file of type .lax and take the
					// path from there
					if (files != null && files.length == 1) {

						// Reached only when the working directory holds exactly one .lax file;
						// zero or several lead to the error branch and false.
						boolean renameStatus = true;
						String oldLaxName = files[0].getName();
						// Backup name is the current name plus the last applied version, e.g.
						// "App.lax" becomes "App.lax.2.1".
						String newLaxName = files[0].getName() + "." + lastUpdatedVersion;

						File renamedFile = new File(newLaxName);
						Properties properties = new Properties();
						inputStream = null;
						try {
							inputStream = new FileInputStream(files[0]);

							properties.load(inputStream);
						} catch (Exception e) {
							objLogger.error("Error while loading lax file");
						} finally {
							if (inputStream != null) {
								inputStream.close();
							}
						}
						// Config is merged before the .lax is touched; if the merge fails, the
						// .lax and the version record stay unchanged, but the batch file step
						// below still runs.
						boolean configUpdated=true;
						objLogger.debug("isConfigUpdatesPresent: "+isConfigUpdatesPresent);
						if(isConfigUpdatesPresent) {
							configUpdated=updateConfig(new File(new File("").getAbsoluteFile(), CONFIG_DIR),configFolderUpdated);							
						}
						if(configUpdated) {
							// When a backup with this name already exists from an earlier run, no
							// rename happens and that backup is used as the old content.
							if (renamedFile.exists() == false) {
								renameStatus = files[0].renameTo(new File(newLaxName));
							}
							
							if (renameStatus) {
								Properties lastUpdatedProperties = new Properties();
								
								List<String> updatedLaxContent = new ArrayList<String>();								
								String laxFilePath = files[0].getAbsolutePath();
								
								// The reader walks the old (backed up) .lax text line by line,
								// while istream loads the new .lax from the update as properties.
								try (BufferedReader reader = new BufferedReader(new FileReader(
											renamedFile));
										FileInputStream istream = new FileInputStream(laxFile)) {
									
									lastUpdatedProperties.load(istream);								
									// reading old lax file				
									String line = reader.readLine();
									while (line != null) {
										// extract the key and value from the property file and match
										// with the properties updated.
										// remove that property and use it as new
										// and then add all remaining property to lax
										
										if (!(line.trim().isEmpty()) && line.startsWith("#") == false) {
											// The key is the text before the first "=", e.g.
											// "lax.class.path=a.jar" gives "lax.class.path"; a
											// line without "=" is looked up whole.
											String[] props = line.split("=");
											if (props != null && props.length>0) {
												Object value = lastUpdatedProperties.get(props[0]);												
												if (value != null) {
													String v = value.toString();
													// Properties.load removes escapes, so backslashes
													// are doubled again before writing raw text, e.g.
													// C:\app becomes C:\\app.
													line = props[0]+ "=" + v.replace("\\", "\\\\");
														
													// Removing matched keys leaves only keys absent from
													// the old file, which are appended afterwards.
													lastUpdatedProperties.remove(props[0]);														
												}
											}
										}
										
										// Comments, blank lines and keys the update does not
										// mention are kept verbatim and in their old order.
										updatedLaxContent.add(line + "\n");
										line = reader.readLine();
									}
									
									//add the set of remaining properties to the lax file
									if(lastUpdatedProperties.isEmpty() == false) {
										// New keys are appended in the Properties hash order, not
										// the order of the update file.
										Set<Object> keySet = lastUpdatedProperties.keySet();
										
										for(Object obj: keySet.toArray()) {
											String key = obj.toString();
											String val = lastUpdatedProperties.getProperty(key);
											updatedLaxContent.add(key + "=" + val.replace("\\", "\\\\")+ "\n");
										}
									}
								}
								
								//write the properties to the updated laxfile
								if(updatedLaxContent.isEmpty()== false) {
									 
									// Writes the merged text under the original .lax path, which
									// the rename just freed.
									try (BufferedWriter writer = new BufferedWriter(new FileWriter(laxFilePath))) {
										for (String item : updatedLaxContent) {
											writer.write(item);
										}									
									}
								}
								//change name to the original one
								if(oldLaxName.equals(laxFile.getName()) == false) {
									File oldLaxFile = new File(laxFile.getName());
									if(oldLaxFile.renameTo(new File(oldLaxName)) == false)
										objLogger.debug("Error renaming the file "+ oldLaxFile.getAbsolutePath());
								}
								
								// Recording the applied version makes the next check see
								// lastUpdatedVersion equal to the update version and skip it.
								File verPropFile2 = new File(
										CLIENT_UPDATE_FOLDER
												+ File.separator
												+ VERSION_PROPERTIES_FILE);
								
								Properties lastUpdated = new Properties();
								lastUpdated.put("lastUpdatedVersion", update2Version);
								try (FileOutputStream stream = new FileOutputStream(verPropFile2)){
									lastUpdated.store(stream, null);									
								}								
							}
						}

						// Replaces the launcher batch: the old one is renamed with the version
						// suffix, the new one is copied into its folder, and the batch from the
						// update folder is executed before returning true.
						if (updateBatchFile != null) {
							// check for existence of the file to be overwritten
							File oldFile = new File(UPDATE_APPLICATION_BAT);

							boolean renamed = oldFile
									.renameTo(new File(UPDATE_APPLICATION_BAT
											+ "." + lastUpdatedVersion));

							if (renamed) {

								// copy the new batch file to the folder of
								// the old one and run it
								FileUtils
										.copyFileToDirectory(
												updateBatchFile,
												oldFile.getParentFile() == null ? new File(
														oldFile.getAbsolutePath()
																.substring(
																		0,
																		oldFile.getAbsolutePath()
																				.lastIndexOf(
																						File.separator)))
														: oldFile
																.getParentFile());
								Runtime.getRuntime().exec(
										new String[] { updateBatchFile
												.getAbsolutePath() });
								return true;

							} else {
								// Without a backup nothing is copied or run, and the method ends
								// at the final return.
								objLogger.error(UPDATE_APPLICATION_BAT
										+ " was not replaced by new file. unable to backup old file.");
							}
						}

					} else {
						objLogger.error("Old lax file was not found for replacement");
						return false;
					}
				} catch (IOException e1) {
					printErrorStack(e1);
					objLogger.error("Error replacing the LAX file");
					return false;
				} catch (Exception e1) {
					printErrorStack(e1);
					objLogger.error("Error replacing the LAX file");
					return false;
				}					
			} else {
				// Reached when a copy failed or the update has no .lax file.
				return false;
			}
		} else if (update2Version != null && Util.isMacOS) {
		// macOS branch: the launcher is a script inside the single .app bundle of the working
		// directory.
		String clientUpdatePath = CLIENT_UPDATE_FOLDER + File.separatorChar + update2Version
				+ File.separatorChar;
		File versionUpdateFolder = new File(clientUpdatePath);

		boolean isCreated = true;
		if (versionUpdateFolder.exists() == false) {
			isCreated = versionUpdateFolder.mkdirs();
		}

		boolean isFailed = false;

		// Same copy loop as on Windows, with macOS launcher files collected instead of a .lax.
		File[] filesInUpdate = updateDir.listFiles();
		File newClassPath = null;
		File shellScript = null;
		File classpathFile=null;
		File newClientShellScript=null;
		List<File> sqlsUpdated = new ArrayList<>();
		File configFolderUpdated = null;
		boolean isConfigUpdatesPresent=false;
		if (filesInUpdate != null && isCreated) {

			for (int i = 0; i < filesInUpdate.length; i++) {
				try {
					if (filesInUpdate[i].isDirectory()) {
						FileUtils.copyDirectoryToDirectory(filesInUpdate[i],
								versionUpdateFolder);
					} else {
						FileUtils.copyFileToDirectory(filesInUpdate[i],
								versionUpdateFolder, false);
					}
					try {
						if(null!=filesInUpdate[i] && null!=filesInUpdate[i].getName() && filesInUpdate[i].getName().startsWith("PreSoftwareUpdater")) {
							checkAndExecuteBatchOrShFile("PreSoftwareUpdater");
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
						objLogger.error("Error running file: "
								+ filesInUpdate[i].getAbsolutePath());
					}
				
					// A file ending in CLIENT_SHELL_SCRIPT is recorded only as shellScript; only
					// other names reach the checks below.
					if (filesInUpdate[i].getName().endsWith(CLIENT_SHELL_SCRIPT)) {
						shellScript = filesInUpdate[i];
					} else {						
						if (filesInUpdate[i].getName().equals(MAC_PERMISSIONS_SHELL_SCRIPT)) {
							newClientShellScript = filesInUpdate[i];
						}
						
						// If several .classpath files are present, the last one listed is used.
						if (filesInUpdate[i].getName().endsWith(".classpath")) {
							classpathFile = filesInUpdate[i];							
						}
						
						// check there for the files which needs to be updated
						if (filesInUpdate[i].getName().equals(
								UPDATE_APPLICATION_CLASS_PATH)) {
							newClassPath = filesInUpdate[i];
						}
						
						if(filesInUpdate[i].getName().endsWith(".sql")) {
							sqlsUpdated.add(filesInUpdate[i]);
						}
						
						if(filesInUpdate[i].isDirectory() && 
								filesInUpdate[i].getName().equalsIgnoreCase(CONFIG_DIR) && 
								filesInUpdate[i].listFiles().length>0) {
							isConfigUpdatesPresent=true;
							configFolderUpdated=new File(versionUpdateFolder,filesInUpdate[i].getName());
						}
					}
				} catch (IOException e) {
					isFailed = true;
					printErrorStack(e);
					objLogger.error("Error copying file: "
							+ filesInUpdate[i].getAbsolutePath());
				}
			}
		}
		
		// As on Windows, SQL scripts run only after every copy succeeded.
		if(isFailed==false && sqlsUpdated.isEmpty()==false) {
			objLogger.debug("Server upgrade files found. Running server update");
			serverUpgraded=ServerUpdater.updateServer(sqlsUpdated,currentServerVersion);
			objLogger.debug(serverUpgraded?"Server update successful..":"Server update was unsuccessful");			
		}
		String absoluteAppPath = "";
		objLogger.debug("Name of new classpath file: "+ classpathFile );
		objLogger.debug("Name of mac permission shell script file: "+ newClientShellScript );
		// The launcher update needs both a .classpath file and the permissions script from the
		// update; otherwise the branch returns false.
		if (isFailed == false && classpathFile != null && newClientShellScript != null) {
			// update the launcher script inside the application bundle
			try {
				File[] files = null;
				File[] macOSFolderSlectedFiles =  null;
				File appFileFolder = new File("").getAbsoluteFile();
				
				// Keeps names ending in APP_EXTENSION; exactly one bundle must exist for the
				// launcher to be found.
				files = appFileFolder.listFiles(new FilenameFilter() {
				public boolean accept(File directory,
									String fileName) {
					if (fileName.endsWith(APP_EXTENSION)) {
						return true;
					} else {
						return false;
					}
				}
				});

				if (files != null && files.length == 1) {
					// got the App file in files now goto its contents and macOS folder to get the shell script

					absoluteAppPath=files[0].getAbsolutePath();
					File appFolder = new File(absoluteAppPath);
					
					// Finds the Contents folder case-insensitively; the first match is used.
					File[] contentfolderName = appFolder.listFiles(new FilenameFilter() {
					public boolean accept(File directory,
										String fileName) {
							if (fileName.equalsIgnoreCase(CONTENTS_FOLDER)) {
							return true;
						} else {
							return false;
						}
					}
					});
					
					if(contentfolderName!=null) {
						String absolutePathContent = contentfolderName[0].getAbsolutePath();
						File contentsFolder = new File(absolutePathContent);
						// Inside Contents, the MacOS folder's listing becomes the candidate
						// launcher files.
						for(File f : contentsFolder.listFiles()) {
							if (f.getName().equalsIgnoreCase(MacOS_FOLDER)){
								// got the shell script
								macOSFolderSlectedFiles = f.listFiles();
							}
						}
						
					}
				} 
				
				// Exactly one file in the MacOS folder is accepted as the launcher script;
				// otherwise the branch logs and returns false.
				if (macOSFolderSlectedFiles != null && macOSFolderSlectedFiles.length == 1) {
					String oldShellScriptName = macOSFolderSlectedFiles[0].getName();
					// E.g. launcher "Tool" with last applied version "2.1" gives "Tool.2.1".
					String newShellScriptName = macOSFolderSlectedFiles[0].getName() + "." + lastUpdatedVersion;

					File renamedOldShellFile = new File(newShellScriptName);
					Properties properties = new Properties();
					inputStream=null;
					try {
						inputStream = new FileInputStream(macOSFolderSlectedFiles[0]);
						properties.load(inputStream);
					} catch (Exception e) {
						objLogger.error("Error while loading shell script");
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
					}
					boolean configUpdated=true;
					objLogger.debug("isConfigUpdatesPresent: "+isConfigUpdatesPresent);
					if(isConfigUpdatesPresent) {
						configUpdated=updateConfig(new File(new File("").getAbsoluteFile(), CONFIG_DIR),configFolderUpdated);														
					}		
					if(configUpdated) {
						if (renamedOldShellFile.exists() == false) {
							// The name is used as a directory: the current launcher is copied into
							// a folder with that name in the working directory as backup.
							FileUtils.copyFileToDirectory(macOSFolderSlectedFiles[0], new File(newShellScriptName).getAbsoluteFile());
						}
						
						// The flag is fixed true, so this block runs whenever the config step
						// succeeded.
						boolean onlyClientInstall = true;
						
						if(onlyClientInstall) {
							objLogger.debug("Only Client install");
							if(shellScript != null) {
								// A launcher script from the update takes precedence over the
								// .classpath file as the source of the new classpath text.
								classpathFile = shellScript;
							}
							
							// Replaces everything after " -cp " in the bundle launcher with the
							// new text.
							updateAppLauncherScript(classpathFile, macOSFolderSlectedFiles[0]);
							
							// Both paths sit in the MacOS folder; the substituted text goes to
							// "temp" and then replaces the launcher.
							File oldShellFile = new File(macOSFolderSlectedFiles[0].getParent()+File.separator+oldShellScriptName);
							File newShellFile = new File(macOSFolderSlectedFiles[0].getParent()+File.separator+"temp");
							
							BufferedReader b_read = new BufferedReader(new FileReader(oldShellFile));
							PrintWriter p_write = new PrintWriter(newShellFile);
							
							String line = null;
							// Parent of the client update folder, e.g. "/opt/app/updates" gives
							// "/opt/app".
							File clientFolder = new File(CLIENT_UPDATE_FOLDER).getAbsoluteFile().getParentFile();
							String CLIENT_PATH = PropertyReader.getProperty("CLIENT_FOLDER_STRING", "CLIENT_FOLDER");
							while((line = b_read.readLine()) != null) {
								// The placeholder is used as a regular expression and the folder
								// path as a replacement pattern, so each occurrence in a line
								// becomes the client folder path.
								line = line.replaceAll(CLIENT_PATH, clientFolder.getAbsolutePath());
								p_write.println(line);
							}
							
							b_read.close();
							p_write.close();
							
							//Replacing the old shell file with the new
							if(!oldShellFile.delete())
								objLogger.debug("Error deleting the file "+ oldShellFile.getAbsolutePath());
							// The old file was deleted just before, so the rename target is free.
							if(!newShellFile.renameTo(new File(macOSFolderSlectedFiles[0].getParent()+File.separator+oldShellScriptName)))
								objLogger.debug("Error renaming file "+ newShellFile.getAbsolutePath());
							
							//Change the Permissions of the file according to the client folder
							FileUtils.copyFileToDirectory(newClientShellScript, clientFolder);
							// Destination of the permissions script copied into the client folder
							// just above.
							File newPermissionScript = new File(clientFolder+File.separator+newClientShellScript.getName());
							File temppermission = new File(clientFolder+File.separator+"tempPermission.sh");
							
							// Reads the update's copy, not the one just copied, and writes the
							// substituted text to a temporary file in the client folder.
							BufferedReader b_read1 = new BufferedReader(new FileReader(newClientShellScript));
							PrintWriter p_write1 = new PrintWriter(temppermission);
							
							String line1 = null;
							String CLIENT_PATH_TOREPLACE =PropertyReader.getProperty("MAC_LAUNCHER_SCRIPT_PATH_STRING", "MAC_LAUNCHER_SCRIPT_PATH");
							
							while((line1 = b_read1.readLine()) != null) {
								// The placeholder becomes the quoted full path of the bundle
								// launcher, so paths with spaces stay one argument.
								line1 = line1.replaceAll(CLIENT_PATH_TOREPLACE, "\""+macOSFolderSlectedFiles[0].getParent()+File.separator+oldShellScriptName+"\"");
								p_write1.println(line1);
							}
							
							b_read1.close();
							p_write1.close();
							
							//Replacing the old shell file with the new
							if(!newPermissionScript.delete())
								objLogger.debug("The file was not deleted "+ newPermissionScript.getAbsoluteFile());
								
							
							// Same path as newPermissionScript; the temporary file takes its
							// place.
							String newPermissionFilePath = newPermissionScript.getParent()+File.separator+newClientShellScript.getName();
							if(!temppermission.renameTo(new File(newPermissionFilePath)))
								objLogger.debug("Error renaming the file "+ newPermissionFilePath);
							
							objLogger.debug(clientFolder.getAbsolutePath() + File.separator
									+ newClientShellScript.getName());
							File changePermission = new File(clientFolder.getAbsolutePath() + File.separator
									+ newClientShellScript.getName());
							// Marks the filled-in script executable so it can be run directly.
							changePermission.setExecutable(true);
								
							Process process = Runtime.getRuntime().exec(new String[] { clientFolder.getAbsolutePath() + File.separator
									+ newClientShellScript.getName() });
							
							
							// Reads at most one chunk of up to 300 bytes from the error stream
							// before waiting; this read blocks until output arrives or the stream
							// ends.
							byte[] b = new byte[300];
							int i = process.getErrorStream().read(b);
							if (i <= 0) {
								objLogger.debug("No error in the process");
							}

							String processOutput = new String(b);
							objLogger.debug(processOutput);
							
							// Waits for the script to finish; a non-zero exit code is not treated
							// as failure.
							int result = process.waitFor();
							
							if (result == 0) {
								objLogger.debug("Appropriate permissions granted");
								
							}
							
							// Records the applied version as in the Windows branch.
							File verPropFile2 = new File(
									CLIENT_UPDATE_FOLDER
											+ File.separator
											+ VERSION_PROPERTIES_FILE);									
								
								Properties lastUpdated = new Properties();
								lastUpdated.put("lastUpdatedVersion", update2Version);
								try (FileOutputStream stream = new FileOutputStream(verPropFile2)){
									lastUpdated.store(stream, null);
								}
						}							
					}

					// When the update has the classpath launcher file, the current one is copied
					// into the backup folder, its " -cp " part is rewritten, the update's copy is
					// run and true is returned.
					if (newClassPath != null) {
						// check for existence of the file to be overwritten
						File oldFile = new File(UPDATE_APPLICATION_CLASS_PATH);

						boolean renamed = true;
						
						FileUtils.copyFileToDirectory(oldFile, new File(newShellScriptName).getAbsoluteFile());

						if (renamed) {
							updateAppLauncherScript(newClassPath, oldFile);
							Runtime.getRuntime().exec(
									new String[] { newClassPath
											.getAbsolutePath() });
							return true;
						} else {
							objLogger.error(UPDATE_APPLICATION_CLASS_PATH
									+ " was not replaced by new file. unable to backup old file.");
						}
					}						
				} else {
					// No single launcher script was found in the bundle.
					objLogger.error("Old shell script was not found for replacement");
					return false;
				}												
			} catch (IOException e1) {
				objLogger.error(e1.getStackTrace());
				printErrorStack(e1);
				objLogger.error("Error replacing the Shell script file");
				return false;
			} catch (Exception e1) {
				objLogger.error(e1.getStackTrace());
				printErrorStack(e1);
				objLogger.error("Error replacing the Shell script file");
				return false;
			}		
		} else {
			// Reached when a copy failed or the .classpath file or permissions script was missing.
			return false;
		}
		}
		// Reached when a branch finishes without an earlier return, counting as applied.
		return true;
	}

	/**
	 * Rewrites oldFile so the text after its first " -cp " is the whole content of newClassPath;
	 * e.g. "java -Xmx1g -cp old.jar Main" and new text "a.jar:b.jar Main" give "java -Xmx1g -cp
	 * a.jar:b.jar Main"; returns true only if oldFile was written.
	 */
	private boolean updateAppLauncherScript(File newClassPath, File oldFile) {
		boolean updated = false;
		String updatedText = "";
		if(newClassPath != null) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(newClassPath));							
				
				StringBuilder sb = new StringBuilder();
				String line = "";
			 
				// Lines are rejoined with "\n", so the last line also ends with a newline.
				while((line = br.readLine()) != null)
					sb.append(line).append("\n");
				br.close();
				
				updatedText = sb.toString();
			}catch(Exception ex) {objLogger.error("Error in reading the classpath file"); }
			
		}
		
		// An unreadable or empty new file leaves oldFile untouched and the method returns false.
		if(oldFile != null && updatedText != null && !updatedText.isEmpty()) {
			//read the current existing file and update with the new one
			try {
				BufferedReader br = new BufferedReader(new FileReader(oldFile));	
			
				StringBuilder sb = new StringBuilder();
				String line = "";
				
				while((line = br.readLine()) != null)
					sb.append(line).append("\n");
				
				String oldText = sb.toString();
				
				String classpathPortion = null;
				// Everything after the first " -cp " is dropped, so the new text must contain the
				// main class and arguments as well.
				if(oldText.indexOf(" -cp ") > -1 )
					classpathPortion = oldText.split(" -cp ")[0];
				
				// Without " -cp " the old text is written back unchanged.
				if(classpathPortion != null) {
					oldText = classpathPortion + " -cp " + updatedText;					
				}
					
				if(br != null)
					br.close();
				
				
				//writing the text back to the oldfile
				BufferedWriter bw = new BufferedWriter(new FileWriter(oldFile));
				// The whole file is overwritten with the rebuilt text.
				bw.write(oldText);
				bw.flush();
				
				if(bw != null)
					bw.close();
				
				updated = true;	
			} catch (FileNotFoundException e) {
				objLogger.error("Error in reading the shell script file");
			
			} catch (IOException e) {
				objLogger.error("Error in reading the shell script file");
			}
		}
		
		return updated;
	}
	
	/**
	 * Merges the updated configuration files into the application's config
	 * folder after moving the old files into a backup folder.
	 * 
	 * @param sourceConfigDir config folder of the application
	 * @param destinationConfigDir config folder from the update
	 */
	private boolean updateConfig(File sourceConfigDir,File destinationConfigDir) {
		objLogger.debug("Started updateConfig()");
		boolean isSuccess=true;
		File[] files = destinationConfigDir.listFiles();//config from updater
		
		if(files.length>0) {
			// Bundled list mapping config file names to keys that must keep their installed
			// values; a listed file is merged even if it is not a .properties file.
			final String PROPERTY_FILE="/config/ImmutableConfigProperties.properties";
			try(InputStream inputStream = PropertyReader.class.getResourceAsStream(PROPERTY_FILE)){				
				// Backup folder next to the config folder, e.g. "config" plus "2.1" gives
				// "config2.1".
				File sourceDirBackup = new File(sourceConfigDir.getParentFile(),CONFIG_DIR+ lastUpdatedVersion);
				objLogger.debug("backupConfigDir: "+sourceDirBackup.getAbsolutePath());
				boolean created;
				boolean deleted;
				deleted = true;
				// A backup with the same name from an earlier run is deleted so it only holds this
				// run's files.
				if(sourceDirBackup.exists()) {
					deleted = FileUtils.deleteQuietly(sourceDirBackup);
					if(deleted==false)
						objLogger.debug("Error deleting the file "+ sourceDirBackup.getAbsolutePath());
				}
							
				created = sourceDirBackup.mkdirs();
				if(created==false)
					objLogger.debug("Error creating the directory "+ sourceDirBackup.getAbsolutePath());
				
				// The "temp" subfolder holds merged files until they are copied into the config
				// folder.
				File destinationDir = new File(sourceDirBackup,"temp");
				if(destinationDir.exists()==false) {
					created = destinationDir.mkdirs();
					if(created==false)
						objLogger.debug("The directory cannot be created "+ destinationDir.getAbsolutePath());
				}		
						
				Properties props = new Properties();
				props.load(inputStream);
				objLogger.debug("loaded: "+PROPERTY_FILE);	
				ArrayList<File> backupfileList = new ArrayList<File>();
				ArrayList<File> newfileToCopyInConfigFolder = new ArrayList<File>();
				for (final File f : files) {
					String filename=f.getName();
					objLogger.debug("new or updated File: "+filename);
					//get the old file in config folder
					File[] oldFiles = sourceConfigDir.listFiles(new FilenameFilter() { public boolean accept(File directory, String fileName) { if (f.getName().equals(fileName)) { return true; } else { return false; } } });
					// By default the update's file is copied as is, which happens when no
					// installed file exists or no merge is needed.
					File newFileToCopy=f;
					objLogger.debug("old file "+ filename +" count:"+oldFiles.length);
					if(oldFiles != null && oldFiles.length>0) {
						objLogger.debug("old file "+ filename +" count:"+oldFiles.length);
						// An existing installed file is always moved to the backup, whether merged
						// or replaced.
						backupfileList.add(oldFiles[0]);						
						boolean doMergeFlag=true;
						String PROPERTY_EXCLUSION=props.getProperty(filename);
						// Files that are neither listed nor end in ".properties" are replaced
						// outright instead of merged.
						if(PROPERTY_EXCLUSION==null && filename.endsWith(".properties")==false) {
							doMergeFlag=false;
						}
						if(doMergeFlag) {
							Properties newProperties = new Properties();
							FileInputStream fis = new FileInputStream(f);
							newProperties.load(fis);
							fis.close();
							// If the update's file holds no properties nothing is copied, so the
							// installed file, moved to the backup, is no longer in the config
							// folder.
							newFileToCopy=null;
							if(newProperties.isEmpty()==false) {
								Properties oldProperties = new Properties();
								FileInputStream fisOld = new FileInputStream(oldFiles[0]);
								oldProperties.load(fisOld);
								fisOld.close();
								List<String> exclusions=null;
								if(PROPERTY_EXCLUSION!=null && PROPERTY_EXCLUSION.trim().isEmpty()==false) {									
									// Splitting on PROPERTY_SEPARATOR gives the keys to skip, e.g.
									// "a,b" gives a and b.
									exclusions = Arrays.asList(PROPERTY_EXCLUSION.split(PROPERTY_SEPARATOR));									
								}
								Set<Object> keys= newProperties.keySet();
								for(Object key:keys) {
									String keystr = key.toString();
									if(exclusions!=null && exclusions.contains(keystr)) {
										continue;
									}
									if(oldProperties.contains(keystr)) {
										oldProperties.remove(keystr);
									}
									// Non-excluded keys take the update's value and installed keys
									// the update lacks stay; e.g. installed a=1,b=2, update
									// a=5,c=3, exclusion a give a=1,b=2,c=3.
									oldProperties.put(keystr, newProperties.getProperty(keystr));
									
								}
								File updatedOldFile=new File(destinationDir,filename);
								FileOutputStream outputStream= new FileOutputStream(updatedOldFile);
								// store writes keys in hash order under a comment and timestamp
								// header, so the installed file's comments and layout are not
								// kept.
								oldProperties.store(outputStream, "updated property file");
								outputStream.flush();
								outputStream.close();
								newFileToCopy= updatedOldFile;								
							}
						}						
					}
					if(newFileToCopy!=null) {
						newfileToCopyInConfigFolder.add(newFileToCopy);
					}
				}
				objLogger.debug("first take backup and move old files into backup config folder");
				// Old files are moved first so the copies below do not collide with them;
				// same-named files in the backup are replaced.
				for(File file: backupfileList) {
					if(file.isDirectory()) {
						FileUtils.moveDirectoryToDirectory(file,sourceDirBackup,true);
					}else {				
						FileUtils.moveFileToDirectory(file,sourceDirBackup,true);
					}
				}
				objLogger.debug("copy all new updated files into config folder");
				// Copies merged files from temp and unmerged files from the update into the config
				// folder.
				for(File file: newfileToCopyInConfigFolder) {
					if(file.isDirectory()) {
						FileUtils.copyDirectoryToDirectory(file, sourceConfigDir);
					}else {
						FileUtils.copyFileToDirectory(file, sourceConfigDir);
					}
				}
			} catch (IOException e) {
				// Any I/O error returns false; files moved before the failure stay in the backup
				// folder.
				objLogger.debug(e.getMessage());
				e.printStackTrace();
				isSuccess=false;
			}
		}
		return isSuccess;
	}

	/**
	 * Starts the client from the canonical working directory: on macOS the first bundle in listing
	 * order whose name ends in .app or .APP and starts with APP_NAME, elsewhere the first matching
	 * .exe file.
	 */
	public void launchApp() {
		try {
			File file = new File(".");
			String filePath = file.getCanonicalPath();
			// it is always at one location we have to take the running path
			// here

			File[] exeFiles = new File(filePath).listFiles();
			Runtime runTime = Runtime.getRuntime();
			if(Util.isMacOS) {
				for (int i = 0; i < exeFiles.length; i++) {
					if (exeFiles[i].isDirectory()) {
						String eFileName = exeFiles[i].getName();
						if ((eFileName.endsWith(".app") || eFileName.endsWith(".APP"))) {
							if (eFileName.startsWith(APP_NAME)) {
								objLogger.debug("Application Executable: "+ eFileName);
								System.out.println("Application Executable:"+ eFileName);
								
								// Runs the executable named like the bundle itself, e.g.
								// "Tool.app/Contents/MacOS/Tool.app".
								String updatedFilePath = filePath+File.separator+eFileName+File.separator+"Contents"+File.separator+"MacOS"+File.separator+eFileName;
								runTime.exec(new String[] { updatedFilePath });
								
								break;
							}
								
						}
						
					}
				}
			}else{
				for (int i = 0; i < exeFiles.length; i++) {
					if (exeFiles[i].isFile()) {
						String eFileName = exeFiles[i].getName();
						if ((eFileName.endsWith(".exe") || eFileName.endsWith(".EXE"))) {
							if (eFileName.startsWith(APP_NAME)) {
								objLogger.debug("Application Executable: "+ eFileName);
								
								System.out.println("Application Executable:"+ eFileName);
								
								// The path is wrapped in quotes inside the single command element.
								String updatedFilePath = "\""+filePath+File.separator+eFileName+"\"";
								runTime.exec(new String[] { updatedFilePath });
								break;
							}
						}
					}
				}				
			}				
		
		}
		catch (IOException e) {
			e.printStackTrace();
			objLogger.debug(e.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
			objLogger.debug(e.getMessage());
		}

	}
	
	/**
	 * Runs fileName plus .sh or .bat from the current version folder if present, e.g. "updates"
	 * under /opt/app gives /opt/app/updates/2.1/PostSoftwareUpdater.sh; a Windows batch is started
	 * without waiting, a macOS script is awaited.
	 */
	public void checkAndExecuteBatchOrShFile(String fileName) {
		try {
			String extension = Util.isMacOS ? ".sh" : ".bat";						
			// The parent of the absolute CLIENT_UPDATE_FOLDER is joined with CLIENT_UPDATE_FOLDER
			// again, which yields the same folder for a relative name.
			String path = new File(new File(CLIENT_UPDATE_FOLDER).getAbsoluteFile().getParent()).getAbsolutePath() + File.separator + CLIENT_UPDATE_FOLDER + File.separator + update2Version + File.separator + fileName+extension;
			objLogger.error("File Path = "+path);			
			File file = new File(path);			
			if(file.exists())
			{
				try {
					if(!Util.isMacOS) {						
						Runtime.getRuntime().exec(new String[] {"cmd.exe", "/C", path});
					} else {
						Process proc = Runtime.getRuntime().exec(new String[] {"sh", path});
						
				        // Both output streams are drained on their own threads so the script
				        // cannot stall on a full pipe while waitFor blocks.
				        StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR");            
				        // any output?
				        StreamGobbler outputGobbler = new            
				            StreamGobbler(proc.getInputStream(), "OUTPUT");
				            
				        // kick them off
				        errorGobbler.start();
				        outputGobbler.start();
				        proc.waitFor();
					}													
				}catch(Exception err) {
					err.printStackTrace();
					objLogger.error("Error while executing "+file.getName()+" file");
				}
			} else {
				// A missing script is only logged and the update continues.
				objLogger.error("File " + fileName +" is not available on cloud");
			}			
		}catch(Exception ex) {
			ex.printStackTrace();
			}
		}
	
	
	
	/**
	 * Copies each line of a process stream to standard output with its type prefix until the
	 * stream ends; lines of the "ERROR" stream are also logged as errors.
	 */
	static class StreamGobbler extends Thread
	{
		InputStream is;
	    String type;
	    
	    StreamGobbler(InputStream is, String type)
	    {
	        this.is = is;
	        this.type = type;
	    }
	    
	    public void run()
	    {
	        try
	        {
	            InputStreamReader isr = new InputStreamReader(is);
	            BufferedReader br = new BufferedReader(isr);
	            String line=null;
	            // readLine returns null once the process closes the stream, which ends the thread.
	            while ( (line = br.readLine()) != null) {
	                 System.out.println(type + ": " + line);
	                 if(type.equals("ERROR")) {
	                	 objLogger.error(line);
	                	 
	                 }
	            }
	        } catch (IOException ioe)
	          {
	            ioe.printStackTrace();  
	          }
	    }
	}
	
}
