// A stand-in for the AdMob ad service (Google Mobile Ads SDK), which is not rebuilt here:
// a load answers "no fill" through the listener, and show shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd 
{
    private AdListener mAdListener;

    public InterstitialAd(Context context) 
    {
    }

    public void setAdUnitId(String adUnitId) 
    {
    }

    public void setAdListener(AdListener listener) 
    {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) 
    {
        // Always fails at once with no fill, whereas the SDK requests an ad asynchronously.
        if (mAdListener != null) 
        {
            mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void show() 
    {
    }
}
