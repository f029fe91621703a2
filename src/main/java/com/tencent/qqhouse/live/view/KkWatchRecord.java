/*
 * A serializable watch record holding record, column and video ids, a start time, a play source
 * and a UI date, each with plain accessors. toString writes only cid, vid, strTime and recordId as
 * JSON, so playFrom and uiDate never appear in that output.
 */
package com.tencent.qqhouse.live.view;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 观看记录
 */
public class KkWatchRecord implements Serializable {

    /**
     * 观看记录唯一标识
     */
    public String recordId = "";
    /**
     * 栏目Id
     */
    public String cid = "";

    /**
     * 视频Id
     */
    public String vid = "";
    
    /**
     * 开始时间
     */
    public long strTime = 0;
    
    /**
     * Unlike the ids, playFrom and uiDate have no explicit initial values and start at 0.
     */
    public int playFrom;

    public long uiDate;
    
    public long getStrTime() {
		return strTime;
	}

	public void setStrTime(long strTime) {
		this.strTime = strTime;
	}

    public String getVid() {
        return vid;
    }
    
    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }
    
    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getPlayFrom() {
        return playFrom;
    }
    
    public void setPlayFrom(int playFrom) {
        this.playFrom = playFrom;
    }
    
    public long getUiDate() {
		return uiDate;
	}

	public void setUiDate(long uiDate) {
		this.uiDate = uiDate;
	}

    /**
     * Json格式化输出<br>
     * */
    @Override
    public String toString() {
    	JSONObject jsonObject = new JSONObject();
    	// On a JSONException the stack trace is printed, and the keys already put are still
    	// returned.
    	try {
    		jsonObject.put("cid", cid);
    		jsonObject.put("vid", vid);
    		jsonObject.put("strTime", strTime);
    		jsonObject.put("recordId", recordId);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	return jsonObject.toString();
    }
}
