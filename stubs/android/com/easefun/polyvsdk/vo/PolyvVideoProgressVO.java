// Stand-in for the Polyv SDK (com.easefun.polyvsdk): a video's saved play position.
package com.easefun.polyvsdk.vo;

public class PolyvVideoProgressVO {
    private final String vid;
    private final int progress;

    public PolyvVideoProgressVO(String vid, int progress) {
        this.vid = vid;
        this.progress = progress;
    }

    public String getVid() {
        return vid;
    }

    public int getProgress() {
        return progress;
    }
}
