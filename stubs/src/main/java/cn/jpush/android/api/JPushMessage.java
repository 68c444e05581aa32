package cn.jpush.android.api;

/**
 * Stand-in for the push client's tag/alias operation result.
 */
public class JPushMessage {

    /**
     * Only alias, sequence and error code are kept here; the SDK's result also carries tags and a
     * mobile number, which this stub lacks.
     */
    private final String alias;
    private final int sequence;
    private final int errorCode;

    public JPushMessage(String alias, int sequence, int errorCode) {
        this.alias = alias;
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{alias=" + alias + ", sequence=" + sequence + ", errorCode=" + errorCode + "}";
    }
}
