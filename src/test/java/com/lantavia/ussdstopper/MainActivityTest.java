/*
 * Robolectric tests for the main screen's status panel, its orange notification and its
 * orientation lock. Each test changes the shadow package manager by adding another tel: handler, a
 * phone package with a given version name, or the security app. It then either sets up a new
 * activity or pauses and resumes the same one so that the state is read again. Titles, subtitles,
 * descriptions and the background drawable are compared with resource values. installTelHandler is
 * also used by BlockerNotificationTest.
 */
package com.lantavia.ussdstopper;

import static com.lantavia.ussdstopper.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    /** Installs another app that takes tel: links, on the given action; returns its info. */
    static ActivityInfo installTelHandler(ShadowPackageManager packages, String packageName, String action)
    {
        // The activity class is built from the package, e.g. "com.example.dialer" gives
        // "com.example.dialer.Dial".
        ComponentName component = new ComponentName(packageName, packageName + ".Dial");
        ActivityInfo info = packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // CATEGORY_DEFAULT is needed for the filter to match implicit intents passed to
        // startActivity or resolveActivity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("tel");
        packages.addIntentFilterForActivity(component, filter);
        return info;
    }

    private void install(String packageName, String versionName)
    {
        // Only name and version name are set; the firmware test installs the same package twice
        // and expects the second version to take effect.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        packages.installPackage(info);
    }

    private static int background(MainActivity activity)
    {
        // getCreatedFromResId gives the drawable resource the background came from, so colours are
        // compared as R.drawable ids.
        return shadowOf(activity.findViewById(R.id.main_status_area).getBackground()).getCreatedFromResId();
    }

    @Test
    public void okStatusWithDefaultHandlerTexts()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(activity.getString(R.string.status_ok), text(activity, R.id.main_status_title));
        assertEquals(activity.getString(R.string.subtitle_status_ok_default_dialer), text(activity, R.id.main_status_subtitle));
        assertEquals(activity.getString(R.string.text_status_ok_default_dialer), text(activity, R.id.main_description).toString());
        assertEquals(R.drawable.status_container_green, background(activity));
    }

    @Test
    public void notDefaultHandlerShowsHintAndTapSendsProbe()
    {
        installTelHandler(packages, "com.example.dialer", Intent.ACTION_VIEW);
        // With a chooser enabled, two matching tel: handlers resolve to no single app, which is
        // how "not the default handler" is set up here.
        packages.setShouldShowActivityChooser(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(activity.getString(R.string.subtitle_status_ok_not_default_dialer), text(activity, R.id.main_status_subtitle));
        assertEquals(activity.getString(R.string.text_status_ok_not_default_dialer), text(activity, R.id.main_description).toString());

        // A tap on the status area sends tel:123456 with a name extra, the probe that
        // BlockerNotification closes on without dialling.
        activity.findViewById(R.id.main_status_area).performClick();
        Intent probe = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, probe.getAction());
        assertEquals("tel:123456", probe.getDataString());
        assertEquals("lantavia", probe.getStringExtra("name"));
    }

    @Test
    public void firmwareCheckBelowApi16()
    {
        // A controller is kept instead of setupActivity, so the same instance can be paused and
        // resumed after each package change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // SDK_INT is lowered only after setup, so just the later pause/resume cycles run with API
        // 15.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);

        // The first version name is expected to give the OK status, and the second one (272) the
        // not-OK status.
        install("com.android.phone", "4.0.4-I9300XXALE8");
        controller.pause().resume();
        assertEquals(activity.getString(R.string.status_ok), text(activity, R.id.main_status_title));

        install("com.android.phone", "4.0.4-I9300XXBLH1");
        controller.pause().resume();
        assertEquals(activity.getString(R.string.status_not_ok_default_dialer), text(activity, R.id.main_status_title));
        // The background stays green while this app is still the default handler, even with the
        // not-OK firmware; it turns red only once a second handler is added (282).
        assertEquals(R.drawable.status_container_green, background(activity));

        installTelHandler(packages, "com.example.dialer", Intent.ACTION_VIEW);
        packages.setShouldShowActivityChooser(true);
        controller.pause().resume();
        assertEquals(activity.getString(R.string.status_not_ok_not_default_dialer), text(activity, R.id.main_status_title));
        assertEquals(activity.getString(R.string.subtitle_status_not_ok_not_default_dialer), text(activity, R.id.main_status_subtitle));
        assertEquals(R.drawable.status_container_red, background(activity));
    }

    @Test
    public void orangeNotificationOpensListingUntilSecurityAppIsInstalled()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View notification = controller.get().findViewById(R.id.main_orange_notification);
        assertEquals(View.VISIBLE, notification.getVisibility());

        notification.performClick();
        // Tapping the notification opens the store listing through OrangeNotificationListener.
        Intent listing = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, listing.getAction());
        assertEquals("market://details?id=com.lantavia.security", listing.getDataString());

        // Once the security package is installed, a resume hides the notification completely
        // (GONE, not INVISIBLE).
        install("com.lantavia.security", "1.0");
        controller.pause().resume();
        assertEquals(View.GONE, notification.getVisibility());
    }

    @Test
    public void phoneIsLockedToPortrait()
    {
        // The default qualifiers give a phone-sized screen, which is locked to portrait.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-mdpi")
    public void tabletIsNotLockedToPortrait()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }
}
