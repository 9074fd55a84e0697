package com.solverex.activity.healthy.homepage;

import android.content.Context;

import com.solverex.activity.healthy.SocialGroupListAdapter;
import com.solverex.task.bean.SocialGroupListBean;

import java.util.ArrayList;

/**
 * Topics of one user's circle homepage (HomepageActivity). Rows are those of the topic tabs;
 * every topic is the homepage owner's, so the owner's target (setTarget) marks them all and a tap
 * on the author stays on this page.
 */
public class TopicGroupListAdapter extends SocialGroupListAdapter {

    private int mTarget;

    public TopicGroupListAdapter(Context context, ArrayList<SocialGroupListBean.Topic> list, int tab) {
        super(context, list, tab);
    }

    /**
     * Target of the homepage owner; 1 marks a special user.
     */
    public void setTarget(int target) {
        mTarget = target;
    }

    /**
     * Counts and like state of a topic as the topic details left them.
     */
    public void updateItem(int topicId, int likes, int comments, boolean mylike) {
        for (int i = 0; i < getCount(); i++) {
            SocialGroupListBean.Topic topic = (SocialGroupListBean.Topic) getItem(i);
            if (topic.getTopicid() == topicId) {
                topic.setLikes(likes);
                topic.setComments(comments);
                topic.setIlike(mylike);
            }
        }
    }

    @Override
    protected int getTarget(SocialGroupListBean.Topic topic) {
        return mTarget;
    }

    @Override
    protected void onAuthorClick(SocialGroupListBean.Topic topic) {
        // The author is the owner of this homepage.
    }
}
