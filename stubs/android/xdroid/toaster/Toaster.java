// Stand-in for the xdroid-toaster library (not served here): shows a real Android Toast on the
// main thread, from any thread, without the caller handing in a Context.
package xdroid.toaster;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class Toaster {

    private Toaster() {
    }

    public static void toast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void toastLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        Runnable showToast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityThread.currentApplication(), text, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showToast);
        }
    }
}
