/*
 * Stores one string in a small XML file at a path the caller gives, and reads it back. saveXML
 * writes the constructor's value as the text of a single isOpen element, and readXML looks for
 * that same element name and encoding. Both methods print any exception and carry on.
 */
package com.zaldara.improvehexampoints.tools;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件描述 ：把一个值（如消息推送开关"true"/"false"）保存到xml文件，或从xml文件读出
 */
public class FileCacheUtil {

    private Context context;
    private String value;

    public FileCacheUtil(Context context, String value) {
        this.context = context;
        this.value = value;
    }

    /**
     * 保存value到指定路径的xml文件
     */
    public void saveXML(String path) {
        try {
            // Opens without append, so each save replaces the whole file.
            FileOutputStream out = new FileOutputStream(path);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "isOpen");
            serializer.text(value);
            serializer.endTag(null, "isOpen");
            serializer.endDocument();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读出指定路径xml文件中保存的值，读取失败返回""
     */
    public String readXML(String path) {
        String result = "";
        try {
            FileInputStream in = new FileInputStream(path);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // If the element appears more than once, the text of the last one wins. A missing
                // file ends in the catch, and the method returns "".
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("isOpen")) {
                    result = parser.nextText();
                }
                eventType = parser.next();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
