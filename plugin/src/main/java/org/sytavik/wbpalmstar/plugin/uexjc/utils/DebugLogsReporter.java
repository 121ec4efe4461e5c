/*
 * Records text log entries into one file under the external storage log folder, then either
 * deletes that file or sends it to a log server. A caller gets an instance from createReporterTask
 * with a name relative to the fixed folder, appends entries with recordOnNewLine as often as
 * needed, and ends with one of the two finish methods. The upload runs on its own thread and
 * streams the file as a POST body. Both finish methods act on the same file, so deleting it before
 * the upload thread opens it makes the upload fail and only log the exception.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.sytavik.wbpalmstar.base.BUtility;

public class DebugLogsReporter {
    /**
     * Target file fixed at construction; every method reads, appends to, deletes or uploads only
     * this file.
     */
    private File mLogFileRecorded;
    private static final String TAG = "DebugLogsMJC";
    /**
     * Default upload target, used when no override property is set.
     */
    private static final String REPORT_URL = "http://203.0.113.35:58095/dhLY/up";
    private static final String METHOD="POST";

    /**
     * The path is appended after the fixed folder, so a value like a/b.txt lands in a subfolder
     * that recordOnNewLine creates on the first write.
     */
    private DebugLogsReporter(String path) {
        mLogFileRecorded = new File(Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + "/widgetone/log/DHJW_Logs/MJC/" + path);
    }

    /**
     * Only way to build an instance; no file or folder is created here, that happens on the first
     * recorded entry.
     */
    public static DebugLogsReporter createReporterTask(String filePath) {
        Log.i(TAG, "createReporterTask: "+filePath);
        DebugLogsReporter reporter = new DebugLogsReporter(filePath);
        return reporter;
    }

    /*
     * 记录log
     */
    public void recordOnNewLine(String log) {
        try {
            Log.i(TAG, "recordOnNewLine: "+log);
            // Null or empty entries, and an unavailable card as decided by BUtility.sdCardIsWork,
            // are skipped silently.
            if (TextUtils.isEmpty(log) || !BUtility.sdCardIsWork()) {
                return;
            }
            if (!mLogFileRecorded.getParentFile().exists()) {
                mLogFileRecorded.getParentFile().mkdirs();
            }
            BufferedWriter writer = null;
            FileWriter fw = null;
            try {
                if (!mLogFileRecorded.exists()) {
                    mLogFileRecorded.createNewFile();
                }
                // Append mode keeps earlier entries; each entry starts with CRLF, then the
                // timestamp from getNowTime, the tag and the text, each on its own line.
                fw = new FileWriter(mLogFileRecorded, true);
                writer = new BufferedWriter(fw);
                writer.write("\r\n" + getNowTime() + "\r\n" + TAG + "\r\n" + log);
                writer.flush();
            } catch (Exception e) {
                Log.w("Exception", e);
            } finally {
                // Closing the BufferedWriter also closes the wrapped FileWriter, so fw needs no
                // separate close.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Log.w("Exception", e);
                    }
                }
            }
        } catch (Exception e) {
            // Outer catch covers failures before the writer exists, such as the folder creation
            // step, so recording never throws to the caller.
            Log.w("Exception", e);
        }
    }

    public void finishRecordAndDeleteLogFilesWithoutReport() {
        Log.i(TAG, "finishRecordAndDeleteLogFilesWithoutReport");
        // Deletes only the file itself; folders created for it by recordOnNewLine remain.
        if (mLogFileRecorded.exists()) {
            mLogFileRecorded.delete();
        }
    }

    /*
     * 将文件上传至服务器
     */
    public void finishRecordAndReportOnNewThread() {
        Log.i(TAG, "finishRecordAndReportOnNewThread");
        Thread t = new Thread(new Runnable() {
            
            @Override
            public void run() {
                // the system property mjc.report.url points the report at another log server
                HttpURLConnection conn = getHttpConnectionEx(System.getProperty("mjc.report.url", REPORT_URL));
                conn.addRequestProperty("Accept", "*/*");
                conn.addRequestProperty("Content-Type",
                    "application/octet-stream");
                OutputStream out = null;
                InputStream in = null;
                FileInputStream inFile = null;
                try {
                    conn.setRequestMethod(METHOD);
                    conn.setDoOutput(true);
                    // The file is opened before connect, so a missing log file fails before any
                    // network connection is made.
                    inFile = new FileInputStream(mLogFileRecorded);
                    conn.connect();
                    out = conn.getOutputStream();
                    byte[] data = new byte[1024 * 4];
                    int count = -1;
                    // Copies in 4 KB chunks, flushing after each; a 10000-byte file goes out as
                    // 4096, 4096 and 1808 bytes.
                    while ((count = inFile.read(data, 0, data.length)) != -1) {
                        out.write(data, 0, count);
                        out.flush();
                    }
                    // Reading the response code completes the request; the body is then read fully
                    // as UTF-8 and logged, with 200 treated as success and any other code logged
                    // as an error.
                    int responesCode = conn.getResponseCode();
                    Log.i(TAG, "finishRecordAndReportOnNewThread responesCode == "+responesCode);
                    in = conn.getInputStream();
                    String res = InputStreamTOString(in);
                    if (responesCode == 200) {
                        Log.i(TAG, "finishRecordAndReportOnNewThread res == "+res);
                    }else{
                        Log.i(TAG, "finishRecordAndReportOnNewThread error: "+res);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "finishRecordAndReportOnNewThread Exception == "+e.getMessage());
                    Log.w("Exception", e);
                } finally {
                    // Each close sits in its own try so a failure closing the file still lets the
                    // output stream close and the connection disconnect.
                    try {
                        if (inFile != null) {
                            inFile.close();
                        }
                    } catch (Exception e) {
                       Log.w("Exception", e);
                    }
                    try {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception e) {
                                Log.w("Exception", e);
                            }
                        }
                        conn.disconnect();
                    } catch (Exception e) {
                        Log.w("Exception", e);
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Both timeouts are 60 seconds; on a malformed URL or an open failure the exception is logged
     * and null is returned.
     */
    private static HttpURLConnection getHttpConnectionEx(String urlString) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(60 * 1000);
            conn.setConnectTimeout(60 * 1000);
        } catch (MalformedURLException e) {
            Log.w("Exception", e);
        } catch (Exception e) {
            Log.w("Exception", e);
        }
        return conn;
    }
    
    /**
     * Reads to end of stream into memory, so the whole response is held at once before being
     * decoded as UTF-8.
     */
    private static String InputStreamTOString(InputStream in) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024 * 4];
        int count = -1;
        while ((count = in.read(data, 0, 1024 * 4)) != -1) {
            outStream.write(data, 0, count);
        }

        return new String(outStream.toByteArray(), "UTF-8");
    }

    /**
     * Fields are not zero-padded; month is made one-based by adding one, so month index 2, day 5
     * at 9:07:03 gives year-3-5 9:7:3.
     */
    private static String getNowTime() {
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        int year = t.year;
        int month = t.month + 1;
        int date = t.monthDay;
        int minute = t.minute;
        int hour = t.hour; // 24小时制。
        int second = t.second;
        String str = String.valueOf(year) + "-" + String.valueOf(month) + "-"
                + String.valueOf(date) + " " + String.valueOf(hour) + ":"
                + String.valueOf(minute) + ":" + String.valueOf(second);
        return str;
    }

}
