/*
 * Runs a countdown on a button after a verification code is sent, showing the seconds left and
 * blocking clicks, then turns it back into a clickable resend button.
 */
package com.zaldara.improvehexampoints.tools;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 文件描述 ：验证码计时器
 */
public class VerCodeCountDownTimer extends CountDownTimer {
 private  Button btn_getVerCode;
 private String flag;


 public VerCodeCountDownTimer(long millisInFuture, long countDownInterval,Button btn_getVerCode, String flag) {
  super(millisInFuture, countDownInterval);
  this.btn_getVerCode = btn_getVerCode;
  this.flag = flag;
 }

 @Override
 public void onTick(long millisUntilFinished) {
  // Seconds are truncated, so 59500 ms shows 59. flag must not be null; "0" picks the smaller 12sp
  // text.
  btn_getVerCode.setText(millisUntilFinished / 1000 + "秒后重新发送");
  if (flag.equals("0")) {
   btn_getVerCode.setTextSize(12f);
  } else {
   btn_getVerCode.setTextSize(18f);
  }
  btn_getVerCode.setClickable(false);
 }


 @Override
 public void onFinish() {
  btn_getVerCode.setText("重新发送");
  btn_getVerCode.setTextSize(16f);
  btn_getVerCode.setClickable(true);
 }
}
