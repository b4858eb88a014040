// Stand-in for the okhttplib wrapper's HttpInfo: one request (url, type, params or JSON body) and, after it ran, its reply text.
package com.okhttplib;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpInfo {

    public static final int POST = 1;
    public static final int GET = 2;

    private final String url;
    private final int requestType;
    private final Map<String, String> params;
    private final String paramJson;
    private final String contentType;
    private final String requestEncoding;

    private String retDetail;

    private HttpInfo(Builder builder) {
        this.url = builder.url;
        this.requestType = builder.requestType;
        this.params = builder.params;
        this.paramJson = builder.paramJson;
        this.contentType = builder.contentType;
        this.requestEncoding = builder.requestEncoding;
    }

    public static Builder Builder() {
        return new Builder();
    }

    public static class Builder {
        private String url;
        private int requestType = POST;
        private final Map<String, String> params = new LinkedHashMap<>();
        private String paramJson;
        private String contentType;
        private String requestEncoding;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setRequestType(int requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder addParamJson(String json) {
            this.paramJson = json;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setRequestEncoding(String requestEncoding) {
            this.requestEncoding = requestEncoding;
            return this;
        }

        public HttpInfo build() {
            return new HttpInfo(this);
        }
    }

    public String getUrl() {
        return url;
    }

    public int getRequestType() {
        return requestType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getParamJson() {
        return paramJson;
    }

    public String getContentType() {
        return contentType;
    }

    public String getRequestEncoding() {
        return requestEncoding;
    }

    /** The reply body on success; the error text on failure. */
    public String getRetDetail() {
        return retDetail;
    }

    public <T> T getRetDetail(Class<T> clazz) {
        return new Gson().fromJson(retDetail, clazz);
    }

    void setResult(String retDetail) {
        this.retDetail = retDetail;
    }
}
