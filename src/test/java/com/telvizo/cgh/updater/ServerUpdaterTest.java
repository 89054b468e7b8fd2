/*
 * Checks ServerUpdater.updateServer on the live database of the shipped settings: which scripts it
 * picks and in what order, what a failing statement or an empty selection returns, and an update
 * job that runs a script from an update folder.
 */
package com.telvizo.cgh.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.sql.util.PropertyReader;
import com.telvizo.cgh.utility.Messages;
import com.telvizo.cgh.utility.Util;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Runs against the MariaDB server and database named in the shipped settings. */
public class ServerUpdaterTest extends UpdaterTestSupport {
	/** The password that .ci/run and the README give the database user. */
	private static final String PASSWORD = "cghpass";

	/**
	 * Removes every table the tests create, so each test starts without them whatever ran before.
	 */
	@Before
	public void dropTables() throws SQLException {
		for (String table : new String[] { "su_old", "su_t", "su_f", "su_g", "su_job" }) {
			query("DROP TABLE IF EXISTS " + table);
		}
	}

	@Test
	public void runsScriptsAboveServerVersionInVersionOrder() throws Exception {
		String encrypted = PropertyReader.getProperty("DB_PASSWORD");
		assertNotEquals(PASSWORD, encrypted);
		// The settings hold the password encrypted: it must differ from the plain value yet
		// decrypt to it.
		assertEquals(PASSWORD, Util.decryptPass(encrypted));

		// The files go in out of order; the 1.10 insert needs the table that 1.9 creates, so it
		// only succeeds when versions compare as numbers, not as text.
		File newest = write("sql/schema_1.10.sql", "INSERT INTO su_t VALUES ('1.10');\n");
		File old = write("sql/schema_0.9.sql", "CREATE TABLE su_old (id INT);\n");
		File middle = write("sql/schema_1.9.sql", "CREATE TABLE su_t (v VARCHAR(10));\n");

		assertTrue(ServerUpdater.updateServer(Arrays.asList(newest, old, middle), "1.0"));
		assertEquals("1.10", query("SELECT v FROM su_t"));
		// 0.9 is not above server version 1.0, so its script never runs.
		assertEquals("0", tableCount("su_old"));
	}

	@Test
	public void failingStatementOrNoScriptAboveVersionReturnsFalse() throws Exception {
		// Split on semicolons this gives the su_f create, NOT SQL and the su_g create; the second
		// one throws, so false comes back with su_g never reached.
		File failing = write("sql/schema_1.1.sql", "CREATE TABLE su_f (id INT);\nNOT SQL;\nCREATE TABLE su_g (id INT);\n");
		assertFalse(ServerUpdater.updateServer(Arrays.asList(failing), "1.0"));
		assertEquals("1", tableCount("su_f"));
		assertEquals("0", tableCount("su_g"));

		File old = write("sql/schema_0.9.sql", "CREATE TABLE su_old (id INT);\n");
		// No script is above 1.0, so the list is empty and false comes back.
		assertFalse(ServerUpdater.updateServer(Arrays.asList(old), "1.0"));
		assertEquals("0", tableCount("su_old"));
	}

	@Test
	public void updateWithSqlScriptsUpgradesDatabase() throws Exception {
		Util.isWin32 = true;
		String folder = update("1", "2.0");
		write(folder + "cgh_1.1.sql", "CREATE TABLE su_job (id INT);\nINSERT INTO su_job VALUES (7);\n");

		UpdateApplication application = runUpdater();

		// The update job ran cgh_1.1.sql from the update folder and recorded message 5008.
		assertEquals("7", query("SELECT id FROM su_job"));
		assertEquals(Messages.applyPattern(5008, new Object[] { application.APP_NAME }), read("updateStatus.txt"));
	}

	private static String tableCount(String table) throws SQLException {
		// COUNT(*) is read as text, so callers compare with "1" or "0".
		return query("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE() AND table_name = ?",
				table);
	}

	/** Runs one statement and returns the first column of its first row, if any. */
	private static String query(String sql, String... parameters) throws SQLException {
		try (Connection connection = DriverManager.getConnection(PropertyReader.getProperty("DB_URL"),
				PropertyReader.getProperty("DB_USER"), Util.decryptPass(PropertyReader.getProperty("DB_PASSWORD")));
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setString(i + 1, parameters[i]);
			}
			// execute gives false for statements without a result set, such as DROP, so those
			// yield null.
			if (statement.execute() == false) {
				return null;
			}
			ResultSet rows = statement.getResultSet();
			return rows.next() ? rows.getString(1) : null;
		}
	}
}
