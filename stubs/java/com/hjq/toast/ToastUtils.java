// Stand-in for the com.hjq:toast library (ToastUtils), which no registry serves; only the
// members this app uses.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static Application application;

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    /**
     * Shows a short toast; safe to call from any thread.
     */
    public static void show(CharSequence text) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show());
    }
}
