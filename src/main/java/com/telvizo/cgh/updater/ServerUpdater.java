package com.telvizo.cgh.updater;

import com.telvizo.cgh.sql.util.PropertyReader;
import com.telvizo.cgh.sql.util.SecureDriverManagerDataSource;
import com.telvizo.cgh.utility.VersionFileLimiter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Runs the SQL scripts of an update against the database server named in the settings.
 */
public class ServerUpdater {
	private static Logger objLogger = Logger.getLogger(ServerUpdater.class.getName());

	/**
	 * Runs, in version order, the statements of each script whose version is above the current
	 * server version, and stops at the first failure.
	 * 
	 * @param sqlFiles scripts of the update, named <name>_<version>.sql
	 * @param currentServerVersion version of the database server
	 * @return true when scripts ran and all succeeded
	 */
	public static boolean updateServer(List<File> sqlFiles, String currentServerVersion) {
		VersionFileLimiter limiter = new VersionFileLimiter(currentServerVersion, ".sql");
		List<File> scripts = new ArrayList<File>();
		for (List<File> sameVersion : limiter.getSortedAndLimitedFileMap(sqlFiles).values()) {
			scripts.addAll(sameVersion);
		}
		if (scripts.isEmpty()) {
			objLogger.warn("No SQL script is above server version " + currentServerVersion);
			return false;
		}
		Collections.sort(scripts, limiter);

		SecureDriverManagerDataSource dataSource = new SecureDriverManagerDataSource();
		dataSource.setDriverClassName(PropertyReader.getProperty("DB_DRIVER"));
		dataSource.setUrl(PropertyReader.getProperty("DB_URL"));
		dataSource.setUsername(PropertyReader.getProperty("DB_USER"));
		dataSource.setPassword(PropertyReader.getProperty("DB_PASSWORD"));
		File script = null;
		try (Connection connection = dataSource.getConnection();
				Statement statement = connection.createStatement()) {
			for (File each : scripts) {
				script = each;
				objLogger.debug("Running SQL script " + script.getName());
				for (String sql : FileUtils.readFileToString(script, StandardCharsets.UTF_8).split(";")) {
					if (sql.trim().isEmpty() == false) {
						statement.execute(sql);
					}
				}
			}
			return true;
		} catch (SQLException e) {
			objLogger.error(script == null ? "Could not connect to the database server"
					: "Error running SQL script " + script.getName(), e);
		} catch (IOException e) {
			objLogger.error("Error reading SQL script " + script.getName(), e);
		} finally {
			try {
				dataSource.close();
			} catch (SQLException e) {
				objLogger.debug("Error closing the data source", e);
			}
		}
		return false;
	}
}
