package com.solverex.task.bean;

/**
 * The kinds of a Message's content and the states of its delivery. No code names a constant
 * yet, so both enums are empty.
 */
public class MsgEnum {

    public enum MSG_CONTENT_TYPE {
    }

    public enum MSG_STATE {
    }
}
