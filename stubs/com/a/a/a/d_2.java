/*
 * Stand-in for the ad service's listener base class (see a_2); the stand-in banner calls none of
 * these, as it asks no server for an ad.
 */
package com.a.a.a;

public abstract class d_2 {
    /** An ad failed to arrive. */
    public abstract void a(c_2.a errorCode);

    /** An ad arrived. */
    public abstract void b();

    /** An ad opened a URL. */
    public abstract void c();
}
