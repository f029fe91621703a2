/*
 * Handles messages sent to NotifyService's Messenger; only MSG_GOT is acted on. It reads uin and
 * msgs from the message data. With no data, the uin is "" and the messages are null, which
 * ShowNotifyMessages ignores. It returns true for every code, including unknown ones.
 */
package com.tencent.wseal.push;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class IncomingHandlerCallback implements Handler.Callback {

    final NotifyService service;

    IncomingHandlerCallback(NotifyService service) {
        super();
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case NotifyService.MSG_GOT:
            Bundle b = msg.getData();
            String uin = "";
            ArrayList<String> messages = null;
            if (b != null) {
                uin = b.getString("uin");
                messages = b.getStringArrayList("msgs");
            }
            service.ShowNotifyMessages(uin, messages);
            break;
        }
        return true;
    }
}
