/*
 * Displays a member's level on a six-step track (levels 0 to 5) with a progress bar. The layout is
 * inflated into the view itself once at construction, and its child views are cached in fields.
 * initMemberLevelView highlights the current level and fills in the current growth, the next
 * level's threshold and the growth still needed. It also stores a bar percentage in mProgress but
 * does not move the bar. A caller reads that value with getBarProgress and applies it, or any
 * other value, through updateBar.
 */
package com.solverex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.CenterDetailBean;

import java.util.ArrayList;

/**
 * <className>MemberLevelView</className>
 */
public class MemberLevelView extends LinearLayout {

    /**
     * Changed only by updateBar; initMemberLevelView never touches it.
     */
    private ProgressBar mProgressBar;

    /**
     * The label fields here, the mLevelIntTv fields and the mLevel rows line up by their trailing
     * number: each one belongs to the level with that number, and all three sets are restyled
     * together.
     */
    private TextView mLevelValueTv0;
    private TextView mLevelValueTv1;
    private TextView mLevelValueTv2;
    private TextView mLevelValueTv3;
    private TextView mLevelValueTv4;
    private TextView mLevelValueTv5;

    private TextView mLevelIntTv0;
    private TextView mLevelIntTv1;
    private TextView mLevelIntTv2;
    private TextView mLevelIntTv3;
    private TextView mLevelIntTv4;
    private TextView mLevelIntTv5;

    private TextView mValueCurrentTv;
    private TextView mValueNextTv;
    private TextView mGrowthValueNeedTv;

    private RelativeLayout mLevel0;
    private RelativeLayout mLevel1;
    private RelativeLayout mLevel2;
    private RelativeLayout mLevel3;
    private RelativeLayout mLevel4;
    private RelativeLayout mLevel5;

    private Context mContext;

    /**
     * Text color for levels other than the current one; mCurrentColor is used for the current
     * level's labels, which sit on its highlighted background.
     */
    private int mNormalColor;
    private int mCurrentColor;

    /**
     * Last computed percentage. It stays 0 until initMemberLevelView gets a level from 0 to 5, and
     * it keeps its old value when a later call has any other level.
     */
    private int mProgress = 0;

    public MemberLevelView(Context context) {
        super(context);
        init(context);
        mContext = context;
    }

