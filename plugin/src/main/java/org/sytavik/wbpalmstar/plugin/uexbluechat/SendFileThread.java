/*
 * Sends one file over the chat service from a background thread. setFile, setHandler and
 * setBluetoothChatService must all be called before start. The header and each file chunk are
 * passed to write as separate blocks, so the receiver can tell them apart. After each chunk the
 * Handler gets a FileObj with the progress.
 */
package org.sytavik.wbpalmstar.plugin.uexbluechat;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.sytavik.wbpalmstar.plugin.uexjc.utils.LogUtil;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.Utils;

/**
 * 通过蓝牙发送文件：先单独发送文件头 [fileLength=n,fileName=name,fileMD5=md5]fileNameEnd:，
 * 再按 BUFFER_SIZE 分块发送文件内容，每块之后以 MESSAGE_FILE_WRITE 报告进度。
 */
public class SendFileThread extends Thread {
    private static final String TAG = "SendFileThread";

    private File mFile;
    private Handler mHandler;
    private BluetoothChatService mChatService;

    public void setFile(File file) {
        mFile = file;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setBluetoothChatService(BluetoothChatService chatService) {
        mChatService = chatService;
    }

    @Override
    public void run() {
        InputStream in = null;
        try {
            long total = mFile.length();
            // The MD5 is computed over the whole file before any data goes out, so the file is
            // read twice in total.
            String header = EUExBlueChat.SEND_PREFIX_START + total + EUExBlueChat.SEND_FILE_SEPARATOR_1
                    + EUExBlueChat.SEND_PREFIX_FILE_NAME + mFile.getName() + EUExBlueChat.SEND_FILE_SEPARATOR_1
                    + EUExBlueChat.SEND_FILE_MD5 + Utils.getMD5(new FileInputStream(mFile))
                    + EUExBlueChat.SEND_SUFFIX_END;
            LogUtil.printLog(TAG, "run", header);
            byte[] headerBytes = header.getBytes(EUExBlueChat.CHARSET);
            mChatService.write(headerBytes, headerBytes.length);

            in = new FileInputStream(mFile);
            byte[] buffer = new byte[EUExBlueChat.BUFFER_SIZE];
            long sent = 0;
            int len;
            // For an empty file, read returns -1 at once, so the division by total below never
            // runs with zero.
            while ((len = in.read(buffer)) != -1) {
                mChatService.write(buffer, len);
                sent += len;
                // Percent uses long arithmetic before the cast: 1000 of 2500 bytes gives 100000 /
                // 2500 = 40.
                FileObj fileObj = new FileObj((int) (sent * 100 / total), sent, total);
                mHandler.obtainMessage(EUExBlueChat.MESSAGE_FILE_WRITE, fileObj).sendToTarget();
            }
        } catch (IOException e) {
            LogUtil.printLog(TAG, "run", e.toString());
            mHandler.obtainMessage(EUExBlueChat.MESSAGE_IO_EXCEPTION).sendToTarget();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil.printLog(TAG, "run", e.toString());
                }
            }
        }
    }
}
