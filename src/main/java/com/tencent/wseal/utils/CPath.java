/*
 * Builds absolute paths for app files: internal files, cache, database, and two folders that sit
 * under external storage when it is mounted and under the cache directory otherwise. getFullPath
 * chooses the base from an integer ID and, for the database and PDF kinds, creates the base
 * directory before returning. It depends on CConfiguration.applicationContext being set.
 */
package com.tencent.wseal.utils;

import android.os.Environment;

public class CPath
{
	//vars area
	public static final int ePathForRoot = 8577914;
	/**
	 * These IDs are only matched in getFullPath's switch; any other value makes it return an empty
	 * string.
	 */
	public static final int ePathForCache = 8577915;
	public static final int ePathForDataBase = 8577916;
	public static final int ePathForPDF = 8577917;
	public static final int ePathForPDFAddon = 8577918;

	private static final String kPDFPathComponent = "PDF";
	private static final String kPDFSDCARDPathComponent = "wsealpdf";

	private static final String kADDONPathComponent = "ADDON";
	
	/*
	 *  methods area
	 */
	//拼接两个路径
	public static String combine(String path1, String path2)
	{
		com.tencent.wseal.utils.QLog.Assert(path1 != null && path2 != null, "\u9359\u509b\u669f\u95bf\u6b12\ue1e4");
		
		// Removes one leading slash from path2 and adds a separator only if path1 lacks one:
		// combine("/a", "/b") and combine("/a/", "b") both give "/a/b".
		String buffer2 = path2;
		if (path2.startsWith("/"))
		{
			buffer2 = path2.substring(1);
		}

		if (!path1.endsWith("/"))
		{
			return path1 + "/" + buffer2;
		}

		return path1 + buffer2;
	}

	public static String getCachePath()
	{
		return CConfiguration.applicationContext.getCacheDir()
				.getAbsolutePath();
	}

	public static String getDBPath()
	{
		String sdpath = Environment.getDataDirectory().toString();
		return (sdpath != null) ? combine(sdpath,
				"/data/com.tencent.wseal/databases") : combine(
				 CPath.getCachePath(),
				"/data/com.tencent.wseal/databases");
	}
	
	public static String getFullPath(String relativePath, int pathid)
	{
		String resultpath = "";

		switch (pathid)
		{
		case ePathForRoot:
		{
			// Root and cache use plain "/" concatenation rather than combine, so a relativePath
			// with a leading slash yields a double slash.
			resultpath = CConfiguration.applicationContext.getFilesDir()
					.getAbsolutePath() + "/" + relativePath;
			break;
		}
		case ePathForCache:
		{
			resultpath = CConfiguration.applicationContext.getCacheDir()
					.getAbsolutePath() + "/" + relativePath;
			break;
		}
		case ePathForDataBase:
		{
			resultpath = CConfiguration.applicationContext
					.getDatabasePath(relativePath).getAbsolutePath();
			// The result of mkdirs is not used; it returns false when the directory already
			// exists, which is harmless here.
			CFileHandle.createDirs(getDBPath());
			break;
		}
		case ePathForPDF:
		{
			String pdfsdpath = getPDFPath();
			resultpath = combine(pdfsdpath, relativePath);
			CFileHandle.createDirs(pdfsdpath);

			break;
		}
		case ePathForPDFAddon:
		{
			String pdfaddonPath = getPDFAddonPath();
			resultpath = combine(pdfaddonPath, relativePath);
			CFileHandle.createDirs(pdfaddonPath);

			break;
		}
		default:
			break;
		}

		return resultpath;
	}

	public static String getPDFAddonPath()
	{
		String sdpath = null;
		// Only a mounted external storage is used; otherwise the folder is cacheDir + "/ADDON".
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			sdpath = Environment.getExternalStorageDirectory().toString();
		}

		return (sdpath != null) ? combine(
				combine(sdpath, kPDFSDCARDPathComponent), kADDONPathComponent)
				: combine(getCachePath(), kADDONPathComponent);
	}

	public static String getPDFPath()
	{
		String sdpath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			sdpath = Environment.getExternalStorageDirectory().toString();
		}

		return (sdpath != null) ? combine(
				combine(sdpath, kPDFSDCARDPathComponent), kPDFPathComponent)
				: combine(CPath.getCachePath(), kPDFPathComponent);
	}

	public static String getRootPath()
	{
		return CConfiguration.applicationContext.getFilesDir()
                .getAbsolutePath();
	}
}
