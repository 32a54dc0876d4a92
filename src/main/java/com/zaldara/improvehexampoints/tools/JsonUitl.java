/*
 * Wraps Gson to turn JSON text into objects and back, through one lazily created shared instance.
 * Three methods unpack the server's response envelope, whose top level holds message, success and
 * object, into a JsonInfo or KnowLedgeJsonInfo holding a typed list; the two generic ones also
 * keep the raw array text. These envelope parsers catch every exception and return whatever was
 * filled before the failure. Because success is set last in each, it shows whether the whole parse
 * finished.
 */
package com.zaldara.improvehexampoints.tools;

import com.zaldara.improvehexampoints.bean.JsonInfo;
import com.zaldara.improvehexampoints.bean.SingleJsonInfo;
import com.zaldara.improvehexampoints.bean.knowledge.KnowLedgeJsonInfo;
import com.zaldara.improvehexampoints.bean.knowledge.Knowledge;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述 ：解析json的工具类
 */
public class JsonUitl {

    private Gson mGson;

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static JsonUitl instance = null;

    private JsonUitl() {
        this.mGson = new Gson();
    }

    public static JsonUitl getInstance() {
        // Checked again inside the lock so that a thread which waited on the lock does not build a
        // second instance.
        if (instance == null) {
            synchronized (JsonUitl.class) {
                if (instance == null) {
                    instance = new JsonUitl();
                }
            }
        }
        return instance;
    }

    /**
     * Object json串互相转换
     *
     * @param json
     * @param objectClass 指定Object类型
     */
    public <T> T stringToObject(String json, Class<T> objectClass) {
        return mGson.fromJson(json, objectClass);
    }

    public <T> String objectToString(T object) {
        return mGson.toJson(object);
    }

    /**
     * List json串互相转换
     *
     * @param json  json数组格式：[{},{},{}]
     * @param clazz
     * @info: 首先把json串格式转成：JsonArray，然后遍历取出每一条数据添加到list中返回
     */
    public <T> List<T> stringToList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        // Unlike the envelope parsers, this has no catch: text whose top level is not an array
        // makes getAsJsonArray throw to the caller. An empty array gives an empty list.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (final JsonElement elem : array) {
            list.add(mGson.fromJson(elem, clazz));
        }
        return list;
    }

    /**
     * JsonInfo
     * 将json转换成JsonInfo
     *
     * @param json
     * @return JsonInfo
     */
    public <T> JsonInfo<T> jsonToJsonInfo(String json, Class<T> cls) {
        // Expects {message, object:{count, list:[...]}, success}. For example, a list of two items
        // with count 5 gives count 5 and two objects, because count is copied as sent rather than
        // taken from the list size.
        JsonInfo<T> jsonInfo = new JsonInfo<T>();

        try {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(json).getAsJsonObject();
            jsonInfo.setMessage(jsonObject.get("message").getAsString());
            JsonObject jsonObjectPart = jsonObject.getAsJsonObject("object");
            jsonInfo.setCount(jsonObjectPart.get("count").getAsInt());

            JsonArray jsonArray = jsonObjectPart.getAsJsonArray("list");
            // The list is stored twice: as its JSON text here and as typed objects below.
            jsonInfo.setObjectJsonStr(jsonArray.toString());

            for (int i = 0; i < jsonArray.size(); i++) {
                JsonElement el = jsonArray.get(i);
                T data = gson.fromJson(el, cls);
                jsonInfo.getObjectList().add(data);
            }
            System.out.println("list.size:" + jsonInfo.getObjectList().size());
            // This runs only after every element has parsed. A missing field or a bad element
            // jumps to the catch, so success is never set by this call.
            jsonInfo.setSuccess(jsonObject.get("success").getAsInt());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonInfo;

    }

    /**
     * JsonInfo
     * 将json转换成JsonInfo,对象类型为List的情况
     *
     * @param json
     * @param cls
     * @return JsonInfo
     */
    public <T> JsonInfo<T> jsonToJsonInfoNoCount(String json, Class<T> cls) {
        // Works like jsonToJsonInfo except that object is the array itself, so there is no count
        // to read.
        JsonInfo<T> jsonInfo = new JsonInfo<T>();

        try {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(json).getAsJsonObject();
            jsonInfo.setMessage(jsonObject.get("message").getAsString());

            JsonArray jsonArray = jsonObject.getAsJsonArray("object");
            jsonInfo.setObjectJsonStr(jsonArray.toString());

            for (int i = 0; i < jsonArray.size(); i++) {
                JsonElement el = jsonArray.get(i);
                T data = gson.fromJson(el, cls);
                jsonInfo.getObjectList().add(data);
            }
            System.out.println("list.size:" + jsonInfo.getObjectList().size());
            jsonInfo.setSuccess(jsonObject.get("success").getAsInt());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonInfo;
    }


    /**
     * Builds a two-level tree: each element of object becomes a group Knowledge whose childs are
     * the entries of its childKnowledgeList.
     */
    public KnowLedgeJsonInfo jsonToKnowLedgeJsonInfo(String json){
        KnowLedgeJsonInfo jsonInfo = new KnowLedgeJsonInfo();
        try {
            Gson gson = new Gson();

            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(json).getAsJsonObject();

            jsonInfo.setMessage(jsonObject.get("message").getAsString());

            JsonArray jsonObjectArray = jsonObject.getAsJsonArray("object");

            for (int i = 0; i < jsonObjectArray.size(); i++) {
                JsonObject jsonOne =  jsonObjectArray.get(i).getAsJsonObject();
                JsonArray childKnowledgeList = jsonOne.getAsJsonArray("childKnowledgeList");
                List<Knowledge> childList = new ArrayList<>();
                for (int j = 0; j < childKnowledgeList.size(); j++) {
                    JsonElement el = childKnowledgeList.get(j);
                    Knowledge child = gson.fromJson(el, Knowledge.class);
                    // Only children get this flag set here; groups are left untouched.
                    child.setExpading(true);
                    childList.add(child);
                }
                Knowledge group = new Knowledge();
                // Group fields are copied one by one and only when the key is present, so a
                // missing key leaves that field unset instead of throwing. childKnowledgeList is
                // read above without such a check, so it must be present, or the parse stops for
                // this group and all later ones.
                if(jsonOne.get("course") != null){
                    group.setCourse(jsonOne.get("course").getAsString());
                }
                if(jsonOne.get("id") != null){
                    group.setId(jsonOne.get("id").getAsInt());
                }

                if(jsonOne.get("knowledgeName") != null){
                    group.setKnowledgeName(jsonOne.get("knowledgeName").getAsString());
                }

                if(jsonOne.get("level") != null){
                    group.setLevel(jsonOne.get("level").getAsInt());
                }
                if(jsonOne.get("sortNo") != null){
                    group.setSortNo(jsonOne.get("sortNo").getAsInt());
                }

                if(jsonOne.get("status") != null){
                    group.setStatus(jsonOne.get("status").getAsInt());
                }

                group.setChilds(childList);
                jsonInfo.getObjectList().add(group);

            }
            jsonInfo.setSuccess(jsonObject.get("success").getAsInt());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonInfo;
    }

    /**
     * 需要自定义JsonInfo中参数时，可根据该方法获取SingleJsonInfo中的对象数据
     * @param jsonData
     * @param type
     * @param <T>
     * @return
     */
    public <T> SingleJsonInfo<T> parseJsonWithGson(String jsonData, Type type) {
        // The type argument must describe a SingleJsonInfo, or this throws ClassCastException.
        return mGson.fromJson(jsonData, type);
    }



}
