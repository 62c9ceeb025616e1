package com.soldevik;

import java.util.logging.Logger;

/**
 * This class writes the library's messages to java.util.logging.
 */
public final class Log {

	private static final Logger logger = Logger.getLogger("com.soldevik");

	/**
	 * Log a debug message, at level FINE.
	 * 
	 * @param message
	 *            the message
	 */
	public static void debug(String message) {
		logger.fine(message);
	}

	/**
	 * Log a warning.
	 * 
	 * @param message
	 *            the message
	 */
	public static void warning(String message) {
		logger.warning(message);
	}

}
