package com.tencent.qqhouse.im.manager;

import java.util.TimerTask;

/**
 * Each firing of this task on the Timer's thread calls updateRedDot.
 */
class IMBottomRedDotManager$1 extends TimerTask {
    final IMBottomRedDotManager manager;

    IMBottomRedDotManager$1(IMBottomRedDotManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.updateRedDot();
    }
}
