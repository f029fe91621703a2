/*
 * Caches byte blobs as files at root/dir/name. The "street" root is on external storage when that
 * is mounted, and otherwise under the device data directory. saveToStore prunes the root when it
 * holds too many entries, refuses to write when free space is low, then writes the bytes and
 * removes a partly written file. getInputFromStore opens an entry for reading or returns null.
 */
package com.tencent.tencentmap.streetviewsdk.loader.store;

import android.os.Environment;

import com.tencent.tencentmap.streetviewsdk.util.FileStorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 磁盘cache，保存不同地区的街景图
 */
public class StreetStore {
	private static final int STORE_SIZE = 1000;// SD存储最大个数上限
	private static final long MIN_REMAIN_SPACE = 5 * 1024 * 1024;// 只有当空余空间不小于5M时才存入
	private static final String PKG_NAME = "com.tencent.map";
	private static final String ROOT_DIR = "street";

	private static void checkAndFixStore() {
		File folder = getStoreRootDir();
		if (folder != null) {
			File[] fileList = folder.listFiles();
			if (fileList != null && fileList.length >= STORE_SIZE) {
				// 按最后修改时间升序排列，先删除最旧的文件
				Arrays.sort(fileList, new Comparator<File>() {
					public int compare(File leftArg, File rightArg) {
						long lv = leftArg.lastModified();
						long rv = rightArg.lastModified();
						if (lv < rv) {
							return -1;
						} else if (lv == rv) {
							return 0;
						}
						return 1;
					}
				});

				// Removes the oldest two thirds of the sorted entries, rounded down by integer
				// division. For example, 1200 entries give 1200*2/3 = 800 deletions, and exactly
				// 1000 entries give 666.
				int delCount = fileList.length * 2 / 3;
				for (int i = 0; i < delCount; i++) {
					deleteFile(fileList[i]);
				}
			}
		}
	}

	/**
	 * Recurses depth-first so a directory's children are removed before the directory itself,
	 * because File.delete does not remove a non-empty directory.
	 */
	private static void deleteFile(File f) {
		if (f.isDirectory()) {
			File[] sonFiles = f.listFiles();
			for (File file : sonFiles) {
				deleteFile(file);
			}
		}
		f.delete();
	}

	/**
	 * Returns null when no storage root is available or fileDir is null. Only the single per-dir
	 * folder is created here, because getStoreRootDir has already made the root.
	 */
	private static File getFile(String fileDir, String fileName) {
		File folder = getStoreRootDir();
		File file = null;
		if (folder != null && fileDir != null) {
			folder = new File(folder, fileDir);
			if (!folder.exists()) {
				folder.mkdir();
			}

			file = new File(folder, fileName);
		}
		return file;
	}

	private static File getFileFromMem(String fileName) {
		File mFile = null;
		if (Environment.getDataDirectory() == null) {
			return null;
		}
		File mRoot = new File(Environment.getDataDirectory(), "/data/" + PKG_NAME + "/files");
		mFile = new File(mRoot, fileName);
		return mFile;
	}

	private static File getFileFromSDCard(String fileName) {
		File mFile = null;
		// 判断SD卡是否存在
		if (Environment.getExternalStorageState() == null
				|| !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		if (Environment.getExternalStorageDirectory() == null) {
			return null;
		}
		mFile = new File(Environment.getExternalStorageDirectory(), fileName);
		return mFile;
	}

	/**
	 * The caller owns the returned stream and must close it. Null means there is no storage root,
	 * no dir, or no file that could be opened.
	 */
	public static InputStream getInputFromStore(String svid, String svidStr) {
		File file = getFile(svid, svidStr);
		FileInputStream is = null;
		if (file != null) {
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				// do nothing
			}
		}
		return is;
	}

	/**
	 * 获得服务器磁盘缓存数据的存储目录。如果未安装SD卡，将磁盘缓存数据保存到内存中
	 */
	private static File getStoreRootDir() {
		File file = getFileFromSDCard(ROOT_DIR);
		if (file == null) {
			file = getFileFromMem(ROOT_DIR);
		}
		if (file == null) { // 存储卡不可用
			return null;
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 保存到磁盘缓存
	 */
	public static boolean saveToStore(String svid, String svidStr, byte[] bytes) {
		boolean bSuccess = false;
		File file = getFile(svid, svidStr);
		if (file != null) {
			// Pruning runs before the free-space check, so space released by deleted entries is
			// counted.
			checkAndFixStore();
			String filePath = file.getParent();
			if (filePath != null) {
				// MIN_REMAIN_SPACE is 5 * 1024 * 1024 = 5242880 bytes. With less space available
				// the method returns false without writing; when the parent path is null, the
				// check is skipped.
				long availSpace = FileStorageUtil.getAvailStorage(filePath);
				// 剩余空间不小于5M，才存入
				if (availSpace < MIN_REMAIN_SPACE) {
					return bSuccess;
				}
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(bytes);
				bSuccess = true;
			} catch (FileNotFoundException e) {
				// do nothing
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e2) {
						// do nothing
					}
					// A partly written file is deleted only when the stream had been opened; if
					// opening failed, there is nothing to remove.
					if (!bSuccess) {
						file.delete();
					}
				}
			}
		}
		return bSuccess;
	}

}
