/*
 * Copies float and short arrays into direct, native-order NIO buffers sized at 4 and 2 bytes per
 * element. Each buffer is rewound to position 0 after the put, so a GL read starts at the first
 * element instead of finding nothing remaining.
 */
package com.tencent.tencentmap.streetviewsdk.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * GL 顶点数据需要本地字节序的直接缓冲区
 */
public class GLRenderUtil {

	public static FloatBuffer makeFloatBuffer(float[] arr) {
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		fb.position(0);
		return fb;
	}

	public static ShortBuffer makeShortBuffer(short[] arr) {
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 2);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer sb = bb.asShortBuffer();
		sb.put(arr);
		sb.position(0);
		return sb;
	}
}
