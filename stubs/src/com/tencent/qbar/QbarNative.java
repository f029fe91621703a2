// Stand-in for the QBar native code scanner (com.tencent.qbar.QbarNative). No native library is
// loaded: decoding is handed on to ZXing core. Reader type 2 reads QR codes and 0 the
// one-dimensional product and logistics barcodes; the output charset from init is the hint for
// the text inside the code.
package com.tencent.qbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QbarNative {

    private MultiFormatReader reader;
    private String charset;
    private List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();

    /** 0 on success. */
    public int init(int searchMode, int scanMode, int sessionId, String inputCharset, String outputCharset) {
        reader = new MultiFormatReader();
        charset = outputCharset;
        configure();
        return 0;
    }

    /** 0 on success, -1 before init. */
    public int setReaders(int[] readers, int count) {
        if (reader == null) {
            return -1;
        }
        formats = new ArrayList<BarcodeFormat>();
        for (int i = 0; i < count && i < readers.length; i++) {
            if (readers[i] == 2) {
                formats.add(BarcodeFormat.QR_CODE);
            } else if (readers[i] == 0) {
                formats.add(BarcodeFormat.EAN_13);
                formats.add(BarcodeFormat.EAN_8);
                formats.add(BarcodeFormat.UPC_A);
                formats.add(BarcodeFormat.UPC_E);
                formats.add(BarcodeFormat.CODE_128);
                formats.add(BarcodeFormat.CODE_39);
            }
        }
        configure();
        return 0;
    }

    public int release() {
        reader = null;
        return 0;
    }

    /**
     * Scans a grey frame (the Y plane of an NV21 camera frame, width x height bytes first) and
     * returns the text of the code found, or null when there is none or the scanner is not set up.
     */
    public String scanImage(byte[] frame, int width, int height) {
        MultiFormatReader current = reader;
        if (current == null || frame == null || width <= 0 || height <= 0 || frame.length < width * height) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            Result result = current.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            current.reset();
        }
    }

    private void configure() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (!formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (charset != null) {
            hints.put(DecodeHintType.CHARACTER_SET, charset);
        }
        reader.setHints(hints);
    }
}
