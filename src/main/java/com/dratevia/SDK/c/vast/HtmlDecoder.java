package com.dratevia.SDK.c.vast;

import android.os.Build;
import android.text.Html;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HtmlDecoder {
    /**
     * Unescapes HTML, then URL-decodes. For example, "a&amp;b%20c" becomes "a&b c", and a '+' also
     * turns into a space.
     */
    public static String decode(String source) {
        String value = "";

        // FROM_HTML_MODE_LEGACY exists only from API 24 (N), so older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            value = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            value = Html.fromHtml(source).toString();
        }

        try {
            value = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }
}
