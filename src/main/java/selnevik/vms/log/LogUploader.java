/*
 * Two independent switches, both off at start, decide where each message goes; with both off,
 * nothing is written anywhere. The switches are volatile, so a setter called on one thread affects
 * logging on every thread.
 */
package selnevik.vms.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's log: to logcat when DDMS debug is on, and appended to a file when file debug is on.
 * Its calls come before the app context exists, so the file lies in the temp folder.
 */
public final class LogUploader {

	private static volatile boolean ddmsDebug = false;
	private static volatile boolean fileDebug = false;
	private static final File LOG_FILE = new File(System.getProperty("java.io.tmpdir"), "vms_log.txt");

	private LogUploader() {
	}

	public static void setDDMSDebug(boolean on) {
		ddmsDebug = on;
	}

	public static void setFileDebug(boolean on) {
		fileDebug = on;
	}

	public static void clearLogFile() {
		LOG_FILE.delete();
	}

	public static void addLog(String tag, String message) {
		if (ddmsDebug) {
			// A null message is logged as the text "null".
			Log.d(tag, String.valueOf(message));
		}
		if (fileDebug) {
			// Locked on the file so that lines from several threads are each appended whole, one
			// after another.
			synchronized (LOG_FILE) {
				try (FileWriter w = new FileWriter(LOG_FILE, true)) {
					w.write(tag + ": " + message + "\n");
				} catch (Exception e) {
					Log.e(tag, "log file", e);
				}
			}
		}
	}

	/**
	 * The whole stack trace, turned into a string, becomes the message.
	 */
	public static void addLog(String tag, Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		addLog(tag, sw.toString());
	}
}
