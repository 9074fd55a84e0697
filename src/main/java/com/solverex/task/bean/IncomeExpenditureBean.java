/*
 * Wraps a list of income and expenditure entries and a years string in a BaseBean subclass. Data
 * groups the list with the years value. Each Incomeexpenditure entry holds display strings only,
 * including the amount, which stays text and is never parsed here.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IncomeExpenditureBean extends BaseBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = -6278143819782344998L;
        /**
         * The getter returns this same list reference, not a copy, so changes made through it show
         * up here. The list is null until something outside this class fills it.
         */
        private ArrayList<Incomeexpenditure> incomeexpenditure;
        private String years;

        public ArrayList<Incomeexpenditure> getIncomeexpenditure() {
            return incomeexpenditure;
        }

        public String getYears() {
            return years;
        }
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing IncomeExpenditureBean. It
     * has no setters, so the class's own methods never change its fields.
     */
    public class Incomeexpenditure implements Serializable {

        private String headimage;
        private String title;

        private String shorttitle;
        private String monthandday;
        private String amount;

        public String getHeadimage() {
            return headimage;
        }

        public String getTitle() {
            return title;
        }

        public String getShorttitle() {
            return shorttitle;
        }

        public String getMonthandday() {
            return monthandday;
        }

        public String getAmount() {
            return amount;
        }

    }
}
