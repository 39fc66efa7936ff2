package com.belnelia.stub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Serves the data folder's files/ (images, downloads) under /files/.
 */
class FileEndpoint implements StubServer.Endpoint {

    @Override
    public StubServer.Reply handle(StubServer server, StubServer.Request request) throws IOException {
        File root = new File(server.dataDir(), "files").getCanonicalFile();
        File file = new File(root, request.path.substring("/files/".length())).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            return StubServer.Reply.notFound(request.path);
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "application/octet-stream";
        return new StubServer.Reply(200, type, Files.readAllBytes(file.toPath()));
    }
}
