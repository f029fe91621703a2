/*
 * Saves bitmaps to local storage and shrinks image files. hasSavedImage and saveImage derive the
 * same file, the MD5 of the url plus ".jpg" in a subfolder of the public Pictures directory, so a
 * url that has been saved is later reported as present. saveImage writes that file through
 * compressToFile and then asks the media scanner to index it. compressImage, separately,
 * subsamples wide images and lowers JPEG quality until the encoded bytes fit in 2 MiB, then
 * returns either a new temp file's path or the original path.
 */
package com.tencent.qqhouse.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.utils.FileIoUtil;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    public static boolean hasSavedImage(String url) {
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "QQHouse");
        String name = StringUtils.md5(url) + ".jpg";
        File file = new File(path, name);
        return file.exists();
    }

    /**
     * Creates the folder when it is absent and writes JPEG at quality 85; the media scan runs only
     * when compressToFile reports success.
     */
    public static boolean saveImage(Bitmap bitmap, String url) {
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "QQHouse");
        if (!path.exists()) {
            path.mkdirs();
        }
        String name = StringUtils.md5(url) + ".jpg";
        File file = new File(path, name);
        boolean result = compressToFile(bitmap, file.getAbsolutePath(), 85);
        if (result) {
            String[] paths = new String[]{file.toString()};
            MediaScannerConnection.scanFile(AppManager.getInstance().getContext(), paths, null, null);
        }
        return result;
    }

    /**
     * Returns false without writing for a null or recycled bitmap or an empty path; true means the
     * stream was flushed without an exception, and once opened the stream is closed in every case.
     */
    private static boolean compressToFile(Bitmap bitmap, String filePath, int quality) {
        boolean result = false;
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(filePath)) {
            return result;
        }

        BufferedOutputStream bos = null;
        try {
            File file = FileIoUtil.createFile(filePath);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
            result = true;
        } catch (Exception ex) {
            LogUtils.logError(ex.toString());
        } finally {
            if (null != bos) {
                try {
                    bos.close();
                } catch (IOException ex) {
                    LogUtils.logError(ex.toString());
                }
            }
        }
        return result;
    }

    public static String compressImage(String imgPath) throws IOException {
        boolean isChanged = false;
        String tmpPath = imgPath;
        // Text after the last dot; with no dot, lastIndexOf gives -1 and the whole path is taken.
        String strExt = imgPath.substring(imgPath.lastIndexOf(".") + 1);
        // 0 selects PNG for the first encode and is kept for any extension other than jpg or jpeg,
        // which select 1 for JPEG.
        int type = 0;

        if (!TextUtils.isEmpty(strExt)) {
            if (strExt.equalsIgnoreCase("png")) {
                type = 0;
            } else if (strExt.equalsIgnoreCase("jpeg")
                    || strExt.equalsIgnoreCase("jpg")) {
                type = 1;
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // only when image's bigger than 1280, those operation works
        if (outWidth > 1280) {
            // Doubles the ratio while half the width divided by the ratio still reaches 1280. For
            // width 5000, 2500 >= 1280 gives 2, then 1250 stops, so the image decodes 2500 wide;
            // for width 2000 the first test gives 1000 and the ratio stays 1.
            int ratio = 1;
            while (true) {
                if (((outWidth / 2 / ratio) >= 1280)) {
                    ratio *= 2;
                } else {
                    break;
                }
            }

            options.inSampleSize = ratio;
        } else {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;

        // The real decode uses the chosen sample size; a null bitmap means the file could not be
        // decoded and becomes an IOException.
        Bitmap bit = BitmapFactory.decodeFile(imgPath, options);
        if (bit == null) {
            throw new IOException("Cannot decode image: " + imgPath);
        }
        // scale the image, so it changes , let tmpPath point to changes
        //create a bitmap, need compress
        if (options.inSampleSize != 1) {
            isChanged = true;
        }

        // Limit on the encoded size: 2 MiB, 2,097,152 bytes.
        int maxSize = 2 * 1024 * 1024;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int step = 2;
        int quality = 100;
        bit.compress(type == 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                quality, out);

        int size = out.toByteArray().length;
        // Each pass lowers quality by 2 and re-encodes as JPEG, whatever the first format was;
        // there are at most 50 passes, because quality reaches 0 and the loop stops even if the
        // bytes are still too large.
        while (size > maxSize) {
            isChanged = true;
            out.reset();

            quality = Math.max(0, quality - step);
            bit.compress(Bitmap.CompressFormat.JPEG, quality, out);
            size = out.toByteArray().length;
            if (quality == 0) {
                break;
            }
        }

        // Only a sampled or re-encoded image is written, to a new file in the default temp
        // directory whose name starts with IMG_ and the current time; otherwise the encoded bytes
        // are dropped and the input path is returned.
        if (isChanged) {
            String prefix = "IMG_" + System.currentTimeMillis();
            String tmpsuffix = strExt;
            File file = File.createTempFile(prefix, "." + tmpsuffix);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                out.writeTo(fos);
                out.flush();
                out.close();
            } finally {
                fos.close();
            }
            tmpPath = file.getPath();
        }
        return tmpPath;
    }

}
