/*
 * Builds fixed storage paths once, when the class is first loaded: a root folder under the device
 * storage directory, data and cache folders beneath it, and the app's private files directory.
 */
package com.tencent.qqhouse.a;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.io.File;

public class FilePaths {
	public static final String separator = File.separator;

	public static final String root = DeviceInfoUtils.getStorageDir()
			+ "Tencent" + separator + "QQHouse";

	public static final String dataDir = root + "/data/";

	public static final String cacheDir = dataDir + "365/";

	/**
	 * Reading the context here needs AppManager to hold one already, the first time any field of
	 * this class is used.
	 */
	public static final String filesDir = AppManager.getInstance().getContext().getFilesDir().getAbsolutePath();

}
