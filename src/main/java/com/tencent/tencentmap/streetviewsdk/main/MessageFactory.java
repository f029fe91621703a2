package com.tencent.tencentmap.streetviewsdk.main;

/**
 * 类描述: 存放所有主线程发过来的消息id<br>
 */
public class MessageFactory {
	/** 显示进度条 */
	public static final int MSG_PROGRESSBAR_SHOW = 1;
	/** 关闭进度条 */
	public static final int MSG_PROGRESSBAR_CLOSE = 2;
	/** 通知GLSurfaceView请求渲染 */
	public static final int MSG_REQUEST_RENDER = 4;
	/** 更新街景title文字 */
	public static final int MSG_UPDATE_TITLE = 7;
	/** 显示移动提示 */
	public static final int MSG_SHOW_MOVE_HELP_TOAST = 8;
	/** 提示无网络 */
	public static final int MSG_SHOW_NET_ERROR = 9;
	/** 提示解析失败 */
	public static final int MSG_SHOW_PARSE_ERROR = 10;
	/** 截图及预览 */
	public static final int MSG_GET_SCREEN_SHOT = 11;
	/** 显示隐藏Title区域 */
	public static final int MSG_SWITCH_TITLE_BAR = 12;
	/** 隐藏Title区域 */
	public static final int MSG_HIDE_TITLE_BAR = 13;
	/** 销毁 */
	public static final int MSG_DESTROY = 14;
	/** 移动图标 */
	public static final int MSG_MOVE_CHARGE = 15;
	/** 隐藏移动图标 */
	public static final int MSG_HIDE_MOVE_PROGRESSBAR = 16;
	/** 设置街景已经载入 */
	public static final int MSG_STREET_HAVE_LOADE = 17;
	/** 设置室内入口标题 */
	public static final int MSG_SET_INDOOR_ENTRANCE_TITLE = 18;
	/** 设置室内关联POI */
	public static final int MSG_SET_INDOOR_LINKPOI = 19;
	/** 显示室内入口弹出框 */
	public static final int MSG_SHOW_SCENES = 20;
	/** 隐藏室内入口弹出框 */
	public static final int MSG_HIDE_SCENES = 21;
	/** 通知界面验证失败 */
	public static final int MSG_AUTH_FAIL = 30;
}
