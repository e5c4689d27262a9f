/*
 * Robolectric tests of interstitial ad timing in MainBaseActionActivity: each clears the
 * activity's interstitial field, sets the static last-shown time and clicks menuBtnId1.
 */
package com.jalnetor.game2015facebody;

import static com.jalnetor.game2015facebody.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest 
{
    @Test
    public void anAdmobAdThatFailsToLoadFallsBackToMillennial() 
    {
        MainBaseActionActivity activity = start();
        // Cleared so that the assertions see only what the click creates.
        activity.mmMyInterstitial = null;
        // Zero puts the last showing far in the past, so the interval has passed.
        MainBaseActionActivity.mShowAdsTime = 0;

        activity.findViewById(R.id.menuBtnId1).performClick();

        assertNotNull(activity.mmMyInterstitial);
        // The show time stays 0 after the click.
        assertEquals(0, MainBaseActionActivity.mShowAdsTime);
    }

    @Test
    public void noAdIsAskedForWithinTheIntervalAfterOneShowed() 
    {
        MainBaseActionActivity activity = start();
        activity.mmMyInterstitial = null;
        // A show time of now falls inside the interval, so the click must leave the field null.
        MainBaseActionActivity.mShowAdsTime = System.currentTimeMillis();

        activity.findViewById(R.id.menuBtnId1).performClick();

        assertNull(activity.mmMyInterstitial);
    }
}
