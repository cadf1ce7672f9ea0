package com.ixtefen.vetvchannel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of tabs, one per ViewPager page. The tab of the shown page is selected and
 * underlined, and thin dividers separate the tabs.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies the underline and divider colours for each tab position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip mStrip;
    private int mTabLayoutId;
    private int mTabTextViewId;
    private TabColorizer mColorizer;
    private ViewPager mViewPager;
    private int mSelected;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Few tabs share the full width; many tabs scroll.
        setFillViewport(true);
        mStrip = new TabStrip(context);
        addView(mStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Tabs are inflated from layoutResId, and the page title goes into its textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabLayoutId = layoutResId;
        mTabTextViewId = textViewId;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        mColorizer = colorizer;
        mStrip.invalidate();
    }

    /**
     * Builds one tab per page of the pager's current adapter and follows its page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        mStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(mTabLayoutId, mStrip, false);
            ((LinearLayout.LayoutParams) tab.getLayoutParams()).weight = 1f;
            ((TextView) tab.findViewById(mTabTextViewId)).setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mStrip.addView(tab);
        }
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        mSelected = position;
        for (int i = 0; i < mStrip.getChildCount(); i++) {
            mStrip.getChildAt(i).setSelected(i == position);
        }
        View tab = mStrip.getChildAt(position);
        if (tab != null) {
            // Centre the selected tab where the row is wider than the screen.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        mStrip.invalidate();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Row of tabs that paints the underline and dividers over its children.
     */
    private class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            int height = getHeight();
            int count = getChildCount();
            int dividerInset = height / 4;
            for (int i = 0; i < count; i++) {
                View tab = getChildAt(i);
                if (i == mSelected) {
                    mPaint.setColor(mColorizer.getIndicatorColor(i));
                    canvas.drawRect(tab.getLeft(), height - dp(3), tab.getRight(), height, mPaint);
                }
                if (i < count - 1) {
                    mPaint.setColor(mColorizer.getDividerColor(i));
                    canvas.drawRect(tab.getRight(), dividerInset, tab.getRight() + dp(1),
                            height - dividerInset, mPaint);
                }
            }
        }
    }
}
