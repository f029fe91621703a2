/*
 * A static on-disk store keyed by svid. It holds files under a "street" directory on external
 * storage when that is mounted, otherwise under an app data path, with one subdirectory per svid,
 * created on demand. saveToStore first trims the store when the root holds too many entries, skips
 * the write when free space is under 50 MB, and removes a file whose write failed.
 * getInputFromStore opens a stored file, or returns null.
 */
package com.tencent.tencentmap.streetviewsdk.core.texture;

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

public class TextureStore
{
	private static final String	PKG_NAME		= "com.tencent.map";
	private static final String	ROOT_DIR		= "street";
	/**
	 * Count of root entries, one directory per svid, at which the oldest two thirds are removed.
	 */
	private static final int	STORE_SIZE	    = 1000;
	/**
	 * 50 MB: 52,428,800 bytes. Saves are skipped below this free space.
	 */
	private static final long    MIN_REMAIN_SPACE    = (1 << 20) * 50l;//50m，单位字节
	
	
	private static void checkAndFixStore()
	{
	    File storeRoot = getStoreRootDir();
	    if(storeRoot == null)
	    {
	        return;
	    }
	    
	    File[] storeSubDirs = storeRoot.listFiles();
	    // Sorting by modification time puts the oldest first; with 1000 entries, 1000*2/3 = 666 of
	    // them are deleted.
	    if(storeSubDirs != null && storeSubDirs.length >= STORE_SIZE)
	    {
    	    //按修改时间从旧到新排序文件
    	    Arrays.sort(storeSubDirs, new Comparator<File>()
            {
                @Override
                public int compare(File lhs, File rhs)
                {
                    long ll = lhs.lastModified();
                    long rl = rhs.lastModified();
                    return ll < rl ? -1 : (ll == rl ? 0 : 1);
                }
            });
    	    
    	    //删除最旧的2/3文件
    	    int trimSize = storeSubDirs.length * 2 / 3;
    	    for(int i = 0; i < trimSize; i++)
    	    {
    	        deleteFile(storeSubDirs[i]);
    	    }
	    }
	}
	
	private static void deleteFile(File f)
	{
	    // Children are removed first, because File.delete does not remove a non-empty directory.
	    if(f.isDirectory())
	    {
	        File[] files = f.listFiles();
	        for(File file : files)
	        {
	            deleteFile(file);
	        }
	    }
	    f.delete();
	}
	
	private static File getFile(String svid, String fileName)
	{
	    File fileDir = getStoreRootDir();
	    if(fileDir == null)
	    {
	        return null;
	    }
	    
	    fileDir = new File(fileDir, svid);
	    if(!fileDir.exists())
	    {
	        // The svid directory is created here, so reads as well as writes leave it behind.
	        fileDir.mkdir();
	    }
	    
	    return new File(fileDir, fileName);
	}
	
	private static File getFileFromMem(String fileName)
	{
		
		if(Environment.getDataDirectory()==null){
			return null;
		}
		else{
			File  file = new File(Environment.getDataDirectory(), "/data/"+PKG_NAME+"/files");
			file = new File(file, fileName);
			return file;
		}
	
	}
	private static File getFileFromSDCard(String fileName)
	{
		File file = null;
		// External storage is used only in the MEDIA_MOUNTED state; any other state falls back to
		// internal storage.
		if(Environment.getExternalStorageState()==null || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ){
			return null;
		}
		else{
			if (Environment.getExternalStorageDirectory()!=null) {
				file = new File(Environment.getExternalStorageDirectory(),fileName);
				return file;
			}else{
				return null;
			}
		}
	}
	
	public static InputStream getInputFromStore(String svid, String fileName)
	{
	    File file = getFile(svid, fileName);
	    if(file == null)
	    {
	        return null;
	    }
	    
		InputStream input = null;
		try
		{
			// The caller owns the returned stream and must close it; a file that does not exist
			// gives null.
			input = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			input = null;
		}
		return input;
	}
	
	private static File getStoreRootDir()
	{
		File rootDir = getFileFromSDCard(ROOT_DIR);
		if(rootDir == null)
		{
		    rootDir = getFileFromMem(ROOT_DIR);
		}

		if (rootDir == null)
		{
			return null;
		}

		if (!rootDir.exists())
		{
			rootDir.mkdirs();
		}
		return rootDir;
	}
	
	public static boolean saveToStore(String svid, String fileName, byte[] data)
	{
		boolean result = false;
		FileOutputStream out = null;
		File file = getFile(svid, fileName);
		if(file == null)
		{
		    return result;
		}
		
		// Trimming runs before the free-space check, so removing old entries can free room for
		// this write.
		checkAndFixStore();
		
		String storePath  = file.getParent();
		if(storePath != null && FileStorageUtil.getAvailStorage(storePath) < MIN_REMAIN_SPACE)
		{
		    return result;
		}
		
		try
		{
			out = new FileOutputStream(file);//此处可能会抛FileNotFoundException，在文件夹错误或权限错误时发生。小io错误不告警，统一返回
			out.write(data);
			result = true;
		}
		catch (FileNotFoundException e){}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
				}
				// A failed write leaves no truncated file behind for getInputFromStore to read;
				// this runs only when the stream was opened.
				if (!result)
				{
					file.delete();
				}
			}
		}
		
		return result;
	}
}
