/*
 * Immutable snapshot of a file send, posted with MESSAGE_FILE_WRITE: percent done from 0 to 100,
 * bytes sent so far, and the file's total size.
 */
package org.sytavik.wbpalmstar.plugin.uexbluechat;

/**
 * 发送文件的进度：百分比、已发送字节数与文件总字节数
 */
public class FileObj {
    private int progress;
    private long enableLength;
    private long totalLength;

    public FileObj(int progress, long enableLength, long totalLength) {
        this.progress = progress;
        this.enableLength = enableLength;
        this.totalLength = totalLength;
    }

    public int getProgress() {
        return progress;
    }

    public long getEnableLength() {
        return enableLength;
    }

    public long getTotalLength() {
        return totalLength;
    }
}
