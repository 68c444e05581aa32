/*
 * Empty subclass of JPush's JCommonService; all behaviour comes from the SDK.
 */
package com.mimelix.plugin.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
