/*
 * Checks that downloadBtnId3 writes one JPEG under game2015face and records its layers in
 * MyPropertiesConfig_c.xml under the photo's path. Also checks that picking a photo in
 * HistoryActivity restores the face and TABSelectedPisition from that record, or the defaults when
 * there is no record. The write ends on another thread, so awaitSavedPhoto polls before anything
 * reads the file. pickFromHistory runs the activity-for-result round trip by hand, because
 * Robolectric only records the started activity.
 */
package com.jalnetor.game2015facebody;

import static com.jalnetor.game2015facebody.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndHistoryTest 
{
    @Test
    public void saveWritesTheJpegAndRecordsTheLayers() throws Exception 
    {
        MainBaseActionActivity activity = start();

        activity.findViewById(R.id.downloadBtnId3).performClick();

        // The dialog is checked at once, while the file may still be being written.
        assertEquals("Saving completed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        File photo = awaitSavedPhoto(activity);
        assertColor(assetPixel("background10022.png", 5, 5), pixel(BitmapFactory.decodeStream(new FileInputStream(photo)), 5, 5), 8);
        String config = activity.getExternalFilesDir(null) + "/MyPropertiesConfig_c.xml";
        List<MyImageInfo> layers = MyPropertiesConfig.getInstance(config).read(photo.getPath());
        assertEquals(15, layers.size());
    }

    @Test
    public void aPickedPhotoBringsItsFaceAndTabChoicesBack() throws Exception 
    {
        MainBaseActionActivity activity = start();
        tap(grid(activity, 0), 1);
        tap(grid(activity, 1), 3);
        tap(grid(activity, 2), 5);
        activity.findViewById(R.id.downloadBtnId3).performClick();
        awaitSavedPhoto(activity);
        // resetBtnId is clicked before the pick, so the values checked below have to come back
        // through the saved record.
        activity.findViewById(R.id.resetBtnId).performClick();

        pickFromHistory(activity, 0);

        assertColor(activity.getResources().getColor(R.color.color3), facePixel(activity, 26, 60));
        // Here (20,80) shows the background, while the default face in the next test has HAIR at
        // that point.
        assertColor(assetPixel("background10022.png", 20, 80), facePixel(activity, 20, 80));
        int[] chosen = MainBaseActionActivity.TABSelectedPisition;
        assertEquals(1, chosen[0]);
        assertEquals(3, chosen[1]);
        assertEquals(5, chosen[2]);
        // Entries the taps did not set are expected at fixed values.
        assertEquals(7, chosen[4]);
        assertEquals(38, chosen[7]);
        assertEquals(32, chosen[8]);
        assertEquals(28, chosen[9]);
        assertEquals(31, chosen[10]);
    }

    @Test
    public void aPhotoWithNoRecordBringsTheDefaultFace() throws Exception 
    {
        MainBaseActionActivity activity = start();
        tap(grid(activity, 0), 1);
        new File(activity.getExternalFilesDir(null), "game2015face/ps_1.jpg").createNewFile();

        pickFromHistory(activity, 0);

        assertColor(HAIR, facePixel(activity, 20, 80));
        // Tab 0 returns to 29 even though cell 1 was tapped before the pick.
        assertEquals(29, MainBaseActionActivity.TABSelectedPisition[0]);
    }

    private static void pickFromHistory(MainBaseActionActivity activity, int position) 
    {
        activity.findViewById(R.id.historyBtnId1).performClick();
        // The same request intent is passed to receiveResult, so Robolectric can match it to its
        // request code.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity history = Robolectric.buildActivity(HistoryActivity.class, request).setup().get();
        // The grid must be the first child of the content view.
        GridView photos = (GridView) ((ViewGroup) history.findViewById(android.R.id.content)).getChildAt(0);
        photos.performItemClick(null, position, position);
        shadowOf(activity).receiveResult(request, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        idle();
    }

    /** The photo that the save thread writes, once it ends with the JPEG's end marker. */
    private static File awaitSavedPhoto(MainBaseActionActivity activity) throws Exception 
    {
        File folder = new File(activity.getExternalFilesDir(null), "game2015face");
        // Up to 200 polls 50 ms apart, about ten seconds in all.
        for (int i = 0; i < 200; i++) 
        {
            File[] photos = folder.listFiles();
            // Requiring more than two bytes keeps the seek below at or past zero. listFiles gives
            // null if the folder is missing.
            if (photos.length == 1 && photos[0].length() > 2) 
            {
                RandomAccessFile jpeg = new RandomAccessFile(photos[0], "r");
                jpeg.seek(jpeg.length() - 2);
                // A partly written file fails this check and is polled again.
                boolean ended = jpeg.readUnsignedShort() == 0xFFD9;
                jpeg.close();
                if (ended) 
                {
                    return photos[0];
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no photo was saved");
    }
}
