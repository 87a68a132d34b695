/*
 * Writes and reads ISO 8601 date-time text. format always renders in GMT to the second with a
 * trailing Z. parse walks a ParsePosition through fixed-width digit fields, takes separators,
 * seconds and milliseconds as optional, requires a time zone designator, and builds the Date
 * through a non-lenient GregorianCalendar. Index, number and argument failures are all rethrown as
 * one ParseException.
 */
package com.ellenor.allklips.common.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings({"UnusedParameters", "ConstantConditions"})
public final class Iso8601Utils {

  // GMT has a zero offset, so format's offset checks always take the Z branch.
  private static final TimeZone UTC = TimeZone.getTimeZone("GMT");

  public static String format(Date date) {
    Calendar calendar = new GregorianCalendar(UTC, Locale.US);
    calendar.setTime(date);

    // This is only a capacity estimate: 19 characters plus 1 for Z, as in 2020-03-05T07:08:09Z.
    int capacity = "yyyy-MM-ddThh:mm:ss".length();
    boolean hasTimeZone = UTC.getRawOffset() != 0;
    if (hasTimeZone) capacity += "+00:00".length();
    else capacity += "Z".length();

    StringBuilder formatted = new StringBuilder(capacity);
    padInt(formatted, calendar.get(Calendar.YEAR), "yyyy".length());
    formatted.append('-');
    // Calendar.MONTH is zero-based, so March comes back as 2 and is written as 03.
    padInt(formatted, calendar.get(Calendar.MONTH) + 1, "MM".length());
    formatted.append('-');
    padInt(formatted, calendar.get(Calendar.DAY_OF_MONTH), "dd".length());
    formatted.append('T');

    padInt(formatted, calendar.get(Calendar.HOUR_OF_DAY), "hh".length());
    formatted.append(':');
    padInt(formatted, calendar.get(Calendar.MINUTE), "mm".length());
    formatted.append(':');
    padInt(formatted, calendar.get(Calendar.SECOND), "ss".length());

    // As a worked case, an offset of -19800000 ms gives -330 minutes, hence hours 5 and minutes
    // 30, rendered as -05:30.
    int offset = UTC.getOffset(calendar.getTimeInMillis());
    if (offset != 0) {
      int offsetMinutes = offset / 60000;
      int minutes = Math.abs(offsetMinutes % 60);
      int hours = Math.abs((offsetMinutes / 60));

      formatted.append(offset < 0 ? '-' : '+');
      padInt(formatted, hours, "hh".length());
      formatted.append(':');
      padInt(formatted, minutes, "mm".length());
    } else {
      formatted.append('Z');
    }

    return formatted.toString();
  }

