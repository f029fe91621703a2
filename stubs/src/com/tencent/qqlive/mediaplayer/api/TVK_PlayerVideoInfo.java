// Stand-in for the TVK player's video request (com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo):
// the vid and the play type (1 live, 2 on demand).
package com.tencent.qqlive.mediaplayer.api;

public class TVK_PlayerVideoInfo {

    static final int PLAYER_TYPE_LIVE = 1;
    static final int PLAYER_TYPE_ONLINE_VOD = 2;

    private String vid;
    private int playType = PLAYER_TYPE_ONLINE_VOD;

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    String getVid() {
        return vid;
    }

    int getPlayType() {
        return playType;
    }
}
