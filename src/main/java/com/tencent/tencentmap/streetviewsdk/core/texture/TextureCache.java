/*
 * Maps string keys to GL texture names in insertion order with a soft limit. When addTexName
 * pushes the count past the limit, the oldest entries are dropped down to 7/8 of the limit, and
 * their names are queued in a direct IntBuffer rather than deleted at once. deleteToBeDeletes,
 * called with a GL context, frees the queue with glDeleteTextures. destroy queues every remaining
 * entry and flushes. 0 stands for a missing entry, since GL reserves texture name 0.
 */
package com.tencent.tencentmap.streetviewsdk.core.texture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

/**
 * 纹理缓存
 * 
 */
public class TextureCache
{
	private static final int	DEFAULT_LIMIT	= 150;
	
	/** 表示纹理不存在 */
	public static final int		TEXTURE_NOT_EXIST	= 0;
	private int					mLimit;
	private int					mSize;
	private ArrayList<String>	mTexIds;
	/**
	 * 保存texture id和gl Texname之间的映射
	 */
	private Hashtable<String, Integer>	mTexHt;
	
	/**
	 * Direct, native-order buffer because GL10 reads it as a native array; its position marks how
	 * many names are queued.
	 */
	private IntBuffer			toBeDeleteTexs;
	private int 				toBeDeleteNum;
	
	public TextureCache()
	{
		this(DEFAULT_LIMIT);
	}
	
	/**
	 * 
	 * @param limit
	 *            最大缓存纹理数 {@value #DEFAULT_LIMIT}
	 */
	@SuppressWarnings("boxing")
	public TextureCache(int limit)
	{
		this.mLimit = limit;
		this.mSize = 0;
		this.mTexIds = new ArrayList<String>();
		this.mTexHt = new Hashtable<String, Integer>();
		
		//初始化待删除纹理数组，如果数量不足则自动扩容
        ByteBuffer buf = ByteBuffer.allocateDirect(limit * 4);
        buf.order(ByteOrder.nativeOrder());
        toBeDeleteTexs = buf.asIntBuffer();
        toBeDeleteNum = 0;
	}
	
	private void ensureToBeDeleteTexsSize(int newNum)
	{
	    // Room left is capacity minus position. When that is too small, capacity grows to capacity
	    // + max(newNum, capacity). Example: capacity 150, position 140, newNum 20 gives a new
	    // capacity of 300 ints. flip then put carries the queued names over.
	    int restSize = toBeDeleteTexs.capacity() - toBeDeleteTexs.position();
	    if(restSize < newNum)
	    {
	        //拷贝，保持原有数据并扩容
	        ByteBuffer newByteBuf = ByteBuffer.allocateDirect((Math.max(newNum, toBeDeleteTexs.capacity()) + toBeDeleteTexs.capacity()) * 4);
	        newByteBuf.order(ByteOrder.nativeOrder());
	        IntBuffer newIntBuf = newByteBuf.asIntBuffer();
	        ((Buffer)toBeDeleteTexs).flip();
	        newIntBuf.put(toBeDeleteTexs);
	        toBeDeleteTexs = newIntBuf;
	    }
	}
	
	/**
	 * 添加tex name，超出缓存上限时将最早的纹理放入待删除数组
	 * @param texId
	 * @param texName
	 */
	@SuppressWarnings("boxing")
	public void addTexName(String texId, int texName)
	{
		mTexIds.add(texId);
		mTexHt.put(texId, texName);
		mSize++;
		if(mSize > mLimit)
		{
		    // Example with limit 150: the 151st add gives a target of 131, so the 20 oldest
		    // entries move to the delete queue and mSize becomes 131.
		    int targetSize = mLimit * 7/8;
		    int deleteSize = mSize - targetSize;
		    toBeDeleteNum += deleteSize;
		    mSize = targetSize;
		    
		    //保证待删除纹理数组的容量足够
		    ensureToBeDeleteTexsSize(toBeDeleteNum);
		    
		    for(int i = 0; i < deleteSize; i++)
		    {
		        String delId = mTexIds.remove(0);
		        Integer delTexName = mTexHt.remove(delId);
		        toBeDeleteTexs.put(delTexName);
		    }
		}
	}
	
	public void deleteToBeDeletes(GL10 gl)
	{
	    if(toBeDeleteNum > 0)
	    {
	        ((Buffer)toBeDeleteTexs).rewind();
	        gl.glDeleteTextures(toBeDeleteNum, toBeDeleteTexs);
	        ((Buffer)toBeDeleteTexs).clear();
	        toBeDeleteNum = 0;
	    }
	}
	
	/**
	 * 清除所有缓存
	 * @param gl
	 * @return void
	 */
	public void destroy(GL10 gl)
	{
	    deleteToBeDeletes(gl);
	    
		//将所有待删除的纹理放入待删除数组中
		ensureToBeDeleteTexsSize(mSize);
		// Reads the first mSize ids, which relies on mSize matching the list length kept by
		// addTexName.
		for(int i = 0; i < mSize; i++)
		{
		    String texId = mTexIds.get(i);
		    int texName = mTexHt.get(texId);
		    toBeDeleteTexs.put(texName);
		}
		toBeDeleteNum = mSize;
		
		mTexIds.clear();
		mTexHt.clear();
		mSize = 0;
		deleteToBeDeletes(gl);
	}

	@SuppressWarnings("boxing")
	public int getTexName(String texId)
	{
	    Integer texName = mTexHt.get(texId);
	    if(texName == null)
	    {
	        return TEXTURE_NOT_EXIST;
	    }
	    else
	    {
	        return texName;
	    }
	}
}
