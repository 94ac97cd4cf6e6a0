/*
 * Stand-in part: the run times of a task of the SpmWeb REST stand-in. A task runs at its start time; a repeating
 * one runs again at the start's time of day on each of its days (every day when none are named) until its end time.
 */
package standin.rest;

import com.intel.dcm.intf.wsdl.Day;

import java.util.Calendar;
import java.util.List;

public class Schedule {

	/** The console sets start times to the whole minute: a task added for the current minute still runs. */
	public static final long GRACE = 60 * 1000L;

	/** The first run time strictly after `after` (ms), or null when there is none. */
	public static Calendar next(Calendar start, boolean repeat, Calendar end, List<Day> days, long after) {
		if (start == null) {
			return null;
		}
		if (start.getTimeInMillis() > after) {
			return (Calendar) start.clone();
		}
		if (!repeat) {
			return null;
		}
		Calendar next = (Calendar) start.clone();
		next.set(Calendar.MILLISECOND, 0);
		while (next.getTimeInMillis() <= after || !runsOn(next, days)) {
			next.add(Calendar.DATE, 1);
			if (end != null && next.after(end)) {
				return null;
			}
		}
		return (end != null && next.after(end)) ? null : next;
	}

	private static boolean runsOn(Calendar day, List<Day> days) {
		if (days == null || days.isEmpty()) {
			return true;
		}
		return days.contains(Day.values()[day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);
	}
}
