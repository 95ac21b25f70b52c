package com.lantavia.ussdstopper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store listing of Lantavia Security when the orange notification is tapped.
 */
public class OrangeNotificationListener implements View.OnClickListener
{
    private Context context;

    public OrangeNotificationListener(Context context)
    {
        this.context = context;
    }

    @Override
    public void onClick(View view)
    {
        // Opens the listing through the market: scheme, so an app that handles that scheme must be
        // present.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lantavia.security")));
    }
}
