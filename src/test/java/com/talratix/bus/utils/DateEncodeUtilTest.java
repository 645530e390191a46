/*
 * Checks DateUtil's formatting, parsing and elapsed-time helpers, and EncodeUtil's signing and
 * random strings. The ago helper formats a moment that many milliseconds before now with
 * DateUtil's own format, so the elapsed-time checks hold on any date.
 */
package com.talratix.bus.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateEncodeUtilTest {

    private static String ago(long millis) {
        return DateUtil.dateformat.format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void dateUtil() throws Exception {
        Calendar cal = Calendar.getInstance();
        // Seconds and milliseconds keep the current time's values; only the hour and minute matter
        // to getHMTime here.
        cal.set(2024, Calendar.JANUARY, 31, 8, 5);
        assertEquals("08:05", DateUtil.getHMTime(cal.getTimeInMillis()));
        // Only the hour and minute of the returned time are checked, not its date.
        cal.setTimeInMillis(DateUtil.getlongTime(21, 30));
        assertEquals(21, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, cal.get(Calendar.MINUTE));
        assertEquals("03-07", DateUtil.getMD("2024-03-07 10:00"));
        // Input that does not parse gives an empty string.
        assertEquals("", DateUtil.getMD("bad"));
        // 按经过的时间计，不按日、时、分各自相减
        assertEquals("20分钟", DateUtil.beforeTimeSpan(ago(20 * 60000L)));
        assertEquals("9小时", DateUtil.beforeTimeSpan(ago(9 * 3600000L)));
        // The L suffix keeps 40 × 86,400,000 = 3,456,000,000 in a long; as an int the product
        // would overflow past 2,147,483,647.
        assertEquals("40天", DateUtil.beforeTimeSpan(ago(40 * 86400000L)));
        assertEquals("未知", DateUtil.beforeTimeSpan("bad"));
        // A time 31 minutes back counts as past the limit, and now does not.
        assertTrue(DateUtil.outTime(ago(31 * 60000L)));
        assertFalse(DateUtil.outTime(DateUtil.now()));
        assertTrue(DateUtil.compareTime(DateUtil.yesterDay(), DateUtil.now()));
    }

    @Test
    public void encodeUtil() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("b", "2");
        data.put("A", "1");
        data.put("c", "3");
        // The expected sign is the uppercase hex MD5 of the pairs joined as key=value with &, keys
        // in char-code order: A (65) sorts before b (98) and c.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("A=1&b=2&c=3".getBytes("UTF-8"));
        // %032X pads with leading zeros, since BigInteger drops them and a digest can begin with
        // zero bytes.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), EncodeUtil.generateSign(data));
        // An empty map gives null rather than a sign.
        assertNull(EncodeUtil.generateSign(new HashMap<String, String>()));
        // Sixteen characters, each a letter or a digit; the exact value is random.
        assertTrue(EncodeUtil.getRandomString(16).matches("[a-zA-Z0-9]{16}"));
    }
}