    public MemberLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        mContext = context;
    }

    /**
     * Must run before any other method, since each of them dereferences the views looked up here.
     * Inflating with this as parent attaches the layout as this view's children, which is why
     * findViewById on this finds them.
     */
    private void init(Context context) {
        mContext = context;
        mNormalColor = mContext.getResources().getColor(R.color.common_838383);
        mCurrentColor = mContext.getResources().getColor(R.color.white);

        LayoutInflater.from(mContext).inflate(R.layout.member_level_view_layout, this);

        mValueCurrentTv = (TextView) findViewById(R.id.tv_value_current);
        mValueNextTv = (TextView) findViewById(R.id.tv_value_next);
        mGrowthValueNeedTv = (TextView) findViewById(R.id.tv_growth_value_need);

        mProgressBar = (ProgressBar) findViewById(R.id.level_bar);

        mLevel0 = (RelativeLayout) findViewById(R.id.rl_level0);
        mLevel1 = (RelativeLayout) findViewById(R.id.rl_level1);
        mLevel2 = (RelativeLayout) findViewById(R.id.rl_level2);
        mLevel3 = (RelativeLayout) findViewById(R.id.rl_level3);
        mLevel4 = (RelativeLayout) findViewById(R.id.rl_level4);
        mLevel5 = (RelativeLayout) findViewById(R.id.rl_level5);
        mLevelValueTv0 = (TextView) findViewById(R.id.level_V0);
        mLevelValueTv1 = (TextView) findViewById(R.id.level_V1);
        mLevelValueTv2 = (TextView) findViewById(R.id.level_V2);
        mLevelValueTv3 = (TextView) findViewById(R.id.level_V3);
        mLevelValueTv4 = (TextView) findViewById(R.id.level_V4);
        mLevelValueTv5 = (TextView) findViewById(R.id.level_V5);
        mLevelIntTv0 = (TextView) findViewById(R.id.int_0);
        mLevelIntTv1 = (TextView) findViewById(R.id.int_1);
        mLevelIntTv2 = (TextView) findViewById(R.id.int_2);
        mLevelIntTv3 = (TextView) findViewById(R.id.int_3);
        mLevelIntTv4 = (TextView) findViewById(R.id.int_4);
        mLevelIntTv5 = (TextView) findViewById(R.id.int_5);
    }

    /**
     * 初始化经验值数据界面
     *
     * @param data
     */
    public void initMemberLevelView(final CenterDetailBean.Data data) {
        // Null data leaves every view and mProgress unchanged.
        if (data != null) {
            int level = data.getLevel();
            int growth = data.getGrowth();
            // growthRoles[N] is the top growth value of level N, so level N+1 starts at
            // growthRoles[N] + 1. Indices 0 to 4 are always read, and so is index level, so level
            // 5 needs at least six entries.
            ArrayList<Integer> growthRoles = data.getGrowthrole();
            // Example: with level 1, growthRoles[1] = 299 and growth 200, this gives 299 + 1 - 200
            // = 100 still needed.
            int growthValueNeed = growthRoles.get(level) + 1 - growth;
            int levelValueNeed0 = growthRoles.get(0) + 1;
            int levelValueNeed1 = growthRoles.get(1) + 1;
            int levelValueNeed2 = growthRoles.get(2) + 1;
            int levelValueNeed3 = growthRoles.get(3) + 1;
            int levelValueNeed4 = growthRoles.get(4) + 1;

            mGrowthValueNeedTv.setText(mContext.getString(R.string.growth_value_need, "" + growthValueNeed));
            mValueCurrentTv.setText(growth + "");
            // Only the current level's row gets the round highlight and every other row is reset
            // to transparent, so a repeated call with a new level leaves no stale highlight.
            mLevel0.setBackgroundResource(level == 0 ? R.drawable.my_data_grade_round : R.color.transparent);
            mLevel1.setBackgroundResource(level == 1 ? R.drawable.my_data_grade_round : R.color.transparent);
            mLevel2.setBackgroundResource(level == 2 ? R.drawable.my_data_grade_round : R.color.transparent);
            mLevel3.setBackgroundResource(level == 3 ? R.drawable.my_data_grade_round : R.color.transparent);
            mLevel4.setBackgroundResource(level == 4 ? R.drawable.my_data_grade_round : R.color.transparent);
            mLevel5.setBackgroundResource(level == 5 ? R.drawable.my_data_grade_round : R.color.transparent);

            mLevelValueTv0.setTextColor(level == 0 ? mCurrentColor : mNormalColor);
            mLevelValueTv1.setTextColor(level == 1 ? mCurrentColor : mNormalColor);
            mLevelValueTv2.setTextColor(level == 2 ? mCurrentColor : mNormalColor);
            mLevelValueTv3.setTextColor(level == 3 ? mCurrentColor : mNormalColor);
            mLevelValueTv4.setTextColor(level == 4 ? mCurrentColor : mNormalColor);
            mLevelValueTv5.setTextColor(level == 5 ? mCurrentColor : mNormalColor);

            mLevelIntTv0.setTextColor(level == 0 ? mCurrentColor : mNormalColor);
            mLevelIntTv1.setTextColor(level == 1 ? mCurrentColor : mNormalColor);
            mLevelIntTv2.setTextColor(level == 2 ? mCurrentColor : mNormalColor);
            mLevelIntTv3.setTextColor(level == 3 ? mCurrentColor : mNormalColor);
            mLevelIntTv4.setTextColor(level == 4 ? mCurrentColor : mNormalColor);
            mLevelIntTv5.setTextColor(level == 5 ? mCurrentColor : mNormalColor);
            // Each level owns a 20-point band starting at 20 × level. The band is filled in
            // proportion to how far growth has moved from that level's start toward the next
            // level's start, and integer division truncates at each step. Example for level 1 with
            // growthRoles[0] = 99, growthRoles[1] = 299 and growth 200: (200 - 100) × 100 / (300 -
            // 100) = 50, then / 5 = 10, then + 20 = 30.
            switch (level) {// 计算进度条百分比，均划分为 0，20，40，60，80，100六个节点
                case 0:
                    // Level 0 starts at growth 0, so no start offset is subtracted. With
                    // growthRoles[0] = 99 and growth 50, this gives 5000 / 100 / 5 = 10.
                    mProgress = (growth * 100) / levelValueNeed0 / 5;
                    mValueNextTv.setText(levelValueNeed0 + "");
                    break;
                case 1:
                    mProgress = ((growth - levelValueNeed0) * 100) / (levelValueNeed1 - levelValueNeed0) / 5 + 20;
                    mValueNextTv.setText(levelValueNeed1 + "");
                    break;
                case 2:
                    mProgress = ((growth - levelValueNeed1) * 100) / (levelValueNeed2 - levelValueNeed1) / 5 + 40;
                    mValueNextTv.setText(levelValueNeed2 + "");
                    break;
                case 3:
                    mProgress = ((growth - levelValueNeed2) * 100) / (levelValueNeed3 - levelValueNeed2) / 5 + 60;
                    mValueNextTv.setText(levelValueNeed3 + "");
                    break;
                case 4:
                    mProgress = ((growth - levelValueNeed3) * 100) / (levelValueNeed4 - levelValueNeed3) / 5 + 80;
                    mValueNextTv.setText(levelValueNeed4 + "");
                    break;
                // Top level: the bar is full, and mValueNextTv keeps whatever text it already had.
                case 5:
                    mProgress = 100;
                    break;
                // A level outside 0 to 5 that got past the list lookups above changes neither
                // mProgress nor mValueNextTv, although the texts and colors above were already set
                // and no row is highlighted.
                default:
                    break;
            }
        }
    }

    /**
     * 返回进度条百分比
     *
     * @return 百分比
     */
    public int getBarProgress() {
        // Returns the value stored by the last initMemberLevelView call; it is not read back from
        // the bar.
        return mProgress;
    }

    /**
     * 更新进度条
     * @param progress 进度
     */
    public void updateBar(int progress){
        // The only place the bar moves, so call it after initMemberLevelView, for example with
        // getBarProgress(), to make the bar match the texts.
        mProgressBar.setProgress(progress);
    }
}
