/*
 * An accumulating stopwatch: start stamps the clock, and stop adds the span to accumulated and
 * clears startTime. Repeated start/stop pairs therefore sum, and startTime 0 means stopped. format
 * renders the elapsed milliseconds in one of seven layouts. Minutes, seconds and milliseconds come
 * from a calendar set to the elapsed value as an epoch offset, while hours are divided out
 * directly so that they don't wrap at a day.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class Stopwatch
{
	public long accumulated = 0L;
	private long startTime = 0L;
	public Calendar calendar = null;
	private StringBuffer buffer;
	private long seconds = 0L;

	public Stopwatch()
	{
		buffer = new StringBuffer(16);
		// the elapsed time is read as a time of day in GMT, where no zone offset shifts it
		calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Calling start while running restarts the span, dropping the time since the previous start.
	 */
	public final void start()
	{
		startTime = System.currentTimeMillis();
	}

	public final long stop()
	{
		if(startTime == 0L)
		{
			return accumulated;
		}

		accumulated += System.currentTimeMillis() - startTime;
		startTime = 0L;

		return accumulated;
	}

	private long elapsed()
	{
		if(startTime == 0L)
		{
			return accumulated;
		}

		return accumulated + System.currentTimeMillis() - startTime;
	}

	private int calendarField(int field)
	{
		// Each call re-reads the clock, so fields within one format call may come from slightly
		// different instants.
		calendar.setTime(new Date(elapsed()));
		return calendar.get(field);
	}

	public final String format(int fmt)
	{
		// Clearing the shared buffer makes each call build a new string. An unknown fmt returns
		// "".
		buffer.setLength(0);

		switch(fmt)
		{
		case 0: // HH:MM:SS:F
			// Whole hours, not modulo 24: 90,061,000 ms gives 25, and the calendar supplies minute
			// 1 and second 1.
			buffer.append(elapsed() / 3600000L);
			buffer.append(":");

			if(calendarField(Calendar.MINUTE) < 10)
			{
				buffer.append("0");
				buffer.append(calendarField(Calendar.MINUTE));
			}
			else
			{
				buffer.append(calendarField(Calendar.MINUTE));
			}

			buffer.append(":");

			if(calendarField(Calendar.SECOND) < 10)
			{
				buffer.append("0");
				buffer.append(calendarField(Calendar.SECOND));
			}
			else
			{
				buffer.append(calendarField(Calendar.SECOND));
			}

			buffer.append(":");
			// Tenths of a second: 1,750 ms gives 7.
			buffer.append(calendarField(Calendar.MILLISECOND) / 100);
			break;

		case 1: // HH:MM:SS
			buffer.append(elapsed() / 3600000L);
			buffer.append(":");

			if(calendarField(Calendar.MINUTE) < 10)
			{
				buffer.append("0");
				buffer.append(calendarField(Calendar.MINUTE));
			}
			else
			{
				buffer.append(calendarField(Calendar.MINUTE));
			}

			buffer.append(":");

			if(calendarField(Calendar.SECOND) < 10)
			{
				buffer.append("0");
				buffer.append(calendarField(Calendar.SECOND));
			}
			else
			{
				buffer.append(calendarField(Calendar.SECOND));
			}

			break;

		case 2: // HH:MM
			buffer.append(elapsed() / 3600000L);
			buffer.append(":");

			if(calendarField(Calendar.MINUTE) < 10)
			{
				buffer.append("0");
				buffer.append(calendarField(Calendar.MINUTE));
			}
			else
			{
				buffer.append(calendarField(Calendar.MINUTE));
			}

			break;

		case 3: // MM:SS:F
			// An hour or more is shown as the fixed maximum, because the calendar minute would
			// wrap.
			if(elapsed() >= 3600000L)
			{
				buffer.append("59:59:9");
				break;
			}

			buffer.append(Math.min(59, calendarField(Calendar.MINUTE)));
			buffer.append(":");

			if(calendarField(Calendar.SECOND) < 10)
			{
				buffer.append("0");
				buffer.append(calendarField(Calendar.SECOND));
			}
			else
			{
				buffer.append(Math.min(59, calendarField(Calendar.SECOND)));
			}

			buffer.append(":");
			buffer.append(calendarField(Calendar.MILLISECOND) / 100);
			break;

		case 4: // MM:SS
			// Minutes are counted directly here, so they can exceed 59: 3,725,000 ms is 3,725 s,
			// shown as "62:05".
			seconds = elapsed() / 1000L;
			buffer.append(seconds / 60L);
			seconds %= 60L;
			buffer.append(":");

			if(seconds < 10L)
			{
				buffer.append("0");
				buffer.append(seconds);
			}
			else
			{
				buffer.append(seconds);
			}

			break;

		case 5: // SS.F
			// The seconds field wraps at 60: 75,300 ms shows "15.3".
			buffer.append(calendarField(Calendar.SECOND));
			buffer.append(".");
			buffer.append(calendarField(Calendar.MILLISECOND) / 100);
			break;

		case 6: // SS
			buffer.append(calendarField(Calendar.SECOND));
	}

		return buffer.toString();
	}
}
