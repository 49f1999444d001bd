// Stand-in for okhttputils' GET and POST form builders: GET sends the params in the query, POST
// sends them with the files as one multipart body.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilder {
    private final boolean post;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final MultipartBody.Builder files = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private String url;

    public RequestBuilder(boolean post) {
        this.post = post;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder addFile(String name, String filename, File file) {
        files.addFormDataPart(name, filename, RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return this;
    }

    public RequestCall build() {
        if (!post) {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.addQueryParameter(param.getKey(), param.getValue());
            }
            return new RequestCall(new Request.Builder().url(query.build()).build());
        }
        // POST always goes out as a multipart body, even with no file added, whereas okhttputils
        // sends a url-encoded form when there are no files.
        for (Map.Entry<String, String> param : params.entrySet()) {
            files.addFormDataPart(param.getKey(), param.getValue());
        }
        return new RequestCall(new Request.Builder().url(url).post(files.build()).build());
    }
}
