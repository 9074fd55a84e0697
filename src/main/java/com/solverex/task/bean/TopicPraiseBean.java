/*
 * Carries a list of Item records, each with a community id, icon, nickname and int target, all
 * readable through getters only. Data holds the list and returns it by reference.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicPraiseBean extends BaseBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        private ArrayList<Item> items;

        public ArrayList<Item> getItems() {
            return items;
        }

    }

    /**
     * Non-static inner class, so each Item belongs to an enclosing TopicPraiseBean instance.
     */
    public class Item implements Serializable {
        private String communityid;
        private String icon;
        private String nickname;
        private int target;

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

    }
}
