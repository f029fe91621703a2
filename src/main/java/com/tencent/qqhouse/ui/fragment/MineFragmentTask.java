/*
 * Runnable that calls refresh on the MineFragment it was built with each time it runs.
 */
package com.tencent.qqhouse.ui.fragment;

class MineFragmentTask implements Runnable {
    final MineFragment owner;

    MineFragmentTask(MineFragment mineFragment) {
        this.owner = mineFragment;
    }

    @Override
    public void run() {
        this.owner.refresh();
    }
}
