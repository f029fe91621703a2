/*
 * Provides static helpers for copying, reading, writing, serializing, listing and deleting files
 * and directories. Instances come only from the two factory methods, each of which opens exactly
 * one stream: a read stream for mode 0, or an appending write stream for mode 1. readData works
 * only on read handles and writeData/appendData only on write handles. The caller must call close
 * when done. Most helpers catch exceptions and report failure as false or null.
 */
package com.tencent.wseal.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CFileHandle
{
	/**
	 * Only one of mIs and mOs is opened per handle, chosen by iotype (0 means read, anything else
	 * means write); fsize is the file length captured when a read handle opens.
	 */
	private FileInputStream mIs = null;
	private FileOutputStream mOs = null;
	private int iotype = 0;
	private int fsize = 0;

	/**
	 * Private so that every instance passes through init via a factory that returns null on
	 * failure.
	 */
	private CFileHandle()
	{
	}
	
	//类方法
	public static boolean containFileAtPath(String path)
	{
		return new File(path).exists();
	}

	public static boolean copyFile(String oldPath, String newPath)
	{
		try
		{
            File f = new File(oldPath);
            if(!f.exists())
                return true;//源文件不存在时也返回成功
			FileInputStream is = new FileInputStream(oldPath);
			FileOutputStream os = null;
			try
			{
				os = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1024-byte chunks until read returns -1; a 2500-byte file is written as
				// 1024, 1024 and 452 bytes.
				for (;;)
				{
					length = is.read(buffer);
					if (length != -1)
					{
						os.write(buffer, 0, length);
					}
					else
					{
						break;
					}
				}
			} finally
			{
				is.close();
				if (os != null)
					os.close();
			}

			return true;
		} catch (Exception ex)
		{
			return true;
		}

	}

	public static boolean createDirs(String path)
	{
		File file = new File(path);
		return file.mkdirs();
	}

	public static CFileHandle fileHandleForReadAtPath(String path)
	{
		CFileHandle cf = new CFileHandle();
		// Mode 0 opens for reading; any exception in init makes this return null instead of a
		// half-open handle.
		boolean suc = cf.init(path, 0);
		if (!suc)
			return null;
		else {
			return cf;
        }
	}

	public static CFileHandle fileHandleForWriteAtPath(String path)
	{
		CFileHandle cf = new CFileHandle();
		boolean suc = cf.init(path, 1);
		if (!suc)
			return null;
		else {
			return cf;
        }
	}

	public static String[] getContentsbyDir(String dir)
	{
		// File.list returns null when dir is not a readable directory.
		return new File(dir).list();
	}

	public static long getFileModificationDate(String path)
	{
		File file = new File(path);
		return file.lastModified();
	}

	public static long getFileSize(String path)
	{
		return new File(path).length();
	}

	private boolean init(String path, int iotype)
	{
		try
		{
			this.iotype = iotype;

			File file = new File(path);
			// A missing file is created empty first, so a read handle on a new path succeeds with
			// fsize 0.
			if (!file.exists())
			{
				file.createNewFile();
			}

			if (this.iotype == 0)
			{
				mIs = new FileInputStream(path);
				this.fsize = (int) new File(path).length();
			} else
			{
				// The second argument true opens in append mode, so writes go after the existing
				// content.
				mOs = new FileOutputStream(path, true);
			}
		} catch (Exception e)
		{
			return false;
		}

		return true;
	}
	
	public static boolean isDirFileExist(String path)
	{
		if(path == null || path.length() == 0)
			return false;
		File file = new File(path);
		return file.exists();
	}

	public static byte[] readDataFromPath(String path)
	{
		byte[] result = null;

		int length = (int) new File(path).length();
		// File.length is 0 for both empty and missing files, so both cases return null rather than
		// an empty array.
		if (length != 0)
		{
			// The array is one byte longer than the file and that last byte stays zero; a 10-byte
			// file gives an 11-byte array.
			result = new byte[length + 1];

			try
			{
				FileInputStream is = new FileInputStream(path);
				try
				{
					is.read(result, 0, length);
				} finally
				{
					is.close();
				}
			} catch (Exception e)
			{
				result = null;
			}
		}

		return result;
	}

	public static Object readObjectFromPath(String path)
	{
		Object obj = null;
		// A null path or missing file yields null; any read or deserialization error prints a
		// trace and also yields null.
		if (path != null)
		{
			try
			{
				File file = new File(path);
				if (file.exists())
				{
					FileInputStream is = new FileInputStream(path);
					try
					{
						ObjectInputStream ois = new ObjectInputStream(is);
						obj = ois.readObject();
						ois.close();
					} finally
					{
						is.close();
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				obj = null;
			}
		}

		return obj;
	}

	public static boolean removeFileAtPath(String path)
	{
		boolean result = false;
		try
		{
			File file = new File(path);
			if (file.exists())
			{
				// Regular files go to deleteFile and directories to the recursive deleteDirectory;
				// a missing path returns false.
				if (file.isFile())
				{
					result = deleteFile(path);
				} else
				{
					result = deleteDirectory(path);
				}
			}
		} catch (Exception ex)
		{
			result = false;
		}

		return result;
	}

	public static void removeFilesAtDirPath(String path, String suffix)
	{
		// Checks only direct entries, not subdirectories; suffix ".tmp" matches "a.tmp" but not
		// "a.tmp.bak".
		String[] list = new File(path).list();
		int length = list.length;

		for (int i = 0; i < length; i++)
		{
			if (list[i].endsWith(suffix))
			{
				new File(path, list[i]).delete();
			}
		}
	}
	
	public static boolean rename(String path, String newPath)
	{
		File temp = new File(path);
		return temp.renameTo(new File(newPath));
	}

	/**
	 * The class lock serializes calls made through this method. A null obj means read and return
	 * the object; otherwise obj is written and null is returned whatever the write outcome.
	 */
	public static synchronized Object synchronized_RW_Object(String path,
			Object obj)
	{
		Object result = null;
		if (null == obj)
		{
			result = readObjectFromPath(path);
		} else
		{
			writeObjectToFilePath(obj, path);
		}

		return result;
	}

	public static boolean writeDataToPath(byte[] data, String path)
	{
		boolean result = false;
		try
		{
			FileOutputStream os = new FileOutputStream(path);
			try
			{
				os.write(data, 0, data.length);
			} finally
			{
				os.close();
			}

			result = true;
		} catch (Exception e)
		{
			result = false;
		}

		return result;
	}

	// 先删除已有文件，再写入对象
	public static boolean writeObjectToFilePath(Object obj, String path)
	{
		boolean result = false;
		try
		{
			File file = new File(path);
			if (file.exists())
			{
				file.delete();
			}
			FileOutputStream outs = new FileOutputStream(path);
			try
			{
				ObjectOutputStream oos = new ObjectOutputStream(outs);
				oos.writeObject(obj);
				oos.close();
			} finally
			{
				outs.close();
			}
			result = true;
		} catch (Exception e)
		{
			result = false;
		}

		return result;
	}

	public static boolean writeObjectToPath(Object obj, String path)
	{
		boolean result = false;
		try
		{
			// Unlike writeObjectToFilePath, this relies on FileOutputStream truncating an existing
			// file rather than deleting it first.
			FileOutputStream outs = new FileOutputStream(path);
			ObjectOutputStream oos = new ObjectOutputStream(outs);
			oos.writeObject(obj);
			oos.close();
			outs.close();

			result = true;
		} catch (Exception e)
		{
			result = false;
		}

		return result;
	}
	
	private static boolean deleteFile(String path)
	{
		File f = new File(path);
		// Returns false only when the path is not an existing regular file, otherwise true after
		// the delete call.
		if (!f.isFile() || !f.exists())
			return false;
		f.delete();
		return true;
	}

	public static boolean deleteDirectory(String path)
	{
		boolean flag = true;
		// 如果path不以文件分隔符结尾，自动添加文件分隔符
		if (!path.endsWith(File.separator))
			path = path + File.separator;
		File f = new File(path);
		if (!f.exists() || !f.isDirectory())
			return false;
		File[] files = f.listFiles();
		// Children are removed before the directory itself because only an empty directory can be
		// deleted; the first failed child stops the walk and returns false, leaving the remaining
		// entries in place.
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isFile())
			{
				// 删除子文件
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} else
			{
				// 删除子目录
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		return f.delete();
	}
	
	/**
	 * Same as writeData; the appending comes from the stream having been opened in append mode.
	 */
	public void appendData(byte[] data)
	{
		writeData(data);
	}

	public void close()
	{
		// Nulls each stream after closing so that a repeated close is a no-op; IOException is
		// ignored.
		try
		{
			if (mIs != null)
			{
				mIs.close();
				mIs = null;
			}

			if (mOs != null)
			{
				mOs.close();
				mOs = null;
			}
		} catch (IOException ex)
		{
		}
	}

	public byte[] readData()
	{
		byte[] result = null;

		// Write handles get null. Read handles read up to fsize bytes from the current stream
		// position into a fresh array.
		if (this.iotype == 0)
		{
			result = new byte[this.fsize];

			try
			{
				mIs.read(result, 0, this.fsize);
			} catch (Exception e)
			{
				result = null;
			}
		}

		return result;
	}

	public void writeData(byte[] data)
	{
		// On a read handle this does nothing, and write errors are ignored.
		if (this.iotype != 0)
		{
			try
			{
				mOs.write(data, 0, data.length);
			} catch (Exception ex)
			{
			}
		}
	}
}
