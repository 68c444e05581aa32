package cn.jpush.android.api;

/**
 * Stand-in for the push client's custom (pass-through) message: its text.
 */
public class CustomMessage {

    public String message;

    @Override
    public String toString() {
        return "CustomMessage{message=" + message + "}";
    }
}
