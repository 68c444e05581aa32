package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push client's service that the app subclasses; the push service is not
 * rebuilt, so it binds nothing.
 */
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always gives null in this stub, whereas the SDK's service is the one its push
        // core binds to.
        return null;
    }
}
