package com.telvizo.cgh.updater;

import java.io.FileOutputStream;
import java.nio.channels.FileLock;

/**
 * Test helper run in a second JVM, as the client would: locks the file named by the first
 * argument, prints "locked", and holds the lock for the milliseconds of the second argument.
 */
public class LockHolder {
	public static void main(String[] args) throws Exception {
		try (FileOutputStream stream = new FileOutputStream(args[0]); FileLock lock = stream.getChannel().lock()) {
			System.out.println("locked");
			System.out.flush();
			Thread.sleep(Long.parseLong(args[1]));
		}
	}
}
