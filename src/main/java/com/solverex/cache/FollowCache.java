package com.solverex.cache;

import com.solverex.task.bean.FollowPeopleBean;

import java.util.ArrayList;

/**
 * In-memory state shared by the screens of the logged-in user: the care list, and the counts of
 * new fans and new comments behind the health circle's red dots. Nothing is stored; logout calls
 * reset.
 */
public class FollowCache {

    private static FollowCache instance;

    private ArrayList<FollowPeopleBean.Cares> cares;
    private int newFansCount;
    private int newCommentCount;

    private FollowCache() {
    }

    public static FollowCache getInstance() {
        if (instance == null) {
            instance = new FollowCache();
        }
        return instance;
    }

    /**
     * @return the cached care list, or null until a care list has been loaded
     */
    public ArrayList<FollowPeopleBean.Cares> getCares() {
        return cares;
    }

    public void setCares(ArrayList<FollowPeopleBean.Cares> cares) {
        this.cares = cares;
    }

    /**
     * The number of new fans.
     */
    public int getNewFansCount() {
        return newFansCount;
    }

    public void setNewFansCount(int newFansCount) {
        this.newFansCount = newFansCount;
    }

    /**
     * The number of new comments.
     */
    public int getNewCommentCount() {
        return newCommentCount;
    }

    public void setNewCommentCount(int newCommentCount) {
        this.newCommentCount = newCommentCount;
    }

    /**
     * Forgets the care list and both counts.
     */
    public void reset() {
        cares = null;
        newFansCount = 0;
        newCommentCount = 0;
    }
}
