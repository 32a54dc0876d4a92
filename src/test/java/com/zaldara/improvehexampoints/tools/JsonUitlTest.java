/*
 * Plain JUnit test of JsonUitl's three envelope parsers: the paged shape with count and list
 * inside object, the plain shape with an array as object, and the knowledge variant. Each must
 * return message as the literal text.
 */
package com.zaldara.improvehexampoints.tools;

import com.zaldara.improvehexampoints.bean.JsonInfo;
import com.zaldara.improvehexampoints.bean.Mymessage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JsonUitlTest {

    /** The envelopes' message is the text itself (toasts show it), whichever shape the list has. */
    @Test
    public void listEnvelopesKeepMessageTextAndList() {
        JsonUitl jsonUitl = JsonUitl.getInstance();
        // success is a number here, and count 12 differs from the list size of 1. This shows
        // getCount comes from the count field, not from the list.
        JsonInfo<Mymessage> paged = jsonUitl.jsonToJsonInfo("{\"success\":1,\"message\":\"查询成功\",\"object\":"
                + "{\"count\":12,\"list\":[{\"msgId\":12,\"title\":\"欢迎使用\",\"status\":\"0\"}]}}", Mymessage.class);
        assertEquals("查询成功", paged.getMessage());
        assertEquals(1, paged.getSuccess());
        assertEquals(12, paged.getCount());
        assertEquals("欢迎使用", paged.getObjectList().get(0).getTitle());

        JsonInfo<Mymessage> plain = jsonUitl.jsonToJsonInfoNoCount("{\"success\":1,\"message\":\"ok\",\"object\":[{\"msgId\":1}]}", Mymessage.class);
        assertEquals("ok", plain.getMessage());
        assertEquals(1, plain.getObjectList().size());
        assertEquals("无", jsonUitl.jsonToKnowLedgeJsonInfo("{\"success\":1,\"message\":\"无\",\"object\":[]}").getMessage());
    }
}
