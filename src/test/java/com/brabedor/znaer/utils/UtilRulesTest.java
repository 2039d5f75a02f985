/*
 * Pins the input rules of Util, the time-range check of DateTimeUtil and the hex output of SHA1,
 * each against small hand-picked cases at and just past their limits.
 */
package com.brabedor.znaer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

public class UtilRulesTest {

    @Test
    public void mobileNumbersAreElevenDigitsStartingWithOne() {
        assertTrue(Util.isMobileNO("13800000001"));
        // Ten digits, a leading 2 and a trailing letter each fail, so length, first digit and
        // digits-only are all enforced.
        assertFalse(Util.isMobileNO("1380000000"));
        assertFalse(Util.isMobileNO("23800000001"));
        assertFalse(Util.isMobileNO("1380000000a"));
    }

    @Test
    public void nicknamesTellSpecialCharactersFromLength() {
        assertTrue(Util.valiNickName("小明_01"));
        assertTrue(Util.valiNickName("一二三四五六七"));
        // Eight characters fail on length alone, since hasSpecialNickChars finds nothing in them;
        // seven is the longest length shown to pass.
        assertFalse(Util.valiNickName("一二三四五六七八"));
        assertFalse(Util.hasSpecialNickChars("一二三四五六七八"));
        assertFalse(Util.valiNickName("a b"));
        // A space counts as special, and valiNickName rejects the same string.
        assertTrue(Util.hasSpecialNickChars("a b"));
    }

    @Test
    public void passwordsAreSixToSixteenCharacters() {
        // Both bounds are inclusive: 5 and 17 characters fail, while 6 and 16 pass.
        assertFalse(Util.valiPwd("12345"));
        assertTrue(Util.valiPwd("123456"));
        assertTrue(Util.valiPwd("1234567890123456"));
        assertFalse(Util.valiPwd("12345678901234567"));
    }

    @Test
    public void searchDateStepsAcrossMonthsAndYears() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // getSearchDate moves by whole days: -1 from 2026-01-01 crosses into the prior year, and
        // +1 from leap day 2024-02-29 lands on March 1.
        assertEquals("2025-12-31", Util.getSearchDate(-1, f.parse("2026-01-01")));
        assertEquals("2024-03-01", Util.getSearchDate(1, f.parse("2024-02-29")));
    }

    @Test
    public void aTimeIsInsideARangeWithinOneHour() {
        assertTrue(DateTimeUtil.isInDates("2026-03-01 09:20:00", "2026-03-01 09:10:00", "2026-03-01 09:40:00"));
        // 09:50 lies after the 09:40 end, so it counts as outside.
        assertFalse(DateTimeUtil.isInDates("2026-03-01 09:50:00", "2026-03-01 09:10:00", "2026-03-01 09:40:00"));
    }

    @Test
    public void sha1MatchesTheKnownDigest() {
        // These are the standard SHA-1 test vectors for "abc" and the empty string, so the output
        // is plain lowercase hex.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1.hex_sha1("abc"));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", SHA1.hex_sha1(""));
    }
}
