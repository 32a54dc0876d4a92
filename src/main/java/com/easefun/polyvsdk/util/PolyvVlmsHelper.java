/*
 * Offers a destroy hook that does nothing, so callers can release it unconditionally.
 */
package com.easefun.polyvsdk.util;

/**
 * 课程(vlms)接口助手。选课页面的课程数据由应用自己的接口获取，这里没有需要释放的请求。
 */
public class PolyvVlmsHelper {

    public void destroy() {
    }
}
