/*
 * Robolectric tests of the part tabs: the default face on start, changing a part through its grid
 * cell, removing an optional part with the none cell, and resetting. Each check compares a pixel
 * of the composed face with a pixel of an asset or with a TestSupport colour.
 */
package com.jalnetor.game2015facebody;

import static com.jalnetor.game2015facebody.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTest 
{
    @Test
    public void startDrawsTheDefaultFaceUnderFourteenTabs() throws Exception 
    {
        MainBaseActionActivity activity = start();

        assertColor(assetPixel("background10022.png", 5, 5), facePixel(activity, 5, 5));
        assertColor(HAIR, facePixel(activity, 26, 60));
        assertColor(SKIN, facePixel(activity, 60, 88));
        assertColor(assetPixel("hat10009.png", 60, 12), facePixel(activity, 60, 12));
        // Fourteen pages, one for each PART_PREFIXES entry, and one strip button for each page.
        assertEquals(14, activity.pager.getAdapter().getCount());
        // The strip's first child is its tab container.
        ViewGroup strip = (ViewGroup) activity.tabs.getChildAt(0);
        assertEquals(14, strip.getChildCount());

        // Clicking a tab button moves the pager to that page.
        strip.getChildAt(5).performClick();
        assertEquals(5, activity.pager.getCurrentItem());
    }

    @Test
    public void aPartCellChangesThatPartAndIsMarked() throws Exception 
    {
        MainBaseActionActivity activity = start();
        GridView hair = grid(activity, 0);
        // Hair cell 29 is checked at start; position 0 is the none cell, since tab 0 is optional.
        assertEquals(29, hair.getCheckedItemPosition());
        assertColor(HAIR, facePixel(activity, 20, 80));

        tap(hair, 1);

        // Cell 1 is the first art name after the none cell.
        assertEquals("hair10000", MainBaseActionActivity.TABSelectedPisitionValue[0]);
        assertEquals(1, hair.getCheckedItemPosition());
        // With hair10000 nothing covers 20,80 but the background.
        assertColor(assetPixel("background10022.png", 20, 80), facePixel(activity, 20, 80));
    }

    @Test
    public void theNoneCellTakesTheHatOff() throws Exception 
    {
        MainBaseActionActivity activity = start();

        // Tab 12 is optional, so its cell 0 is the none cell.
        tap(grid(activity, 12), 0);

        assertColor(assetPixel("background10022.png", 60, 12), facePixel(activity, 60, 12));
    }

    @Test
    public void resetBringsTheDefaultFaceAndChoicesBack() throws Exception 
    {
        MainBaseActionActivity activity = start();
        tap(grid(activity, 0), 1);
        tap(grid(activity, 12), 0);
        // Reset must leave the pager on the page it was on.
        int page = activity.pager.getCurrentItem();

        activity.findViewById(R.id.resetBtnId).performClick();

        assertColor(HAIR, facePixel(activity, 20, 80));
        assertColor(assetPixel("hat10009.png", 60, 12), facePixel(activity, 60, 12));
        // Reset restores the default cells: 29 for the hair and 10 for the hat.
        assertEquals(29, MainBaseActionActivity.TABSelectedPisition[0]);
        assertEquals(10, MainBaseActionActivity.TABSelectedPisition[12]);
        assertEquals(page, activity.pager.getCurrentItem());
        assertEquals(29, grid(activity, 0).getCheckedItemPosition());
    }
}
