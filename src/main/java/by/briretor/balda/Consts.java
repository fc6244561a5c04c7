package by.briretor.balda;

import android.net.Uri;

/**
 * Application-wide constants.
 */
public class Consts {

	/** Debug mode: every word is accepted and helpers log more */
	public static final boolean DEBUG = false;

	/** Address of the game's server, the system property "balda.server.ip", this machine by default */
	public static final String SERVER_IP = System.getProperty("balda.server.ip", "127.0.0.1");

	/** The app's page in the store application */
	public static final Uri MARKET_URL = Uri.parse("market://details?id=by.briretor.balda");

	/** The app's store page on the web */
	public static final Uri URL = Uri.parse("https://play.google.com/store/apps/details?id=by.briretor.balda");
}
