/* Stand-in for the ad service's listener (not the real ad SDK): a() ad received, b() no ad. */
package com.google.ads;

public interface AdListener {
    void a();

    void b();

    void c();

    void d();

    void e();
}
