/*
 * Shows a swipeable series of four full-screen guide images and, when the last one is tapped,
 * opens AddFollowActivity with "isFirst" set to true and closes itself. onCreate copies the
 * drawable ids into a list, and the inner adapter reads that list to build an ImageView for each
 * page as the ViewPager asks for it and to remove it when the pager discards it.
 */
package com.solverex.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.solverex.R;
import com.solverex.activity.addfollow.AddFollowActivity;
import com.solverex.framework.BaseTaskActivity;

import java.util.ArrayList;

public class GuideActivity extends BaseTaskActivity {

    /**
     * Array order is page order, and the last entry is the page that moves the user on, so adding
     * or reordering pages changes which image is tappable.
     */
    private final static int[] IMAGES = { R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3,
            R.drawable.guide_page4 };
    ViewPager mViewPager;
    /**
     * Filled once in onCreate and handed by reference to the adapter, which reads its size and
     * entries directly.
     */
    ArrayList<Integer> mList = new ArrayList<Integer>();
    GuidePagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mViewPager = (ViewPager) findViewById(R.id.guide_pager);
        for (int i : IMAGES) {
            mList.add(i);
        }
        mAdapter = new GuidePagerAdapter(mList);
        mViewPager.setAdapter(mAdapter);
    }

    private class GuidePagerAdapter extends PagerAdapter {
        ArrayList<Integer> mList;

        public GuidePagerAdapter(ArrayList<Integer> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(GuideActivity.this);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT));
            imageView.setBackgroundResource(mList.get(position));
            // Only the last page gets a click listener, so taps on earlier pages do nothing.
            if (position == mList.size() - 1) {
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GuideActivity.this, AddFollowActivity.class);
                        intent.putExtra("isFirst", true);
                        GuideActivity.this.startActivity(intent);
                        // Finishing here removes the guide from the back stack, so Back from
                        // AddFollowActivity does not return to it.
                        GuideActivity.this.finish();
                    }
                });
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView returned by instantiateItem, so it can be cast and
            // detached directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as its key
            // object.
            return view == object;
        }
    }
}
