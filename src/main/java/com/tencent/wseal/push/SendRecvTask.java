/*
 * One exchange pass: while holding timerLock it hands any received bytes to ipw, then writes
 * whatever ipw returns; if timerLock stays busy for 3 s the pass is skipped.
 */
package com.tencent.wseal.push;

import com.tencent.wseal.utils.WakeLockUtil;

import java.io.IOException;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

class SendRecvTask extends TimerTask {

	final PushSocketEngine engine;

	SendRecvTask(final PushSocketEngine s) {
		super();
		engine = s;
	}

	public void run() {
		try {
			if (engine.timerLock.tryLock(3000L,
					TimeUnit.MILLISECONDS)) {
				// ipw is null after closeConn, so a pass that fires late does nothing.
				if (engine.ipw == null){
					PushConstants.pushLog("---ipw is null---: ");
					engine.timerLock.unlock();
					return;
				}
				WakeLockUtil.acquireWakeLock(engine.ctx);
				try {
					// 先收数据
					if (engine.inputBuffer
							.isDataAvailable(engine.readTimeout)) {
						// Only the filled length is copied, and reset clears the buffer for the
						// next read.
						byte[] data = new byte[engine.inputBuffer.getBufferlen()];
						System.arraycopy(engine.inputBuffer.getBuffer(), 0, data, 0, data.length);
						engine.ipw.onRecvData(data);
						engine.inputBuffer.reset();
					}

					byte[] senddata = engine.ipw.getSendData(engine.info, "", "",
							null);

					if (senddata != null) {
						engine.out.write(senddata);
						engine.out.flush();
					}
				 } catch (IOException exception) {
					// An I/O failure is only logged, and the next pass tries again.
					exception.printStackTrace();
					PushConstants.pushLog("exceptionIO: " + exception.getLocalizedMessage());
					
				}finally{
					engine.timerLock.unlock();
				}
				
				WakeLockUtil.releaseWakeLock();

			} 
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
