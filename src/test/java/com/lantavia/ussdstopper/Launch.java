package com.lantavia.ussdstopper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start. Robolectric stands in for Android, and this runner does the host's part: it launches
 * the launcher activity that the manifest declares and prints the main screen; given -Dnumber, it
 * routes that tel: number to the activity that the manifest registers for it and prints what that
 * screen shows or hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception
    {
        // Resolved from the manifest's launcher entry rather than a named class, so the declared
        // entry point is what runs.
        Activity main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("Status: " + text(main, R.id.main_status_title) + " - " + text(main, R.id.main_status_subtitle));
        System.out.println("Description: " + text(main, R.id.main_description));
        System.out.println("Orange notification shown: " + (main.findViewById(R.id.main_orange_notification).getVisibility() == View.VISIBLE));

        // Pass -Dnumber to also route a tel: number; without it only the main screen is printed.
        String number = System.getProperty("number");
        if (number != null)
        {
            Activity screen = start(new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", number, null)));
            if (screen.isFinishing())
            {
                // Read from the application, which records activities started by any of its
                // activities.
                Intent sent = shadowOf(app).getNextStartedActivity();
                System.out.println("Handed on: " + sent.getAction() + " " + sent.getData().getSchemeSpecificPart() + "; screen closed");
            }
            else
            {
                System.out.println(text(screen, R.id.header_text) + ": " + text(screen, R.id.warning_notification_text));
            }
        }
    }

    private Activity start(Intent intent) throws Exception
    {
        // resolveActivity returns null when nothing matches, which makes this line throw, so the
        // number must resolve to a registered activity.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    static CharSequence text(Activity activity, int id)
    {
        // The cast requires the id to name a TextView or a subclass of it.
        return ((TextView) activity.findViewById(id)).getText();
    }
}
