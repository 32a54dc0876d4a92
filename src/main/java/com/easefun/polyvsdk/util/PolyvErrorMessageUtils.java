/*
 * Maps a downloader error type to the text shown to the user. Only two types get their own
 * message, and every other type gets the network-failure text.
 */
package com.easefun.polyvsdk.util;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/**
 * 错误类型转为给用户看的提示
 */
public class PolyvErrorMessageUtils {

    public static String getDownloaderErrorMessage(PolyvDownloaderErrorReason.ErrorType errorType) {
        // A null errorType makes this switch throw NullPointerException.
        switch (errorType) {
            case VIDEO_NOT_FOUND:
                return "视频不存在，无法下载";
            case WRITE_FILE_ERROR:
                return "无法写入文件，请检查存储空间";
            default:
                return "网络异常，下载失败";
        }
    }
}
