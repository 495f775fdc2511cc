package cn.jpush.android.api;

/**
 * Stand-in for JPush's alias/tag operation result: the alias, the operation's sequence number and
 * its error code (0 is success).
 */
public class JPushMessage {

    private final String alias;
    private final int sequence;
    private final int errorCode;

    public JPushMessage(String alias, int sequence, int errorCode) {
        this.alias = alias;
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    /**
     * JPush's class has getters; here only toString shows the fields.
     */
    @Override
    public String toString() {
        return "JPushMessage{alias='" + alias + "', sequence=" + sequence + ", errorCode=" + errorCode + "}";
    }
}
