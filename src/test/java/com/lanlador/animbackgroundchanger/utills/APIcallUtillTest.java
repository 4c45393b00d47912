/*
 * Checks APIcallUtill against a local HttpServer serving stub files: the first fetch saves the
 * init response into AdPrefs and MyApp, an unknown path reports the HTTP error, and later fetches
 * in the same process answer from the saved copy until MyApp.randomDigit changes. Replies arrive
 * through the listener into answers, so each step waits for that list to grow to the next size.
 */
package com.lanlador.animbackgroundchanger.utills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlador.animbackgroundchanger.AppTestBase;
import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.MyApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;
import unnamed.AdPrefs;

public class APIcallUtillTest extends AppTestBase {

    @Test
    public void initResponseIsFetchedOncePerProcessAndSaved() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        APIcallUtill utill = APIcallUtill.getInstance(activity, new APIcallUtill.APIResponse() {
            @Override
            public void onResponse(String response) {
                answers.add(response);
            }

            @Override
            public void onError(String error) {
                answers.add("error " + error);
            }
        });
        // Stopped in finally so port 8089 is freed even when a wait fails.
        HttpServer server = ApiServer.start(8089, new File("stubs/server/data"));
        try {
            utill.fetch(false);
            waitUntil(() -> answers.size() == 1);
            // The path "nothing" under the base URL is expected to return 404, reported to onError
            // as the exception text.
            utill.call(new String[]{activity.getString(com.lanlador.smart.background.changer.R.string.api_base_url) + "nothing"});
            waitUntil(() -> answers.size() == 2);
        } finally {
            server.stop(0);
        }
        assertTrue(answers.get(0).contains("\"gl_banner\": \"test-banner\""));
        assertEquals("error java.lang.Exception: Server returned HTTP 404 Not Found", answers.get(1));
        AdPrefs prefs = AdPrefs.getInstance();
        assertFalse(prefs.isRandomDigitChanged());
        assertTrue(prefs.isDefaultAd());
        assertEquals("test-banner", MyApp.googleBannerId);

        // the server is gone: the same process answers from the saved copy, a new one asks again
        utill.fetch(false);
        // Checked at once without waiting, because the saved copy is expected to be delivered
        // during the call; the saved JSON has no space after the colon, unlike the server's reply.
        assertEquals(3, answers.size());
        assertTrue(answers.get(2).contains("\"gl_banner\":\"test-banner\""));
        // Changing randomDigit makes the process count as new, so fetch goes to the network, and
        // with the server stopped it fails with a ConnectException.
        MyApp.randomDigit++;
        utill.fetch(false);
        waitUntil(() -> answers.size() == 4);
        assertTrue(answers.get(3).startsWith("error java.net.ConnectException"));
    }
}
