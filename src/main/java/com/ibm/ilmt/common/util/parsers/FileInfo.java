/*
 * Immutable value holding a path, a file version string and an integer protocol version; the
 * constructor is private, so newInstance is the only way to build one, and no setter can change it
 * afterwards.
 */
package com.ibm.ilmt.common.util.parsers;

public class FileInfo {

    private final String path;
    private final String fileVersion;
    private final int protocolVersion;

    private FileInfo(String path, String fileVersion, int protocolVersion) {
        this.path = path;
        this.fileVersion = fileVersion;
        this.protocolVersion = protocolVersion;
    }

    public static FileInfo newInstance(String path, String fileVersion, int protocolVersion) {
        return new FileInfo(path, fileVersion, protocolVersion);
    }

    public String getPath() {
        return path;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }
}
