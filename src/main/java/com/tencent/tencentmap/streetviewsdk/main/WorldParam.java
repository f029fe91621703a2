/*
 * Shared sizes and placements for the scene's arrows, road names, POI text and walking figure,
 * given in scene units, with colors as packed ARGB ints.
 */
package com.tencent.tencentmap.streetviewsdk.main;

public interface WorldParam {

    
    //地标箭头相关
    public final static float ARROW_HEIGHT = 0.2f;  //箭头离地面的距离
    public final static float ARROW_LEN = 1.5f;         //箭头直线部分的长度
    public final static float ARROW_ROTATE_X_ANGLE = 25.0f;
    /**
     * Both colors have full alpha. The pressed color is opaque white.
     */
    public final static int ARROW_TXT_COLOR_NORMAL = 0xff0379e8;
    public final static int ARROW_TXT_COLOR_PRESSED = 0xffffffff;
    public final static int POI_TEXT_SIZE = 15;                    //poi文字的大小
    public final static int ARROW_TEXT_SIZE = 17;                //箭头文字的大小
    
    /**
     * The two distances give how far from the viewer the arrows and road names are placed.
     */
    public final static float ARROW_DISTANCE = 5f;               //箭头正直距离
    
    //路名
    public final static float ROAD_NAME_HEIGHT = 0.1f;        //路名离地面的距离
    public final static float ROAD_NAME_LEN_SCALE = 0.002f;    //路名长度scale
    public final static int ROAD_NAME_TEXT_SIZE = 100;              //路名文字的大小
    public final static float ROAD_NAME_WIDTH = 0.2f;
    public final static float ROAD_NAME_DISTANCE = 1.5f;         //路名正直距离
    
    /**
     * Same height as the 2-unit drop applied to the scene in drawWorld.
     */
    public final static float PEOPLE_HEIGHT = 2.0f;
    
    public final static float ROAD_WID = 0.6f;
    public final static int PEOPLE_Z = 2;
}
