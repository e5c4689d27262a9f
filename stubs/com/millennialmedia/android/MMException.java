// A stand-in for the Millennial Media ad service, which is not rebuilt here: only what the app calls.
package com.millennialmedia.android;

public class MMException extends Exception 
{
    public MMException(String message) 
    {
        super(message);
    }
}
