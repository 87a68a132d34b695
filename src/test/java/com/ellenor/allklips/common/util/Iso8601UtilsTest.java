/*
 * Pins Iso8601Utils.parse and format to fixed instants. Times with Z or an offset, with a
 * millisecond fraction, and in the compact form without separators all parse. A missing zone, an
 * out-of-range month and a two-digit fraction must throw ParseException. format writes UTC and
 * drops the milliseconds.
 */
package com.ellenor.allklips.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * The server's dates: ISO-8601 with a zone, read into a Date and written back in UTC.
 */
public class Iso8601UtilsTest {

    /**
     * Always parses from position 0, so the whole text is read from its start.
     */
    private static Date parse(String text) throws ParseException {
        return Iso8601Utils.parse(text, new ParsePosition(0));
    }

    /**
     * Passes only when parse throws ParseException; any other exception escapes and errors the
     * test.
     */
    private static void assertRejected(String text) {
        try {
            parse(text);
            fail("accepted " + text);
        } catch (ParseException expected) {
        }
    }

    @Test
    public void readsUtcWithMilliseconds() throws ParseException {
        assertEquals(1425445567089L, parse("2015-03-04T05:06:07.089Z").getTime());
    }

    @Test
    public void readsZoneOffset() throws ParseException {
        // 14:06:07 at +09:00 is 05:06:07 UTC, so this is the value above minus its 89 ms.
        assertEquals(1425445567000L, parse("2015-03-04T14:06:07+09:00").getTime());
    }

    @Test
    public void readsFormWithoutSeparatorsOrSeconds() throws ParseException {
        // Missing seconds count as zero, 7000 ms before the instant above.
        assertEquals(1425445560000L, parse("20150304T0506Z").getTime());
    }

    @Test
    public void rejectsTextWithoutZone() {
        assertRejected("2015-03-04T05:06:07");
    }

    @Test
    public void rejectsFieldOutOfRange() {
        assertRejected("2015-13-04T05:06:07Z");
    }

    @Test
    public void rejectsFractionOtherThanThreeDigits() {
        assertRejected("2015-03-04T05:06:07.08Z");
    }

    @Test
    public void writesUtcToTheSecond() {
        // The 89 ms of the input are left out of the output.
        assertEquals("2015-03-04T05:06:07Z", Iso8601Utils.format(new Date(1425445567089L)));
    }
}
