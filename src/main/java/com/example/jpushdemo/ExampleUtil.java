/*
 * Treats null, "" and whitespace-only strings such as "  " as empty.
 */
package com.example.jpushdemo;

/**
 * 推送相关的工具方法
 */
public class ExampleUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
