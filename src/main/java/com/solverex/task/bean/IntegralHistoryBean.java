/*
 * Carries a points history. Data pairs a total score, kept as a String, with a list of Item
 * records whose score is an int. Totals and per-item values therefore have different types, and
 * nothing here adds the items up to check the total.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IntegralHistoryBean extends BaseBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        private String totalscore;
        private ArrayList<Item> items;

        public String getTotalscore() {
            return totalscore;
        }

        public ArrayList<Item> getItems() {
            return items;
        }

        /**
         * Inner class of the static Data, so creating an Item needs a Data instance. It exposes
         * getters only.
         */
        public class Item implements Serializable {
            private String title;
            private String tradeid;
            private String time;
            private int score;

            public String getTitle() {
                return title;
            }

            public String getTradeid() {
                return tradeid;
            }

            public String getTime() {
                return time;
            }

            public int getScore() {
                return score;
            }
        }
    }
}
