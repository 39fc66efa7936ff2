package com.belnelia.base.net.http.framework.usecase;

import com.belnelia.UseCase;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.model.FileInput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Downloads a URL into the file that the {@link FileInput} names; the response value is that file.
 */
public class HttpFileRequest extends UseCase<HttpFileRequest.RequestValues, HttpFileRequest.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues values) {
        File file = new File(values.fileInput.getDir(), values.fileInput.getFileName());
        try {
            HttpURLConnection connection = HttpConnection.open(values.method, values.url, values.params);
            try {
                File dir = file.getParentFile();
                if (dir != null && !dir.mkdirs() && !dir.isDirectory()) {
                    throw new IOException("cannot create " + dir);
                }
                InputStream in = connection.getInputStream();
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            getUseCaseCallback().onSuccess(new ResponseValue(file));
        } catch (Exception e) {
            file.delete();
            getUseCaseCallback().onError(e);
        }
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final HttpMethod method;
        private final String url;
        private final Map<String, String> params;
        private final FileInput fileInput;

        public RequestValues(HttpMethod method, String url, Map<String, String> params, FileInput fileInput) {
            this.method = method;
            this.url = url;
            this.params = params;
            this.fileInput = fileInput;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final File file;

        public ResponseValue(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }
    }
}