  // Reading starts at the position's index. On success the index moves past the zone designator;
  // on failure it is left unchanged and becomes the ParseException error offset.
  public static Date parse(String dateString, ParsePosition position)
      throws ParseException {
    Exception fail;
    try {
      int offset = position.getIndex();

      // The offset += width in the argument list is evaluated after offset is passed as
      // beginIndex, so each field reads [offset, offset+width) and advances offset. Because
      // separators are optional, 20200305T0708Z and 2020-03-05T07:08Z parse alike.
      int year = parseInt(dateString, offset, offset += "yyyy".length());
      if (checkOffset(dateString, offset, '-')) offset += 1;

      int month = parseInt(dateString, offset, offset += "MM".length());
      if (checkOffset(dateString, offset, '-')) offset += 1;

      int day = parseInt(dateString, offset, offset += "dd".length());

      int hour = 0;
      int minute = 0;
      int second = 0;
      int millis = 0;
      if (checkOffset(dateString, offset, 'T')) {
        offset += 1;

        hour = parseInt(dateString, offset, offset += "hh".length());
        if (checkOffset(dateString, offset, ':')) offset += 1;

        minute = parseInt(dateString, offset, offset += "mm".length());
        if (checkOffset(dateString, offset, ':')) offset += 1;

        // Seconds are optional: if the next character starts a zone designator, they stay 0.
        if (dateString.length() > offset) {
          char c = dateString.charAt(offset);
          boolean timeZoneOffset = c == 'Z' || c == '+' || c == '-';
          if (!timeZoneOffset) {
            second = parseInt(dateString, offset, offset += "ss".length());

            boolean hasMillis = checkOffset(dateString, offset, '.');
            if (hasMillis) {
              offset += 1;
              // Exactly three fraction digits are read, so .5Z or .50Z fail.
              millis = parseInt(dateString, offset, offset += "sss".length());
            }
          }
        }
      }

      // A date with no zone designator, such as 2020-03-05, is rejected here.
      if (dateString.length() <= offset) {
        throw new IllegalArgumentException("No time zone indicator");
      }

      char indicator = dateString.charAt(offset);
      final String timeZoneId;
      if (indicator == 'Z') {
        timeZoneId = "GMT";
        offset++;
      } else if (indicator == '+' || indicator == '-') {
        // Everything after the sign is taken as the offset, so the zone ends the parse and the
        // position lands at the end of the string.
        String timeZoneOffset = dateString.substring(offset);
        timeZoneId = "GMT" + timeZoneOffset;
        offset += timeZoneOffset.length();
      } else {
        throw new IndexOutOfBoundsException(
            "Invalid time zone indicator " + indicator);
      }

      TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
      // For custom ids getTimeZone returns a normalised hh:mm form, and for ids it cannot parse it
      // returns GMT, so only an exact match passes; for example, +0530 becomes GMT+05:30 and is
      // rejected.
      if (!timeZone.getID().equals(timeZoneId)) {
        throw new IndexOutOfBoundsException();
      }

      Calendar calendar = new GregorianCalendar(timeZone);
      // Because the calendar is non-lenient, out-of-range fields such as month 13 make getTime
      // throw IllegalArgumentException, which is caught below.
      calendar.setLenient(false);
      calendar.set(Calendar.YEAR, year);
      calendar.set(Calendar.MONTH, month - 1);
      calendar.set(Calendar.DAY_OF_MONTH, day);
      calendar.set(Calendar.HOUR_OF_DAY, hour);
      calendar.set(Calendar.MINUTE, minute);
      calendar.set(Calendar.SECOND, second);
      calendar.set(Calendar.MILLISECOND, millis);

      position.setIndex(offset);
      return calendar.getTime();
    } catch (IndexOutOfBoundsException ex) {
      fail = ex;
    } catch (NumberFormatException ex) {
      fail = ex;
    } catch (IllegalArgumentException ex) {
      fail = ex;
    }

    String input = (dateString == null) ? null : ('"' + dateString + '\'');
    throw new ParseException(
        "Failed to parse date [" +
            input +
            "]: " +
            fail.getMessage(), position.getIndex());
  }

  // Returns false past the end of the string instead of throwing, which is what makes each
  // separator optional.
  private static boolean checkOffset(String value, int offset, char expected) {
    return (offset < value.length()) && (value.charAt(offset) == expected);
  }

  @SuppressWarnings("SameParameterValue")
  private static int parseInt(String value, int beginIndex, int endIndex)
      throws NumberFormatException {
    // A range outside the string, or a reversed range, is a NumberFormatException; an empty range
    // returns 0.
    if (beginIndex < 0 || endIndex > value.length() || beginIndex > endIndex) {
      throw new NumberFormatException(value);
    }

    // Digits are accumulated as a negative number and negated at the end.
    int i = beginIndex;
    int result = 0;
    int digit;

    if (i < endIndex) {
      digit = Character.digit(value.charAt(i++), 10);
      if (digit < 0) {
        throw new NumberFormatException("Invalid number: " + value);
      }

      // For example, 07 gives -0, then -0*10-7 = -7, and 7 is returned. Signs are rejected, while
      // Character.digit also accepts non-ASCII Unicode decimal digits.
      result = -digit;
    }

    while (i < endIndex) {
      digit = Character.digit(value.charAt(i++), 10);
      if (digit < 0) {
        throw new NumberFormatException("Invalid number: " + value);
      }

      result *= 10;
      result -= digit;
    }

    return -result;
  }

  // Left-pads with zeros up to length but never truncates, so year 12345 stays five digits.
  private static void padInt(StringBuilder buffer, int value, int length) {
    String strValue = Integer.toString(value);
    for (int i = length - strValue.length(); i > 0; i--) {
      buffer.append('0');
    }

    buffer.append(strValue);
  }
}
