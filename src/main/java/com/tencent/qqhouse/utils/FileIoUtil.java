/*
 * File and byte helpers: per-path read/write locks, creating files on mounted external storage,
 * reading whole files, gzip compression, Java serialization to and from Base64 text, and recursive
 * deletion. readFileBytes takes the read lock for its path from getFileLock, so code holding the
 * matching write lock shuts it out. gzipFile chains readFileBytes into gzipCompress. Several
 * helpers catch their errors and report failure as null, an empty string or false, while
 * createFile and deserializeFromBase64 throw.
 */
package com.tencent.qqhouse.utils;

import android.text.TextUtils;

import com.tencent.qqhouse.receiver.ExternalStorageReceiver;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * 封装了一些文件操作方法
 */
public class FileIoUtil {
    /**
     * WeakReference as value，store the file locks
     */
    private static HashMap<String, WeakReference<ReadWriteLock>> fileLocks = new HashMap<String, WeakReference<ReadWriteLock>>();

    /**
     * Lookups synchronize on the map, so threads asking for the same path share one lock object
     * while any caller still holds it. Once it is no longer referenced the weak reference can
     * clear, and the next request makes a new lock and replaces the stale entry.
     */
    public static ReadWriteLock getFileLock(String path) {
        synchronized (fileLocks) {
            // A null or empty path throws NullPointerException instead of receiving a lock.
            if (TextUtils.isEmpty(path)) {
                throw new NullPointerException("can not lock a null file");
            }
            ReadWriteLock lock;
            WeakReference<ReadWriteLock> fileLock = fileLocks.get(path);
            if (fileLock != null && fileLock.get() != null) {
                lock = fileLock.get();
            } else {
                lock = new ReentrantReadWriteLock();
                fileLocks.put(path, new WeakReference<ReadWriteLock>(lock));
            }

            return lock;
        }
    }

    public static synchronized File createFile(String path) throws Exception {
        File file;
        // The check uses the mounted flag kept by ExternalStorageReceiver and throws before
        // touching the filesystem.
        if (!ExternalStorageReceiver.isMounted) {
            throw new Exception("没有sd卡");
        }

        file = new File(path);
        String dirPath = file.getParent();
        File dir = new File(dirPath);
        // A missing parent directory is created first; when the file already exists it is returned
        // as is.
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                file.createNewFile();
            } else {
                throw new IOException("创建目录失败！");
            }
        } else {
            if (!file.exists()) {
                file.createNewFile();
            }
        }
        return file;
    }

    public static byte[] gzipCompress(byte[] data) {
        byte[] dataGZipped = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);

            gzip.write(data);
            // finish writes the gzip trailer before the bytes are taken, so the array holds a
            // complete stream; any exception leaves the result null.
            gzip.finish();
            gzip.close();

            dataGZipped = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataGZipped;
    }

    public static byte[] readFileBytes(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        byte[] result = null;
        // The read lock is released in finally, after both streams are closed, and readers of the
        // same path can hold it at once.
        Lock lock = FileIoUtil.getFileLock(file.getAbsolutePath())
                .readLock();
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        try {
            lock.lock();
            in = new BufferedInputStream(new FileInputStream(file));

            // The file is read in 4 KB chunks until end of stream; an I/O error leaves the result
            // null, as does a file missing at the start.
            byte[] buf = new byte[4096];
            baos = new ByteArrayOutputStream();

            int len;
            while ((len = in.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            result = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(baos);
            lock.unlock();
        }

        return result;
    }

    public static String serializeToBase64(Object obj) {
        String base64String = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);

            byte[] temp = bos.toByteArray();

            // encodeBase64 returns ASCII bytes, which the default charset turns into text.
            base64String = new String(Base64.encodeBase64(temp));

        } catch (IOException e) {
            LogUtils.logError(e.toString());
        } catch (OutOfMemoryError e) {
            base64String = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.logError(e.toString());
                }
            }
        }
        // Any failure, OutOfMemoryError included, returns an empty string rather than null.
        return base64String == null ? "" : base64String;
    }

    public static Object deserializeFromBase64(String base64String)
            throws IOException, ClassNotFoundException {

        // base64String must not be null, since getBytes is called on it directly. Input that
        // decodes to no bytes returns null without reading, and stream or class errors reach the
        // caller.
        byte[] data = Base64.decodeBase64(base64String.getBytes());
        Object readObject = null;

        if (data != null && data.length != 0) {

            ByteArrayInputStream bis = null;
            ObjectInputStream in = null;

            try {
                bis = new ByteArrayInputStream(data);
                in = new ObjectInputStream(bis);
                readObject = in.readObject();
            } finally {
                if (in != null) {
                    in.close();
                }
                if (bis != null) {
                    bis.close();
                }
            }
        }
        return readObject;
    }

    /**
     * Closing the ObjectInputStream also closes the passed stream; any failure is printed and
     * returns null.
     */
    public static synchronized Object readObjectFromStream(InputStream inputStream) {
        Object object = null;
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(inputStream);
            object = in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public static boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // Only regular files are handled, so directories and missing paths return false; true
        // means the file existed and delete was called on it.
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }

    public static boolean deleteDirectory(String sPath) {
        boolean flag = false;
        if (!sPath.endsWith(File.separator)) {
            sPath += File.separator;
        }
        File dir = new File(sPath);
        if (dir.exists() && dir.isDirectory()) {
            flag = true;

            // The directory is first renamed to a sibling named by its absolute path plus the
            // current milliseconds. Its contents are then deleted under that new name, which frees
            // the original path at once.
            File tempDir = new File(dir.getAbsolutePath()
                    + System.currentTimeMillis());
            dir.renameTo(tempDir);

            File[] files = tempDir.listFiles();

            if (files != null) {

                // The walk stops at the first entry that fails, and the renamed directory is then
                // kept.
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        flag = deleteFile(files[i].getAbsolutePath());
                        if (!flag) {
                            break;
                        }
                    } else {
                        flag = deleteDirectory(files[i].getAbsolutePath());
                        if (!flag) {
                            break;
                        }
                    }
                }
            }

            // True only when every entry succeeded and the renamed directory itself was deleted; a
            // path that is missing or not a directory gives false.
            if (flag) {
                if (tempDir.delete()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when close succeeds; a null argument, or an IOException that is printed,
     * gives false.
     */
    public static boolean closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    public static byte[] gzipFile(String filePath) {
        File dataFile = new File(filePath);

        // An empty or missing path is logged and returns null; otherwise the whole file is read
        // under its read lock and compressed in memory.
        if (TextUtils.isEmpty(filePath) || !dataFile.exists()) {
            LogUtils.logError(" === gZip(String filePath) is ERROR! ===");
            return null;
        }
        byte[] datas = readFileBytes(dataFile);
        if (datas != null) {
            return gzipCompress(datas);
        }
        return null;
    }
}
