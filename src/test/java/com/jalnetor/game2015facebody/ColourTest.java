/*
 * Robolectric tests of the colour tabs: each taps a colour cell, or sets the picker's bars and
 * presses OK, then checks face pixels against a palette colour or the art's own colour and checks
 * the recorded selection. start, grid, tap, facePixel, assertColor, idle and the HAIR and EYE
 * colours come from TestSupport.
 */
package com.jalnetor.game2015facebody;

import static com.jalnetor.game2015facebody.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColourTest 
{
    @Test
    public void aColourCellTintsTheHairAndColor0BringsTheArtsColourBack() 
    {
        MainBaseActionActivity activity = start();
        // Tab 1 is a colour tab; PART_PREFIXES holds null there.
        GridView hairColours = grid(activity, 1);

        tap(hairColours, 3);
        assertColor(activity.getResources().getColor(R.color.color3), facePixel(activity, 26, 60));
        assertEquals(3, hairColours.getCheckedItemPosition());

        // Cell 0 is color0, which brings back HAIR, the art's own colour.
        tap(hairColours, 0);
        assertColor(HAIR, facePixel(activity, 26, 60));
    }

    @Test
    public void aSkinColourTintsTheFaceAndTheBody() 
    {
        MainBaseActionActivity activity = start();

        // Tab 3, cell 6: the face pixel and the body pixel both take this colour.
        tap(grid(activity, 3), 6);

        int skin = activity.getResources().getColor(R.color.color6);
        assertColor(skin, facePixel(activity, 60, 88));
        assertColor(skin, facePixel(activity, 60, 98));
    }

    @Test
    public void thePickersColourTintsTheEyesAndColour0ClearsIt() 
    {
        MainBaseActionActivity activity = start();
        GridView eyeColours = grid(activity, 6);
        // The picker is always the last cell of a colour tab.
        int picker = eyeColours.getCount() - 1;

        // Alpha 255, red 200, green 30, blue 40.
        pick(eyeColours, picker, 255, 200, 30, 40);
        assertColor(Color.rgb(200, 30, 40), facePixel(activity, 48, 56));
        assertEquals(picker, MainBaseActionActivity.TABSelectedPisition[6]);

        // All four bars at 0 give a fully transparent colour, after which the tab holds no valid
        // custom colour and the eyes show EYE again.
        pick(eyeColours, picker, 0, 0, 0, 0);
        assertFalse(MainBaseActionActivity.TABSelectedColorValid[6]);
        assertColor(EYE, facePixel(activity, 48, 56));
    }

    private static void pick(GridView grid, int picker, int... argb) 
    {
        // Tapping the picker opens the dialog instead of broadcasting.
        tap(grid, picker);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup bars = (ViewGroup) shadowOf(dialog).getView();
        // Child 0 is the preview strip, so the bars are children 1 to 4, in alpha, red, green,
        // blue order.
        for (int i = 0; i < argb.length; i++) 
        {
            ((SeekBar) bars.getChildAt(i + 1)).setProgress(argb[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Called after OK so that the broadcast is handled before the caller checks pixels.
        idle();
    }
}
