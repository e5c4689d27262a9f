/*
 * Drives MainBaseActionActivity by clicking its buttons under Robolectric, then checks which
 * layouts show, the share intent it starts and the wallpaper it sets. Each test starts a fresh
 * activity through TestSupport.start. Only the wallpaper test swaps in PhoneWallpaperManager
 * through @Config.
 */
package com.jalnetor.game2015facebody;

import static com.jalnetor.game2015facebody.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuShareWallpaperTest 
{
    /** The host's wallpaper manager returns no current wallpaper, and keeps the caller's bitmap, which the app
     * recycles; a phone keeps a copy and returns it. */
    @Implements(WallpaperManager.class)
    public static class PhoneWallpaperManager extends ShadowWallpaperManager 
    {
        /**
         * Passes on a read-only copy with the other arguments unchanged, so the stored wallpaper
         * can still be read after the app recycles its bitmap.
         */
        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) 
        {
            return super.setBitmap(bitmap.copy(bitmap.getConfig(), false), visibleCropHint, allowBackup, which);
        }

        @Implementation
        protected Drawable getDrawable() 
        {
            // This is null until setBitmap has stored a system wallpaper, which is why the
            // wallpaper test sets one first.
            Bitmap current = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return current == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), current);
        }
    }

    @Test
    public void theMenuShowsHistoryOnlyWithPhotosAndATapOutsideClosesIt() throws Exception 
    {
        MainBaseActionActivity activity = start();
        View menu = activity.findViewById(R.id.menuBtnId1);
        View history = activity.findViewById(R.id.historyBtnId1);

        menu.performClick();
        // With no saved photo, the popup opens without historyBtnId1, and a tap on mFullwinLayout
        // hides both layouts.
        assertEquals(View.VISIBLE, activity.mPopwinLayout.getVisibility());
        assertEquals(View.GONE, history.getVisibility());
        activity.mFullwinLayout.performClick();
        assertEquals(View.GONE, activity.mPopwinLayout.getVisibility());
        assertEquals(View.GONE, activity.mFullwinLayout.getVisibility());

        // An empty file is enough to show historyBtnId1. createNewFile throws if game2015face is
        // missing, so this relies on the activity having made that folder at start.
        new File(activity.getExternalFilesDir(null), "game2015face/ps_1.jpg").createNewFile();
        menu.performClick();
        assertEquals(View.VISIBLE, history.getVisibility());
        // A second click on the menu button closes the open popup.
        menu.performClick();
        assertEquals(View.GONE, activity.mPopwinLayout.getVisibility());
    }

    @Test
    public void shareHandsTheFaceAsAJpegToAChooser() throws Exception 
    {
        MainBaseActionActivity activity = start();

        activity.findViewById(R.id.noteBtnId2).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream Uri's path is opened as a plain file, so the test expects a file Uri.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap shared = BitmapFactory.decodeStream(new FileInputStream(stream.getPath()));
        // Tolerance 8 allows for JPEG loss. On a 240-wide image, x 60 maps to pixel 121.
        assertColor(SKIN, pixel(shared, 60, 88), 8);
    }

    @Test
    @Config(shadows = PhoneWallpaperManager.class)
    public void theFaceBecomesTheWallpaperOverItsBackground() throws Exception 
    {
        MainBaseActionActivity activity = start();
        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
        // The wallpaper result is expected to keep this 640x360 size.
        wallpapers.setBitmap(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));

        activity.findViewById(R.id.settingBtnId).performClick();

        assertEquals("Setting Wallpaper Succeeded", ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = ((PhoneWallpaperManager) Shadow.extract(wallpapers)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(640, wallpaper.getWidth());
        assertEquals(360, wallpaper.getHeight());
        // Pixel (20,180) is on the left edge at mid-height and should match the background asset.
        // Pixel (321,265), right of centre and lower down, should be skin.
        assertColor(assetPixel("background10022.png", 5, 5), wallpaper.getPixel(20, 180));
        assertColor(SKIN, wallpaper.getPixel(321, 265));
    }
}
