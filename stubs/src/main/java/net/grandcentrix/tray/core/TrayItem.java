package net.grandcentrix.tray.core;

/**
 * Stand-in for the tray preferences library's stored item: one key and its value as text.
 */
public class TrayItem {

    private final String mKey;
    private final String mValue;

    /**
     * Only the key and value are held; tray's item also records its module and its timestamps.
     */
    public TrayItem(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String key() {
        return mKey;
    }

    public String value() {
        return mValue;
    }
}
