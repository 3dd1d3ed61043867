/*
 * Service centre time stamp backed by a Calendar: the byte constructor decodes seven semi-octet
 * fields (year, month, day, hour, minute, second, zone) into a Calendar in the encoded GMT offset,
 * and toBytes encodes the Calendar back into the same seven bytes. The no-argument constructor
 * starts from the current time in the default zone.
 */
package com.mellebex.thirdgpp.ts0340;

import java.util.Calendar;
import java.util.TimeZone;

public class SCTimeStamp {

	Calendar calendar;

	public SCTimeStamp() {
		calendar = Calendar.getInstance();
	}

	public SCTimeStamp(byte[] ba, int off) {
		// Bit 3 of the low nibble marks a negative zone; the rest are the two digits. For
		// example, 0x23 gives "32", 32 quarters, GMT+0800; 0x29 gives 12 quarters, GMT-0300;
		// 0x0A gives 20 quarters, GMT-0500.
		int tzValue = Integer.parseInt(Representation
				.unwrapSemiOctet((byte) (ba[off + 6] & 0xF7)));
		// Each quarter is 15 minutes; for 32 quarters, 480 minutes give hour 8 and minute 0.
		int totalMinutes = tzValue * 15;
		int hour = totalMinutes / 60;
		int minute = totalMinutes % 60;
		String zone = "";
		if (hour < 10)
			zone += "0";
		zone += hour;
		if (minute < 10)
			zone += "0";
		zone += minute;
		TimeZone timeZone = null;
		if ((ba[off + 6] & 0x08) != 0)
			timeZone = TimeZone.getTimeZone("GMT-" + zone);
		else
			timeZone = TimeZone.getTimeZone("GMT+" + zone);
		calendar = Calendar.getInstance(timeZone);

		int year = Integer.parseInt(Representation.unwrapSemiOctet(ba[off]));
		// Two-digit years below 70 fall in 2000 to 2069 and the rest in 1970 to 1999.
		if (year < 70)
			year += 2000;
		else
			year += 1900;
		// Calendar months start at 0, so the decoded month is lowered by one.
		int month = Integer.parseInt(Representation
				.unwrapSemiOctet(ba[off + 1])) - 1;
		int date = Integer.parseInt(Representation.unwrapSemiOctet(ba[off + 2]));
		int hourOfDay = Integer.parseInt(Representation
				.unwrapSemiOctet(ba[off + 3]));
		int minute2 = Integer.parseInt(Representation
				.unwrapSemiOctet(ba[off + 4]));
		int second = Integer.parseInt(Representation
				.unwrapSemiOctet(ba[off + 5]));
		// set leaves the millisecond field from the time getInstance captured.
		calendar.set(year, month, date, hourOfDay, minute2, second);
	}

	public byte[] toBytes() {
		byte[] result = new byte[7];
		byte[] digits;
		int value;
		value = calendar.get(Calendar.YEAR);
		digits = Representation.wrapSemiOctet(value);
		// Only the last packed byte is kept, so year 2024 packs to 0x02 0x42 and stores 0x42,
		// which reads back as "24".
		result[0] = digits[digits.length - 1];
		value = calendar.get(Calendar.MONTH) + 1;
		digits = Representation.wrapSemiOctet(value);
		result[1] = digits[digits.length - 1];
		value = calendar.get(Calendar.DAY_OF_MONTH);
		digits = Representation.wrapSemiOctet(value);
		result[2] = digits[digits.length - 1];
		value = calendar.get(Calendar.HOUR_OF_DAY);
		digits = Representation.wrapSemiOctet(value);
		result[3] = digits[digits.length - 1];
		value = calendar.get(Calendar.MINUTE);
		digits = Representation.wrapSemiOctet(value);
		result[4] = digits[digits.length - 1];
		value = calendar.get(Calendar.SECOND);
		digits = Representation.wrapSemiOctet(value);
		result[5] = digits[digits.length - 1];

		// ZONE_OFFSET excludes daylight saving; 8 hours is 28,800,000 / 900,000 = 32 quarters. A
		// negative offset stores its absolute value with bit 0x08 set.
		int tzQuarters = calendar.get(Calendar.ZONE_OFFSET) / (15 * 60 * 1000) % 64;
		value = Math.abs(tzQuarters);
		digits = Representation.wrapSemiOctet(value);
		result[6] = digits[digits.length - 1];
		if (tzQuarters < 0)
			result[6] |= 0x08;
		return result;
	}

	public Calendar getCalendar() {
		return calendar;
	}
}
