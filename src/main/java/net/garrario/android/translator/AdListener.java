/*
 * Logs each ad callback under the "TextTrans" tag. When the failure callback gets an error code
 * other than EXCEED_LIMIT or NEED_CONNECTION, it calls b() on the view passed to the constructor,
 * if that view is not null.
 */
package net.garrario.android.translator;

import android.util.Log;

import com.a.a.a.c_2;
import com.a.a.a.d_2;

public class AdListener extends d_2 {
    private com.a.a.a.a_2 adView;

    public AdListener(com.a.a.a.a_2 adView) {
        this.adView = adView;
    }

    @Override
    public void a(c_2.a errorCode) {
        Log.d("TextTrans", "onFailedToReceiveAd");

        switch (errorCode) {
        case EXCEED_LIMIT:
        case NEED_CONNECTION: // No need to remove
            break;
        default:
            if (adView != null) adView.b();
        }
    }

    @Override
    public void b() {
        Log.d("TextTrans", "onReceiveAd");
    }

    @Override
    public void c() {
        Log.d("TextTrans", "onOpenUrl");
    }
}
