// A stand-in for the Millennial Media ad service, which is not rebuilt here:
// a fetch answers "no fill" through the listener, and display shows nothing.
package com.millennialmedia.android;

import android.content.Context;

public class MMInterstitial implements MMAd 
{
    private RequestListener mListener;

    public MMInterstitial(Context context) 
    {
    }

    public void setMMRequest(MMRequest request) 
    {
    }

    public void setApid(String apid) 
    {
    }

    public void setListener(RequestListener listener) 
    {
        mListener = listener;
    }

    public void fetch() 
    {
        // Always fails synchronously, whereas the SDK fetches an ad over the network.
        if (mListener != null) 
        {
            mListener.requestFailed(this, new MMException("no fill"));
        }
    }

    public void display() 
    {
    }
}
