/*
 * Enumerates message categories, each with an int type code and a text description, and resolves a
 * code back to its constant by a linear scan over values().
 */
package com.norvizo.drarivik.client.enums;

public enum EnumMessageType {
    REGISTER_TYPE(1,"注册"),
    CHAT_TYPE(5,"聊天消息类型"),
    INVITED_TYPE(6,"受邀消息类型"),
    SYS_NOTIFY_TYPE(7,"系统通知消息类型"),
    NOTIFY_TYPE(8,"平台通知公告类型"),
    SINGLE_LOGIN_TYPE(9,"单点登录类型"),
    POLICE_SUSPECT_TYPE(10,"涉控人员入住预警"),
    MOMENT_REMIND_TYPE(11,"邻里圈消息提醒");

    private String disc;
    private int type;

    private EnumMessageType(int enumValue , String disc){
        this.type = enumValue ;
        this.disc = disc ;
    }
    /**
     * Returns the first constant whose type equals the argument, or null when none does; for
     * example, 4 gives null.
     */
    public static EnumMessageType getEnum(int type){
        for(EnumMessageType messageType : EnumMessageType.values()){
            if(messageType.getType()==type)return messageType;
        }
        return null;
    }
    public static boolean is(int value) {
        for (EnumMessageType messageType:EnumMessageType.values())
        {
            if (messageType.getType() == value)
            {
                return true;
            }
        }
        return false;
    }
    public String getDisc() {
        return disc;
    }



    public int getType() {
        return type;
    }

    public void setDisc(String disc) {
        this.disc = disc;
    }



    /**
     * The setters change the shared enum constant, so a new type changes what getEnum and is match
     * for every caller.
     */
    public void setType(int type) {
        this.type = type;
    }
}
