/*
 * Checks password encryption through Util, and that the data source hands back the decrypted
 * password.
 */
package com.telvizo.cgh.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.telvizo.cgh.sql.util.SecureDriverManagerDataSource;

import org.junit.Test;

public class CryptoTest {

	@Test
	public void encryptedPasswordDecryptsAndPlainOrBlankTextPassesThrough() {
		String encrypted = Util.encryptPass("s3cret pass");
		assertNotEquals("s3cret pass", encrypted);
		assertEquals("s3cret pass", Util.decryptPass(encrypted));

		// Text that is not in encrypted form comes back unchanged, and blank text encrypts to
		// empty.
		assertEquals("password", Util.decryptPass("password"));
		assertEquals("", Util.encryptPass("  "));
	}

	@Test
	public void dataSourceHoldsDecryptedPassword() {
		SecureDriverManagerDataSource dataSource = new SecureDriverManagerDataSource();
		// Set in encrypted form, the password reads back as plain text.
		dataSource.setPassword(Util.encryptPass("s3cret"));
		assertEquals("s3cret", dataSource.getPassword());
	}
}
