package net.garrario.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's fake TabHost shadow, so that the real TabHost fills its TabWidget. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
