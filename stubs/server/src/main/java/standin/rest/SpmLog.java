/*
 * Stand-in part: the log of the SpmWeb REST stand-in (what `/SpmWeb/spmLog` returns), kept in memory, with the
 * level the console sets: entries below the level are not kept.
 */
package standin.rest;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.List;

public class SpmLog {

	public static final List<String> LEVELS = Arrays.asList("ALL", "TRACE", "DEBUG", "INFO", "WARN", "ERROR");

	private static final int MAX_LINES = 5000;

	private final Deque<String> lines = new ArrayDeque<String>();

	private String level = "INFO";

	public synchronized String getLevel() {
		return level;
	}

	/** Sets the level when it is one of LEVELS (any case) and returns the level in force. */
	public synchronized String setLevel(String newLevel) {
		if (newLevel != null && LEVELS.contains(newLevel.trim().toUpperCase())) {
			level = newLevel.trim().toUpperCase();
		}
		return level;
	}

	public synchronized void log(String entryLevel, String message) {
		if (LEVELS.indexOf(entryLevel) < LEVELS.indexOf(level)) {
			return;
		}
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date()) + " " + entryLevel + " "
				+ message;
		lines.addLast(line);
		if (lines.size() > MAX_LINES) {
			lines.removeFirst();
		}
	}

	public synchronized String text() {
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			text.append(line).append('\n');
		}
		return text.toString();
	}
}
