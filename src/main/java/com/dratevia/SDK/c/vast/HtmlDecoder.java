package com.dratevia.SDK.c.vast;

import android.os.Build;
import android.text.Html;

public class HtmlDecoder {
    /**
     * Unescapes HTML only: a URL keeps its percent escapes and plus signs. For example,
     * "a&amp;b%20c+d" becomes "a&b%20c+d".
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

        return value;
    }
}
