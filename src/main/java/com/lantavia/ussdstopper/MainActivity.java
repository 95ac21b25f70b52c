/*
 * Shows whether the device is protected and what tapping does. On every resume, refreshStatus
 * picks the OK or not-OK screen from the API level and DialerHelper.isBuggyFirmware. Within each
 * screen, the texts depend on whether this app is the default handler for tel: links. Tapping the
 * status area, once a listener is attached, launches the DialerHelper probe call. A separate
 * banner is shown only while DialerHelper.isSecurityAppInstalled reports false.
 */
package com.lantavia.ussdstopper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends Activity implements View.OnClickListener
{
    private View        statusArea;
    private TextView    statusTitle;
    private TextView    statusSubtitle;
    private TextView    descriptionText;
    Boolean enabled = false;
    private View        orangeNotification;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Phones are locked to portrait; screens that DialerHelper.isTablet measures at 6 inches
        // or more keep free rotation.
        if (!DialerHelper.isTablet(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        bindViews();
    }

    @Override
    protected void onResume()
    {
        // Status is recomputed on each resume rather than once in onCreate, so returning after
        // changing the default dialer or installing a package shows the new state.
        super.onResume();
        
        refreshStatus();
    }

    private void bindViews()
    {
        statusArea          = findViewById(R.id.main_status_area);
        statusTitle         = findViewById(R.id.main_status_title);
        statusSubtitle      = findViewById(R.id.main_status_subtitle);
        descriptionText     = findViewById(R.id.main_description);
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showOkStatus()
    {
        statusArea.setBackgroundResource(R.drawable.status_container_green);
        statusTitle.setText(R.string.status_ok);

        if (DialerHelper.isDefaultDialer(this))
        {
            descriptionText.setText(Html.fromHtml(getString(R.string.text_status_ok_default_dialer)));
            statusSubtitle.setText(R.string.subtitle_status_ok_default_dialer);
        }
        else
        {
            descriptionText.setText(Html.fromHtml(getString(R.string.text_status_ok_not_default_dialer)));
            statusSubtitle.setText(R.string.subtitle_status_ok_not_default_dialer);

            // Attached only when this app is not the default handler; once attached, the listener
            // stays on the view across later refreshes.
            findViewById(R.id.main_status_area).setOnClickListener(this);
        }
    }
    /**
     * When the firmware is flagged but this app is the default handler, the background stays green
     * and only the texts change; otherwise the red not-OK layout is used.
     */
    private void showNotOkStatus()
    {
        if (DialerHelper.isDefaultDialer(this))
        {
            statusArea.setBackgroundResource(R.drawable.status_container_green);
            descriptionText.setText(Html.fromHtml(getString(R.string.text_status_not_ok_default_dialer)));
            statusTitle.setText(R.string.status_not_ok_default_dialer);
            statusSubtitle.setText(R.string.subtitle_status_not_ok_default_dialer);
        }
        else
        {
            statusArea.setBackgroundResource(R.drawable.status_container_red);
            descriptionText.setText(Html.fromHtml(getString(R.string.text_status_not_ok_not_default_dialer)));
            statusTitle.setText(R.string.status_not_ok_not_default_dialer);
            statusSubtitle.setText(R.string.subtitle_status_not_ok_not_default_dialer);

            findViewById(R.id.main_status_area).setOnClickListener(this);
        }
    }

    private void refreshStatus()
    {
        // Only releases below API 16 are checked against the firmware; from API 16 on, the OK
        // screen is always shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            if (DialerHelper.isBuggyFirmware(this))
            {
                showNotOkStatus();
            }
            else
            {
                showOkStatus();
            }
        }
        else
        {
            showOkStatus();
        }
        
        
        // The banner is looked up on every refresh and gets a fresh listener each time it is
        // shown.
        orangeNotification = findViewById(R.id.main_orange_notification);

        if (DialerHelper.isSecurityAppInstalled(this))
        {
            orangeNotification.setVisibility(View.GONE);
        }
        else
        {
            orangeNotification.setVisibility(View.VISIBLE);
            orangeNotification.setOnClickListener(new OrangeNotificationListener(this));
        }
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.main_status_area:
            {
                // Launches the tel:123456 probe; if this app handles it, BlockerNotification
                // recognizes it and closes without dialing.
                DialerHelper.startDialerCall(this);

                break;
            }
            default :
            {

                break;
            }
        }
    }
}
