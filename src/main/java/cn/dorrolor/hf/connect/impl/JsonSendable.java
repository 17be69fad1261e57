/*
 * Serializes a Serializable object to JSON with FastJson and sends it as a UTF-8 Asset on
 * "/dida/data/json". The tag is stored as a data entry under "/dida/data/json/tag" through
 * BaseSendable.addData. On the receiving side, parseFromAsset reads the whole asset stream into a
 * string, either directly or through an AsyncTask that reports to a listener. Subclasses can
 * change the path and keep the payload handling.
 */
package cn.dorrolor.hf.connect.impl;

import android.os.AsyncTask;

import cn.dorrolor.hf.connect.BaseSendable;
import cn.dorrolor.hf.connect.OnAssetParseListener;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 通用Json发送工具
 * <p>
 * 使用FastJson,需要发送的实体都要实现Serializable接口
 * 对于List,Vector,Set,Map之类的集合
 * 转换成实体类再发送
 *
 */

public class JsonSendable extends BaseSendable {

    /**
     * The constructor puts the tag only into the data entries, so this field stays null until
     * setTag is called.
     */
    private String tag;
    private String json;

    public JsonSendable(String tag, Serializable data) {
        this.addData("/dida/data/json/tag", tag);
        // The JSON is built once here, so changes made to data afterwards are not sent.
        this.json = JSON.toJSONString(data);
    }

    @Override
    public Asset getAsset() {

        Asset asset = null;

        try {
            // UTF-8 is a charset that every Java platform must support, so the catch below would
            // only leave asset null.
            asset = Asset.createFromBytes(json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return asset;
    }

    public String getJson() {
        return json;
    }
    public String getTag() {
        return tag;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getPath() {
        return "/dida/data/json";
    }

    public static String parseFromAsset(Asset asset, GoogleApiClient apiClient) {
        // "" is the fallback returned when no stream is available or reading fails, so this method
        // never returns null.
        String json = "";
        InputStream in = null;

        try {
            in = getInputStream(asset,apiClient);
            if (null == in) {
                return json;
            }

            // The stream is read until its end, since the payload may arrive in parts.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Bytes are copied in 4096-byte chunks; for example, 10000 bytes can arrive as 4096,
            // 4096 and 1808.
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            byte[] bytes = buffer.toByteArray();

            // Decoded as UTF-8 to match the encoding in getAsset.
            json = new String(bytes, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try { if (null != in) { in.close(); } } catch (IOException e) { e.printStackTrace(); }
        }

        return json;
    }

    public static void parseFromAsset(Asset asset, GoogleApiClient apiClient, OnAssetParseListener<String> listener) {
        // Each call makes a new task because an AsyncTask runs only once.
        new JsonParseTask().with(apiClient, listener).execute(asset);
    }

    private static class JsonParseTask extends AsyncTask<Asset, Void, String> {

        private GoogleApiClient mGoogleApiClient;
        private OnAssetParseListener<String> listener;

        public JsonParseTask with(GoogleApiClient mGoogleApiClient, OnAssetParseListener<String> listener) {
            this.mGoogleApiClient = mGoogleApiClient;
            this.listener = listener;
            return this;
        }

        @Override
        protected String doInBackground(Asset... params) {
            String out = null;
            // Only the first asset is read; with no asset, out stays null.
            if (params.length > 0) {
                Asset asset = params[0];
                out = JsonSendable.parseFromAsset(asset, mGoogleApiClient);
            }
            return out;
        }

        @Override
        protected void onPostExecute(String out) {
            // parseFromAsset never returns null, so onFail happens only when no asset was passed,
            // and a failed read arrives as onSuccess("").
            if (null == out && null != listener) {
                listener.onFail();
            } else if (null != listener) {
                listener.onSuccess(out);
            }
        }
    }
}
