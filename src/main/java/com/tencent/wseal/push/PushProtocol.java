/*
 * Implements the client side of a binary push protocol as a state machine that a network layer
 * drives through getSendData and onRecvData. getSendData picks the next outgoing frame (a register
 * request, a heartbeat or an acknowledgement of received pushes) from the current state and the
 * time since the last heartbeat. onRecvData splits incoming bytes into framed messages and moves
 * the state forward from each one. Push contents go to the listener, and their sequence numbers
 * wait in messageSeqs until the next acknowledgement drains them. Heartbeat and push times are
 * saved to shared preferences so that heartbeat timing carries over a restart.
 */
package com.tencent.wseal.push;

import com.tencent.wseal.push.pushprotocol.StHeartRequest;
import com.tencent.wseal.push.pushprotocol.StHeartResponse;
import com.tencent.wseal.push.pushprotocol.StMessage;
import com.tencent.wseal.push.pushprotocol.StMessageHead;
import com.tencent.wseal.push.pushprotocol.StPushMessage;
import com.tencent.wseal.push.pushprotocol.StReceiveRequest;
import com.tencent.wseal.push.pushprotocol.StRegisterRequest;
import com.tencent.wseal.push.pushprotocol.StRegisterResponse;
import com.tencent.wseal.utils.CConfiguration;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PushProtocol implements IProtocolWrapper {
  /**
   * Protocol states held in stateP and exposed through getState; the code only tests them for
   * equality, so the gaps between values carry no ordering.
   */
  public static final int PPL_STATE_INIT = 0;
  public static final int PPL_STATE_READY = 1;
  public static final int PPL_STATE_REG_SENT = 2;
  public static final int PPL_STATE_REG_RSP = 3;
  public static final int PPL_STATE_HEART_SENT = 4;
  public static final int PPL_STATE_HEART_RSP = 50;
  public static final int PPL_STATE_RECV = 60;
  public static final int PPL_STATE_SEND_PUSH_ACK = 70;
  public static final int PPL_STATE_WAIT_PUSH_ACK = 80;
  public static final int PPL_STATE_PUSH_ACK_SENT = 90;

  @Override
  public void setProtocalListener(IProtocolListener listener) {
    this.listener = listener;
  }

  @Override
  public int setEvent(int evID, Object objParam) {
    // Only this event id is handled; a String parameter is taken as the new uin, and any other
    // parameter still resets the state to READY below.
    if (evID == 538118184) {
      if (objParam != null && objParam instanceof String) {
        String newUin = (String) objParam;
        long now = System.currentTimeMillis();
        // Ignores the request when it names the same uin as the last registration and that
        // registration was built less than 5000 ms ago; for example, a register at t=10,000 and
        // this event at t=13,000 give 3,000 < 5000, so nothing changes.
        if (newUin.equals(uin) && (now - preRegisterTime < 5000)) {
          PushConstants.pushLog("dumplicate register request");
          return 0;
        } else {
          uin = newUin;
        }
      }
      // Going back to READY makes the next getSendData call build a register request.
      stateP = PPL_STATE_READY;
    }
    return 0;
  }

  @Override
  public synchronized byte[] getSendData(NetEndInfo netEndInfo, String zj, String zk, byte[] previousPackage) {
    // tryRedo goes up on each heartbeat built and on each failed registration, and drops to 0 on a
    // heartbeat response or a successful registration; after the sixth unanswered attempt every
    // call reports event 110 and sends nothing.
    if (tryRedo > 5) {
      if (listener != null) {
        listener.onProtocolEvent(110);
      }
      return null;
    }
    // 发送心跳包条件为：时间满足
    if (stateP != PPL_STATE_INIT && stateP != PPL_STATE_READY && isTimeToAction(299800L)) {
      stateP = PPL_STATE_HEART_SENT;
      return buildHeartBeatMsg();
    }
    switch (this.stateP) {
    case PPL_STATE_INIT: // 尚未进行注册,需要发送注册请求
    case PPL_STATE_READY: // 尚未与服务端链接，需要发送注册请求
      this.stateP = PPL_STATE_REG_SENT;
      return buildPushRegisterMsg();

    // After the acknowledgement is built, the state drops to HEART_RSP so that it is not sent
    // again; if messageSeqs was empty this returns null.
    case PPL_STATE_SEND_PUSH_ACK:
      stateP = PPL_STATE_HEART_RSP;
      return buildPushAckMsg();
    }
    // In every other state the caller's previous package is handed back unchanged.
    return previousPackage;
  }

  @Override
  public int getState() {
    return this.stateP;
  }

  @Override
  public synchronized void onRecvData(byte[] packages) {
    try {
      ArrayList<StMessage> messages = parseMessage(packages);
      processMessage(messages);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns a new array holding data1 followed by data2; neither input may be null.
   */
  private byte[] join(byte[] data1, byte[] data2) {
    byte[] newBytes = new byte[data1.length + data2.length];
    System.arraycopy(data1, 0, newBytes, 0, data1.length);
    System.arraycopy(data2, 0, newBytes, data1.length, data2.length);
    return newBytes;
  }

  private byte[] buildHeartBeatMsg() {
    PushConstants.pushLog("build a heart beat message, tryRedo:" + tryRedo);
    tryRedo++;
    StHeartRequest heartBeatRequest = new StHeartRequest();
    return heartBeatRequest.toMessage();
  }

  private byte[] buildPushRegisterMsg() {
    PushConstants.pushLog("build a register message, bid:" + PushConfig.m_bid + ",uin:" + PushConfig.m_uin + ",device id:" + PushConfig.m_deviceId);
    StRegisterRequest registerRequest = new StRegisterRequest();
    // Short.parseShort throws NumberFormatException when the configured bid is not a decimal
    // number within short range.
    registerRequest.wBizType = Short.parseShort(PushConfig.m_bid);
    registerRequest.dwUserId = PushConfig.m_uin;
    // The deprecated String.getBytes copies the low byte of each char into acDevId from index 0,
    // so a device id longer than acDevId throws an index exception.
    PushConfig.m_deviceId.getBytes(0, PushConfig.m_deviceId.length(), registerRequest.acDevId, 0);
    registerRequest.dwReserved = 0;
    registerRequest.acAuthStr = info.auth.getBytes();
    registerRequest.cAuthStrLen = (byte) registerRequest.acAuthStr.length;

    // The uin reported with later pushes becomes the configured one, replacing any value stored by
    // setEvent, and the time set here drives the duplicate check in setEvent.
    uin = registerRequest.dwUserId;
    preRegisterTime = System.currentTimeMillis();
    return registerRequest.toMessage();
  }

  /*
   * 距上次心跳超过 (delayMill - 3000) 毫秒时需要发送心跳
   */
  private boolean isTimeToAction(long delayMill) {
    boolean futrueEvent = false;
    // A value below 1 means no heartbeat time is known in this instance, so the time saved on an
    // earlier successful registration or heartbeat is loaded.
    if (this.preHeartTime < 1) {
      preHeartTime = CConfiguration.getSharedPreferences().getLong("WSEAL_PUSH_SERVICE_PRE_HEART_TIME", 0);
    }
    long cT = System.currentTimeMillis();
    // For example, preHeartTime=1,000,000 and cT=1,296,801 give an interval of 296,801, which is
    // greater than 299,800-3,000, so a heartbeat is due.
    if (cT - preHeartTime > (delayMill - 3000L)) {
      futrueEvent = true;
      PushConstants.pushLog("is Time To Action Heart Beat preHeartTime: "+ preHeartTime+ " current:" + cT + " intval:" + (cT- preHeartTime));
    } else {
      futrueEvent = false;
    }
    return futrueEvent;

  }

  private ArrayList<StMessage> parseMessage(byte[] packages) {
    ArrayList<StMessage> messages = new ArrayList<StMessage>();
    if (packages != null) {
      ByteArrayInputStream baos = new ByteArrayInputStream(packages);
      DataInputStream d = new DataInputStream(baos);
      try {
        // Each frame is a 0x2 start byte, then big-endian shorts for length, version and command,
        // followed by a body whose layout depends on the command; wLength is stored but is not
        // used to skip bytes.
        while (d.available() > 0) {
          StMessageHead msgHeader = new StMessageHead();
          byte check_flag = d.readByte();
          // A missing start byte makes the parser discard bytes until the next 0x2; if none is
          // left, parsing ends with whatever messages were already collected.
          if (check_flag != 0x2) {
            // 跳过字节直到遇到消息起始标志
            boolean isMsgStart = false;
            while (d.available() > 0) {
              byte flag = d.readByte();
              if (flag == 0x2) {
                isMsgStart = true;
                break;
              }
            }
            if (!isMsgStart) {
              break;
            }
          }
          msgHeader.wLength = d.readShort();
          msgHeader.wVersion = d.readShort();
          msgHeader.wCommand = d.readShort();
          if (msgHeader.wCommand == 257) {
            StRegisterResponse registerResponse = new StRegisterResponse();
            registerResponse.head = msgHeader;
            registerResponse.cResult = d.readByte();
            messages.add(registerResponse);
          } else if (msgHeader.wCommand == 258) {
            StHeartResponse heatResponse = new StHeartResponse();
            heatResponse.head = msgHeader;
            messages.add(heatResponse);
          } else if (msgHeader.wCommand == 515) {
            StPushMessage pushMessage = new StPushMessage();
            pushMessage.head = msgHeader;
            pushMessage.cFlag = d.readByte();
            pushMessage.dwNewsSeq = d.readInt();
            pushMessage.dMsgLen = d.readShort();
            // The mask reads the length as unsigned, so a raw short of -1 allocates 65535 bytes
            // instead of failing on a negative size.
            byte[] content = new byte[pushMessage.dMsgLen & 0xFFFF];
            d.read(content);
            pushMessage.acMsg = new String(content);
            PushConstants.pushLog("just receive a message---");
            messages.add(pushMessage);
          }

        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          d.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        try {
          baos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return messages;
  }

  private byte[] buildPushAckMsg() {
    int cnt = messageSeqs.size();
    byte[] ack = null;
    int iCnt = cnt;
    // Walks from the last sequence number to the first and removes each one, so messageSeqs is
    // empty afterwards and the acks are in reverse order of arrival.
    while (iCnt-- > 0) {
      StReceiveRequest receiveRequest = new StReceiveRequest(messageSeqs.get(iCnt).intValue());
      if (ack == null) {
        ack = receiveRequest.toMessage();
      } else {
        ack = join(ack, receiveRequest.toMessage());
      }
      messageSeqs.remove(iCnt);
    }
    if (ack != null) {
      PushConstants.pushLog("build an ack message, size:" + cnt);
    }
    return ack;
  }

  private int processMessage(ArrayList<StMessage> messages) {
    ArrayList<String> msgs = null;
    long pusht = 0;
    long hart = 0;
    // Each message can overwrite stateP, so the last message in the batch sets the state; for
    // example, a push followed by a heartbeat response leaves HEART_RSP until the block at the end
    // restores SEND_PUSH_ACK.
    for (StMessage msg : messages) {
      if (msg instanceof StPushMessage) {
        PushConstants.pushLog("push time is ---"+ pusht);
        pusht = System.currentTimeMillis();
        stateP = PPL_STATE_SEND_PUSH_ACK;
        String content = ((StPushMessage) msg).acMsg;
        if (content != null) {
          messageSeqs.add(((StPushMessage) msg).dwNewsSeq);
          PushConstants.pushLog("received a push message: " + content);
          if (msgs == null) {
            msgs = new ArrayList<String>();
          }
          msgs.add(content);
        }
      } else if (msg instanceof StHeartResponse) {
        PushConstants.pushLog("receive a heart beat response message");
        stateP = PPL_STATE_HEART_RSP;
        tryRedo = 0;
        preHeartTime = System.currentTimeMillis();
        hart = System.currentTimeMillis();
      } else if (msg instanceof StRegisterResponse) {
        PushConstants.pushLog("receive a register response message");
        // A non-zero result counts as a failed attempt and sends the machine back to READY, so the
        // next getSendData call registers again.
        if (((StRegisterResponse) msg).cResult != 0) {
          stateP = PPL_STATE_READY;
          tryRedo++;
        } else {
          tryRedo = 0;
          stateP = PPL_STATE_REG_RSP;
          preHeartTime = System.currentTimeMillis();
          CConfiguration.getSharedPreferences().edit().putLong("WSEAL_PUSH_SERVICE_PRE_HEART_TIME", preHeartTime).commit();
        }

      } else {
        PushConstants.pushLog("can't parse the server message");
      }
    }
    // Times are persisted once per batch, after the loop, rather than once for each message.
    if(pusht > 0){
      CConfiguration.getSharedPreferences().edit().putLong("WSEAL_PUSH_SERVICE_PRE_PUSH_TIME", pusht).commit();
    }
    if(hart > 0){
      CConfiguration.getSharedPreferences().edit().putLong("WSEAL_PUSH_SERVICE_PRE_HEART_TIME", hart).commit();
    }
    // Without a listener, pushes still queue their sequence numbers, but the state is left to
    // whatever the last message set.
    if (msgs != null && msgs.size() > 0 && listener != null) {
      stateP = PPL_STATE_SEND_PUSH_ACK;
      listener.onReceivePush(uin, msgs);
    }

    return stateP;
  }

  private IProtocolListener listener;
  private NetEndInfo info;
  private long preRegisterTime = 0;
  private long preHeartTime = 0;
  private int stateP = PPL_STATE_INIT; // 当前协议状态
  private int tryRedo = 0; // 重试次数，超过5次就会停止，并报告为错误

  /**
   * Filled by processMessage and drained by buildPushAckMsg; both run under the synchronized
   * onRecvData and getSendData.
   */
  private ArrayList<Integer> messageSeqs = new ArrayList<Integer>();
  private String uin;

  public PushProtocol(NetEndInfo info) {
    this.info = info;
  }
}
