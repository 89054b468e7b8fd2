/*
 * A pooled data source whose setPassword first passes any non-empty password through
 * Util.decryptPass; a null or empty password is stored unchanged.
 */
package com.telvizo.cgh.sql.util;

import com.telvizo.cgh.utility.Util;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Data source that decrypts the configured password before use.
 */
public class SecureDriverManagerDataSource extends BasicDataSource {

	@Override
	public void setPassword(String password) {
		try {
			if (password != null && password.length() > 0) {
				password = Util.decryptPass(password);
			}
			super.setPassword(password);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
