// A stand-in for the Millennial Media ad service, which is not rebuilt here: only what the app calls.
package com.millennialmedia.android;

public interface RequestListener 
{
    void MMAdOverlayLaunched(MMAd ad);

    void MMAdOverlayClosed(MMAd ad);

    void MMAdRequestIsCaching(MMAd ad);

    void requestCompleted(MMAd ad);

    void requestFailed(MMAd ad, MMException exception);

    void onSingleTap(MMAd ad);

    class RequestListenerImpl implements RequestListener 
    {
        public void MMAdOverlayLaunched(MMAd ad) 
        {
        }

        public void MMAdOverlayClosed(MMAd ad) 
        {
        }

        public void MMAdRequestIsCaching(MMAd ad) 
        {
        }

        public void requestCompleted(MMAd ad) 
        {
        }

        public void requestFailed(MMAd ad, MMException exception) 
        {
        }

        public void onSingleTap(MMAd ad) 
        {
        }
    }
}
