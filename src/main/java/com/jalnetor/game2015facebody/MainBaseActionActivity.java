/*
 * Runs the face-builder screen: fourteen tabs of pictures and colours choose the parts of a
 * layered portrait that MyFCView composes and shows in mImageMyShow. Selections arrive as
 * broadcasts from the tab pages and the colour picker and are stored in the static TABSelected*
 * arrays. tabValueMappingSences then turns them into addSences calls, each loading an image and an
 * optional colour matrix into a numbered layer slot mirrored in the static mMyList. That list is
 * what save writes to the properties config beside each saved JPEG, and what onActivityResult
 * reads back when a history entry is picked. Action bar buttons also share, set the wallpaper,
 * reset and open history, and every press may start an interstitial ad, gated by a shared
 * six-minute timer, with the MMInterstitial as fallback when the AdMob load fails.
 */
package com.jalnetor.game2015facebody;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The arrays below are indexed by tab (0 to 13) and the layer list by slot (0 to 14). Every path
 * that changes the portrait updates the tab arrays first and then calls addSences, because
 * addSences copies its bookkeeping from those arrays.
 */
public class MainBaseActionActivity extends FragmentActivity 
{
	
	/**
	 * Request code passed to startActivityForResult in historyBtn and matched in onActivityResult.
	 * Any other code is ignored there.
	 */
	public static final int EDITCODE = 1;
    
    /** admob 广告业务 BEGIN*/
    protected AdaptScreen ads;
    /**
     * Composes the layer bitmaps; its DrawListener pushes each composed result into mImageMyShow.
     * addSences only queues layers, so nothing changes on screen until Draw is called.
     */
    private MyFCView mFCView;
    protected RelativeLayout mTopBannerLayout;
    /**
     * Full-screen overlay shown together with mPopwinLayout. Clicking it calls dismissPopWin, so a
     * tap outside the menu closes both.
     */
    protected RelativeLayout mFullwinLayout;
    protected RelativeLayout mPopwinLayout;
    /**
     * Holds the composed portrait; its drawing cache is the source for the share image, saved
     * photos and the wallpaper.
     */
    ImageView mImageMyShow;
    /**
     * Wall-clock millis of the last ad shown or opened. It is static, so the gap survives activity
     * re-creation in the same process, and the start value 0 lets the first check pass.
     */
    static long mShowAdsTime = 0;
    //admob 广告间隔时间，分钟
    int mAdsIntervalMinutes = 6;
    String mmMyApid = "YOUR_MM_APID";
    private String myAdmobInterstitialid = "YOUR_ADMOB_INTERSTITIAL_ID";
    /** admob 广告业务 END */
    
    private ImageButton mHistoryBtn;
    
    // 记录所有贴图位置对应的值
    private static ArrayList<MyImageInfo> mMyList = new ArrayList<MyImageInfo>();
    /**
     * Directory for saved photos, created in onCreate if it doesn't exist. Its file count decides
     * whether the history button is shown or usable.
     */
    private String rootPath;
    /**
     * Path of the XML properties file where MyPropertiesConfig stores layer lists keyed by image
     * path.
     */
    private String ConfigPath;
    /**
     * Refreshed from a listing of rootPath in onResume, on menu open and in historyBtn. It throws
     * if the listing returns null.
     */
    private Boolean mIsExistPhoto;
    protected MyPagerAdapter adapter;
    protected ViewPager pager;
    protected PagerSlidingTabStrip tabs;
    /**
     * Set with photoPath when a history entry is loaded in onActivityResult; resetBtn sets it back
     * to false.
     */
    private Boolean photoIsEdit = false;
    private String photoPath = null;

    //记录TAB选中的值
    private int curLastSelectedTabPosition = 0;
    /**
     * Per-tab state: TABSelectedPisition holds the grid cell chosen, TABSelectedPisitionValue the
     * picture name without suffix, and TABSelectedColor and TABSelectedColorValid the colour for
     * tabs 1, 3 and 6. They are static, so they outlive one activity instance; the length 14 must
     * match the adapter's page count.
     */
    public static int[] TABSelectedPisition = new int[14];
    public static String[] TABSelectedPisitionValue = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
    public static int[] TABSelectedColor = new int[14];
    public static boolean[] TABSelectedColorValid = new boolean[14];

    /**
     * Runs the drawable callbacks that changeColor wires up below API 17.
     */
    protected final Handler handler = new Handler();
    /**
     * Last action bar background; when set, the next changeColor crossfades from it instead of
     * replacing it.
     */
    protected Drawable oldBackground = null;
    protected int currentColor = 0xFF33B5E6;

