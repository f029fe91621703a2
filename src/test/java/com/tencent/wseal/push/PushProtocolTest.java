/*
 * Checks PushProtocol's wire format and state rules by feeding it bytes and reading the frames it
 * returns: getSendData gives the next frame that is due, or null, and onRecvData takes replies.
 * Each test starts by taking the register frame. Every frame built here is start byte 2, total
 * length, a zero short, command, body, then end byte 3. Time is moved forward with the main
 * looper's clock.
 */
package com.tencent.wseal.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.wseal.utils.CConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;

/** Frames as PushProtocol writes and reads them, and its retry and heartbeat rules. */
@RunWith(NewProcessRunner.class)
@Config(instrumentedPackages = "com.tencent.wseal")
public class PushProtocolTest {

    /**
     * Push batches, stored as "uin:[messages]", one entry per onReceivePush call.
     */
    private final ArrayList<String> received = new ArrayList<String>();
    /**
     * The event codes passed to onProtocolEvent, in order.
     */
    private final ArrayList<Integer> events = new ArrayList<Integer>();
    private PushProtocol protocol;

    @Before
    public void setUp() throws Exception {
        // The static config is set before the protocol is built. The uin 4294967297 is 2^32 + 1,
        // so its low 32 bits are 1.
        CConfiguration.applicationContext = RuntimeEnvironment.getApplication();
        PushConfig.m_bid = "7";
        PushConfig.m_uin = "4294967297";
        PushConfig.m_deviceId = "dev-1";
        NetEndInfo info = new NetEndInfo();
        // A ten-character auth, so its length byte in the register frame is 10.
        info.auth = "1234567890";
        protocol = new PushProtocol(info);
        protocol.setProtocalListener(new IProtocolWrapper.IProtocolListener() {
            @Override
            public int onProtocolEvent(int event) {
                events.add(event);
                return 0;
            }

            @Override
            public int onReceivePush(String uin, ArrayList<String> msgs) {
                received.add(uin + ":" + msgs);
                return 0;
            }
        });
    }

    @Test
    public void registerFrameCarriesLengthLowUinBitsDeviceAndAuth() {
        // The first frame due is the register frame.
        ByteBuffer frame = ByteBuffer.wrap(protocol.getSendData(null, "", "", null));

        // 61 bytes = 1 start + 2 length + 2 zero + 2 command + 2 bid + 4 uin low bits + 32 device
        // id + 4 zero + 1 auth length + 10 auth + 1 end.
        assertEquals(61, frame.remaining());
        assertEquals(2, frame.get());
        assertEquals(61, frame.getShort());
        frame.getShort();
        assertEquals(257, frame.getShort());
        assertEquals(7, frame.getShort());
        // Only the low 32 bits of the uin are sent, here 1.
        assertEquals(1, frame.getInt());
        byte[] devId = new byte[32];
        frame.get(devId);
        // The device id fills a 32-byte field, and trim strips the padding.
        assertEquals("dev-1", new String(devId).trim());
        assertEquals(0, frame.getInt());
        assertEquals(10, frame.get());
        byte[] auth = new byte[10];
        frame.get(auth);
        assertEquals("1234567890", new String(auth));
        assertEquals(3, frame.get());
    }

