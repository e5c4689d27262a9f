// A stand-in for the AdMob ad service (Google Mobile Ads SDK), which is not rebuilt here: only what the app calls.
package com.google.android.gms.ads;

public class AdRequest 
{
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder 
    {
        public AdRequest build() 
        {
            return new AdRequest();
        }
    }
}
