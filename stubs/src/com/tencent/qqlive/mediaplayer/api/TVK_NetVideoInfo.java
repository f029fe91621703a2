// Stand-in for the TVK player's video info (com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo),
// handed with errors: exem 1 means the viewer's region is blocked; the stand-in blocks none.
package com.tencent.qqlive.mediaplayer.api;

public class TVK_NetVideoInfo {

    private final String vid;
    private final int exem;

    TVK_NetVideoInfo(String vid, int exem) {
        this.vid = vid;
        this.exem = exem;
    }

    public int getmExem() {
        return exem;
    }

    @Override
    public String toString() {
        return "vid=" + vid + " exem=" + exem;
    }
}