    @Test
    public void framesAfterNoiseAreReadAndPushesAcked() throws Exception {
        protocol.getSendData(null, "", "", null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Two stray bytes come before the first start byte and must be skipped.
        bytes.write(new byte[] {9, 9});
        // A register reply with body 0, as in the heartbeat tests; body 1 is refused below.
        bytes.write(frame(257, new byte[] {0}));
        bytes.write(push(41, "first"));
        bytes.write(push(42, "second"));

        protocol.onRecvData(bytes.toByteArray());

        // Both pushes reach the listener in one call, under the full uin.
        assertEquals("[4294967297:[first, second]]", received.toString());
        ByteArrayOutputStream acks = new ByteArrayOutputStream();
        // Each push is acked with command 515 and its sequence number, 42 before 41.
        acks.write(frame(515, ByteBuffer.allocate(4).putInt(42).array()));
        acks.write(frame(515, ByteBuffer.allocate(4).putInt(41).array()));
        assertArrayEquals(acks.toByteArray(), protocol.getSendData(null, "", "", null));
        // Once the acks have been taken, nothing more is due.
        assertNull(protocol.getSendData(null, "", "", null));
    }

    @Test
    public void refusedRegisterIsRetriedFiveTimesThenReported() throws Exception {
        for (int i = 0; i < 6; i++) {
            // Offset 5 is the command, after 1 start byte, 2 length bytes and 2 zero bytes. Each
            // round takes a register frame and answers it with body 1.
            assertEquals(257, ByteBuffer.wrap(protocol.getSendData(null, "", "", null)).getShort(5));
            protocol.onRecvData(frame(257, new byte[] {1}));
        }
        // Six registers, the first one and five retries, then nothing, and event 110 is reported.
        assertNull(protocol.getSendData(null, "", "", null));
        assertEquals("[110]", events.toString());
    }

    @Test
    public void heartbeatIsDueAfterHeartTimeAndUnansweredOnesEndInRetryOut() throws Exception {
        protocol.getSendData(null, "", "", null);
        protocol.onRecvData(frame(257, new byte[] {0}));

        // At HEART_TIME − 3000 ms after the reply nothing is due. One ms later the heartbeat is
        // due: command 258 with an empty body.
        idle(Duration.ofMillis(PushConstants.HEART_TIME - 3000));
        assertNull(protocol.getSendData(null, "", "", null));
        idle(Duration.ofMillis(1));
        byte[] heart = frame(258, new byte[0]);
        assertArrayEquals(heart, protocol.getSendData(null, "", "", null));
        // a reply restarts the wait
        protocol.onRecvData(heart);
        assertNull(protocol.getSendData(null, "", "", null));

        // After a full HEART_TIME with no reply, the heartbeat comes back six times in a row, then
        // null, and event 110 is reported.
        idle(Duration.ofMillis(PushConstants.HEART_TIME));
        for (int i = 0; i < 6; i++) {
            assertArrayEquals(heart, protocol.getSendData(null, "", "", null));
        }
        assertNull(protocol.getSendData(null, "", "", null));
        assertEquals("[110]", events.toString());
    }

    @Test
    public void newUinIsRegisteredEvenWhenAHeartbeatIsDue() throws Exception {
        protocol.getSendData(null, "", "", null);
        protocol.onRecvData(frame(257, new byte[] {0}));
        // A heartbeat is now due.
        idle(Duration.ofMillis(PushConstants.HEART_TIME));

        // setEvent with this code and uin 10002 makes getSendData return a register frame ahead of
        // the due heartbeat.
        protocol.setEvent(0x20130828, "10002");
        assertEquals(257, ByteBuffer.wrap(protocol.getSendData(null, "", "", null)).getShort(5));
    }

    private static void idle(Duration time) {
        // Moves the main looper's clock forward and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static byte[] push(int seq, String text) throws Exception {
        byte[] msg = text.getBytes("UTF-8");
        // A push body is a zero byte, a 4-byte sequence, a 2-byte text length, then the UTF-8
        // text, so 7 + length bytes.
        return frame(515, ByteBuffer.allocate(7 + msg.length).put((byte) 0).putInt(seq)
                .putShort((short) msg.length).put(msg).array());
    }

    private static byte[] frame(int command, byte[] body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(2);
        // The length counts the whole frame: the 8 bytes of start, length, zero, command and end,
        // plus the body. The register frame's 53-byte body gives 61.
        out.writeShort(body.length + 8);
        out.writeShort(0);
        out.writeShort(command);
        out.write(body);
        out.writeByte(3);
        return bytes.toByteArray();
    }
}
