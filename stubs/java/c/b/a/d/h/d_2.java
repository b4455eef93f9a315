/*
 * Stand-in for Google Play services' task completion listener (obfuscated name, as the app
 * calls it): a() is called with the finished task.
 */
package c.b.a.d.h;

public interface d_2<T> {
    void a(i<T> task);
}
