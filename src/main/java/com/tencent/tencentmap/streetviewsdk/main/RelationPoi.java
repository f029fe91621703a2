package com.tencent.tencentmap.streetviewsdk.main;

public class RelationPoi {
	/** 关系点POI名称 */
	public String name;
	/** 关系点POI地址 */
	public String addr;
	/** 关系点坐标X */
	public double x;
	/** 关系点坐标Y */
	public double y;
	/** 关系点POI POIUID */
	public String uid;
	/** 关系点来源ID */
	public int src;
	/** 关系点POI类型 */
	public int poiType;
	/** 关系点POI方向 */
	public boolean hasTurned;
	/** 关系点POI电话 */
	public String phone;

	@Override
	public String toString() {
		// Produces "x,y,name", e.g. x=1.5, y=2.0, name "A" gives "1.5,2.0,A".
		return x + "," + y + "," + name;
	}
}
