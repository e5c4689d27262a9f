/*
 * Builds MainBaseActionActivity through setup in start, runs queued main-looper work in idle, and
 * lets grid and tap drive a tab's cells. pixel maps a point of a 120 by 120 art space onto a
 * bitmap of any size. That way facePixel and assetPixel compare the shown face and an asset at the
 * same point.
 */
package com.jalnetor.game2015facebody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/** What the tests share: starting the app, reading the face's pixels (in the art's 120-wide space), the grids. */
final class TestSupport 
{
    static final int HAIR = Color.rgb(63, 61, 74);
    static final int SKIN = Color.rgb(255, 240, 224);
    static final int EYE = Color.rgb(58, 60, 50);

    private TestSupport() 
    {
    }

    static MainBaseActionActivity start() 
    {
        return Robolectric.buildActivity(MainBaseActionActivity.class).setup().get();
    }

    static void idle() 
    {
        // Advances the paused main looper's clock by a second, running the tasks that fall due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static int pixel(Bitmap bitmap, int x, int y) 
    {
        // Samples the centre of the scaled cell on each axis. On a 240-wide bitmap, x 60 gives
        // 60.5*240/120 = 121, and x from 0 to 119 always stays inside.
        return bitmap.getPixel((int) ((x + 0.5) * bitmap.getWidth() / 120), (int) ((y + 0.5) * bitmap.getHeight() / 120));
    }

    static int facePixel(MainBaseActionActivity activity, int x, int y) 
    {
        // Needs mImageMyShow to hold a BitmapDrawable.
        return pixel(((BitmapDrawable) activity.mImageMyShow.getDrawable()).getBitmap(), x, y);
    }

    static int assetPixel(String asset, int x, int y) throws IOException 
    {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset);
        return pixel(BitmapFactory.decodeStream(in), x, y);
    }

    /** The grid of a tab's page, the pager turned to it. */
    static GridView grid(MainBaseActionActivity activity, int tab) 
    {
        activity.pager.setCurrentItem(tab);
        idle();
        // the host draws no frames: give the pager the two that end its page scroll, so that far pages go
        activity.pager.computeScroll();
        activity.pager.computeScroll();
        // This is FragmentPagerAdapter's tag for the page at this position. page is null if that
        // page was never created.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        return (GridView) ((ViewGroup) page.getView()).getChildAt(0);
    }

    /** Taps a cell of a grid and lets the broadcast reach the activity. */
    static void tap(GridView grid, int position) 
    {
        grid.performItemClick(null, position, position);
        idle();
    }

    static void assertColor(int expected, int actual, int tolerance) 
    {
        // Alpha, at shift 24, is skipped. With tolerance 2, a red of 0x3F passes against 0x41 but
        // not against 0x42.
        int[] shifts = { 16, 8, 0 };
        for (int shift : shifts) 
        {
            int difference = Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF));
            assertTrue(String.format("expected #%08X, was #%08X", expected, actual), difference <= tolerance);
        }
    }

    static void assertColor(int expected, int actual) 
    {
        assertColor(expected, actual, 2);
    }
}
