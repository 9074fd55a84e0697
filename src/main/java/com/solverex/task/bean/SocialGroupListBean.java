/*
 * Groups three record types under one BaseBean. Data can hold lists of Type, Topic and Moment
 * records, plus one single Moment and one single Topic, so the same class can carry list results,
 * a single entry, or both. Topic and Moment have setters for counts and flags, so their objects
 * can be updated in place after being read. Type and Data are read-only through their methods.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 团动态列表数据bean
 */
public class SocialGroupListBean extends BaseBean implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can exist without an outer bean. It declares no serialVersionUID,
     * so Java derives one from the class's shape.
     */
    public static class Data implements Serializable {
        private ArrayList<Type> types;
        private ArrayList<Topic> topics;
        private ArrayList<Topic> recommendtopics;
        private ArrayList<Moment> moments;
        private Moment item;
        private Topic topic;

        public Topic getTopic() {
            return topic;
        }

        public Moment getItem() {
            return item;
        }

        public ArrayList<Topic> getTopics() {
            return topics;
        }

        public ArrayList<Type> getTypes() {
            return types;
        }

        public ArrayList<Topic> getRecommendtopics() {
            return recommendtopics;
        }

        public ArrayList<Moment> getMoments() {
            return moments;
        }
    }

    /**
     * Non-static inner class, so each Topic is bound to an enclosing SocialGroupListBean. Only
     * likes, ilike, followstatus and comments have setters, so these four are the only fields that
     * can change after an object is filled. The rest are read-only through the class's methods.
     */
    public class Topic implements Serializable {
        private String time;
        private int topicid;
        private String communityid;
        private String icon;
        private String nickname;
        private int target;
        private String level;
        private int followstatus;
        private String content;
        /**
         * pvs, comments and likes are int counts that read 0 when never set.
         */
        private int pvs;
        private int comments;
        private int likes;
        private boolean ilike;
        private ArrayList<String> images;

        public String getTime() {
            return time;
        }

        public int getTopicid() {
            return topicid;
        }

        public String getCommunityid() {
            return communityid;
        }

        public String getIcon() {
            return icon;
        }

        public String getNickname() {
            return nickname;
        }

        public int getTarget() {
            return target;
        }

        public String getLevel() {
            return level;
        }

        public int getFollowstatus() {
            return followstatus;
        }

        public String getContent() {
            return content;
        }

        public int getPvs() {
            return pvs;
        }

        public int getComments() {
            return comments;
        }

        public int getLikes() {
            return likes;
        }

        public boolean isIlike() {
            return ilike;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        /**
         * Each setter changes only its own field. Raising likes leaves ilike as it was unless
         * setIlike is also called.
         */
        public void setLikes(int likes) {
            this.likes = likes;
        }

        public void setIlike(boolean ilike) {
            this.ilike = ilike;
        }

        public void setFollowstatus(int followstatus) {
            this.followstatus = followstatus;
        }

        public void setComments(int comments) {
            this.comments = comments;
        }
    }

    /**
     * Read-only group of an int id, a title and an int count, bound to an enclosing outer bean
     * like Topic.
     */
    public class Type implements Serializable {
        private int typeid;
        private String title;
        private int count;

        public int getTypeid() {
            return typeid;
        }

        public String getTitle() {
            return title;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Inner record with setters for every field except candel, which can only be read. ishot and
     * candel read false when never set.
     */
    public class Moment implements Serializable {
        private int id;
        private String content;
        /**
         * hot is text, while ishot is a separate boolean. The two are set independently, and
         * nothing here keeps them consistent.
         */
        private String hot;
        private boolean ishot;
        private boolean allowcomment;
        private int commentcount;
        private int likecount;
        private boolean mylike;
        private ArrayList<String> images;
        private boolean icomment;
        private boolean candel;

        public boolean isCandel() {
            return candel;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getHot() {
            return hot;
        }

        public void setHot(String hot) {
            this.hot = hot;
        }

        public boolean isAllowcomment() {
            return allowcomment;
        }

        public void setAllowcomment(boolean allowcomment) {
            this.allowcomment = allowcomment;
        }

        public int getCommentcount() {
            return commentcount;
        }

        public void setCommentcount(int commentcount) {
            this.commentcount = commentcount;
        }

        public int getLikecount() {
            return likecount;
        }

        public void setLikecount(int likecount) {
            this.likecount = likecount;
        }

        public boolean isMylike() {
            return mylike;
        }

        public void setMylike(boolean mylike) {
            this.mylike = mylike;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        /**
         * Stores the given list reference itself, so later changes to that list show through
         * getImages.
         */
        public void setImages(ArrayList<String> images) {
            this.images = images;
        }

        public boolean isIcomment() {
            return icomment;
        }

        public void setIcomment(boolean icomment) {
            this.icomment = icomment;
        }

        /**
         * Getter for the ishot field. It is named ishot rather than isIshot, unlike the other
         * boolean getters.
         */
        public boolean ishot() {
            return ishot;
        }

        public void setIshot(boolean ishot) {
            this.ishot = ishot;
        }
    }

}
