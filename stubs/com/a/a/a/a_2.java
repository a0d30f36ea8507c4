/*
 * Stand-in for the ad service's banner view: the ad SDK is not served by any registry and is not
 * rebuilt here. It shows a plain banner area in the given background colour and asks no server
 * for anything.
 */
package com.a.a.a;

import android.content.Context;
import android.view.View;

public class a_2 extends View {
    public enum d { SP, TABLET }

    public a_2(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
    }

    public void setAdFrameSize(d size) {
        setMinimumHeight(size == d.TABLET ? 90 : 50);
    }

    public void setAdListener(d_2 listener) {
    }

    public void setReloadWithVisibilityChanged(boolean reload) {
    }

    public void setFillerRetry(boolean retry) {
    }

    public void setAdBackGroundColor(int color) {
        setBackgroundColor(color);
    }

    /** Starts showing the banner area. */
    public void b() {
        setVisibility(VISIBLE);
    }

    /** Stops showing it. */
    public void c() {
        setVisibility(INVISIBLE);
    }
}
