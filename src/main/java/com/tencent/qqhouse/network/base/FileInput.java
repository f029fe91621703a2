/*
 * Wraps a local file path for upload, deriving a File and its last path segment as the name once
 * at construction; for example "/sdcard/a/b.jpg" gives the name "b.jpg". The raw path is read only
 * by toString.
 */
package com.tencent.qqhouse.network.base;

import java.io.File;

public class FileInput {
    // 文件path
    private String filePath;
    // 文件
    private File file;
    // 文件实际名字
    private String fileName;

    public FileInput(String filePath) {
        this.filePath = filePath;
        this.file = new File(filePath);
        this.fileName = this.file.getName();
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return "FileInput{" +
                "file=" + file +
                ", filename='" + fileName + '\'' +
                ", filepath='" + filePath + '\'' +
                '}';
    }
}
