/*
 * Stand-in for the Facebook SDK's callback interface: b(result) success, a() cancel, c(error).
 */
package com.facebook;

public interface l<T> {
    void b(T result);

    void a();

    void c(n error);
}
