// Stand-in for okhttputils' RequestCall: runs the request on okhttp3's own threads, reports the
// upload progress as the body is written, and hands every result to the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        // Every call reports id 0, whereas okhttputils passes on the id set on its request
        // builder.
        final int id = 0;
        callback.onBefore(request, id);
        Request sent = request;
        if (request.body() != null) {
            sent = request.newBuilder().method(request.method(), counting(request.body(), callback, id)).build();
        }
        final Call call = OkHttpUtils.getOkHttpClient().newCall(sent);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                // okhttputils follows each result with an onAfter call on the callback, which this
                // stub neither has nor makes.
                OkHttpUtils.runOnMain(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response's code is: " + response.code());
                    }
                    final String body = response.body().string();
                    OkHttpUtils.runOnMain(() -> callback.onResponse(body, id));
                } catch (final IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static RequestBody counting(final RequestBody body, final StringCallback callback, final int id) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final float progress = (float) written / total;
                        OkHttpUtils.runOnMain(() -> callback.inProgress(progress, total, id));
                    }
                });
                body.writeTo(counted);
                counted.flush();
            }
        };
    }
}
