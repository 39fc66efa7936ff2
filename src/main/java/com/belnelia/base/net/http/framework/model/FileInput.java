package com.belnelia.base.net.http.framework.model;

/**
 * Where a download is written: a folder and a file name.
 */
public class FileInput {

    private final String dir;

    private final String fileName;

    public FileInput(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public String getDir() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }
}
