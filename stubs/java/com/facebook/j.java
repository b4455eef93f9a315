/*
 * Stand-in for the Facebook SDK's callback manager: keeps the callback registered per request
 * code and turns that code's activity result into it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface j {
    /** False when no callback is registered for requestCode. */
    boolean a(int requestCode, int resultCode, Intent data);

    /** RESULT_OK gives callback.b(reader.read(data or an empty intent)), or c() if that is null. */
    <T> void register(int requestCode, l<T> callback, Reader<T> reader);

    interface Reader<T> {
        T read(Intent data);
    }

    final class a_2 {
        public static j a() {
            Map<Integer, Handler> handlers = new HashMap<>();
            return new j() {
                @Override
                public boolean a(int requestCode, int resultCode, Intent data) {
                    Handler handler = handlers.get(requestCode);
                    if (handler != null) {
                        handler.deliver(resultCode, data);
                    }
                    return handler != null;
                }

                @Override
                public <T> void register(int requestCode, l<T> callback, Reader<T> reader) {
                    handlers.put(requestCode,
                            (resultCode, data) -> deliver(callback, reader, resultCode, data));
                }
            };
        }

        private interface Handler {
            void deliver(int resultCode, Intent data);
        }

        private static <T> void deliver(l<T> callback, Reader<T> reader, int code, Intent data) {
            if (code == Activity.RESULT_CANCELED) {
                callback.a();
                return;
            }
            Intent answer = data != null ? data : new Intent();
            T result = code == Activity.RESULT_OK ? reader.read(answer) : null;
            if (result != null) {
                callback.b(result);
                return;
            }
            String error = answer.getStringExtra("error");
            callback.c(new n(error != null ? error : "No result, result code " + code));
        }
    }
}
