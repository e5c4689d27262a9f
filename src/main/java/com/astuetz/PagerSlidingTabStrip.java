/*
 * Shows a scrolling row of image-button tabs, one per page of a ViewPager, and draws an indicator
 * bar under the selected one. setViewPager puts the strip's own listener on the pager and builds
 * the tabs. Page changes then go from the pager into selectTab, which swaps the tab icons, scrolls
 * the chosen tab toward the centre and invalidates so onDraw moves the bar. Because the strip
 * takes the pager's single listener slot, any other listener must be given to
 * setOnPageChangeListener; it hears every event after the strip has handled it. The pager's
 * adapter must implement IconTabProvider.
 */
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * This app's variant of the sliding tab strip: a row of icon tabs over a ViewPager, the selected tab
 * showing its DOWN icon with an indicator under it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView 
{
    /**
     * Implemented by the pager's adapter: selectTab casts the adapter to it, so any other adapter
     * fails there with a ClassCastException.
     */
    public interface IconTabProvider 
    {
        int getPageIconResId(int position);

        /**
         * The icon shown on the selected tab; getPageIconResId gives the one shown on all the
         * others.
         */
        int getPageIconDOWNResId(int position);
    }

    /**
     * Holds the tab buttons in page order, so child index equals page index; selectTab and onDraw
     * both rely on that.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    /**
     * Bar thickness in pixels, fixed when the strip is constructed.
     */
    private final int indicatorHeight;
    private ViewPager pager;
    /**
     * Receives the pager events that the listener installed by setViewPager forwards; may be null.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * The page whose tab onDraw underlines; only selectTab sets it.
     */
    private int currentPosition = 0;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        // The container is the scroll view's only child; its WRAP_CONTENT width lets it grow past
        // the strip so the row can scroll.
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // 3 dp in pixels, e.g. 6 on a screen of density 2.0.
        indicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFF666666);
    }

    public void setIndicatorColor(int color) 
    {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager) 
    {
        this.pager = pager;
        // Replaces any listener the pager already had, which is why outside listeners go through
        // setOnPageChangeListener.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
        {
            @Override
            public void onPageSelected(int position) 
            {
                // The strip updates before the delegate hears of the new page.
                selectTab(position);
                if (delegatePageListener != null) 
                {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
            {
                if (delegatePageListener != null) 
                {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) 
            {
                if (delegatePageListener != null) 
                {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Builds the tabs at once, so the pager must already have its adapter.
        notifyDataSetChanged();
    }

    /**
     * May be called before or after setViewPager, since the installed listener reads this field at
     * each event.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) 
    {
        delegatePageListener = listener;
    }

    public void notifyDataSetChanged() 
    {
        // Rebuilds every tab from scratch; call it again whenever the adapter's page count
        // changes.
        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) 
        {
            // Copied into a final local so that each click listener keeps its own page index.
            final int position = i;
            ImageButton tab = new ImageButton(getContext());
            tab.setBackgroundColor(Color.TRANSPARENT);
            tab.setScaleType(ImageView.ScaleType.FIT_CENTER);
            tab.setAdjustViewBounds(true);
            tab.setPadding(2, 2, 2, 2);
            tab.setOnClickListener(new OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    // A click only moves the pager; the icons and the bar change when the pager
                    // reports the selected page.
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // The new buttons have no image until this call sets every icon.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) 
    {
        currentPosition = position;
        IconTabProvider provider = (IconTabProvider) pager.getAdapter();
        // Only the tab at position gets its DOWN icon; every other tab gets the normal one.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) 
        {
            ((ImageButton) tabsContainer.getChildAt(i)).setImageResource(
                    i == position ? provider.getPageIconDOWNResId(i) : provider.getPageIconResId(i));
        }
        // getChildAt gives null for a position outside the tabs, and then the scroll is skipped.
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) 
        {
            // Centres the tab: in a 480-pixel strip, a 100-pixel tab whose left edge is at 600
            // scrolls to 600 - (480 - 100) / 2 = 410.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) 
        {
            // Drawn after super.onDraw so the bar lies over the tabs, along the bottom
            // indicatorHeight pixels, from the tab's left edge to its right edge.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
