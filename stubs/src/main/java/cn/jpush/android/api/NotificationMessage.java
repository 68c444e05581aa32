package cn.jpush.android.api;

/**
 * Stand-in for the push client's notification message: its title and text.
 */
public class NotificationMessage {

    /**
     * Only title and text exist here, while the SDK's message carries more fields, such as its
     * extras.
     */
    public String notificationTitle;
    public String notificationContent;

    @Override
    public String toString() {
        return "NotificationMessage{title=" + notificationTitle + ", content=" + notificationContent + "}";
    }
}
