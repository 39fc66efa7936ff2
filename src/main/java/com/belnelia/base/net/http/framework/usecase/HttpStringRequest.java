package com.belnelia.base.net.http.framework.usecase;

import com.belnelia.UseCase;
import com.belnelia.base.net.http.framework.enums.HttpMethod;

/**
 * An HTTP request that sends a JSON text as its body; the response value is the body text.
 */
public class HttpStringRequest extends UseCase<HttpStringRequest.RequestValues, HttpStringRequest.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues values) {
        try {
            String body = HttpConnection.readString(HttpConnection.open(values.method, values.url,
                    values.content, "application/json; charset=utf-8"));
            getUseCaseCallback().onSuccess(new ResponseValue(body));
        } catch (Exception e) {
            getUseCaseCallback().onError(e);
        }
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final HttpMethod method;
        private final String url;
        private final String content;

        public RequestValues(HttpMethod method, String url, String content) {
            this.method = method;
            this.url = url;
            this.content = content;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final String body;

        public ResponseValue(String body) {
            this.body = body;
        }

        @Override
        public String toString() {
            return body;
        }
    }
}
