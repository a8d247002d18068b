package com.app.vfeed.utils;

import com.app.vfeed.post.util.SizeChange;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The counters, word endings and file sizes that cards and lists show. */
public class FormattersTest {

    @Test
    public void bigNumbersShortenWithOneDecimal() {
        CheckBigNumbers numbers = new CheckBigNumbers();
        assertEquals("999", numbers.change(999));
        assertEquals("1,2K", numbers.change(1234));
        assertEquals("1,5M", numbers.change(1500000));
        assertEquals("2,1B", numbers.change(Integer.MAX_VALUE));
        assertNull(numbers.change("abc"));
    }

    @Test
    public void russianWordEndingsFollowTheLastDigits() {
        EndOfWords friends = new EndOfWords("друг", "друга", "друзей", "нет друзей");
        assertEquals("1 друг", friends.setEndOfWords(1));
        assertEquals("3 друга", friends.setEndOfWords(3));
        assertEquals("11 друзей", friends.setEndOfWords(11));
        assertEquals("21 друг", friends.setEndOfWords(21));
        assertEquals("nothing counted", "нет друзей", friends.setEndOfWords(0));
    }

    @Test
    public void fileSizesUseTheLargestWholeUnit() {
        SizeChange size = new SizeChange();
        assertEquals("1024 b", size.get(1024));
        assertEquals("1 Kb", size.get(1536));
        assertEquals("3 Mb", size.get(3L * 1024 * 1024 + 5));
        assertEquals("2 Gb", size.get(2L * 1024 * 1024 * 1024 + 1));
    }
}
