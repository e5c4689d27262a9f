// A stand-in for the Millennial Media ad service, which is not rebuilt here: only what the app calls.
package com.millennialmedia.android;

public interface MMAd 
{
}
