/*
 * Robolectric tests that open the blocking activity with a tel: view intent and check what it does
 * after full startup. Numbers holding '*' or '#' get a red warning that the back key cannot
 * dismiss, and only the cancel button closes it, with nothing started. An ordinary number is
 * passed on as ACTION_DIAL to an installed system dialer. The probe number with its name extra
 * closes silently, and an intent without data must not throw.
 */
package com.lantavia.ussdstopper;

import static com.lantavia.ussdstopper.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlockerNotificationTest
{
    private static BlockerNotification open(Intent intent)
    {
        // setup() runs the activity through create, start and resume, so any finish() or
        // startActivity made during startup is already visible when the test reads the activity.
        return Robolectric.buildActivity(BlockerNotification.class, intent).setup().get();
    }

    private static Intent tel(String number)
    {
        // Uri.fromParts keeps the whole number as the scheme-specific part, so '#' stays in the
        // number instead of starting a fragment; the tests read it back with
        // getSchemeSpecificPart.
        return new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", number, null));
    }

    @Test
    public void ussdCodeShowsWarningThatOnlyCancelCloses()
    {
        // One code starts with '*' and one starts with '#' and has digits after it; both must get
        // the same treatment.
        for (String number : new String[] {"*#06#", "#31#0123"})
        {
            BlockerNotification activity = open(tel(number));
            String warning = text(activity, R.id.warning_notification_text).toString();
            // The number is the format argument of the warning string, so the exact code tried is
            // shown back.
            assertEquals(activity.getString(R.string.warning_title_vulnerable, number), warning);
            assertEquals(activity.getString(R.string.header_text), text(activity, R.id.header_text));
            assertEquals(R.drawable.status_container_red, shadowOf(activity.findViewById(R.id.warning_notification_background).getBackground()).getCreatedFromResId());

            // A full press (down then up) is sent; the activity still not finishing shows the back
            // key is swallowed.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(activity.isFinishing());

            activity.findViewById(R.id.warning_cancel).performClick();
            assertTrue(activity.isFinishing());
            // Null means cancel only closed the screen and dialled nothing.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void otherNumberIsHandedOnToSystemDialer()
    {
        ApplicationInfo dialer = MainActivityTest.installTelHandler(
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()), "com.example.dialer", Intent.ACTION_DIAL).applicationInfo;
        // The dialer is marked as a system app; the intent is expected to be addressed to that
        // package.
        dialer.flags |= ApplicationInfo.FLAG_SYSTEM;

        BlockerNotification activity = open(tel("+4930123456"));

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+4930123456", dial.getData().getSchemeSpecificPart());
        assertEquals("com.example.dialer", dial.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void probeCallClosesWithNothingDialled()
    {
        // This matches the probe that MainActivity sends when its status area is tapped.
        BlockerNotification activity = open(tel("123456").putExtra("name", "lantavia"));

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void intentWithoutDataDoesNotCrash()
    {
        // The test has no assertions; it passes as long as opening with null data does not throw.
        open(new Intent(Intent.ACTION_VIEW));
    }
}
