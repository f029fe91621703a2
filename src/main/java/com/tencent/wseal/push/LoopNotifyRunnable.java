/*
 * Runnable posted on NotifyService's handler; each run calls loopNotify, which may post it again.
 */
package com.tencent.wseal.push;

class LoopNotifyRunnable implements Runnable {

    final NotifyService service;

    LoopNotifyRunnable(NotifyService service) {
        super();
        this.service = service;
    }

    @Override
    public void run() {
        service.loopNotify();
    }
}
