package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Turns the server's HTML snippets (e.g. a frame's credit) into styled text.
 */
public class HtmlUtils {

    public static Spanned toSpanned(String html, Context context) {
        // From API 24 fromHtml needs a mode; LEGACY matches the older single-argument call. The
        // context is not read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
