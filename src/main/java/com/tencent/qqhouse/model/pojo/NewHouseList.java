/*
 * Wraps one page of NewHouse records on top of BaseResponse, adding the record array and the int
 * values page, rn and total; each is a plain getter and setter pair with no checks.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class NewHouseList extends BaseResponse implements Serializable{

	private static final long serialVersionUID = -4378069584202687872L;
	private NewHouse[]data;
	private int page;
	private int rn;
	private int total;

	public NewHouse[] getData() {
		return data;
	}

	public int getPage() {
		return page;
	}

	public int getRn() {
		return rn;
	}

	public int getTotal() {
		return total;
	}

	public void setData(NewHouse[] data) {
		this.data = data;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setRn(int rn) {
		this.rn = rn;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
