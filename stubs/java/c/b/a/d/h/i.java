/*
 * Stand-in for Google Play services' Task (obfuscated name, as the app calls it): a finished
 * task; n() tells whether it succeeded, j() is its result, b() hands it to a listener on the
 * main looper.
 */
package c.b.a.d.h;

import android.os.Handler;
import android.os.Looper;

public class i<T> {
    private final T result;
    private final boolean successful;

    public i(T result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    public boolean n() {
        return successful;
    }

    public T j() {
        return result;
    }

    public i<T> b(final d_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(this));
        return this;
    }
}
