/*
 * Static checks that MainActivity uses to choose its status screen, plus the probe call it can
 * launch. isDefaultDialer and startDialerCall build the same tel:123456 intent with a "name"
 * extra, which BlockerNotification.isTrustedCall recognizes so the probe is never forwarded to a
 * real dialer. The remaining methods inspect screen size and installed packages, and the two
 * package lookups report false when the lookup throws.
 */
package com.lantavia.ussdstopper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DialerHelper
{
    /**
     * Below API 11 this always returns false. Otherwise each axis is converted to inches as pixels
     * over density: a 1080x1920 screen at 440 dpi gives about 2.45 by 4.36 inches, a diagonal near
     * 5.0, so false. A diagonal of 6 inches or more counts as a tablet.
     */
    public static boolean isTablet(Context context)
    {
        boolean result = false;
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
    
            float yInches = metrics.heightPixels/metrics.ydpi;
            float xInches = metrics.widthPixels/metrics.xdpi;
    
            double diagonalInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));
            
            if (diagonalInches >= 6)
            {
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * getPackageInfo throws when the package is absent, and the catch turns that into false.
     */
    public static boolean isSecurityAppInstalled(Context context)
    {
        boolean result = false;
        
        try
        {
            if (context.getPackageManager().getPackageInfo("com.lantavia.security", 0) != null)
            {
                result = true;
            }
        }
        catch (Exception e) {}
        
        return result;
    }
    
    public static boolean isDefaultDialer(Context context)
    {
        boolean isDefaultDialer = false;
        
        Intent dialerIntent = new Intent(Intent.ACTION_VIEW);
        dialerIntent.setData(Uri.parse("tel:123456"));
        dialerIntent.putExtra("name", "lantavia");
        dialerIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        
        // Counts only when MATCH_DEFAULT_ONLY resolution lands directly on this app's own package;
        // a null result or any other package gives false.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(dialerIntent, PackageManager.MATCH_DEFAULT_ONLY);
        
        if ((resolveInfo != null) && resolveInfo.activityInfo.packageName.equals(context.getPackageName()))
        {
            isDefaultDialer = true;
        }
        
        return isDefaultDialer;
    }
    
    public static void startDialerCall(Context context)
    {
        Intent dialerIntent = new Intent(Intent.ACTION_VIEW);
        dialerIntent.setData(Uri.parse("tel:123456"));
        dialerIntent.putExtra("name", "lantavia");
        dialerIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        
        context.startActivity(dialerIntent);
    }
    
    /**
     * Example: "4.0.4-I9300XXBLH1" has 'B' at index 13, so it returns true, while
     * "4.0.4-I9300XXALE8" returns false. The length check of 14 guarantees index 13 exists, and
     * any lookup exception yields false.
     */
    public static boolean isBuggyFirmware(Context context)
    {
        boolean result = false;

        try
        {
            String version = context.getPackageManager().getPackageInfo("com.android.phone", 0).versionName;

            // Matches "4.0.4-I9300" phone app versions whose build letter (two characters after the model) is not 'A'
            if ((version != null) && version.length() >= 14 && version.startsWith("4.0.4-I9300")
                    && !version.substring("4.0.4-I9300".length() + 2).startsWith("A"))
            {
                result = true;
            }
        }
        catch (Exception e)
        {

        }
        
        return result;
    }
}
