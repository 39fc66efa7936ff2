package com.belnelia.base.net.http.framework.usecase;

import com.belnelia.UseCase;
import com.belnelia.base.net.http.framework.enums.HttpMethod;

import java.util.Map;

/**
 * An HTTP request with parameters; the response value is the body text.
 */
public class HttpRequest extends UseCase<HttpRequest.RequestValues, HttpRequest.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues values) {
        try {
            String body = HttpConnection.readString(
                    HttpConnection.open(values.method, values.url, values.params));
            getUseCaseCallback().onSuccess(new ResponseValue(body));
        } catch (Exception e) {
            getUseCaseCallback().onError(e);
        }
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final HttpMethod method;
        private final String url;
        private final Map<String, String> params;

        public RequestValues(HttpMethod method, String url, Map<String, String> params) {
            this.method = method;
            this.url = url;
            this.params = params;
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
