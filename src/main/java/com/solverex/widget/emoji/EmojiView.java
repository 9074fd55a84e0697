/*
 * The constructor builds the list of emoji names once, keeping only names that have a drawable,
 * and splits it into pages of twenty. A ViewPager creates one GridView per page when needed. Each
 * grid shows a sublist of the names, with a delete key in the last cell, and its clicks go through
 * onCellClick to the listener. A row of dots, one per page and only when there is more than one
 * page, is recoloured each time the pager changes page.
 */
package com.solverex.widget.emoji;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solverex.util.EmojiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 表情面板：EmojiManager读出的表情按页排成7列3行的网格（每页最后一格是删除键），可左右翻页，
 * 下方圆点指示当前页。A tap on an emoji hands its "[name]" code, already turned into an image
 * span by EmojiManager, to OnEmojiClickListener; the delete key hands an empty text.
 */
public class EmojiView extends LinearLayout {

    private static final int COLUMNS = 7;
    private static final int ROWS = 3;
    /**
     * The last cell of each page is the delete key.
     */
    private static final int EMOJIS_PER_PAGE = COLUMNS * ROWS - 1;
    private static final int CELL_HEIGHT_DP = 48;
    private static final int EMOJI_SIZE_DP = 30;

    private final ArrayList<String> mEmojiNames = new ArrayList<String>();
    private final HashMap<String, Integer> mEmojiResources;
    private final LinearLayout mDots;
    private OnEmojiClickListener mOnEmojiClickListener;

    public EmojiView(Context context) {
        this(context, null);
    }

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mEmojiResources = EmojiManager.getInstance().getEmojiResources();
        // Names whose drawable was not found are left out, as EmojiManager would show them as text.
        for (String name : EmojiManager.getInstance().getEmojiNames()) {
            Integer resId = mEmojiResources.get(name);
            // Names are kept in the order getEmojiNames returns them, and that order fixes each
            // emoji's page and cell.
            if (resId != null && resId != 0) {
                mEmojiNames.add(name);
            }
        }
        // Ceiling division: 45 names give (45 + 19) / 20 = 3 pages, the last holding 5. With no
        // names there are 0 pages.
        int pageCount = (mEmojiNames.size() + EMOJIS_PER_PAGE - 1) / EMOJIS_PER_PAGE;

        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new EmojiPagerAdapter(pageCount));
        // The pager is exactly as tall as three rows of cells: 3 × 48dp = 144dp.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, dp(CELL_HEIGHT_DP * ROWS)));

        mDots = new LinearLayout(context);
        mDots.setOrientation(HORIZONTAL);
        mDots.setGravity(Gravity.CENTER);
        mDots.setPadding(0, dp(4), 0, dp(8));
        // A single page gets no dots, so mDots only adds its padding.
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                LayoutParams params = new LayoutParams(dp(6), dp(6));
                params.leftMargin = dp(3);
                params.rightMargin = dp(3);
                mDots.addView(new View(context), params);
            }
        }
        addView(mDots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Colours the first dot at startup. With no dots, the loop does nothing.
        selectDot(0);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        mOnEmojiClickListener = listener;
    }

    private void selectDot(int page) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Each dot gets a new oval drawable on every call; only the dot for the current page
            // gets the darker colour.
            dot.setColor(i == page ? 0xFF838383 : 0xFFC8C8C8);
            mDots.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel. For example, 6dp at a density of 2.625 is 15.75, plus 0.5
        // is 16.25, which becomes 16.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void onCellClick(String name) {
        if (mOnEmojiClickListener == null) {
            return;
        }
        if (name == null) {
            mOnEmojiClickListener.onEmojiClick("");
        } else {
            // The name is wrapped in brackets so it matches the code form that EmojiManager turns
            // into an image span.
            mOnEmojiClickListener.onEmojiClick(EmojiManager.getInstance().toEmojiSpannable("[" + name + "]"));
        }
    }

    private class EmojiPagerAdapter extends PagerAdapter {

        private final int mPageCount;

        EmojiPagerAdapter(int pageCount) {
            mPageCount = pageCount;
        }

        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int from = position * EMOJIS_PER_PAGE;
            // Example with 45 names: page 2 covers from 40 to min(60, 45) = 45, which is five
            // emojis.
            int to = Math.min(from + EMOJIS_PER_PAGE, mEmojiNames.size());
            // subList gives a view backed by mEmojiNames. That list is filled only in the
            // constructor.
            final List<String> names = mEmojiNames.subList(from, to);
            GridView grid = new GridView(getContext());
            grid.setNumColumns(COLUMNS);
            // An empty GradientDrawable draws nothing, so it replaces the grid's default selector
            // and pressed cells get no highlight.
            grid.setSelector(new GradientDrawable());
            grid.setAdapter(new EmojiGridAdapter(names));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // Only emoji cells and the delete key (the last cell) are enabled.
                    onCellClick(index < names.size() ? names.get(index) : null);
                }
            });
            container.addView(grid, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * One page: its emojis, empty cells up to the last one, and the delete key in the last cell.
     */
    private class EmojiGridAdapter extends BaseAdapter {

        private final List<String> mNames;

        EmojiGridAdapter(List<String> names) {
            mNames = names;
        }

        @Override
        public int getCount() {
            // Always 21 cells, even on a short last page, so the delete key stays in the
            // bottom-right corner.
            return COLUMNS * ROWS;
        }

        @Override
        public Object getItem(int position) {
            return position < mNames.size() ? mNames.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Empty cells between the last emoji and the delete key do nothing.
            return position < mNames.size() || position == getCount() - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only ImageViews are created below, so a recycled view is always an ImageView.
            ImageView cell = (ImageView) convertView;
            if (cell == null) {
                cell = new ImageView(getContext());
                cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // At a density of 2 this is (96 − 60) / 2 = 18 px on each side, leaving 60 px for
                // the emoji.
                int padding = (dp(CELL_HEIGHT_DP) - dp(EMOJI_SIZE_DP)) / 2;
                cell.setPadding(padding, padding, padding, padding);
                cell.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, dp(CELL_HEIGHT_DP)));
            }
            // The last cell is checked first, so it always shows the delete key.
            if (position == getCount() - 1) {
                cell.setImageResource(android.R.drawable.ic_input_delete);
            } else if (position < mNames.size()) {
                cell.setImageResource(mEmojiResources.get(mNames.get(position)));
            } else {
                // Clears any image left on a recycled cell, so empty cells stay blank.
                cell.setImageDrawable(null);
            }
            return cell;
        }
    }

    public interface OnEmojiClickListener {
        /**
         * @param emojiText the emoji as an image span over its "[name]" code, or "" for delete
         */
        void onEmojiClick(CharSequence emojiText);
    }
}
