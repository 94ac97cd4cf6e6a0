/* Stand-in for the missing com.velvera.jutility library: calendar helpers (written from the callers). */
package com.velvera.jutility.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class CalendarUtility {

	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	/** Whole days from one time to the other (negative when "to" is earlier). */
	public static int daysBetween(Calendar from, Calendar to) {
		return (int) ((to.getTimeInMillis() - from.getTimeInMillis()) / ONE_DAY);
	}

	public static XMLGregorianCalendar calendarToXMLGregorianCalendar(Calendar calendar) throws DatatypeConfigurationException {
		GregorianCalendar gregorian;
		if (calendar instanceof GregorianCalendar) {
			gregorian = (GregorianCalendar) calendar;
		} else {
			gregorian = new GregorianCalendar(calendar.getTimeZone());
			gregorian.setTimeInMillis(calendar.getTimeInMillis());
		}
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorian);
	}
}
