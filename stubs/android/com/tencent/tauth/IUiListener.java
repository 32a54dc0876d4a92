// Stand-in for the Tencent QQ SDK's com.tencent.tauth.IUiListener (no registry serves the SDK).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
