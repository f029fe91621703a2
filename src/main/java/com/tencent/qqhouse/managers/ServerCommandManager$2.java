package com.tencent.qqhouse.managers;

import com.tencent.qqhouse.config.Constants;
import com.tencent.qqhouse.utils.FileUtils;

class ServerCommandManager$2 implements Runnable {
    final ServerCommandManager manager;

    ServerCommandManager$2(ServerCommandManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Deletes whatever Constants.CACHE_DIR names. The result is not checked or reported.
        FileUtils.delete(Constants.CACHE_DIR);
    }
}
