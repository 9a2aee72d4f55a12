/*
 * Static helpers with no state beyond two precompiled patterns: they rebuild Map and list toString
 * text as a form body or a comma list, clean answer text, and check or format phone numbers,
 * money, input length, Base64 and HTML. The form steps must run in order: encodeValues turns
 * spaces and commas inside values into + and %2C, so joinEntries, which replaces every ", ", only
 * meets the separators between entries.
 */
package com.cymerex.customteam_yjs.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * 描述：文本工具。请求体由 Map 的文本（"{k=v, k2=v2}"）经
 * stripBraces（去掉花括号）→ encodeValues（值做 URL 编码）→ joinEntries（", " 换成 "&"）
 * 变成表单 "k=v&k2=v2"（项以 ", 键=" 分开，所以值里不能出现 ", 英文单词="）；列表的文本（"[a, b]"）经 stripBrackets（去掉方括号）、
 * stripBraces（不变）、tightenListCommas（", " 换成 ","）变成 "a,b"。
 */
public class TextUtil {

    // An entry separator of Map.toString: ", " followed by the next "key=".
    private static final Pattern ENTRY = Pattern.compile(", (?=[A-Za-z_][A-Za-z0-9_]*=)");
    /**
     * Exactly eleven digits: a 1, then a digit from 3 to 9, then nine more; 13812345678 matches,
     * 12812345678 does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 表单第一步：去掉 Map 文本外层的花括号 */
    public static String stripBraces(String text) {
        if (text != null && text.startsWith("{") && text.endsWith("}"))
            return text.substring(1, text.length() - 1);
        return text;
    }

    /** 表单第二步：每一项的值做 URL 编码（UTF-8），项之间仍以 ", " 分隔 */
    public static String encodeValues(String text) {
        if (text == null || text.isEmpty())
            return "";
        StringBuilder sb = new StringBuilder();
        // Splits only where the following text looks like key=, so a comma inside a value stays in
        // its entry: "name=a, b, age=3" gives "name=a, b" and "age=3".
        for (String entry : ENTRY.split(text)) {
            if (sb.length() > 0)
                sb.append(", ");
            // Only the first = separates key from value, so a value may itself hold =; "name=a b"
            // becomes "name=a+b", and an entry with no = is encoded whole.
            int eq = entry.indexOf('=');
            if (eq < 0) {
                sb.append(encode(entry));
            } else {
                sb.append(entry, 0, eq + 1).append(encode(entry.substring(eq + 1)));
            }
        }
        return sb.toString();
    }

    /** 表单第三步：项之间的 ", " 换成 "&" */
    public static String joinEntries(String text) {
        return text == null ? "" : text.replace(", ", "&");
    }

    /** 手机号、银行卡号：去掉所有空白 */
    public static String removeWhitespace(String text) {
        return text == null ? "" : text.replaceAll("\\s", "");
    }

    /** Base64 文本去掉换行 */
    public static String removeLineBreaks(String text) {
        return text == null ? "" : text.replace("\n", "").replace("\r", "");
    }

    /** 答案显示：去掉 JSON 数组的方括号和引号，如 ["A","C"] → A,C */
    public static String stripBracketsAndQuotes(String text) {
        return text == null ? "" : text.replace("[", "").replace("]", "").replace("\"", "");
    }

    // Answers {"1":"[A, C]","2":"[]"} become {"1":"A,C","2":""} through unwrapListStart to removeAnswerWhitespace,
    // then unescapeSlashes and trim.

    /** 答案：列表值开头的 "[ 换成 " */
    public static String unwrapListStart(String text) {
        // These answer steps have no null check, so a null text throws NullPointerException.
        return text.replace("\"[", "\"");
    }

    /** 答案：列表值结尾的 ]" 换成 " */
    public static String unwrapListEnd(String text) {
        return text.replace("]\"", "\"");
    }

    /** 答案：选项之间的 ", " 换成 "," */
    public static String tightenAnswerCommas(String text) {
        return text.replace(", ", ",");
    }

    /** 答案：去掉其余空白 */
    public static String removeAnswerWhitespace(String text) {
        return text.replaceAll("\\s", "");
    }

    /** 答案：还原被转义的斜杠 \/ */
    public static String unescapeSlashes(String text) {
        return text.replace("\\/", "/");
    }

    /** 答案：去掉首尾空白 */
    public static String trim(String text) {
        return text.trim();
    }

    /** 列表文本：去掉方括号 */
    public static String stripBrackets(String text) {
        return text == null ? "" : text.replace("[", "").replace("]", "");
    }

    /** 列表文本：", " 换成 "," */
    public static String tightenListCommas(String text) {
        return text == null ? "" : text.replace(", ", ",");
    }

    /** UTF-8 文本转 Base64 */
    public static String makeUidToBase64(String text) {
        // Base64.DEFAULT breaks the output into lines and ends it with a newline, which
        // removeLineBreaks strips; a null text throws NullPointerException.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
    }

    /** 是否为 11 位手机号 */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** 手机号中间四位隐藏：138****5678 */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() != 11)
            return phone;
        // Keeps the first three and last four digits, so 13812345678 becomes 138****5678; null and
        // other lengths come back unchanged.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** 金额保留两位小数 */
    public static String getZeroPadding(float money) {
        // Locale.CHINA fixes the decimal point as '.', and %.2f rounds to two places, so 12.5f
        // gives "12.50" and 0f gives "0.00".
        return String.format(java.util.Locale.CHINA, "%.2f", money);
    }

    /** 输入字数：汉字算 1，ASCII 字符算 0.5，四舍五入 */
    public static long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            // Codes 1 to 126 count half; 0, 127 and every other char, Chinese ones included, count
            // one. "ab中" is 0.5+0.5+1 = 2, and "abc" is 1.5, which Math.round takes up to 2.
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    /** 详情 HTML：图片按屏宽显示 */
    public static String getNewData(String data) {
        // The viewport and style make images shrink to the screen width and long words wrap; null
        // data gives an empty body.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;} body{word-wrap:break-word;}</style></head><body>"
                + (data == null ? "" : data) + "</body></html>";
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
