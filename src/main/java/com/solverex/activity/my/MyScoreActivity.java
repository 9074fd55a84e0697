/*
 * Shows the signed-in account's points, rank, level, nickname and a list of reward rules, all
 * fetched by one async request that onCreate starts. When the request succeeds, onTaskResult fills
 * the header views and copies score, rank and mobile into the session account, which it saves. It
 * then splits the rule list by reward type into two groups, flags the first entry of each group as
 * a title, and passes the joined list to showScoreList. showScoreList inflates one row per entry
 * into scoreListLayout. A radio group switches between two tab contents, and the first tab starts
 * selected.
 */
package com.solverex.activity.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.MyScoreBean;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.widget.MyScoreLevelView;

import java.util.ArrayList;

/**
 *  积分等级
 */

public class MyScoreActivity extends BaseTaskActivity implements View.OnClickListener {

	TextView phoneText;
	TextView integralText;
	TextView rankingText;
	TextView levelText;
	TextView nicknameText;
	LinearLayout scoreListLayout;

	ImageView photoImage;
	
    RadioGroup tabGroup;
    RadioButton tab1Button;
    RadioButton tab2Button;
    View tabContent1;
    View tabContent2;
    
    /**
     * Receives the customer level from the score response and sets the level icon with it.
     */
    MyScoreLevelView levelView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score);
		
		// Views are bound before the request is sent, because onTaskResult writes straight into
		// these fields.
		initViews();
		requestScore();//请求积分数据
		
		// The avatar comes from the session account, so it is skipped when no account is stored.
		AccountLoginBean.Data.Account account = AccountSession.getInstance().getAccount2();
		if (account != null) {
			ImageLoaderUtils.displayRoundedImage(AccountSession.getInstance().getAccount2().getHead(), photoImage, 0, 90);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		setBackImageView(this);
		setCommonTitleText(R.string.points_level);

        tabGroup = (RadioGroup) findViewById(R.id.tab);
        tabContent1 = findViewById(R.id.tab_content1);
        tabContent2 = findViewById(R.id.tab_content2);
		phoneText = (TextView) findViewById(R.id.tv_phone);
        integralText = (TextView) findViewById(R.id.tv_integral);
        rankingText = (TextView) findViewById(R.id.tv_ranking);
        levelText = (TextView) findViewById(R.id.tv_level);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
		scoreListLayout = (LinearLayout) findViewById(R.id.scorelist);

		photoImage = (ImageView) findViewById(R.id.iv_photo);

        tab1Button = (RadioButton)findViewById(R.id.tab1);
        tab2Button = (RadioButton)findViewById(R.id.tab2);
        levelView = (MyScoreLevelView) findViewById(R.id.myscore_view);
        
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than tab1 shows the second content, so a third button would
				// also land there.
				if (checkedId == R.id.tab1) {
					tabContent1.setVisibility(View.VISIBLE);
					tabContent2.setVisibility(View.GONE);
				} else {
					tabContent1.setVisibility(View.GONE);
					tabContent2.setVisibility(View.VISIBLE);					
				}
			}
		});
        // Checking tab1 here fires the listener once, which sets the starting visibility of both
        // contents.
        tabGroup.check(R.id.tab1);

	}

    /**
     *  请求积分数据
     */
    private void requestScore() {
        // The id 1040 is the key that onTaskResult switches on, so the two must match.
        requestAsync(1040, "HomePage/Score", MyScoreBean.class);
    }

	@Override
	public void onTaskResult(int taskId, Object task, BaseBean baseBean) {
		super.onTaskResult(taskId, task, baseBean);
		switch (taskId) {
            case 1040:
                // On failure the server message is shown as a toast and the views keep their
                // current values.
                if (baseBean.isStatusSuccess()) {
                	MyScoreBean myScore = (MyScoreBean) baseBean;
                	MyScoreBean.Data data = myScore.getData();
                	// A null data block leaves every view untouched.
                	if (data != null) {
                		//手机号码
                		phoneText.setText(data.getCustomermobile());
                		//积分
                		integralText.setText(data.getScore());
                		//排名
                		rankingText.setText(data.getRank());
                		//级别
                		levelText.setText(String.valueOf(data.getCustomerlevel()));
                		//昵称
                		String nickname = data.getNickname();
                		// A null or empty nickname falls back to the default nickname string.
                		nicknameText.setText(TextUtils.isEmpty(nickname)?getString(R.string.myscore_nickname_def):nickname);
                		//保存数据
        				AccountLoginBean.Data.Account account = AccountSession.getInstance().getAccount2();
        				// Updates the stored session account so other screens read the fresh
        				// score, rank and mobile; nothing is saved when no account is signed in.
        				if (account != null) {
        					account.setScore(data.getScore());
        					account.setRank(data.getRank());
        					account.setMobile(data.getCustomermobile());
        					AccountSession.getInstance().saveAccount(account);
        				}
        				//设置等级图标
        				levelView.setCurLevel(data.getCustomerlevel());
                		//显示列表
                		ArrayList<MyScoreBean.Score> list = data.getListscore();
                		// A null or empty list skips showScoreList entirely, so rows already in
                		// scoreListLayout stay on screen.
                		if (list != null && list.size() > 0) {
                			//处理数据，增加标题
                			ArrayList<MyScoreBean.Score> tempList = new ArrayList<MyScoreBean.Score>();
                			ArrayList<MyScoreBean.Score> tempList2 = new ArrayList<MyScoreBean.Score>();
                			int size = list.size();
                			//分类
							for (int i = 0; i < size; i++) {
								MyScoreBean.Score temp = list.get(i);
								// Entries with a reward type other than 0 or 1 fall into neither
								// group and are dropped.
								if (temp.getRewardtype() == 0) {
									tempList.add(temp);
								} else if (temp.getRewardtype() == 1){
									tempList2.add(temp);
								}
							}
							//添加标题
							if (tempList.size() > 0) 
								tempList.get(0).setIstitle(true);
							// Only the first entry of each group gets the title flag, so each
							// section header appears once; types [1,0,1,0] become [0a(title), 0b,
							// 1a(title), 1b].
							if (tempList2.size() > 0) 
								tempList2.get(0).setIstitle(true);
							//全部加入列表中
							tempList.addAll(tempList2);
							// The type 0 group always comes first, followed by the type 1 group.
							showScoreList(tempList);
						}
                	}
                } else {
                    showToast(baseBean.getMsg());
                }
                break;
		}

	}

	private void showScoreList(ArrayList<MyScoreBean.Score> list) {
        // Old rows are cleared first, so a repeated result rebuilds the list instead of appending
        // to it.
        scoreListLayout.removeAllViews();
        int size = list.size();
        for (int i = 0; i < size; i++) {        	 	
			View view = LayoutInflater.from(mContext).inflate(R.layout.my_score_rule_item, null);
			View type1Layout = view.findViewById(R.id.view_type1);
			View type2Layout = view.findViewById(R.id.view_type2);
			View type1Title = view.findViewById(R.id.view_type1_title);
			View type2Title = view.findViewById(R.id.view_type2_title);
			TextView type1Value1 = (TextView) view.findViewById(R.id.view_type1_value1);
			TextView type1Value2 = (TextView) view.findViewById(R.id.view_type1_value2);
			TextView type1Value3 = (TextView) view.findViewById(R.id.view_type1_value3);
			
			TextView type2Value1 = (TextView) view.findViewById(R.id.view_type2_value1);
			TextView type2Value2 = (TextView) view.findViewById(R.id.view_type2_value2);
			
			View lastLine = view.findViewById(R.id.last_line);
			View header1Line = view.findViewById(R.id.title_divider_line1);
			View header2Line = view.findViewById(R.id.title_divider_line2);
			// 执行数据项点赋值操作
			MyScoreBean.Score score = list.get(i);
			// Only the final row shows the bottom line.
			if (i == size-1) {
				lastLine.setVisibility(View.VISIBLE);
			}else{
				lastLine.setVisibility(View.GONE);
			}
			if (score.getRewardtype() == 0) {
				type1Layout.setVisibility(View.VISIBLE);
				type2Layout.setVisibility(View.GONE);
				if (score.istitle()) {
					type1Title.setVisibility(View.VISIBLE);
				} else {
					type1Title.setVisibility(View.GONE);
				}
				// Only row 0 hides its header divider; every other row keeps the visibility the
				// layout gives it.
				if (i==0) {
					header1Line.setVisibility(View.GONE);
				}
				type1Value1.setText(score.getRemark());
				type1Value2.setText(score.getGetscore());
				// A ceiling of 0 is shown as the "none" string, and any other value as its number.
				type1Value3.setText(score.getScoreceiling() == 0?getString(R.string.none):String.valueOf(score.getScoreceiling()));
			} else if (score.getRewardtype() == 1){
				type1Layout.setVisibility(View.GONE);
				type2Layout.setVisibility(View.VISIBLE);
				if (score.istitle()) {
					type2Title.setVisibility(View.VISIBLE);
				} else {
					type2Title.setVisibility(View.GONE);
				}
				if (i==0) {
					header2Line.setVisibility(View.GONE);
				}
				type2Value1.setText(score.getRemark());
				type2Value2.setText(score.getGetscore());
			}
			scoreListLayout.addView(view);
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar back button, registered through setBackImageView(this), simply closes the
		// screen.
		case R.id.titlebar_left_button:
			finish();
			break;

		default:
			break;
		}

	}
}
