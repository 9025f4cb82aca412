package com.quarelor.app.hybridapp.model;

/**
 * A file to download: its url (path), title, type (see FileDownloadTool) and the local file path.
 */
public class FileItem {
    private String path;
    private String title;
    private int fileType;
    private String version;
    private String filePath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getVersion() {
        return version;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
