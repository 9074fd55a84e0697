/*
 * Response bean whose data list holds email templates, each carrying only a content string behind
 * plain getters and setters.
 */
package com.solverex.task.bean;

import java.util.ArrayList;

public class EmailTemplateBean extends BaseBean {
    private ArrayList<EmailTemplate> data;

    public ArrayList<EmailTemplate> getData() {
        return data;
    }

    public void setData(ArrayList<EmailTemplate> data) {
        this.data = data;
    }

    public static class EmailTemplate{
        String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

}
