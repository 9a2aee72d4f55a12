/*
 * Checks TextUtil's string helpers that build form bodies and lists, answer strings, Base64 event
 * text, phone checks and masking, length counting and money formatting. Each test feeds a fixed
 * input through one helper or a chain of them and compares the exact output. The body helper
 * chains stripBraces, encodeValues and joinEntries over a map's toString, as request code would.
 */
package com.cymerex.customteam_yjs.utils;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The request bodies and checks every request and form rests on. */
@RunWith(RobolectricTestRunner.class)
public class TextUtilTest {

    /**
     * Turns map.toString() into a form body. For example, {token=t1, page=2} loses its braces, has
     * its values URL-encoded, and is joined as token=t1&page=2.
     */
    private static String body(Map<String, Object> map) {
        return TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())));
    }

    @Test
    public void mapBecomesFormBodyWithEncodedValues() throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("token", "t1");
        map.put("content", "你好, 世界 & 1+1=2");
        map.put("ids", "1,2,3");
        map.put("page", 2);
        String body = body(map);

        // Values are URL-encoded, so the commas in 1,2,3 become %2C and cannot be mistaken for
        // separators between entries. Entry order follows the LinkedHashMap.
        assertEquals("token=t1&content=" + java.net.URLEncoder.encode("你好, 世界 & 1+1=2", "UTF-8") + "&ids=1%2C2%2C3&page=2", body);
        Set<String> decoded = new LinkedHashSet<>();
        for (String pair : body.split("&"))
            decoded.add(URLDecoder.decode(pair, "UTF-8"));
        // Decoding each pair gives back the original values, including the comma, ampersand and
        // plus inside content.
        assertEquals(new LinkedHashSet<>(Arrays.asList("token=t1", "content=你好, 世界 & 1+1=2", "ids=1,2,3", "page=2")), decoded);
        // An empty map prints as {}, which must become an empty body.
        assertEquals("", body(new LinkedHashMap<String, Object>()));
    }

    @Test
    public void listTextBecomesCommaList() {
        String list = Arrays.asList("a.jpg", "b.jpg").toString();
        // The bracketed list [a.jpg, b.jpg] must become a.jpg,b.jpg whichever strip runs first.
        assertEquals("a.jpg,b.jpg", TextUtil.tightenListCommas(TextUtil.stripBraces(TextUtil.stripBrackets(list))));
        assertEquals("a.jpg,b.jpg", TextUtil.tightenListCommas(TextUtil.stripBrackets(TextUtil.stripBraces(list))));
    }

    @Test
    public void answersBecomeLetterLists() {
        String json = "{\"1\":\"[A, C]\",\"2\":\"[]\"}";
        // The chain turns each quoted bracketed answer into a bare comma list. [A, C] becomes A,C,
        // and [] becomes an empty string.
        String out = TextUtil.trim(TextUtil.unescapeSlashes(TextUtil.removeAnswerWhitespace(TextUtil.tightenAnswerCommas(
                TextUtil.unwrapListEnd(TextUtil.unwrapListStart(json))))));
        assertEquals("{\"1\":\"A,C\",\"2\":\"\"}", out);
        assertEquals("A,C", TextUtil.stripBracketsAndQuotes("[\"A\",\"C\"]"));
    }

    @Test
    public void eventTextIsBase64WithoutLineBreaks() {
        String event = "[{\"event\":\"view_begin\",\"time\":\"1700000000\",\"uuid\":\"421700000000\",\"uid\":42}]";
        // Android Base64.DEFAULT inserts line breaks in long output, so removeLineBreaks must drop
        // them without changing the decoded text.
        String encoded = TextUtil.removeLineBreaks(TextUtil.makeUidToBase64(event));
        assertFalse(encoded.contains("\n"));
        assertEquals(event, new String(Base64.decode(encoded, Base64.DEFAULT)));
    }

    @Test
    public void phoneAndCardRules() {
        assertTrue(TextUtil.isMobileNO("13812345678"));
        // The spaced form fails, so spaces must be removed with removeWhitespace before the check.
        assertFalse(TextUtil.isMobileNO("138 1234 5678"));
        // Only 11-digit numbers with an accepted prefix pass: the 12 prefix fails here, as does
        // the 10-digit number below.
        assertFalse(TextUtil.isMobileNO("12812345678"));
        assertFalse(TextUtil.isMobileNO("1381234567"));
        assertEquals("13812345678", TextUtil.removeWhitespace(" 138 1234 5678 "));
        // The middle four of the 11 digits are replaced with asterisks.
        assertEquals("138****5678", TextUtil.maskPhone("13812345678"));
    }

    @Test
    public void lengthCountsAsciiAsHalf() {
        // A Chinese character counts 1 and an ASCII character 0.5. abcd is 4 × 0.5 = 2, and 你a is
        // 1.5, which is reported as 2.
        assertEquals(2, TextUtil.calculateLength("你好"));
        assertEquals(2, TextUtil.calculateLength("abcd"));
        assertEquals(2, TextUtil.calculateLength("你a"));
        // Money is shown with two decimals, so 12.5 becomes 12.50.
        assertEquals("12.50", TextUtil.getZeroPadding(12.5f));
    }
}
