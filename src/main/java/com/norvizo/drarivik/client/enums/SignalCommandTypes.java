/*
 * Lists call-signalling commands, each with a numeric id and a description, and maps an Integer id
 * back to its constant. A null id gives null from getStatus and false from is.
 */
package com.norvizo.drarivik.client.enums;

public enum SignalCommandTypes
{
    RING(180,"响铃"),
    ANSWER(200,"接听"),
    BUSY(486,"线路忙"),
    INVITE(861,"邀请"),
    ENTER(862,"进入房间"),
    CANCEL(863,"取消通话"),
    LEAVE(864,"离开房间、挂断"),
    OPEN_DOOR(865,"开门"),
    PHOTO(866,"呼叫图片");



    String _describe;
    int _id;

    SignalCommandTypes(Integer id, String describe)
    {
        this._id = id;
        this._describe = describe;
    }

    /**
     * 根据编号获取对应的枚举
     */
    public static SignalCommandTypes getStatus(Integer _id) {
        if (_id == null) {
            return null;
        }
        for (SignalCommandTypes type : SignalCommandTypes.values()) {
            // Compares by intValue so that boxed ids match by value rather than by reference; for
            // example, 865 yields OPEN_DOOR.
            if (type.getId().intValue()==_id.intValue()) {
                return type;
            }
        }
        return null;
    }
    public static boolean is(Integer value) {
        if(value == null)
        {
            return false;
        }
        for (SignalCommandTypes type:SignalCommandTypes.values())
        {
            if (type.getId().intValue() == value.intValue())
            {
                return true;
            }
        }
        return false;
    }
    public String getDescribe()
    {
        return this._describe;
    }
    public Integer getId()
    {
        return this._id;
    }
    /**
     * Unboxes the Integer that getId builds from the stored int.
     */
    public int getIntValue() {
        return this.getId();
    }


}
