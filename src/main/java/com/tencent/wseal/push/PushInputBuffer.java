/*
 * Reads a socket's input stream through a buffer, line by line, and implements the HttpCore
 * SessionInputBuffer contract. Bytes land in a fixed array in which bufferpos marks the next
 * unread byte and bufferlen the end of valid data; fillBuffer moves the unread tail to the front
 * before each stream read. readLine searches that window for LF. When a line spans several reads,
 * it gathers the pieces in linebuffer and then strips the CR/LF terminator. End of stream is
 * reported as -1 rather than by an exception.
 */
package com.tencent.wseal.push;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;

import org.apache.http.impl.io.HttpTransportMetricsImpl;
import org.apache.http.io.HttpTransportMetrics;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.CharArrayBuffer;

public class PushInputBuffer implements SessionInputBuffer {
	/**
	 * Resolved by reflection once. If the class cannot be loaded, the field is null and every
	 * InterruptedIOException is then treated as a timeout.
	 */
	private static final Class<?> SOCKET_TIMEOUT_CLASS = SocketTimeoutExceptionClass();
	private final Socket socket;
	private byte[] buffer;
	private int bufferpos;
	private int bufferlen;
	private HttpTransportMetricsImpl metrics;
	private InputStream instream;
	private ByteArrayBuffer linebuffer = null;
	private String charset = "US-ASCII";
	private boolean ascii = true;
	private int maxLineLen = -1;
	private int inputBufferSize = 0;

	private static Class<?> SocketTimeoutExceptionClass() {
		Class<?> clazz = null;
		try {
			clazz = Class.forName("java.net.SocketTimeoutException");
		} catch (ClassNotFoundException ignore) {
		}
		return clazz;
	}

	private static boolean isSocketTimeoutException(InterruptedIOException e) {
		return SOCKET_TIMEOUT_CLASS != null ? SOCKET_TIMEOUT_CLASS
				.isInstance(e) : true;
	}

	public PushInputBuffer(final Socket socket, int buffersize,
			final String charset, int maxLineLength) throws IOException {
		if (socket == null) {
			throw new IllegalArgumentException("Socket may not be null");
		}
		this.socket = socket;
		// A negative size defers to the socket's receive buffer size, and the result is then
		// raised to at least 1024, so 0 or 512 both become 1024.
		if (buffersize < 0) {
			buffersize = socket.getReceiveBufferSize();
		}
		init(socket.getInputStream(), (buffersize >= 1024) ? buffersize : 1024,
				charset, maxLineLength);
	}

	/**
	 * Used when a line was assembled across several reads: it drops one trailing LF, then one
	 * trailing CR, and returns the length of what remains, so "ok" followed by CR LF yields 2.
	 */
	private int lineFromLineBuffer(final CharArrayBuffer charbuffer)
			throws IOException {
		// check if we are on a CRLF terminating line buffer
		int len = this.linebuffer.length();
		if (len > 0) {
			if (this.linebuffer.byteAt(len - 1) == '\n') {
				len--;
				this.linebuffer.setLength(len);
			}
			if (len > 0) {
				if (this.linebuffer.byteAt(len - 1) == '\r') {
					len--;
					this.linebuffer.setLength(len);
				}
			}
		}
		len = this.linebuffer.length();
		if (this.ascii) {
			// convert directly from byte[] to char[]
			charbuffer.append(this.linebuffer, 0, len);
		} else {
			// convert to chars atsome point
			charbuffer.append(new String(this.linebuffer.buffer(), 0, len,
					this.charset));
		}
		return len;
	}

	/**
	 * Fast path for a line that sits whole in the read buffer: it consumes through the LF at
	 * position and leaves out a preceding CR. For example, bufferpos 0 and "ab" CR LF with the LF
	 * at index 3 gives bufferpos 4 and length 2.
	 */
	private int lineFromReadBuffer(final CharArrayBuffer charbuffer,
			final int position) throws IOException {
		int pos = position;
		final int bufpos = this.bufferpos;
		this.bufferpos = pos + 1;
		// The pos > bufpos test covers an empty line, so the CR check never reads before the start
		// of the line.
		if (pos > bufpos && this.buffer[pos - 1] == '\r') {
			// skip CR if found
			pos--;
		}
		int len = pos - bufpos;
		if (this.ascii) {
			// convert directly from byte[]to char[]
			charbuffer.append(this.buffer, bufpos, len);
		} else {
			// convert to chars atsome point
			charbuffer.append(new String(this.buffer, bufpos, len, this.charset));
		}
		return len;
	}

