/*
 * Runnable that calls processCommands on the ServerCommandManager given at construction, once each
 * time it runs.
 */
package com.tencent.qqhouse.managers;

class ServerCommandManager$1 implements Runnable {
    final ServerCommandManager manager;

    ServerCommandManager$1(ServerCommandManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.processCommands();
    }
}
