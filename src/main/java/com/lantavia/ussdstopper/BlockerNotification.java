/*
 * Intercepts tel: links handed to this activity and decides what happens to each one.
 * checkUssdIntent reads the number from the intent data. Numbers starting with '#' or '*' keep the
 * activity open and show a red warning that names the code. Any other number closes the activity
 * and is forwarded to a dial handler through dialNumber, except the probe call built by
 * DialerHelper (tel:123456 with a "name" extra), which isTrustedCall recognizes so that nothing is
 * dialed. The warning stays until the cancel button is pressed, because every key press is
 * consumed.
 */
package com.lantavia.ussdstopper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class BlockerNotification extends Activity implements View.OnClickListener
{
    private Button      cancelButton         = null;
    private View        warningBackground    = null;
    private TextView    warningText          = null;
    /**
     * Set by checkUssdIntent before any other method runs; showWarningStyle, isTrustedCall and
     * dialNumber all depend on it being filled first.
     */
    private String      phoneNumber          = null;
    private Uri         telUri               = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Exceptions raised while reading the intent or setting up views are swallowed here
        // instead of crashing the activity.
        try
        {
            super.onCreate(savedInstanceState);

            // The layout is inflated only for USSD-style codes; for other numbers checkUssdIntent
            // has already called finish, so no views are bound.
            if (checkUssdIntent())
            {
                requestWindowFeature(Window.FEATURE_NO_TITLE);

                setContentView(R.layout.warning_notification);

                bindViews();
                setupHeader();
                showWarningStyle();
            }
        }
        catch (Exception e) {}

    }

    /**
     * Returns true only when the number starts with '#' or '*'. Calling finish() does not stop
     * execution, so dialNumber still runs afterwards and forwards the number from the finishing
     * activity.
     */
    private boolean checkUssdIntent()
    {
        boolean ret = false;
        Intent intent = getIntent();

        phoneNumber = intent.getData().getSchemeSpecificPart();
        telUri = intent.getData();

        if (phoneNumber != null && telUri != null)
        {
            if (phoneNumber.startsWith("#") || phoneNumber.startsWith("*"))
            {
                ret = true;
            }
            else
            {
                finish();
                dialNumber();
            }
        }
        else
        {
            finish();
        }

        return ret;
    }

    private void showWarningStyle()
    {
        warningBackground.setBackgroundResource(R.drawable.status_container_red);
        warningText.setText(getString(R.string.warning_title_vulnerable, phoneNumber));
    }

    private void bindViews()
    {
        cancelButton = findViewById(R.id.warning_cancel);
        cancelButton.setOnClickListener(this);

        warningBackground = findViewById(R.id.warning_notification_background);
        warningText       = findViewById(R.id.warning_notification_text);
    }

    private void setupHeader()
    {
        View header     = findViewById(R.id.header);
        TextView text   = header.findViewById(R.id.header_text);

        text.setText(getString(R.string.header_text));
        text.setGravity(Gravity.CENTER);
    }

    /**
     * True only for the probe built by DialerHelper.isDefaultDialer and startDialerCall: a "name"
     * extra equal to "lantavia" together with the number "123456". Both conditions must hold;
     * either one alone is forwarded normally.
     */
    private boolean isTrustedCall()
    {
        boolean result = false;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if ((extras != null) &&
            extras.containsKey("name") &&
            extras.getString("name").equals("lantavia") &&
            phoneNumber.equals("123456")
           )
        {
            result = true;
        }

        return result;
    }

    /**
     * Forwards a non-USSD number as ACTION_DIAL in a new task, and only when the probe test fails;
     * if no activity can handle the intent, nothing is started.
     */
    private void dialNumber()
    {
        if (!isTrustedCall())
        {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialIntent.setData(telUri);

            List<ResolveInfo> interceptors  = getPackageManager().queryIntentActivities(dialIntent, 0);

            // The first handler whose app carries FLAG_SYSTEM is pinned with setPackage; if none
            // is a system app, the intent goes out unpinned and the platform picks the handler.
            if (interceptors != null && !interceptors.isEmpty())
            {
                // Prefer a system dialer to handle the forwarded number
                for (ResolveInfo ri : interceptors)
                {
                    if (ri != null && (ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    {
                        dialIntent.setPackage(ri.activityInfo.packageName);

                        break;
                    }
                }

                startActivity(dialIntent);
            }
        }
    }

    /**
     * Every key, the back key included, is consumed, so the warning can only be closed with the
     * cancel button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK :
            {
                return true;
            }
            default :
            {
                return true;
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.warning_cancel:
            {
                finish();
                
                break;
            }
            default :
            {

                break;
            }
        }
    }
}
