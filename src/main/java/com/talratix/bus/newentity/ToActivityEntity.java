/*
 * Describes an in-app page jump: a page name in to and a Gson JsonObject of parameters. Custom
 * writeObject and readObject store both as strings, so the object survives Java serialization.
 */
package com.talratix.bus.newentity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 应用内页面跳转配置：to 为页面名，params 为其参数。
 */
public class ToActivityEntity implements Serializable {

    private String to;
    private JsonObject params;

    public ToActivityEntity(String to, JsonObject params) {
        this.to = to;
        this.params = params;
    }

    public String getTo() {
        return to;
    }

    public JsonObject getParams() {
        return params;
    }

    // JsonObject 不可序列化，放进 Intent 时以 JSON 文本保存
    private void writeObject(ObjectOutputStream out) throws IOException {
        // readObject must read in this same order: to first, then the params text.
        out.writeObject(to);
        out.writeObject(params == null ? null : params.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        to = (String) in.readObject();
        String json = (String) in.readObject();
        // A null text restores null params; otherwise the text is parsed back, e.g. {"line":"5"}
        // yields a JsonObject with the key line.
        params = json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }
}
