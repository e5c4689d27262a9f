/*
 * Converts lengths given for a 480-pixel-wide layout into pixels for the current screen width, and
 * scales heights by the same width ratio so proportions hold.
 */
package com.jalnetor.game2015facebody;

import android.content.Context;

/**
 * Scales the sizes of the 480-wide design (the face is 480 wide) to this screen.
 */
public class AdaptScreen 
{
    private static final int DESIGN_WIDTH = 480;

    private int mWidth;

    public AdaptScreen(Context context) 
    {
        mWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getW() 
    {
        return mWidth;
    }

    public double screenTransformWDB(int size) 
    {
        // On a 1080-pixel-wide screen, 96 becomes 96 * 1080 / 480 = 216.0; the 1.0 factor makes
        // the arithmetic double so nothing is truncated.
        return 1.0 * size * mWidth / DESIGN_WIDTH;
    }

    public int screenTransformW(int size) 
    {
        return (int) Math.round(screenTransformWDB(size));
    }

    public int screenTransformH(int size) 
    {
        // Uses the width ratio, not the screen height.
        return screenTransformW(size);
    }
}
