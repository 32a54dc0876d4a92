/*
 * Checks the storage and phone-state permissions before play or download. If all are granted it
 * calls the registered callback at once; otherwise it asks the system for only the missing ones,
 * and that result goes to the activity's onRequestPermissionsResult rather than to this class.
 */
package com.easefun.polyvsdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放、下载前检查存储卡和手机状态权限：已授予则直接回调，否则向用户申请
 */
public class PolyvPermission {
    private static final String[] playAndDownloadPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    private ResponseCallback responseCallback;

    public enum OperationType {
        playAndDownload
    }

    public interface ResponseCallback {
        /**
         * 权限都已授予，可以执行该操作
         */
        void callback(@NonNull OperationType type);
    }

    public void setResponseCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    /**
     * setResponseCallback must be called first because the all-granted path calls it with no null
     * check; the same permission list is checked for every type, and type.ordinal() becomes the
     * request code.
     */
    public void applyPermission(Activity activity, OperationType type) {
        List<String> denied = new ArrayList<>();
        for (String permission : playAndDownloadPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            responseCallback.callback(type);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), type.ordinal());
        }
    }
}
