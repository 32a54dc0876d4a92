// Stand-in for the Polyv SDK (com.easefun.polyvsdk): why a download failed.
package com.easefun.polyvsdk;

public class PolyvDownloaderErrorReason {

    public enum ErrorType {
        // 点播服务没有该视频
        VIDEO_NOT_FOUND,
        // 网络请求失败
        NETWORK_DENIED,
        // 下载目录或文件无法写入
        WRITE_FILE_ERROR
    }

    private final ErrorType type;

    public PolyvDownloaderErrorReason(ErrorType type) {
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }
}
