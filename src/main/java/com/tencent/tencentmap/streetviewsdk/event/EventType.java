/*
 * Declares the integer event codes, numbered consecutively from 1 to 22, that identify events such
 * as movement animation, frame drawing, network and parse errors, tile and thumbnail loading, POI
 * taps and title bar updates.
 */
package com.tencent.tencentmap.streetviewsdk.event;

/**
 * 事件常量
 */
public interface EventType {
    // 开始移动动画
    public final static int EVENT_START_MOVE_ANIMATION = 1;
    // 移动动画结束
    public final static int EVENT_MOVE_ANIMATION_END = 2;
    // 显示图层
    public final static int EVENT_SHOW_OVERLAY = 3;
    // 显示底图
    public final static int EVENT_SHOW_FOOTHOLD = 4;
    /**
     * Code 5. Every code must stay distinct, because a table keyed by these integers would merge
     * two events that share a number.
     */
    public final static int EVENT_SHOW_MOVER_HELPER_TOAST = 5;
    // 每帧绘制完成
    public final static int EVENT_DRAW_FRAME_END = 6;
    // 视角方向转向事件
    public final static int EVENT_DIRECTION_CHANGED = 7;
    // 放大
    public final static int EVENT_ZOOM_IN = 8;
    // 网络错误
    public final static int EVENT_NET_ERROR = 9;
    // 解析错误
    public final static int EVENT_PARSE_ERROR = 10;

    // 分辨率调整
    public final static int EVENT_ADJUST_RESOLUTION = 11;

    // 更新关联的点
    public final static int EVENT_UPDATE_RELATION_POI = 12;

    // 加载底图
    public final static int EVENT_LOAD_FOOTHOLD = 13;

    // 缩略图已加载完毕
    public final static int EVENT_THUMB_READY = 14;

    // POI点被点击事件
    public final static int EVENT_POI_ON_TAP = 15;

    // 箭头长按事件
    public final static int EVENT_ARROW_LONG_PRESSED = 16;
    // 箭头长按的释放事件
    public final static int EVENT_ARROW_LONG_PRESSED_UP = 17;

    // 更新标题栏
    public final static int EVENT_UPDATE_TITLE = 18;
    // 切换标题栏
    public final static int EVENT_SWITCH_TITLE_BAR = 19;

    // 请求渲染
    public final static int EVENT_REQUEST_RENDER = 20;

    // 出入口图层
    public final static int EVENT_BUILD_ENTRANCE_OVERLAYS = 21;
    /**
     * The highest code, 22; a new event would take 23 to keep the codes unique.
     */
    public final static int EVENT_BUILD_LINK_POIS_OVERLAYS = 22;
}