    /**
     * Set to 1 while saveBtn or wallpaperBtn runs, so a second call returns at once.
     */
    private int mClickSave = 0;
    private int mClickWallpaper = 0;

    
    /**
     * Supplies the fourteen tab pages and their icons to the ViewPager and PagerSlidingTabStrip.
     * Page index equals the tab index used by every TABSelected* array and by the broadcast
     * extras.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider 
    {

        /**
         * Its length sets getCount, so ICONS and ICONS_DOWN must have at least this many entries
         * or getPageIconResId throws for the last tabs.
         */
        private final String[] TITLES = 
        {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14" };
        
        private final int[] ICONS = 
        {R.drawable.t_1, R.drawable.t_2, R.drawable.t_3, R.drawable.t_4,
                R.drawable.t_5, R.drawable.t_6, R.drawable.t_7, R.drawable.t_8,
                R.drawable.t_9, R.drawable.t_10, R.drawable.t_11, R.drawable.t_12,
                R.drawable.t_14, R.drawable.t_15 };
        
        private final int[] ICONS_DOWN = 
        {R.drawable.t_1_down, R.drawable.t_2_down, R.drawable.t_3_down, R.drawable.t_4_down, 
            R.drawable.t_5_down, R.drawable.t_6_down, R.drawable.t_7_down, R.drawable.t_8_down, 
            R.drawable.t_9_down, R.drawable.t_10_down, R.drawable.t_11_down, R.drawable.t_12_down, 
            R.drawable.t_14_down, R.drawable.t_15_down };

        
        public MyPagerAdapter(FragmentManager fm) 
        {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) 
        {
            return TITLES[position];
        }

        @Override
        public int getCount() 
        {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) 
        {
            // FragmentPagerAdapter calls this only when it has no fragment stored for the
            // position. Each page is a GridViewFragment built from its tab index.
            return GridViewFragment.newInstance(position);
        }

        @Override
        public int getPageIconResId(int position) 
        {
            return ICONS[position];
        }

        @Override
        public int getPageIconDOWNResId(int position) 
        {
            // Second icon per tab, taken from ICONS_DOWN by the same index, for the tab strip's
            // IconTabProvider.
            return ICONS_DOWN[position];
        }
        
    }

    
    /******************************************************************
     * 接收 TAB 图片点击与取色器发送的广播
     ******************************************************************/
    private BroadcastReceiver mBroadcastReciver = new BroadcastReceiver() 
    {
        // Dispatches on the two actions registered in registerBroadcastReciver. A click on a
        // picture cell records the choice and may look up a colour by resource name; a
        // colour-picker event sets the colour directly. Both end in tabValueMappingSences, which
        // redraws the portrait.
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            //以下 action 与 extra 名称都是固定值，不能改动
            if (intent != null) 
            {
                String action = intent.getAction();
                if (action != null) 
                {
                    /*************************************************************
                     * 存储生成 mImageMyShow 所需要的信息
                     *************************************************************/
                    if (action.equals("TAB_IMG_CLICKED_ACTION_NAME")) 
                    {
                        // Missing int extras fall back to -1. tabValueMappingSences drops a tab of
                        // -1 with its bounds check, so an incomplete intent changes nothing.
                        String tmpStr = intent.getStringExtra("TAB_IMG_CLICKED_ACTION_NAME_EXTRA_GRID_SELECTED_CELL_NAME");
                        int tmpPosition = intent.getIntExtra("TAB_IMG_CLICKED_ACTION_NAME_EXTRA_GRID_POSITION", -1);
                        int tmpCurTabSelected = intent.getIntExtra("TAB_IMG_CLICKED_ACTION_NAME_EXTRA_TAB_POSITION", -1);
                        
                        //尝试得到其颜色的值，直接通过资源名
                        int tmpColorValue = 0;

                        // Only colour tabs (1 hair, 3 skin, 6 eyes) resolve the cell name as a
                        // colour resource; that lookup also sets TABSelectedColorValid for the
                        // tab. Picture tabs keep colour 0, which tabValueMappingSences ignores for
                        // them.
                        if (tmpCurTabSelected == 1) // 头发的颜色
                        {
                            tmpColorValue = getIntColorByResID(tmpCurTabSelected, tmpPosition, tmpStr);
                        } 
                        else if (tmpCurTabSelected == 3) // 肤色
                        {
                            tmpColorValue = getIntColorByResID(tmpCurTabSelected, tmpPosition, tmpStr);
                        } 
                        else if (tmpCurTabSelected == 6) // 瞳色
                        {
                            tmpColorValue = getIntColorByResID(tmpCurTabSelected, tmpPosition, tmpStr);
                        }

                        tabValueMappingSences(tmpCurTabSelected, tmpPosition, tmpStr, tmpColorValue);
                        // Assigned here only; the picker branch doesn't update it.
                        curLastSelectedTabPosition = tmpCurTabSelected;
                    } 
                    else if (action.equals("HOLO_PICKER_ACTION_NAME")) 
                    {
                        intent.getStringExtra("HOLO_PICKER_EXTRA_OP");
                        int tmpCurTabSelected = intent.getIntExtra("HOLO_PICKER_EXTRA_TAB_POSITION", -1);
                        int tmpPosition = intent.getIntExtra("HOLO_PICKER_EXTRA_GRID_POSITION", -1);
                        // tmpCurTabSelected 是当前选中的颜色TAB： 1头发 3肤色 6瞳色
                        int tmpColorValue = intent.getIntExtra("HOLO_PICKER_EXTRA_COLOR_VALUE", 0);

                        // Checked before indexing TABSelectedColorValid, since the picker extras
                        // default to -1.
                        if (tmpCurTabSelected < 0 || tmpCurTabSelected >= TABSelectedColorValid.length) 
                        {
                            return;
                        }

                        // A colour value of 0 marks the tab invalid, so the *WithPosition getters
                        // return null and the layers fall back to the image's own colours.
                        if (tmpColorValue == 0) 
                        {
                            TABSelectedColorValid[tmpCurTabSelected] = false;
                        } 
                        else 
                        {
                            TABSelectedColorValid[tmpCurTabSelected] = true;
                        }

                        // The cell name is passed empty because colour tabs store only the grid
                        // position and colour, never a name.
                        tabValueMappingSences(tmpCurTabSelected, tmpPosition, "", tmpColorValue);
                    }
                }
            }
        }
    };

    /**
     * Used only below API 17 by changeColor: each time the background drawable invalidates (for
     * example on every frame of the crossfade), it is set on the action bar again, and animation
     * frames run on handler.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() 
    {
        @Override
        public void invalidateDrawable(Drawable who) 
        {
            getActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) 
        {
            // postAtTime takes uptime millis, which is what Drawable scheduling supplies, so the
            // runnable fires at the requested frame time.
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) 
        {
            handler.removeCallbacks(what);
        }
    };

    //-----------------------------------------------------------------------------
    MMInterstitial mmMyInterstitial;

    //=============================================================================
    /** admob 广告业务 BEGIN*/
    //-----------------------------------------------------------------------------
    protected void initMMInterstitial() 
    {
        // Builds the interstitial with its request targeting and apid. It doesn't fetch;
        // requestMMAds does that later.
        mmMyInterstitial = new MMInterstitial(this);
        MMRequest request = new MMRequest();
        request.setAge("28");
        request.setIncome("65000");

        mmMyInterstitial.setMMRequest(request);
        mmMyInterstitial.setApid(mmMyApid);

        return;
    }

    //-----------------------------------------------------------------------------
    protected void initMMAdListener() 
    {
        // Creates the interstitial first if needed, so it can be called before initMMInterstitial.
        if (mmMyInterstitial == null) 
        {
            initMMInterstitial();
        }
        mmMyInterstitial.setListener(new RequestListener.RequestListenerImpl() 
        {
            @Override
            public void MMAdRequestIsCaching(MMAd arg0) 
            {
                return;
            }

            @Override
            public void requestCompleted(MMAd arg0) 
            {
                // The ad is shown as soon as it is ready, with no interval check, and the show
                // time starts the six-minute gap used by the AdMob path.
                mmMyInterstitial.display();
                mShowAdsTime = System.currentTimeMillis();
                return;
            }

            @Override
            public void requestFailed(MMAd arg0, MMException arg1) 
            {
                return;
            }

            @Override
            public void MMAdOverlayLaunched(MMAd arg0) 
            {
                return;
            }

            @Override
            public void MMAdOverlayClosed(MMAd arg0) 
            {
                return;
            }

            @Override
            public void onSingleTap(MMAd arg0) 
            {
                return;
            }
        });
        return;
    }

    //-----------------------------------------------------------------------------
    protected void requestMMAds() 
    {
        // Builds the interstitial and listener on first use, then fetches; requestCompleted shows
        // the result.
        if (mmMyInterstitial == null) 
        {
            initMMInterstitial();
            initMMAdListener();
        }

        mmMyInterstitial.fetch();
        return;
    }

    //-----------------------------------------------------------------------------
    protected void initMM() 
    {
        // Run from onCreate so the fallback interstitial and listener exist before the first AdMob
        // failure.
        initMMInterstitial();
        initMMAdListener();
        return;
    }

    //-----------------------------------------------------------------------------
    public class MyAdmobAdListener extends AdListener 
    {
        private Context mContext;
        
        public MyAdmobAdListener(Context context) 
        {
            mContext = context;
        }

        @Override
        public void onAdLoaded() 
        {
            // Checked again on load because loading takes time and another ad may have been shown
            // meanwhile. With 6 minutes the gap is 6 × 60 × 1000 = 360000 ms.
            if ((System.currentTimeMillis() - mShowAdsTime) >= (mAdsIntervalMinutes * 60 * 1000)) 
            {
                interstitialAd.show();
            }

            return;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) 
        {
            // The switch has only a default branch, so every error code falls back to the
            // MMInterstitial.
            switch (errorCode) 
            {
            default:
                // call Millennial Ads
                requestMMAds();
                break;
            }

            return;
        }

        @Override
        public void onAdOpened() 
        {
            // Opening, not loading, stamps the time, so a loaded ad that was never shown doesn't
            // delay the next one.
            mShowAdsTime = System.currentTimeMillis();
            return;
        }

        @Override
        public void onAdLeftApplication() 
        {
            // Called when the user has left the app.
            return;
        }

        @Override
        public void onAdClosed() 
        {
            return;
        }

    };

    /** 以下均为Admob InterstitialAd专属业务 BEGIN*/

    private InterstitialAd interstitialAd;

    private void initAdmobInterstitialAd() 
    {
        // A new InterstitialAd with a new listener is made on each call, so any earlier instance
        // is dropped.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(myAdmobInterstitialid);

        interstitialAd.setAdListener(new MyAdmobAdListener(this));

        return;
    }

    private void execAdmobInterstitialAd() 
    {
        // Runs on every action bar click and in onCreate. It loads only when at least
        // mAdsIntervalMinutes have passed since mShowAdsTime; onAdLoaded repeats the check before
        // showing.
        if ((System.currentTimeMillis() - mShowAdsTime) >= (mAdsIntervalMinutes * 60 * 1000)) 
        {
            initAdmobInterstitialAd();

            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        return;
    }

    /** 以上均为Admob InterstitialAd专属业务 END */
    /** admob 广告业务 END*/
    //=============================================================================

    private void dismissPopWin() 
    {
        // Hides the menu and its overlay separately; each check skips a layout that is already
        // hidden.
        if (mPopwinLayout.getVisibility() == View.VISIBLE) 
        {
            mPopwinLayout.setVisibility(View.GONE);
        }

        if (mFullwinLayout.getVisibility() == View.VISIBLE) {
            mFullwinLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * 刷新选择TAB与选择TAB页面的显示
     */
    private void refreshTabAndPage() 
    {
        // notifyDataSetChanged alone doesn't rebuild pages the pager already holds. Jumping three
        // pages away moves past the neighbours a ViewPager keeps by default, so jumping back
        // rebuilds the current page from the updated arrays.
        adapter.notifyDataSetChanged();
        if (adapter.getCount() > 0) 
        {
            //刷新当前页面的显示状态
            int tmpCurrentPosition = pager.getCurrentItem();
            // Example: current page 12 of 14 goes to (12 + 3) % 14 = 1 and then back to 12, both
            // without animation.
            pager.setCurrentItem((tmpCurrentPosition + 3) % adapter.getCount(), false);
            pager.setCurrentItem(tmpCurrentPosition, false);
        }
        
        //refresh the tab
        tabs.notifyDataSetChanged();
    }
    
    private void showToast(Context context, String msg) 
    {
        // Shows nothing when the context is null or the message is null or empty.
        if(context != null && !TextUtils.isEmpty(msg))
        {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Click handler for the custom action bar buttons and the popup menu entries. Every click
     * first runs the ad check, whatever the button.
     */
    public void onActionBarClick(View v) 
    {
        // admob 广告业务
        execAdmobInterstitialAd();

        switch (v.getId()) 
        {
        case R.id.menuBtnId1:
            // The first press opens the menu and overlay; the next press closes both.
            if (mPopwinLayout.getVisibility() == View.GONE) 
            {
                mPopwinLayout.setVisibility(View.VISIBLE);
                mFullwinLayout.setVisibility(View.VISIBLE);

                File file = new File(rootPath);
                // The history button appears only when rootPath holds at least one file.
                mIsExistPhoto = file.list().length > 0;
                if (mIsExistPhoto) 
                {
                    mHistoryBtn.setVisibility(View.VISIBLE);
                } 
                else 
                {
                    mHistoryBtn.setVisibility(View.GONE);
                }
            } 
            else 
            {
                mPopwinLayout.setVisibility(View.GONE);
                mFullwinLayout.setVisibility(View.GONE);
            }
            break;
        case R.id.noteBtnId2:
            // Writes the current portrait to one fixed file name built from rootPath, overwriting
            // it on every share, and hands that path to MyCTools.SharePhoto.
            String path = new StringBuilder(rootPath).append("game2015face.jpg").toString();
            // The drawing cache is captured synchronously here and destroyed right after saving,
            // unlike save, which reads it on another thread.
            mImageMyShow.setDrawingCacheEnabled(true);
            MyCTools.saveImage(mImageMyShow.getDrawingCache(true), path);
            mImageMyShow.destroyDrawingCache();
            MyCTools.SharePhoto(path, this);
            break;
        case R.id.downloadBtnId3:
            saveBtn();
            break;
        case R.id.historyBtnId1:
            historyBtn();
            dismissPopWin();
            break;
        case R.id.settingBtnId:
            wallpaperBtn(mImageMyShow);
            dismissPopWin();
            break;
        case R.id.resetBtnId:
            // The arrays and layers are reset before refreshTabAndPage so that the rebuilt pages
            // show the default selections.
            resetBtn();
            refreshTabAndPage();
            dismissPopWin();
            break;
        default:
            break;
        }
    }

    protected Dialog onCreateDiaLog(String title, String message) 
    {
        // Builds a dialog with one OK button that only dismisses it; the caller must call show.
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() 
        {

            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();
            }
        }).create();
    }

    public void saveBtn() 
    {
        // The guard blocks re-entry while the flag is set; the flag is cleared at the end of this
        // same call.
        if (mClickSave == 1) 
        {
            return;
        }
        mClickSave = 1;

        // Example: a press at millis 1700000000000 gives rootPath + "/ps_1700000000000.jpg", so
        // each save gets a new file.
        final String path = new StringBuilder(rootPath).append("/ps_").append(System.currentTimeMillis()).append(".jpg").toString();

        save(path, mImageMyShow);

        // The dialog appears as soon as the save thread has started, before the config and image
        // have been written.
        onCreateDiaLog("Saving completed!", "The photo is now in Photos album").show();

        mClickSave = 0;
    }

    /**
     * 在后台线程中保存配置与图片
     * 
     * @param path 图片保存路径
     * @param faceView 需要保存的视图
     */
    protected void save(final String path, final View faceView) 
    {
        // Enabled on the calling thread before the worker starts; the worker reads the cache and
        // destroys it when done.
        faceView.setDrawingCacheEnabled(true);
        
        (new Thread(new Runnable() 
        {
            public void run() 
            {
                try 
                {
                    // Stores the current layer list under the image path, so onActivityResult can
                    // rebuild the portrait from a history key. An IOException here is only printed
                    // and the image is still written.
                    MyPropertiesConfig.getInstance(ConfigPath).write(path, mMyList);
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }

                // Reads the shared static mMyList and the view's cache from a background thread
                // while the UI thread may still be changing them.
                Bitmap bitmap = faceView.getDrawingCache(true);
                MyCTools.saveImage(bitmap, path);
                // The third argument is the title; here it is the directory part of the path, e.g.
                // ".../game2015face" for ".../game2015face/ps_1.jpg", with an empty description.
                MediaStore.Images.Media.insertImage(MainBaseActionActivity.this.getContentResolver(), bitmap, path.substring(0, path.lastIndexOf("/")), "");
                // Requests a media scan of the external storage root so gallery apps pick up the
                // new file.
                MainBaseActionActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                faceView.destroyDrawingCache();
            }
        })).start();
    }

    public void wallpaperBtn(View faceView) 
    {
        // Same re-entry guard as saveBtn; the flag is cleared after the try block on every path,
        // since both exceptions are caught.
        if (mClickWallpaper == 1) 
        {
            return;
        }
        mClickWallpaper = 1;

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

        try 
        {   
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();

            // The current wallpaper is read only for its size; W and H become the target canvas
            // size.
            Bitmap bm = ((BitmapDrawable) wallpaperDrawable).getBitmap();
            int W = bm.getWidth();
            int H = bm.getHeight();

            faceView.setDrawingCacheEnabled(true);
            Bitmap bitmap = faceView.getDrawingCache(true);

            // getWallpaperBitmap returns exactly W×H, so the crop height is W × H / W = H.
            // Example: 1080×1920 gives 1080 × 1920 / 1080 = 1920, and the crop keeps the full
            // bitmap.
            bitmap = getWallpaperBitmap(bitmap, W, H);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getWidth() * 1.0f * bm.getHeight() / bm.getWidth()), null, true);
            wallpaperManager.setBitmap(bitmap);

            // Recycled right after setBitmap; the wallpaper manager has finished with it by then.
            bitmap.recycle();
            Toast.makeText(getApplicationContext(), "Setting Wallpaper Succeeded", Toast.LENGTH_SHORT).show();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        } 
        catch (NullPointerException e) 
        {
            e.printStackTrace();
        } 
        finally 
        {
            // Runs on success and on both caught exceptions, so the view's cache is always
            // released.
            faceView.destroyDrawingCache();
        }

        mClickWallpaper = 0;
    }

    /**
     * Returns x offsets that tile an item of width w1 across a width w2, starting from the centred
     * position and stepping outward until past each edge. Example: w1 = 100, w2 = 480 gives firstX
     * = 190, left steps 90 and -10, right steps 290, 390 and 490, so the list is [190, 90, -10,
     * 290, 390, 490].
     */
    public ArrayList<Integer> getAllXs(int w1, int h1, int w2, int h2) 
    {
        ArrayList<Integer> allX = new ArrayList<Integer>();
        int firstX = (w2 - w1) / 2;
        allX.add(firstX);

        int XL = firstX;
        int XR = firstX;

        while (XL > 0) 
        {
            XL = XL - w1;
            allX.add(XL);
        }

        while (XR < w2) 
        {
            XR = XR + w1;
            allX.add(XR);
        }

        return allX;
    }

    // This will stick the content to the center
    private Bitmap getWallpaperBitmap(Bitmap bitmap, int ww, int wh) 
    {
        // Scales the portrait to the full wallpaper height, keeping its ratio, and centres it
        // horizontally over the chosen background. Example: a 480×480 portrait on 1080×1920 gives
        // bw = 480 × 1920 / 480 = 1920, drawn at x = (1080 − 1920) / 2 = −420, so both sides are
        // cropped equally.
        int bh = wh; // height can't be changed
        int bw = (int) (bitmap.getWidth() * wh * 1.0f / bitmap.getHeight()); // width will be modified due to ratio
        Bitmap bit = MyCTools.ZoomBitmap(bitmap, bw, bh);
        Bitmap bmp = Bitmap.createBitmap(ww, wh, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bmp);
        // The background tab's picture is loaded again and stretched to fill the whole canvas. If
        // it can't be loaded, the canvas stays transparent behind the portrait.
        Bitmap tmpBackground = getBitmap(TABSelectedPisitionValue[13] + ".png");
        if (tmpBackground != null) 
        {
            Bitmap tmpBit = MyCTools.ZoomBitmap(tmpBackground, ww, wh);
            try 
            {
                canvas.drawBitmap(tmpBit, 0, 0, new Paint());
                tmpBit.recycle();
            } 
            catch (Exception e) 
            {

            }
        }
        // Drawn after the background so the portrait sits on top.
        canvas.drawBitmap(bit, (ww - bw) / 2, 0, new Paint());
        canvas.save(android.graphics.Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // The scaled copy is recycled once drawn, unless it is the same object as the result
        // bitmap.
        if (!(bmp.equals(bit) || (bmp.hashCode() == bit.hashCode()))) 
        {
            if (!bit.isRecycled()) 
            {
                bit.recycle();
            }
        }

        return bmp;
    }

    public void historyBtn() 
    {
        // Opens the history screen only when rootPath holds at least one file; otherwise the press
        // does nothing.
        File file = new File(rootPath);
        mIsExistPhoto = file.list().length > 0;
        if (mIsExistPhoto) 
        {
            Intent intent = new Intent(this, HistoryActivity.class);
            startActivityForResult(intent, EDITCODE);
        }
    }

    private String getTabFileNameFromSenceFileName(String paName) 
    {
        // Turns a layer file name back into the picture name stored in TABSelectedPisitionValue.
        // Example: "eyebrow20038b.png" gives "eyebrow20038", "hair10028f.png" gives "hair10028"
        // and "face20038.png" gives "face20038".
        String retStr = "";
        //eyebrow20038b.png

        if ((paName == null) || paName.equals("")) {
            return retStr;
        }

        // Names shorter than five characters and names where no suffix is found after index 0 both
        // give "".
        if (paName.length() < 5) 
        {
            return retStr;
        }

        int tmpIndex = paName.lastIndexOf("b.png");
        if (tmpIndex > 0) 
        {
            retStr = paName.substring(0, tmpIndex);
        } 
        else 
        {
            tmpIndex = paName.lastIndexOf("f.png");
            if (tmpIndex > 0) 
            {
                retStr = paName.substring(0, tmpIndex);
            } 
            else 
            {
                tmpIndex = paName.lastIndexOf(".png");
                if (tmpIndex > 0) 
                {
                    retStr = paName.substring(0, tmpIndex);
                }
            }
        }
        return retStr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        switch (requestCode) 
        {
        case EDITCODE:
            // A result without data (e.g. history closed with Back) leaves the portrait as it was.
            if (data != null) 
            {
                mFCView.clear();
                // "Key" is the saved image path, which is also the key used when save wrote the
                // layer list.
                String key = data.getExtras().getString("Key");
                try 
                {
                    photoIsEdit = true;
                    photoPath = key;

                    // All tab arrays are blanked first so that tabs missing from the saved list
                    // don't keep the previous picture.
                    cleanArrayData();
                    ArrayList<MyImageInfo> tmpmMyList = MyPropertiesConfig.getInstance(ConfigPath).read(key);

                    //先恢复颜色TAB的选择
                    for (int i = 0; i < tmpmMyList.size(); i++) 
                    {
                        // Colours are restored in a first pass because the second pass recolours
                        // layers from TABSelectedColor and TABSelectedColorValid, which must
                        // already hold the saved values.
                        MyImageInfo inf = tmpmMyList.get(i);
                        if ((inf.mcurTabPosition >= 0) && (inf.mColorTabPosition >= 0)) 
                        {
                            TABSelectedPisition[inf.mColorTabPosition] = inf.mColorGridViewPosition;
                            TABSelectedColor[inf.mColorTabPosition] = inf.mIntColor;
                            if (inf.mIntColor != 0) 
                            {
                                TABSelectedColorValid[inf.mColorTabPosition] = true;
                            } 
                            else 
                            {
                                TABSelectedColorValid[inf.mColorTabPosition] = false;
                            }
                        }
                    }

                    //设置选择的TAB
                    for (int i = 0; i < tmpmMyList.size(); i++) 
                    {
                        MyImageInfo inf = tmpmMyList.get(i);
                        if (inf.mcurTabPosition >= 0) 
                        {
                            // Colour 0 is passed because mcurTabPosition comes from
                            // getImgTabWithSencePos, which yields only picture tabs, and picture
                            // tabs ignore paColorValue.
                            tabValueMappingSences(inf.mcurTabPosition, inf.mgridviewposition, getTabFileNameFromSenceFileName(inf.Filename), 0);
                        }
                    }

                } 
                catch (Exception e) 
                {
                    // Any failure while reading or replaying the list falls back to an empty list
                    // and the default portrait.
                    e.printStackTrace();
                    mMyList = new ArrayList<MyImageInfo>();
                    resetBtn();
                }

                // Runs on success and failure, so the tab pages always match the arrays after a
                // load.
                refreshTabAndPage();
            }
            break;
        default:
            break;
        }
    }

    public void setActionBarLayout(int layoutId) 
    {
        // Replaces the action bar content with the inflated layout, stretched to fill the bar.
        // Without an action bar nothing happens.
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(layoutId, null);

            //layout to fill the parent 
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                     ActionBar.LayoutParams.MATCH_PARENT,
                     ActionBar.LayoutParams.MATCH_PARENT
                     );
            actionBar.setCustomView(v, layout);
        }
    }

    public void registerBroadcastReciver()
    {
        // Only these two actions reach mBroadcastReciver; the strings must match exactly those
        // used by the senders.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("TAB_IMG_CLICKED_ACTION_NAME");
        myIntentFilter.addAction("HOLO_PICKER_ACTION_NAME");
        registerReceiver(mBroadcastReciver, myIntentFilter);    
    }
    
    //由资源名得到资源ID
    public int getResId(String name, String defType) 
    {

        // getIdentifier returns 0 when no resource of that name and type exists in this package.
        String packageName = getApplicationContext().getApplicationInfo().packageName;
        return getApplicationContext().getResources().getIdentifier(name, defType, packageName);
    }


    //根据资源名取得颜色值，并记录该TAB的颜色是否有效
    private int getIntColorByResID(int paTabPosition, int paGridViewPosition, String paCellName) 
    {
        // A name with no colour resource makes getColor throw; the catch marks the tab invalid and
        // returns 0.
        int tmpColorARGB = 0;
        try 
        {
            tmpColorARGB = getResources().getColor(getResId(paCellName, "color"));
            TABSelectedColorValid[paTabPosition] = true;
        } 
        catch (Exception e) 
        {
            TABSelectedColorValid[paTabPosition] = false;
        }
        return tmpColorARGB;
    }

    //把alpha值转换到0~1
    protected float getAlphaScale(float paAl) 
    {
        // Maps 0 to 255 onto 0 to 1, e.g. 255 gives 1.0 and 128 gives about 0.502.
        return 1.0f * paAl / 255.0f;
    }

    /*****************************************************************
     * 颜色矩阵的值生产函数组：
     * 以各部位的基色为偏移，计算出所选颜色对应的颜色矩阵
     ******************************************************************/
    //头发，前景
    protected float[] getHairFColorByint(int paColorValue) 
    {
        // A 4×5 ColorMatrix; indexes 4, 9 and 14 are the red, green and blue offsets and 18 scales
        // alpha. Each offset becomes the chosen channel minus the base value written there.
        // Example: colour 0xFF8040C0 gives 128 − 63 = 65, 64 − 61 = 3 and 192 − 74 = 118, so a
        // pixel equal to the base comes out as the chosen colour.
        float[] colorMatrix = { 1f, 0, 0, 0, 63f, 0f, 1f, 0, 0, 61f, 
    0f, 0, 1f, 0, 74f, 0f, 0, 0, 1f, 0f };

        colorMatrix[4] = Color.red(paColorValue) - colorMatrix[4];
        colorMatrix[9] = Color.green(paColorValue) - colorMatrix[9];
        colorMatrix[14] = Color.blue(paColorValue) - colorMatrix[14];
        // Alpha scale is half of 1 plus half the chosen alpha: opaque gives 0.5 + 0.5 = 1, and
        // alpha 128 gives 0.5 + 0.251 ≈ 0.751.
        colorMatrix[18] = colorMatrix[18] / 2 + getAlphaScale(Color.alpha(paColorValue)) / 2;
        return colorMatrix;
    }

    //头发，背景
    protected float[] getHairBColorByint(int paColorValue) 
    {
        // Same base values and arithmetic as getHairFColorByint, so the front and back hair layers
        // get the same shift.
        float[] colorMatrix = { 1f, 0, 0, 0, 63f, 0f, 1f, 0, 0, 61f, 0f, 0, 1f, 0, 74f, 0f, 0, 0, 1f, 0f };

        colorMatrix[4] = Color.red(paColorValue) - colorMatrix[4];
        colorMatrix[9] = Color.green(paColorValue) - colorMatrix[9];
        colorMatrix[14] = Color.blue(paColorValue) - colorMatrix[14];
        colorMatrix[18] = colorMatrix[18] / 2 + getAlphaScale(Color.alpha(paColorValue)) / 2;
        return colorMatrix;
    }

    //脸与身体的肤色
    protected float[] getBodyAndFaceColorByint(int paColorValue) 
    {
        // Skin version: the same shift from its own base values. Example: chosen red 200 gives a
        // red offset of 200 − 255 = −55.
        float[] colorMatrix = { 1f, 0, 0, 0, 255f, 0f, 1f, 0, 0, 240f, 0f, 0, 1f, 0, 224f, 0f, 0, 0, 1f, 0f };
        colorMatrix[4] = Color.red(paColorValue) - colorMatrix[4];
        colorMatrix[9] = Color.green(paColorValue) - colorMatrix[9];
        colorMatrix[14] = Color.blue(paColorValue) - colorMatrix[14];
        colorMatrix[18] = colorMatrix[18] / 2 + getAlphaScale(Color.alpha(paColorValue)) / 2;
        return colorMatrix;
    }

    protected float[] getEyeFColorByint(int paColorValue) 
    {
        // Eye version of the same offset and alpha arithmetic with its own base values.
        float[] colorMatrix = { 1f, 0, 0, 0, 58f, 0f, 1f, 0, 0, 60f, 0f, 0, 1f, 0, 50f, 0f, 0, 0, 1f, 0f };
        colorMatrix[4] = Color.red(paColorValue) - colorMatrix[4];
        colorMatrix[9] = Color.green(paColorValue) - colorMatrix[9];
        colorMatrix[14] = Color.blue(paColorValue) - colorMatrix[14];
        colorMatrix[18] = colorMatrix[18] / 2 + getAlphaScale(Color.alpha(paColorValue)) / 2;
        return colorMatrix;
    }

    //当该颜色tab未选择有效颜色时返回null，此时使用图片的默认颜色
    protected float[] getHairFColorByintWithPosition(int paTabPosition, int paColorValue) 
    {
        // Returns null unless the tab's colour is marked valid, and a null matrix makes the layer
        // draw with its own colours. The tab index must be 0 to 13 or the array access throws.
        if (TABSelectedColorValid[paTabPosition] == true) 
        {
            return getHairFColorByint(paColorValue);
        }
        return null;
    }

    /**
     * Null unless the given colour tab is valid; otherwise the back-hair matrix.
     */
    protected float[] getHairBColorByintWithPosition(int paTabPosition, int paColorValue) 
    {
        if (TABSelectedColorValid[paTabPosition] == true) 
        {
            return getHairBColorByint(paColorValue);
        }
        return null;
    }

    /**
     * Null unless the given colour tab is valid; otherwise the skin matrix, used for both the face
     * and body back layers.
     */
    protected float[] getBodyAndFaceColorByintWithPosition(int paTabPosition, int paColorValue) 
    {
        if (TABSelectedColorValid[paTabPosition] == true) 
        {
            return getBodyAndFaceColorByint(paColorValue);
        }
        return null;
    }

    /**
     * Null unless the given colour tab is valid; otherwise the eye matrix.
     */
    protected float[] getEyeFColorByintWithPosition(int paTabPosition, int paColorValue) 
    {
        if (TABSelectedColorValid[paTabPosition] == true) 
        {
            return getEyeFColorByint(paColorValue);
        }
        return null;
    }

    //根据颜色资源名来设置
    protected float[] getColorByResID(int paTabPosition, int paGridViewPosition, String paCellName) 
    {
        // Uses the colour resource named by the cell as the offsets directly, since the starting
        // offsets are zero. Returns null when the resource lookup throws.
        float[] colorMatrix = { 1f, 0, 0, 0, 0f, 0f, 0f, 1f, 0, 0f, 0f, 0f, 1f, 0, 0f, 0f, 0, 0, 1f, 0f };
        try 
        {
            int tmpColorARGB = getResources().getColor(getResId(paCellName, "color"));
            colorMatrix[4] = Color.red(tmpColorARGB) - colorMatrix[4];
            colorMatrix[9] = Color.green(tmpColorARGB) - colorMatrix[9];
            colorMatrix[14] = Color.blue(tmpColorARGB) - colorMatrix[14];
        } 
        catch (Exception e) 
        {
            colorMatrix = null;
        }

        return colorMatrix;
    }

    //记录tab对应的图片名
    protected void setImgNameValue2Array(int paTabPosition, int paGridViewPosition, String paCellName) 
    {
        // Out-of-range tabs, such as the -1 defaults from broadcasts, are ignored.
        if (paTabPosition >= 0 && paTabPosition < TABSelectedPisition.length) 
        {
            TABSelectedPisition[paTabPosition] = paGridViewPosition;
            TABSelectedPisitionValue[paTabPosition] = paCellName;
        }
    }

    //记录tab对应的颜色
    protected void setColorValue2Array(int paTabPosition, int paGridViewPosition, int paColorValue) 
    {

        // Bounds checked against TABSelectedPisition, which has the same length as
        // TABSelectedColor.
        if (paTabPosition >= 0 && paTabPosition < TABSelectedPisition.length) 
        {
            TABSelectedPisition[paTabPosition] = paGridViewPosition;
            TABSelectedColor[paTabPosition] = paColorValue;
        }
    }

    //根据 tab 选定调用具体蒙板
    protected void tabValueMappingSences(int paTabPosition, int paGridViewPosition, String paCellName
            , int paColorValue) 
    {

        // The one entry point from UI selections. It records the choice, then reloads every layer
        // slot that depends on the tab, and finishes with one Draw. Tabs outside 0 to 13 do
        // nothing, not even a redraw.
        if (paTabPosition >= 0 && paTabPosition < TABSelectedPisition.length) 
        {
            //记录设定，用于UI功能
            if ((paTabPosition == 1) || (paTabPosition == 3) || (paTabPosition == 6)) 
            {
                // Colour tabs keep the colour and grid position but leave the stored picture name
                // untouched.
                setColorValue2Array(paTabPosition, paGridViewPosition, paColorValue);
            } 
            else 
            {
                setImgNameValue2Array(paTabPosition, paGridViewPosition, paCellName);
            }

            // Slots are fixed: 0 background, 1 hair back, 2 body back, 3 body front, 4 face, 5
            // nose, 6 mouth, 7 eyebrow, 8 eye back, 9 eye front, 10 feature, 11 blush, 12 glasses,
            // 13 hair front, 14 hat. A colour tab reloads the picture layers it tints, which is
            // why cases 1, 3 and 6 re-add pictures.
            switch (paTabPosition) {
            case 0://HAIR 
                
                // Example: cell "hair10028" on tab 0 loads "hair10028b.png" into slot 1 and
                // "hair10028f.png" into slot 13, each tinted only if colour tab 1 is valid.
                addSences(TABSelectedPisitionValue[0] + "b.png", 
                        getHairBColorByintWithPosition(1, TABSelectedColor[1]), 1);
                addSences(TABSelectedPisitionValue[0] + "f.png", 
                        getHairFColorByintWithPosition(1, TABSelectedColor[1]), 13);
                break;
            case 1: //hair color
                addSences(TABSelectedPisitionValue[0] + "b.png", 
                        getHairBColorByintWithPosition(1, TABSelectedColor[1]), 1);
                addSences(TABSelectedPisitionValue[0] + "f.png",
                        getHairFColorByintWithPosition(1, TABSelectedColor[1]), 13);
                break;

            case 2:// FACE相关 
                addSences(TABSelectedPisitionValue[2] + ".png", 
                        getBodyAndFaceColorByintWithPosition(3, TABSelectedColor[3]), 4);
                break;
            case 3:// FACE COLOR
                addSences(TABSelectedPisitionValue[2] + ".png",
                        getBodyAndFaceColorByintWithPosition(3, TABSelectedColor[3]), 4);

                // A skin colour change reloads the body back layer from the body tab as well as
                // the face, so both share the tint.
                addSences(TABSelectedPisitionValue[4] + "b.png",
                        getBodyAndFaceColorByintWithPosition(3, TABSelectedColor[3]), 2);
                break;

            case 4: // body
                addSences(TABSelectedPisitionValue[4] + "b.png", 
                        getBodyAndFaceColorByintWithPosition(3, TABSelectedColor[3]), 2);
                // The body front layer always keeps its own colours.
                addSences(TABSelectedPisitionValue[4] + "f.png", null, 3);
                break;
            case 5://EYE
                // Only the eye front layer takes the eye colour; the back layer is loaded
                // untinted.
                addSences(TABSelectedPisitionValue[5] + "b.png",null, 8);
                addSences(TABSelectedPisitionValue[5] + "f.png", 
                        getEyeFColorByintWithPosition(6, TABSelectedColor[6]), 9);
                break;
            case 6:
                addSences(TABSelectedPisitionValue[5] + "f.png", 
                        getEyeFColorByintWithPosition(6, TABSelectedColor[6]), 9);
                break;

            case 7:
                addSences(TABSelectedPisitionValue[7] + ".png", null, 7);
                break;
            case 8:
                addSences(TABSelectedPisitionValue[8] + ".png", null, 6);
                break;
            case 9:
                addSences(TABSelectedPisitionValue[9] + ".png", null, 5);
                break;
            case 10:
                addSences(TABSelectedPisitionValue[10] + ".png", null, 10);
                break;
            case 11:
                addSences(TABSelectedPisitionValue[11] + ".png", null, 12);
                break;
            case 12:
                addSences(TABSelectedPisitionValue[12] + ".png", null, 14);
                break;
            case 13:
                addSences(TABSelectedPisitionValue[13] + ".png", null, 0);
                break;
            }
            
            // Draws once after all slots for this tab are queued, so a two-layer change appears as
            // one update.
            mFCView.Draw();
        }
    }

    private void cleanArrayData() 
    {
        // Blanks every tab before a saved portrait is replayed; unlike resetArrayData it leaves no
        // default picture names.
        TABSelectedPisition[0] = 0;
        TABSelectedPisition[1] = 0;
        TABSelectedPisition[2] = 0;
        TABSelectedPisition[3] = 0;
        TABSelectedPisition[4] = 0;
        TABSelectedPisition[5] = 0;
        TABSelectedPisition[6] = 0;
        TABSelectedPisition[7] = 0;
        TABSelectedPisition[8] = 0;
        TABSelectedPisition[9] = 0;
        TABSelectedPisition[10] = 0;
        TABSelectedPisition[11] = 0;
        TABSelectedPisition[12] = 0;
        TABSelectedPisition[13] = 0;

        TABSelectedPisitionValue[0] = "";
        TABSelectedPisitionValue[1] = "";
        TABSelectedPisitionValue[2] = "";
        TABSelectedPisitionValue[3] = "";
        TABSelectedPisitionValue[4] = "";
        TABSelectedPisitionValue[5] = "";
        TABSelectedPisitionValue[6] = "";
        TABSelectedPisitionValue[7] = "";
        TABSelectedPisitionValue[8] = "";
        TABSelectedPisitionValue[9] = "";
        TABSelectedPisitionValue[10] = "";
        TABSelectedPisitionValue[11] = "";
        TABSelectedPisitionValue[12] = "";
        TABSelectedPisitionValue[13] = "";

        TABSelectedColor[0] = 0;
        TABSelectedColor[1] = 0;
        TABSelectedColor[2] = 0;
        TABSelectedColor[3] = 0;
        TABSelectedColor[4] = 0;
        TABSelectedColor[5] = 0;
        TABSelectedColor[6] = 0;
        TABSelectedColor[7] = 0;
        TABSelectedColor[8] = 0;
        TABSelectedColor[9] = 0;
        TABSelectedColor[10] = 0;
        TABSelectedColor[11] = 0;
        TABSelectedColor[12] = 0;
        TABSelectedColor[13] = 0;

        TABSelectedColorValid[0] = false;
        TABSelectedColorValid[1] = false;
        TABSelectedColorValid[2] = false;
        TABSelectedColorValid[3] = false;
        TABSelectedColorValid[4] = false;
        TABSelectedColorValid[5] = false;
        TABSelectedColorValid[6] = false;
        TABSelectedColorValid[7] = false;
        TABSelectedColorValid[8] = false;
        TABSelectedColorValid[9] = false;
        TABSelectedColorValid[10] = false;
        TABSelectedColorValid[11] = false;
        TABSelectedColorValid[12] = false;
        TABSelectedColorValid[13] = false;
    }

    private void resetArrayData() 
    {

        // Default selections; the names here are the ones resetBtn loads, and the grid positions
        // are the cells the tab pages mark as chosen after a reset.
        TABSelectedPisition[0] = 29;
        TABSelectedPisition[1] = 0;
        TABSelectedPisition[2] = 38;
        TABSelectedPisition[3] = 0;
        TABSelectedPisition[4] = 7;
        TABSelectedPisition[5] = 0;
        TABSelectedPisition[6] = 0;
        TABSelectedPisition[7] = 38;
        TABSelectedPisition[8] = 32;
        TABSelectedPisition[9] = 28;
        TABSelectedPisition[10] = 31;
        TABSelectedPisition[11] = 2;
        TABSelectedPisition[12] = 10;
        TABSelectedPisition[13] = 22;

        TABSelectedPisitionValue[0] = "hair10028";
        TABSelectedPisitionValue[1] = "color0";
        TABSelectedPisitionValue[2] = "face20038";
        TABSelectedPisitionValue[3] = "color0";
        TABSelectedPisitionValue[4] = "body20007";
        TABSelectedPisitionValue[5] = "eye20000";
        TABSelectedPisitionValue[6] = "color0";
        TABSelectedPisitionValue[7] = "eyebrow20038";
        TABSelectedPisitionValue[8] = "mouth20032";
        TABSelectedPisitionValue[9] = "nose10028";
        TABSelectedPisitionValue[10] = "feature20030";
        TABSelectedPisitionValue[11] = "glasses10001";
        TABSelectedPisitionValue[12] = "hat10009";
        TABSelectedPisitionValue[13] = "background10022";

        TABSelectedColor[0] = 0;
        TABSelectedColor[1] = 0;
        TABSelectedColor[2] = 0;
        TABSelectedColor[3] = 0;
        TABSelectedColor[4] = 0;
        TABSelectedColor[5] = 0;
        TABSelectedColor[6] = 0;
        TABSelectedColor[7] = 0;
        TABSelectedColor[8] = 0;
        TABSelectedColor[9] = 0;
        TABSelectedColor[10] = 0;
        TABSelectedColor[11] = 0;
        TABSelectedColor[12] = 0;
        TABSelectedColor[13] = 0;

        TABSelectedColorValid[0] = false;
        TABSelectedColorValid[1] = false;
        TABSelectedColorValid[2] = false;
        TABSelectedColorValid[3] = false;
        TABSelectedColorValid[4] = false;
        TABSelectedColorValid[5] = false;
        TABSelectedColorValid[6] = false;
        TABSelectedColorValid[7] = false;
        TABSelectedColorValid[8] = false;
        TABSelectedColorValid[9] = false;
        TABSelectedColorValid[10] = false;
        TABSelectedColorValid[11] = false;
        TABSelectedColorValid[12] = false;
        TABSelectedColorValid[13] = false;
    }

    public void resetBtn() 
    {
        // Clears the static layer list and the view, then rebuilds the default portrait slot by
        // slot from background to hat. resetArrayData must run before the addSences calls, since
        // addSences copies tab and grid data from the arrays.
        photoIsEdit = false;
        mMyList.clear();
        mFCView.clear();
        
        //返回所有选择 Tab 到初始状态
        resetArrayData();
        
        // Draw after each layer refreshes mImageMyShow at every step; only the final composite
        // matters.
        addSences("background10022.png", null, 0);
        mFCView.Draw();
        addSences("hair10028b.png", null, 1);
        mFCView.Draw();
        addSences("body20007b.png", null, 2);
        mFCView.Draw();
        addSences("body20007f.png", null, 3);
        mFCView.Draw();
        addSences("face20038.png", null, 4);
        mFCView.Draw();
        addSences("nose20028.png", null, 5);
        mFCView.Draw();
        addSences("mouth20032.png", null, 6);
        mFCView.Draw();
        addSences("eyebrow20038.png", null, 7);
        mFCView.Draw();
        addSences("eye20000b.png", null, 8);
        mFCView.Draw();
        addSences("eye20000f.png", null, 9);
        mFCView.Draw();
        addSences("feature20030.png", null, 10);
        mFCView.Draw();
        // Blush is in slot 11, which has no tab, so its entry is recorded with tab -1 and
        // onActivityResult never replays it.
        addSences("blush10000.png", null, 11);
        mFCView.Draw();
        addSences("glasses10001.png", null, 12);
        mFCView.Draw();
        addSences("hair10028f.png", null, 13);
        mFCView.Draw();
        addSences("hat10009.png", null, 14);
        mFCView.Draw();
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        // Refreshes the history flag when returning, e.g. after HistoryActivity.
        File file = new File(rootPath);
        mIsExistPhoto = file.list().length > 0;
    }

    private Bitmap getBitmap(String filename) 
    {
        // Paths containing "game2015face" are read from the file system and all other names from
        // assets. Any exception yields null, which addSences treats as a missing picture and uses
        // to delete the slot.
        Bitmap bitmap = null;
        try 
        {
            InputStream is = null;
            if (filename.contains("game2015face"))
            {
                is = new FileInputStream(filename);
            }
            else
            {
                is = MyCTools.getAssetInputStream(this, filename);
            }

            // Decodes at a target width of the screen-scaled 480, the same size MyFCView is built
            // with.
            bitmap = MyCTools.decodeStream(is, ads.screenTransformW(480));
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void deleteSences(int sencePos) 
    {
        // Removes the slot from the view and the first list entry for it; addSences keeps at most
        // one entry per slot.
        mFCView.deleteSence(sencePos);
        for (int i = 0; i < mMyList.size(); i++) 
        {
            if (mMyList.get(i).getSencePos() == sencePos) 
            {
                mMyList.remove(i);
                break;
            }
        }
    }
    
    
    //由场景位置得到对应的图片tab
    private int getImgTabWithSencePos(int sencePos) 
    {
        // Maps a layer slot back to the picture tab that owns it. Slot 11 (blush) and any unknown
        // slot give -1.
        int ret = -1;
        switch (sencePos) {
        case 0://BG
            ret = 13;
            break;
        case 1://HAIR B
        case 13: //HAIR f
            ret = 0;
            break;
        case 2://IND B
        case 3: //IND f
            ret = 4;
            break;
        case 4://CUS
            ret = 2;
            break;
        case 5://NOSE
            ret = 9;
            break;
        case 6: //mouth
            ret = 8;
            break;
        case 7://eyebrow
            ret = 7;
            break;
        case 8://eye b
        case 9://eye f
            ret = 5;
            break;
        case 10: //feature
            ret = 10;
            break;
        case 12://glasses
            ret = 11;
            break;
        case 14: //hat
            ret = 12;
            break;
        }

        return ret;
    }

    private int getImgGridViewPositionWithSencePos(int sencePos) 
    {
        // Reads the current grid cell of the owning picture tab, so the arrays must be updated
        // before addSences calls this. Unknown slots give -1.
        int ret = -1;
        switch (sencePos) {
        case 0://BG
            ret = TABSelectedPisition[13];
            break;
        case 1://HAIR B
        case 13: //HAIR f
            ret = TABSelectedPisition[0];
            break;
        case 2://IND B
            ret = TABSelectedPisition[4];
            break;
        case 3: //IND f
            ret = TABSelectedPisition[4];
            break;
        case 4://CUS
            ret = TABSelectedPisition[2];
                    break;
        case 5://NOSE
            ret = TABSelectedPisition[9];
            break;
        case 6: //mouth
            ret = TABSelectedPisition[8];
            break;
        case 7://eyebrow
            ret = TABSelectedPisition[7];
            break;
        case 8: //eye b
        case 9: //eye f
            ret = TABSelectedPisition[5];
            break;
        case 10://feature
            ret = TABSelectedPisition[10];
            break;
        case 12://glasses
            ret = TABSelectedPisition[11];
            break;
        case 14: //hat
            ret = TABSelectedPisition[12];
            break;
        }

        return ret;
    }

    private int getIntColorValueWithSencePos(int sencePos) 
    {
        // Gives the current colour only for tinted slots (1 and 13, 2 and 3, and 8), and only when
        // that colour tab is valid; otherwise 0, which onActivityResult reads back as invalid.
        int ret = 0;
        switch (sencePos) {
        case 1://HAIR B
        case 13://HAIR f
            if (TABSelectedColorValid[1] == true) 
            {
                ret = TABSelectedColor[1];
            }
            break;

        case 2://IND B
        case 3://IND F
            if (TABSelectedColorValid[3] == true) 
            {
                ret = TABSelectedColor[3];
            }

            break;

        case 8: //eye b
            if (TABSelectedColorValid[6] == true) 
            {
                ret = TABSelectedColor[6];
            }

            break;
        }
        return ret;
    }

    private int getColorTabWithSencePos(int sencePos) 
    {
        // Colour tab owning a slot: 1 for the hair slots, 3 for the body slots, 6 for slot 8.
        // Every other slot gives -1, which the first pass of onActivityResult skips.
        int ret = -1;
        switch (sencePos) {
        case 1://HAIR B
        case 13://HAIR f
            ret = 1;
            break;
        case 2://IND B
        case 3://IND f
            ret = 3;
            break;
        case 8: //eye b
            ret = 6;
            break;
        }
        return ret;
    }

    private int getColorGridViewPositionWithSencePos(int sencePos) 
    {
        // Grid cell of the owning colour tab, or -1 for slots without one.
        int ret = -1;
        switch (sencePos) {
        case 1://HAIR B
        case 13://HAIR f
            ret = TABSelectedPisition[1];
            break;
        case 2://IND B
        case 3: //IND f
            ret = TABSelectedPisition[3];
            break;
        case 8: //eye b
            ret = TABSelectedPisition[6];
            break;
        }
        return ret;
    }

    private void addSences(String filename, float[] colors, int sencePos) 
    {
        // Inserts or updates the single list entry for the slot, copying the tab, grid and colour
        // data from the current arrays, then queues the bitmap in MyFCView without drawing. The
        // caller must call Draw afterwards.
        Boolean flag = false;
        for (int i = 0; i < mMyList.size(); i++) 
        {
            if (mMyList.get(i).getSencePos() == sencePos) 
            {
                mMyList.get(i).setFilename(filename);
                mMyList.get(i).setColor(colors);
                mMyList.get(i).setCurTabPosition(getImgTabWithSencePos(sencePos));
                mMyList.get(i).setGridviewPosition(getImgGridViewPositionWithSencePos(sencePos));
                mMyList.get(i).setColorTabPosition(getColorTabWithSencePos(sencePos));
                mMyList.get(i).setColorGridViewPosition(getColorGridViewPositionWithSencePos(sencePos));
                mMyList.get(i).setIntColor(getIntColorValueWithSencePos(sencePos));
                flag = true;
                break;
            }
        }

        if (flag == false) 
        {
            mMyList.add(new MyImageInfo(sencePos, filename, colors
                        ,getImgTabWithSencePos(sencePos) 
                        ,getImgGridViewPositionWithSencePos(sencePos) 
                        ,getColorTabWithSencePos(sencePos) 
                        ,getColorGridViewPositionWithSencePos(sencePos) 
                        ,getIntColorValueWithSencePos(sencePos)));
        }
        
        // Loaded after the list update, so a failed load still finds the entry and deletes it.
        Bitmap bitmap = this.getBitmap(filename);
        if (bitmap != null) 
        {
            mFCView.addSenceNODraw(bitmap, filename, colors, sencePos);
        } 
        else 
        {
            // A picture that can't be loaded removes the slot from both the view and mMyList, so a
            // saved list never refers to a missing layer.
            deleteSences(sencePos);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // Order matters: the receiver and paths come first, AdaptScreen must exist before any
        // sizing or getBitmap call, and MyFCView with its listener must exist before resetBtn
        // draws.
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Hides the status bar for this window.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_maintest);
        setActionBarLayout(R.layout.actionbar_buttons);

        // Registered before any tab page exists, so their first broadcasts are received; onDestroy
        // unregisters it.
        registerBroadcastReciver();
        
        // Without external storage the photo folder and config file go under internal app storage.
        if (getExternalFilesDir(null) == null) 
        {
            rootPath = getFilesDir().getPath() + "/" + "game2015face";
            ConfigPath = getFilesDir().getPath() + "/" + "MyPropertiesConfig_c.xml";
        } 
        else 
        {
            rootPath = getExternalFilesDir(null).getPath() + "/" + "game2015face";
            ConfigPath = getExternalFilesDir(null) + "/" + "MyPropertiesConfig_c.xml";
        }
        
        File tmpDirFile = new File(rootPath); 
        if (!tmpDirFile.exists())  
        {  
            // mkdir creates only the last folder, which is enough because the parent directory
            // already exists.
            tmpDirFile.mkdir();  
        }  
        
        // Supplies screen width and converts 480-based design sizes to this screen for the layouts
        // and bitmaps below.
        ads = new AdaptScreen(this);

        mTopBannerLayout = (RelativeLayout) findViewById(R.id.topBannerLayoutId);
        // Banner strip as wide as the screen and 50 design units high.
        RelativeLayout.LayoutParams topBannerLayoutParams = new RelativeLayout.LayoutParams(ads.getW(), ads.screenTransformH(50));
        mTopBannerLayout.setLayoutParams(topBannerLayoutParams);
        
        mPopwinLayout = (RelativeLayout) findViewById(R.id.popwinLayoutId);
        mPopwinLayout.setVisibility(View.GONE);
        mFullwinLayout = (RelativeLayout) findViewById(R.id.fullwinLayoutId);
        mFullwinLayout.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
                // A tap on the overlay outside the menu closes both the menu and the overlay.
                dismissPopWin();
            }
        });
        mFullwinLayout.setVisibility(View.GONE);
        mHistoryBtn = (ImageButton) findViewById(R.id.historyBtnId1);

        mImageMyShow = (ImageView) findViewById(R.id.image);
        // A square as wide as the screen, placed below the banner.
        RelativeLayout.LayoutParams imageFaceLayoutParams = new RelativeLayout.LayoutParams(ads.getW(), ads.getW());
        imageFaceLayoutParams.addRule(RelativeLayout.BELOW, R.id.topBannerLayoutId);
        mImageMyShow.setLayoutParams(imageFaceLayoutParams);
        
        // The middle argument multiplies and divides by 480, so it is just screenTransformWDB(480)
        // truncated to int.
        mFCView = new MyFCView(ads.screenTransformW(480), (int) (ads.screenTransformWDB(480) *1.0f* 480 / 480), ads.screenTransformW(480));
        mFCView.setDrawListener(new MyFCView.DrawListener() 
        {
            @Override
            public void onDraw(Bitmap bitmap) 
            {
                // Every Draw ends up here, replacing the shown bitmap.
                mImageMyShow.setImageBitmap(bitmap);
            }
        });

        // Builds the default portrait before the tab pages exist, so they open with the default
        // choices.
        resetBtn();

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        RelativeLayout.LayoutParams tabsLayoutParams = new RelativeLayout.LayoutParams(ads.getW(), ads.screenTransformH(50));
        tabsLayoutParams.addRule(RelativeLayout.BELOW, R.id.image);
        tabs.setLayoutParams(tabsLayoutParams);
        
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        
        // Binds the strip to the pager; the pager must already have its adapter.
        tabs.setViewPager(pager);
        
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
        {
            @Override
            public void onPageSelected(int index) 
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
            {
            }

            @Override
            public void onPageScrollStateChanged(int state) 
            {
            }
        });

        // Applies the starting colour to the tab indicator and the action bar.
        changeColor(currentColor);

        // admob 广告业务
        initMM();

        // mShowAdsTime starts at 0, so at the first launch in a process the interval check passes
        // and an ad is loaded.
        execAdmobInterstitialAd();

        return;
    }

    @Override
    protected void onDestroy() 
    {
        try 
        {
            // unregisterReceiver throws if the receiver is not registered; the exception is
            // ignored so destruction continues.
            unregisterReceiver(mBroadcastReciver);
        } 
        catch (Exception ex) 
        {

        }
        super.onDestroy();
    }

    private void changeColor(int newColor) 
    {

        // Sets the tab indicator, then layers the colour under the bottom drawable for the action
        // bar. Any exception is swallowed, but currentColor is still updated.
        tabs.setIndicatorColor(newColor);

        try {
            // Below API 11 only the indicator changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
            {
                Drawable colorDrawable = new ColorDrawable(newColor);
                Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);
                LayerDrawable ld = new LayerDrawable(new Drawable[] { colorDrawable, bottomDrawable });

                // The first call sets the background directly; later calls crossfade from the
                // previous one.
                if (oldBackground == null) 
                {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) 
                    {
                        // Below API 17 the background is applied only through drawableCallback,
                        // when the drawable invalidates.
                        ld.setCallback(drawableCallback);
                    } 
                    else 
                    {
                        getActionBar().setBackgroundDrawable(ld);
                    }

                } 
                else 
                {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[] { oldBackground, ld });
                    // below API 17 the background is applied through the drawable callback
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) 
                    {
                        td.setCallback(drawableCallback);
                    } 
                    else 
                    {
                        getActionBar().setBackgroundDrawable(td);
                    }
                    // Crossfades from the old background to the new one over 200 ms.
                    td.startTransition(200);

                }

                // Keeps the plain layer, not the transition, so the next crossfade starts from
                // this colour.
                oldBackground = ld;

                // toggle the title so the action bar refreshes its background
                getActionBar().setDisplayShowTitleEnabled(false);
                // Turning the title off and on again makes the action bar refresh its background.
                getActionBar().setDisplayShowTitleEnabled(true);

            }
        } 
        catch (Exception e) 
        {

        }

        // Stored so onSaveInstanceState can keep it across re-creation.
        currentColor = newColor;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);

        // Only the colour is saved; the tab arrays and layer list are static and remain in memory
        // on their own.
        outState.putInt("currentColor", currentColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);

        // A Bundle without the key returns 0, which would make the bar fully transparent.
        currentColor = savedInstanceState.getInt("currentColor");

        changeColor(currentColor);
    }
}
