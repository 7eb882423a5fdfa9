/*
 * Works out the current day, ISO week (from Monday) or month in the server's default time zone. It
 * builds string keys naming that period and millisecond bounds from its start to the start of the
 * next one. currentKey and isCurrent let stored keys be checked against today. Any period other
 * than weekly or monthly is treated as daily.
 */
package com.meltato.guilds.server;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.Locale;

public final class GuildPeriods {
	public static final String DAILY = "daily";
	public static final String WEEKLY = "weekly";
	public static final String MONTHLY = "monthly";

	/**
	 * Read once at class load; a later change to the JVM default zone is not picked up.
	 */
	private static final ZoneId SERVER_ZONE = ZoneId.systemDefault();

	private GuildPeriods() {
	}

	/**
	 * Keys look like daily:YYYY-MM-DD, weekly:YYYY-Wnn with the ISO week-based year, or
	 * monthly:YYYY-MM; a null period throws from the String switch.
	 */
	public static String currentKey(String period) {
		LocalDate today = LocalDate.now(SERVER_ZONE);
		return switch (period) {
			case WEEKLY -> "weekly:" + today.get(WeekFields.ISO.weekBasedYear()) + "-W"
					+ two(today.get(WeekFields.ISO.weekOfWeekBasedYear()));
			case MONTHLY -> "monthly:" + YearMonth.from(today);
			default -> "daily:" + today.format(DateTimeFormatter.ISO_LOCAL_DATE);
		};
	}

	public static long startEpochMillis(String period) {
		LocalDate today = LocalDate.now(SERVER_ZONE);
		LocalDate start = switch (period) {
			case WEEKLY -> today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
			case MONTHLY -> today.withDayOfMonth(1);
			default -> today;
		};
		return start.atStartOfDay(SERVER_ZONE).toInstant().toEpochMilli();
	}

	public static long endEpochMillis(String period) {
		LocalDate today = LocalDate.now(SERVER_ZONE);
		LocalDate end = switch (period) {
			case WEEKLY -> today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(1);
			case MONTHLY -> today.withDayOfMonth(1).plusMonths(1);
			default -> today.plusDays(1);
		};
		return end.atStartOfDay(SERVER_ZONE).toInstant().toEpochMilli();
	}

	public static boolean isCurrent(String periodKey) {
		if (periodKey == null || !periodKey.contains(":")) {
			return false;
		}
		String period = periodKey.substring(0, periodKey.indexOf(':')).toLowerCase(Locale.ROOT);
		// The prefix is lowercased before choosing the period, and an unknown prefix falls back to
		// the daily key, so it never matches.
		return periodKey.equals(currentKey(period));
	}

	public static String label(String period) {
		return switch (period) {
			case WEEKLY -> "Weekly";
			case MONTHLY -> "Monthly";
			default -> "Daily";
		};
	}

	public static String nowIso() {
		return Instant.now().toString();
	}

	private static String two(int value) {
		// Pads week numbers to two digits, so 7 becomes 07.
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
