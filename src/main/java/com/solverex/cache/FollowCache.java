package com.solverex.cache;

import com.solverex.task.bean.FollowPeopleBean;

import java.util.ArrayList;

/**
 * In-memory state shared by the screens of the logged-in user: the care list, and the counts of
 * new fans (pageNum) and new comments (pageSize) behind the health circle's red dots. Nothing is
 * stored; logout calls reset.
 */
public class FollowCache {

    private static FollowCache instance;

    private ArrayList<FollowPeopleBean.Cares> cares;
    private int pageNum;
    private int pageSize;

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
    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * The number of new comments.
     */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Forgets the care list and both counts.
     */
    public void reset() {
        cares = null;
        pageNum = 0;
        pageSize = 0;
    }
}
