/*
 * Runs one Bluetooth RFCOMM link at a time through three worker threads: an accept thread waiting
 * on a secure server socket, a connect thread dialing a chosen device, and a connected thread that
 * reads and writes length-prefixed blocks. All state changes go through methods synchronized on
 * the service object, and each change is posted to the Handler as MESSAGE_STATE_CHANGE. start must
 * run before incoming links are accepted, and connect moves to CONNECTING. Either path ends in
 * connected, which stops the other threads. When a link fails, the service goes back to listening
 * unless stop has set STATE_NONE.
 */
package org.sytavik.wbpalmstar.plugin.uexbluechat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.sytavik.wbpalmstar.plugin.uexjc.utils.LogUtil;

/**
 * 蓝牙聊天服务：监听连入的 RFCOMM 连接、连接其他设备、收发数据。
 * 每次 write 的数据作为一块发出（块长度在前），对方按块读取，所以文件头与文件数据不会混在一起。
 * 以 "Message:" 开头的块是聊天信息，交给 Handler；其余的块（文件头与文件数据）交给插件的 receive。
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";

    private static final String NAME_SECURE = "BluetoothChatSecure";
    private static final String NAME_INSECURE = "BluetoothChatInsecure";
    private static final UUID MY_UUID_SECURE = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    private static final UUID MY_UUID_INSECURE = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");
    /**
     * Blocks whose first 8 bytes, the length of this prefix, decode to it are routed as chat.
     */
    private static final String MESSAGE_PREFIX = "Message:";
    /** MESSAGE_TOAST 的 arg2：提示后上报调试日志 */
    static final int REPORT_LOG = 2989;

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    /**
     * Receives every non-chat block read from the link; while null, such blocks are read and
     * dropped.
     */
    private EUExBlueChat mEuex;
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mHandler = handler;
    }

    public void setEuex(EUExBlueChat euex) {
        mEuex = euex;
    }

    /**
     * Posts the new state as arg1 so the Handler can follow changes; arg2 is unused at -1.
     */
    private synchronized void setState(int state) {
        LogUtil.printLog(TAG, "setState", mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(EUExBlueChat.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /** 停止已有的连接，开始监听连入的连接 */
    public synchronized void start() {
        // Drops any outgoing attempt or live link first. An accept thread that is already waiting
        // is kept, so repeated start calls never open a second server socket.
        cancelConnectThreads();
        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    /** 连接指定设备 */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        // Any earlier attempt or live link is closed first. The accept thread keeps running, so an
        // incoming link may still win while the state is CONNECTING.
        cancelConnectThreads();
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Called from whichever worker got a socket, always while holding the service lock. It ends
     * both the dialing and the listening threads, so only the new ConnectedThread owns a socket.
     */
    private synchronized void connected(BluetoothSocket socket) {
        cancelConnectThreads();
        cancelAcceptThread();
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        setState(STATE_CONNECTED);
    }

    /** 停止所有线程 */
    public synchronized void stop() {
        cancelConnectThreads();
        cancelAcceptThread();
        // STATE_NONE is what tells connectionFailed not to restart listening after a worker fails.
        setState(STATE_NONE);
    }

    /** 发送一块数据；未连接时不发送 */
    public void write(byte[] out, int len) {
        ConnectedThread r;
        // The thread reference is taken under the lock, but the blocking write runs outside it, so
        // a slow send does not stall state changes. A call made while not CONNECTED drops the
        // block silently.
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            r = mConnectedThread;
        }
        r.write(out, len);
    }

    private void cancelConnectThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private void cancelAcceptThread() {
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
    }

    private void sendToast(String text) {
        // arg2 carries REPORT_LOG so the Handler reports the log after showing the text; arg1 is
        // 0.
        Message msg = mHandler.obtainMessage(EUExBlueChat.MESSAGE_TOAST, 0, REPORT_LOG);
        Bundle bundle = new Bundle();
        bundle.putString(EUExBlueChat.TOAST, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Shows the text, then returns to listening through start. If stop already set STATE_NONE, the
     * failure is only reported.
     */
    private void connectionFailed(String text) {
        sendToast(text);
        synchronized (this) {
            if (mState == STATE_NONE) {
                return;
            }
        }
        start();
    }

    private static boolean isChatMessage(byte[] buffer, int len) {
        // The length check keeps the read inside the block: a 5-byte block is never chat, while
        // "Message:hi" (10 bytes) matches because its first 8 bytes equal the prefix.
        return len >= MESSAGE_PREFIX.length()
                && new String(buffer, 0, MESSAGE_PREFIX.length()).equals(MESSAGE_PREFIX);
    }

    /** 监听连入的连接，直到连上或被取消 */
    private class AcceptThread extends Thread {
        private BluetoothServerSocket mServerSocket;

        AcceptThread() {
            try {
                // Only the secure name and UUID are registered, so incoming links must use
                // MY_UUID_SECURE. If this throws, run exits at once because mServerSocket stays
                // null.
                mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME_SECURE, MY_UUID_SECURE);
            } catch (IOException e) {
                LogUtil.printLog(TAG, "AcceptThread", e.toString());
            }
        }

        @Override
        public void run() {
            while (mServerSocket != null) {
                BluetoothSocket socket;
                try {
                    // Blocks until a peer connects. cancel closes the server socket, which makes
                    // accept throw and ends the loop.
                    socket = mServerSocket.accept();
                } catch (IOException e) {
                    LogUtil.printLog(TAG, "AcceptThread", e.toString());
                    break;
                }
                if (socket != null) {
                    synchronized (BluetoothChatService.this) {
                        // A link that arrives while already CONNECTED or stopped is closed, and
                        // the loop keeps accepting.
                        if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
                            // connected also cancels this accept thread, so the method returns at
                            // once instead of calling accept on the closed server socket.
                            connected(socket);
                            return;
                        }
                    }
                    close(socket);
                }
            }
        }

        void cancel() {
            try {
                if (mServerSocket != null) {
                    mServerSocket.close();
                }
            } catch (IOException e) {
                LogUtil.printLog(TAG, "AcceptThread", e.toString());
            }
            mServerSocket = null;
        }
    }

    /** 连接一个设备 */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private final boolean mSecure;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device, boolean secure) {
            mDevice = device;
            mSecure = secure;
        }

        @Override
        public void run() {
            try {
                mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(MY_UUID_SECURE)
                        : mDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
                // An active discovery scan slows connect, so it is stopped first.
                mAdapter.cancelDiscovery();
                mSocket.connect();
            } catch (IOException e) {
                LogUtil.printLog(TAG, "ConnectThread", e.toString());
                // mSocket is still null if creating the socket threw; close ignores null.
                close(mSocket);
                connectionFailed("无法连接设备");
                return;
            }
            synchronized (BluetoothChatService.this) {
                // If connect, start or stop replaced or cleared this attempt while connect was
                // blocking, the socket is no longer wanted and is closed.
                if (mConnectThread != this) {
                    close(mSocket);
                    return;
                }
                // Cleared before calling connected, because connected cancels mConnectThread and
                // would otherwise close the socket just handed over.
                mConnectThread = null;
                connected(mSocket);
            }
        }

        void cancel() {
            close(mSocket);
        }
    }

    /** 已连接：按块读取对方发来的数据，并发送数据 */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private DataInputStream mIn;
        private DataOutputStream mOut;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
            try {
                mIn = new DataInputStream(socket.getInputStream());
                mOut = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                LogUtil.printLog(TAG, "ConnectedThread", e.toString());
            }
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // Each block is a 4-byte big-endian length followed by that many bytes.
                    // readFully waits for the whole block, so a block never arrives split or
                    // merged with the next one.
                    int len = mIn.readInt();
                    byte[] buffer = new byte[len];
                    mIn.readFully(buffer);
                    // Chat blocks go to the Handler with len as arg1. All other blocks, including
                    // file headers and file data, go to mEuex.receive on this reader thread.
                    if (isChatMessage(buffer, len)) {
                        mHandler.obtainMessage(EUExBlueChat.MESSAGE_READ, len, -1, buffer).sendToTarget();
                    } else if (mEuex != null) {
                        mEuex.receive(buffer, len);
                    }
                } catch (Exception e) {
                    LogUtil.printLog(TAG, "ConnectedThread", e.toString());
                    synchronized (BluetoothChatService.this) {
                        // A thread that the service replaced or cancelled exits quietly. Only the
                        // current link reports the disconnect and restarts listening.
                        if (mConnectedThread != this) {
                            return;
                        }
                    }
                    connectionFailed("设备连接已断开");
                    return;
                }
            }
        }

        void write(byte[] buffer, int len) {
            try {
                // Locked on this thread object so the length and payload from two writers, such as
                // chat and SendFileThread, never interleave.
                synchronized (this) {
                    mOut.writeInt(len);
                    mOut.write(buffer, 0, len);
                    mOut.flush();
                }
                // The MESSAGE_WRITE echo gets its own copy of len bytes, since the caller may
                // reuse its buffer once write returns.
                if (isChatMessage(buffer, len)) {
                    byte[] copy = new byte[len];
                    System.arraycopy(buffer, 0, copy, 0, len);
                    mHandler.obtainMessage(EUExBlueChat.MESSAGE_WRITE, len, -1, copy).sendToTarget();
                }
            } catch (IOException e) {
                LogUtil.printLog(TAG, "ConnectedThread", e.toString());
                // A send failure only posts MESSAGE_IO_EXCEPTION; the state is not changed here.
                mHandler.obtainMessage(EUExBlueChat.MESSAGE_IO_EXCEPTION).sendToTarget();
            }
        }

        void cancel() {
            close(mSocket);
        }
    }

    private static void close(BluetoothSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            LogUtil.printLog(TAG, "close", e.toString());
        }
    }
}
