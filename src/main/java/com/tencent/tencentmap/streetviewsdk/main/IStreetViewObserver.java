/*
 * Callbacks for overlay loading, network and parse failures, and finished street loads.
 */
package com.tencent.tencentmap.streetviewsdk.main;

import com.tencent.tencentmap.streetviewsdk.overlay.OverlayManager;

public interface IStreetViewObserver {
    void onLoadOverlay(OverlayManager overlayManager);

    boolean onNetException();

    boolean onParserException();

    void onStreetLoaded();
}
