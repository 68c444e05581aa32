/*
 * Acts as an OkHttp interceptor that passes each request on, then logs the request headers, the
 * URL and, line by line, any response body. Reading the body consumes it, so the body is buffered
 * into a string. A fresh response carrying that string is returned in place of the original.
 */
package com.mimelix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

public class LoggerInterceptor implements okhttp3.Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The request is sent first, so all logging happens after the response arrives.
        Response response = chain.proceed(request);
        for (String key : request.headers().toMultimap().keySet()) {
            MLog.debug( "okhttp header: {" + key + " : " + request.headers().toMultimap().get(key) + "}");
        }
        MLog.debug("okhttp" + "  url: " + request.url().uri().toString());
        ResponseBody responseBody = response.body();
        boolean hasBody = HttpHeaders.hasBody(response);
        MLog.debug("okhttp" + "  hasBody: " + hasBody);
        MLog.debug("okhttp" + "  responseBody: " + responseBody);

        if (hasBody && responseBody != null) {
            // string() reads the whole body into memory and closes it.
            String content = responseBody.string();
            BufferedReader bufferedReader = new BufferedReader(new StringReader(content));
            String result = null;
            while ((result = bufferedReader.readLine()) != null) {
                MLog.debug("okhttp" + "  response: " + result);
            }

            // 响应体已被读取，重新放回以供调用方继续使用
            return response.newBuilder().body(ResponseBody.create(responseBody.contentType(), content)).build();
        }

        return response.newBuilder().build();
    }

}
