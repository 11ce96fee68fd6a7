/*
 * Runs as a JUnit test and asserts nothing: after a full Robolectric activity setup it prints the
 * title text, the last URL the webview loaded and its user agent string.
 */
package com.baidu.hao123.haoyouliao;

import android.widget.TextView;

import com.baidu.hao123.haoyouliao.component.haowebview.HaoWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches MainActivity in Robolectric and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // setupActivity takes the activity through create, start and resume, so the load issued in
        // onCreate has already happened.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        HaoWebview webview = activity.findViewById(R.id.webview);
        System.out.println("title bar:  " + ((TextView) activity.findViewById(R.id.title)).getText());
        System.out.println("url loaded: " + shadowOf(webview).getLastLoadedUrl());
        System.out.println("user agent: " + webview.getSettings().getUserAgentString());
    }
}
