/*
 * Stand-in for the Facebook SDK's callback manager: keeps the callback registered per request
 * code and turns that code's activity result into it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    /** False when no callback is registered for requestCode. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * RESULT_OK gives callback.onSuccess(reader.read(data or an empty intent)), or onError() if
     * that is null.
     */
    <T> void register(int requestCode, FacebookCallback<T> callback, Reader<T> reader);

    interface Reader<T> {
        T read(Intent data);
    }

    final class Factory {
        public static CallbackManager create() {
            Map<Integer, Handler> handlers = new HashMap<>();
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Handler handler = handlers.get(requestCode);
                    if (handler != null) {
                        handler.deliver(resultCode, data);
                    }
                    return handler != null;
                }

                // register is not part of the SDK's public CallbackManager, where callbacks are
                // registered by the dialogs' and LoginManager's own registerCallback methods; here
                // those registerCallback methods call it.
                @Override
                public <T> void register(int requestCode, FacebookCallback<T> callback, Reader<T> reader) {
                    handlers.put(requestCode,
                            (resultCode, data) -> deliver(callback, reader, resultCode, data));
                }
            };
        }

        private interface Handler {
            void deliver(int resultCode, Intent data);
        }

        private static <T> void deliver(FacebookCallback<T> callback, Reader<T> reader, int code,
                Intent data) {
            if (code == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            Intent answer = data != null ? data : new Intent();
            T result = code == Activity.RESULT_OK ? reader.read(answer) : null;
            if (result != null) {
                callback.onSuccess(result);
                return;
            }
            String error = answer.getStringExtra("error");
            callback.onError(new FacebookException(error != null ? error : "No result, result code " + code));
        }
    }
}
