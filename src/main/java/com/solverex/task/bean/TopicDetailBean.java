/*
 * Carries one topic's detail. Data pairs an Info record for the topic with a list of Item records,
 * each linking a from side and a to side by nickname and community id. Info and Item are
 * non-static inner classes with only getters, so nothing here changes them after they are filled.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicDetailBean extends BaseBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static nested holder. Both fields start null and have no setters here, so either may stay
     * null, for example when no items were set.
     */
    public static class Data implements Serializable {

        private Info info;
        private ArrayList<Item> items;

        public Info getInfo() {
            return info;
        }

        public ArrayList<Item> getItems() {
            return items;
        }

    }

    /**
     * Holds the fields of the topic itself, including shareurl and logo. getImages returns the
     * same list object the record holds.
     */
    public class Info implements Serializable {
        private String time;
        private String icon;
        private String nickname;
        private int target;
        private String level;
        private int followstatus;
        private boolean ilike;
        private ArrayList<String> images;
        private boolean icomment;
        private String content;
        private String communityid;
        /**
         * likes and comments are int counts that read 0 when never set; ilike and icomment
         * likewise read false.
         */
        private int likes;
        private int comments;
        /**
         * topicid is an int here, while communityid is a String, so the two kinds of id cannot be
         * compared directly.
         */
        private int topicid;
        private String shareurl;
        private String logo;

        public String getContent() {
            return content;
        }

        public String getIcon() {
            return icon;
        }

        public int getTopicid() {
            return topicid;
        }

        public String getLevel() {
            return level;
        }

        public int getFollowstatus() {
            return followstatus;
        }

        public boolean isIlike() {
            return ilike;
        }

        public String getNickname() {
            return nickname;
        }

        public String getCommunityid() {
            return communityid;
        }

        public int getLikes() {
            return likes;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        public boolean isIcomment() {
            return icomment;
        }

        public int getComments() {
            return comments;
        }

        public int getTarget() {
            return target;
        }

        public String getTime() {
            return time;
        }

        public String getShareurl() {
            return shareurl;
        }

        public String getLogo() {
            return logo;
        }
    }

    /**
     * Each Item names both sides with separate nickname and community id pairs, and adds commentid
     * as a String plus the ismine flag.
     */
    public class Item implements Serializable {
        private String time;
        private String icon;
        private String fromnickname;
        private String fromcommunityid;
        private String tonickname;
        private String tocommunityid;
        private String level;
        private String content;
        private String commentid;
        private int target;
        private boolean ismine;

        public String getCommentid() {
            return commentid;
        }

        public String getIcon() {
            return icon;
        }

        public String getLevel() {
            return level;
        }

        public String getContent() {
            return content;
        }

        public String getFromnickname() {
            return fromnickname;
        }

        public String getFromcommunityid() {
            return fromcommunityid;
        }

        public String getTonickname() {
            return tonickname;
        }

        public String getTocommunityid() {
            return tocommunityid;
        }

        public String getTime() {
            return time;
        }

        public int getTarget() {
            return target;
        }

        /**
         * Named ismine rather than isIsmine; it returns the raw boolean field.
         */
        public boolean ismine() {
            return ismine;
        }
    }
}
