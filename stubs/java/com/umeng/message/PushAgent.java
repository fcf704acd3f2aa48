// Stand-in for the Umeng push SDK's PushAgent: no push service here; alias binding and unbinding
// succeed for any non-empty alias and report back on a worker thread, as the service would.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent sInstance;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) sInstance = new PushAgent();
        return sInstance;
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        answer("setAlias", alias, type, callBack);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        answer("deleteAlias", alias, type, callBack);
    }

    private void answer(String op, String alias, String type, UTrack.ICallBack callBack) {
        // Any non-empty alias succeeds here, with no server and no device registration involved,
        // unlike the Umeng push service.
        boolean ok = alias != null && !alias.isEmpty();
        String msg = op + (ok ? " ok: " : " failed, empty alias: ") + type + "=" + alias;
        if (callBack != null) new Thread(() -> callBack.onMessage(ok, msg)).start();
    }
}
