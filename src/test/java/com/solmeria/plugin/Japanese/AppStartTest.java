/*
 * Starts AppStart under Robolectric and checks three things in one test: the help page its WebView
 * loads, how that view takes system bar insets, and that the options menu stays empty.
 */
package com.solmeria.plugin.Japanese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void showsTheHelpPageWithItsIndexBelowTheSystemBars() {
        AppStart activity = Robolectric.buildActivity(AppStart.class).setup().get();
        // The WebView is expected to be the first child of the activity's content frame.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Each section id must appear both as a link target in the index and as a named anchor.
        for (String anchor : new String[] {"set", "dsc", "ref"}) {
            assertTrue(page.contains("href=\"#" + anchor + "\""));
            assertTrue(page.contains("name=\"" + anchor + "\""));
        }

        // Insets of 1, 2, 3 and 4 must come back as the left, top, right and bottom margins, which
        // keeps the page below the bars.
        web.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(margins.leftMargin, margins.topMargin,
                margins.rightMargin, margins.bottomMargin));

        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(0, menu.size());
    }
}