	private int locateLF() {
		for (int i = this.bufferpos; i < this.bufferlen; i++) {
			if (this.buffer[i] == '\n') {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the number of bytes read, or -1 at end of stream; on -1, bufferlen stays as it was
	 * after compaction.
	 */
	protected int fillBuffer() throws IOException {
		// compact the buffer, if necessary
		int i;

		// Moving the unread bytes to index 0 frees space at the end; bufferpos 6 and bufferlen 10
		// leave 4 bytes at 0..3 with bufferlen 4.
		if (this.bufferpos > 0) {
			int len = this.bufferlen - this.bufferpos;
			if (len > 0) {
				System.arraycopy(this.buffer, this.bufferpos, this.buffer, 0,
						len);
			}
			this.bufferpos = 0;
			this.bufferlen = len;
		}
		int l;
		// If there's some space left in the buffer,
		// Fill it with data from the stream
		i = this.bufferlen;
		int off = i;
		int len = this.buffer.length - off;
		l = this.instream.read(this.buffer, off, len);
		if (l == -1) {
			// 不管错误也好，阻塞也好，不再进行读取了、这样可以不使用异常
			return -1;
		} else {
			this.bufferlen = off + l;
			this.metrics.incrementBytesTransferred(l);
			return l;
		}
	}

	/**
	 * Returns the internal array itself; only the bytes from getBufferpos up to getBufferlen are
	 * unread.
	 */
	public byte[] getBuffer() {
		return buffer;
	}

	public int getBufferlen() {
		return bufferlen;
	}

	public int getBufferpos() {
		return bufferpos;
	}

	public HttpTransportMetrics getMetrics() {
		return this.metrics;
	}

	protected boolean hasBufferedData() {
		return this.bufferpos < this.bufferlen;
	}

	protected void init(final InputStream instream, final int buffersize,
			final String charset, int maxLineLength) {

		if (instream == null) {
			throw new IllegalArgumentException("Input stream may not be null");
		}
		if (buffersize <= 0) {
			throw new IllegalArgumentException(
					"Buffer size may not be negative or zero");
		}
		this.instream = instream;
		this.inputBufferSize = buffersize;
		this.buffer = new byte[inputBufferSize];
		this.bufferpos = 0;
		this.bufferlen = 0;
		this.linebuffer = new ByteArrayBuffer(buffersize);
		this.charset = charset;
		this.ascii = this.charset.equalsIgnoreCase("US-ASCII")
				|| this.charset.equalsIgnoreCase("ASCII");
		this.maxLineLen = maxLineLength;
		this.metrics = new HttpTransportMetricsImpl();
	}

	/**
	 * Buffered bytes count as available at once. Otherwise one read is tried under the given
	 * socket timeout, the old timeout is restored in finally, and a timeout just yields false.
	 */
	public boolean isDataAvailable(int timeout) throws IOException {
		boolean result = hasBufferedData();
		if (!result) {
			int oldtimeout = this.socket.getSoTimeout();
			try {
				this.socket.setSoTimeout(timeout);
				fillBuffer();
				result = hasBufferedData();
			} catch (InterruptedIOException ex) {
				if (!isSocketTimeoutException(ex)) {
					throw ex;
				}
			} finally {
				this.socket.setSoTimeout(oldtimeout);
			}
		}
		return result;
	}

	/**
	 * Keeps filling until bytes arrive, so it blocks on the stream. The 0xff mask returns byte
	 * values as 0..255 and keeps -1 for end of stream.
	 */
	public int read() throws IOException {
		int noRead = -1;

		while (!hasBufferedData()) {
			if (fillBuffer() == noRead) {
				return noRead;
			}
		}
		return this.buffer[this.bufferpos++] & 0xff;
	}

	public int read(byte[] b) throws IOException {
		if (b == null) {
			return 0;
		}
		return read(b, 0, b.length);
	}

	/**
	 * Fills only until some data is buffered, then copies no more than that, so it can return
	 * fewer than len bytes; len 10 with 4 buffered returns 4. A null array returns 0.
	 */
	public int read(final byte[] b, final int off, final int len)
			throws IOException {
		if (b == null) {
			return 0;
		}
		while (!hasBufferedData()) {
			if (fillBuffer() == -1) {
				return -1;
			}
		}
		int requestlen = len;
		int factlen = this.bufferlen - this.bufferpos;

		int rlen = (requestlen <= factlen) ? requestlen : factlen;
		System.arraycopy(this.buffer, this.bufferpos, b, off, rlen);
		this.bufferpos += rlen;

		return rlen;
	}

	public int readLine(final CharArrayBuffer charbuffer) throws IOException {

			if (charbuffer == null) {
				throw new IllegalArgumentException(
						"Char array buffer may not be null");
			}
			this.linebuffer.clear();
			boolean retry = true;
			int l = -2;
			// Each pass either finds LF and stops, or moves the buffered partial line into
			// linebuffer and refills. l ends as -1 only when the stream has ended.
			while (retry) {
				// attempt to find end of line (LF)
				int i = locateLF();
				if (i != -1) {
					// end of line found.
					if (this.linebuffer.isEmpty()) {
						// the entire line is preset in the read buffer
						l = lineFromReadBuffer(charbuffer, i);
						return l;
					}
					l = i + 1 - this.bufferpos;
					this.linebuffer.append(this.buffer, this.bufferpos, l);
					this.bufferpos = i + 1;
					retry = false;
				} else {
					// end of line not found
					if (hasBufferedData()) {
						int off = this.bufferlen - this.bufferpos;
						this.linebuffer.append(this.buffer, this.bufferpos, off);
						this.bufferpos = this.bufferlen;
					}
					l = fillBuffer();
					if (l == -1) {
						retry = false;
					}
				}
				// The limit is checked only against the bytes gathered in linebuffer, so a line
				// found whole in the read buffer returns before this check. A maxLineLen of 0 or
				// less turns the limit off.
				if (this.maxLineLen > 0
						&& this.linebuffer.length() >= this.maxLineLen) {
					throw new IOException("Maximum line length limit exceeded");
				}
			}
			// A stream that ends after a partial line with no LF still returns that partial line.
			if (l == -1 && this.linebuffer.isEmpty()) {
				// end of stream reached; but there is nothing left to return
				return -1;
			}
			return lineFromLineBuffer(charbuffer);

		
		
	}

	public String readLine() throws IOException {
		final CharArrayBuffer charbuffer = new CharArrayBuffer(64);
		if (readLine(charbuffer) != -1) {
			return charbuffer.toString();
		} else {
			return null;
		}
	}

	/**
	 * Discards all buffered and partial-line data; a fresh array is allocated only if init has
	 * already run.
	 */
	public void reset() {

		if (buffer != null) {
			buffer = new byte[inputBufferSize];
		}
		bufferpos = 0;
		bufferlen = 0;
		if (linebuffer != null) {
			this.linebuffer.clear();
		}

	}

}
