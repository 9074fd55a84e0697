/*
 * Models one message between a sender and a receiver, with a content type, text, an optional voice
 * URL, a state and two timestamps. The id comes from BaseEntity through this.id, not from a field
 * declared here. Objects are built only through the two constructors: one leaves id at its
 * inherited value and one sets it. The setters then change fields in place.
 */
package com.solverex.task.bean;

/**
 * 消息实体类
 */
public class Message extends BaseEntity {
    /**
     * These keys match the field names letter for letter; for example, MSGTYPE equals "msgType"
     * and SENDEDTIME equals "sendedTime". There is no key for id.
     */
    public final static String MSGTYPE = "msgType";
    public final static String CONTENT = "content";
    public final static String VOICEURL = "voiceUrl";
    public final static String FROMUSER = "fromUser";
    public final static String TOUSER = "toUser";
    public final static String MSGSTATE = "msgState";
    public final static String CREATEDTIME = "createdTime";
    public final static String SENDEDTIME = "sendedTime";

    // 消息的类型
    private MsgEnum.MSG_CONTENT_TYPE msgType;
    // 消息的内容
    private String content;
    // 语音消息的URL
    private String voiceUrl;
    // 消息的状态
    private MsgEnum.MSG_STATE msgState;
    // 消息发送者
    private String fromUser;
    // 消息的接收者
    private String toUser;
    // 消息创建的时间
    private long createdTime;
    // 消息发送的时间
    private long sendedTime;

    public MsgEnum.MSG_CONTENT_TYPE getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgEnum.MSG_CONTENT_TYPE msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public MsgEnum.MSG_STATE getMsgState() {
        return msgState;
    }

    public void setMsgState(MsgEnum.MSG_STATE msgState) {
        this.msgState = msgState;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getSendedTime() {
        return sendedTime;
    }

    public void setSendedTime(long sendedTime) {
        this.sendedTime = sendedTime;
    }

    /**
     * Constructor for a message with no id: id is not touched here, so it keeps whatever the base
     * class gives it. Because the class declares constructors, Java gives it no no-argument one.
     */
    public Message(MsgEnum.MSG_CONTENT_TYPE msgType, String content, String voiceUrl,
                   MsgEnum.MSG_STATE msgState, String fromUser, String toUser,
                   long createdTime, long sendedTime) {
        this.msgType = msgType;
        this.content = content;
        this.voiceUrl = voiceUrl;
        this.msgState = msgState;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.createdTime = createdTime;
        this.sendedTime = sendedTime;
    }

    /**
     * Same as the first constructor, but also stores the given id, for a message that already has
     * one.
     */
    public Message(long id, MsgEnum.MSG_CONTENT_TYPE msgType, String content, String voiceUrl,
                   MsgEnum.MSG_STATE msgState, String fromUser, String toUser,
                   long createdTime, long sendedTime) {
        this.id = id;
        this.msgType = msgType;
        this.content = content;
        this.voiceUrl = voiceUrl;
        this.msgState = msgState;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.createdTime = createdTime;
        this.sendedTime = sendedTime;
    }

    @Override
    public String toString() {
        // Prints fields in a fixed order with msgState moved to the end, each as "name = value"
        // and separated by commas. Null strings print as "null".
        return "id = " + this.id + ","
                + "msgType = " + this.msgType + ","
                + "content = " + this.content + ","
                + "voiceUrl = " + this.voiceUrl + ","
                + "fromUser = " + this.fromUser + ","
                + "toUser = " + this.toUser + ","
                + "createdTime = " + this.createdTime + ","
                + "sendedTime = " + this.sendedTime + ","
                + "msgState = " + this.msgState;

    }

}
