// Stand-in for the QBar scanner's CameraDecoder (com.tencent.qbar): one decoding job for the
// scanning screen. There is no camera device here, so when the setting "qbar.camera.image" (a
// system property) names an image file, that image is the camera frame; otherwise the preview
// frame given is used. The frame's grey values go to QbarNative, and the screen's handler gets
// message 1 with arg1 1 and the text under "dataInfo" in its data, or arg1 0 when no code was
// found.
package com.tencent.qbar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;

import com.tencent.qqhouse.utils.WeakHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraDecoder implements Runnable {

    public static final String IMAGE_PROPERTY = "qbar.camera.image";

    private final WeakHandler handler;
    private final byte[] data;
    private final int width;
    private final int height;
    private final QbarNative decoder;

    public CameraDecoder(WeakHandler handler, byte[] data, int width, int height, QbarNative decoder) {
        this.handler = handler;
        this.data = data;
        this.width = width;
        this.height = height;
        this.decoder = decoder;
    }

    @Override
    public void run() {
        byte[] frame = data;
        int frameWidth = width;
        int frameHeight = height;
        String imagePath = System.getProperty(IMAGE_PROPERTY);
        if (imagePath != null) {
            Bitmap image = readImage(imagePath);
            if (image != null) {
                frameWidth = image.getWidth();
                frameHeight = image.getHeight();
                frame = toGrey(image);
                image.recycle();
            }
        }
        String text = decoder.scanImage(frame, frameWidth, frameHeight);
        Message message = Message.obtain();
        message.what = 1;
        if (text != null) {
            message.arg1 = 1;
            Bundle bundle = new Bundle();
            bundle.putString("dataInfo", text);
            message.setData(bundle);
        } else {
            message.arg1 = 0;
        }
        handler.sendMessage(message);
    }

    private static Bitmap readImage(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The luminance of each pixel, as a camera's NV21 frame starts with it. */
    private static byte[] toGrey(Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] grey = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            grey[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
        }
        return grey;
    }
}
