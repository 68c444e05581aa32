package cn.jpush.android.api;

/**
 * Stand-in for the push client's command result; the app only logs it.
 */
public class CmdMessage {
}
