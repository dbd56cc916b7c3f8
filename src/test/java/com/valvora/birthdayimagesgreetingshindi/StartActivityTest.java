package com.valvora.birthdayimagesgreetingshindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    static final String PREFS = "Birthday Images Greetings Hindi";
    static final String PACKAGE = "com.valvora.birthdayimagesgreetingshindi";
    private String apiUrl;

    @Before
    public void pointAtNoServer() {
        apiUrl = StartActivity.API_URL;
        StartActivity.API_URL = "http://127.0.0.1:1/";
    }

    @After
    public void restore() {
        StartActivity.API_URL = apiUrl;
    }

    static StartActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    static void acceptPolicy() {
        RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
    }

    @Test
    public void firstRunShowsPrivacyPolicyUntilAccepted() {
        for (int launch = 0; launch < 2; launch++) {
            StartActivity start = launch();
            assertTrue(start.isFinishing());
            assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        policy.findViewById(R.id.accept).performClick();
        assertFalse(policy.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
        assertEquals(StartActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(policy.isFinishing());

        StartActivity start = launch();
        assertFalse(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void startScreenButtonsAndAd() {
        acceptPolicy();
        StartActivity start = launch();
        assertEquals(1, ((LinearLayout) start.findViewById(R.id.start_native)).getChildCount());

        start.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=" + PACKAGE, shadowOf(start).getNextStartedActivity().getDataString());

        start.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
