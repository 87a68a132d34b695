/*
 * Converts dates between ISO 8601 text and Date, both for Gson and for display. Parsing goes
 * through Iso8601Utils and logs failures instead of throwing them. The Gson adapter turns that
 * null result into a JsonParseException and writes dates back with Iso8601Utils.format.
 */
package com.ellenor.allklips.common.util;

import android.text.format.DateUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

public final class DateHelper {

  /**
   * Returns null when the text is rejected; the exception is tracked, not rethrown.
   */
  public static Date parse(String dateText) {
    Date date = null;
    try {
      date = Iso8601Utils.parse(dateText, new ParsePosition(0));
    } catch (ParseException exception) {
      Logger.trackException(exception);
    }
    return date;
  }

  public static CharSequence getRelativeTimeString(Date date) {
    final long now = System.currentTimeMillis();
    long time = date.getTime();
    // A time later than now is clamped to now, so clock skew shows as the present rather than as a
    // future span.
    if (time > now) time = now;

    // With a minimum resolution of one minute, differences under a minute are reported in minutes,
    // not seconds.
    return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS);
  }

  public static final class DateTypeAdapter
      implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public final Date deserialize(
        JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      Date date = null;
      // Any other target type, or an element that is not a primitive, yields null rather than an
      // error.
      if (typeOfT == Date.class && json instanceof JsonPrimitive) {
        date = DateHelper.parse(json.getAsString());
        if (date == null) {
          throw new JsonParseException("Invalid date format: " + json.getAsString());
        }
      }
      return date;
    }

    @Override
    public final JsonElement serialize(
        Date src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(Iso8601Utils.format(src));
    }
  }
}
