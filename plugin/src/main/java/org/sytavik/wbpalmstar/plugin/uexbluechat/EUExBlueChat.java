/*
 * Bridges a JavaScript page to a Bluetooth chat service: JS calls arrive as String[] methods, are
 * posted to the UI thread, and drive a lazily created BluetoothChatService for connecting, sending
 * text and sending files. Results flow back through mHandler, which turns service messages into
 * `javascript:` callbacks and progress-dialog updates. Incoming bytes reach receive(), which
 * treats a chunk framed as `[fileLength=...]fileNameEnd:` as a file header and every other chunk
 * as file data. mReceiveHandler then shows receive progress and checks the finished file's MD5.
 * The adapter, the storage path and the debug log reporter are static, so all instances share
 * them.
 */
package org.sytavik.wbpalmstar.plugin.uexbluechat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexjc.utils.DebugLogsReporter;
import org.sytavik.wbpalmstar.plugin.uexjc.utils.LogUtil;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.Utils;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class EUExBlueChat extends EUExBase{

	private static final String TAG = "EUExBlueChat";
	/**
	 * Request codes that onActivityResult matches against; scanBluetooth only ever uses the secure
	 * code.
	 */
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;
    public static final String TOAST = "toast";
    
    /**
     * Names of page-side JavaScript functions; each callback string first tests that the function
     * exists before calling it.
     */
    private static final String CB_CONNECT = "uexBlueChat.cbConnect";           //打开蓝牙连接
    private static final String CB_SCAN_CALLBACK = "uexBlueChat.cbScanDeviceBlueChat";  //扫描蓝牙设备 
    private static final String CB_READ_MESSAGE = "uexBlueChat.cbReadMessage";  //接收短信
    private static final String CB_SEND_MESSAGE = "uexBlueChat.cbSendMessage";  //发送短信
    private static final String CB_PATH_MESSAGE = "uexBlueChat.cbReadPath";
    private static final String CB_SEND_BLUE_FILE= "uexBlueChat.cbSendBlueFile";


	public static final int MESSAGE_WHAT_UEX_BLUETOOTH = 0x01;
    /**
     * Values of Message.what exchanged with the chat service and read by mHandler.
     * MESSAGE_WHAT_UEX_BLUETOOTH shares the value 1 with MESSAGE_STATE_CHANGE.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_FILE_WRITE = 6;
    public static final int MESSAGE_FILE_READ = 7;
    public static final int MESSAGE_IO_EXCEPTION = 8;
    public static final String DEVICE_NAME = "device_name";
    /**
     * Static and cached by getInstance, so every instance uses one adapter; it stays null on a
     * device without Bluetooth.
     */
    private static BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothChatService mChatService = null;
	/**
	 * Open stream for the file being received; initReceive opens it and writeReceive closes it
	 * once the announced length is reached.
	 */
	private FileOutputStream fos = null;
	/**
	 * Bytes written so far and the length announced by the header; writeReceive compares them to
	 * decide when a file is complete.
	 */
	long receivedCount = 0;
	long receiveFileLength = 0;
	
	private String readFileName = null;  //接收到的文件名称
	/**
	 * Starts as an empty string rather than null, so checkReceive's equalsIgnoreCase call works
	 * even when no header has been parsed.
	 */
	private String readFileMd5 = ""; //接收到的文件的md5值
	private String filePath = null;
	
	/**
	 * what-codes for mReceiveHandler, kept apart from the 1..8 range used by mHandler.
	 */
	public static final int MESSAGE_RECEIVE_START = 1001;
	public static final int MESSAGE_RECEIVING = 1002;
	public static final int MESSAGE_RECEIVE_END = 1003;
	protected static final String RECEIVE_FILE_STATUS_ERROR = "ERROR";
	public static final int BUFFER_SIZE = 1024;
	
	/**发送文件*/
	public static final String SEND_FILE_SEPARATOR_1 = ",";
	public static final String SEND_FILE_SEPARATOR_2 = "=";
	private static final String SEND_FILE_SEPARATOR_3 = "[";
	private static final String SEND_FILE_SEPARATOR_4 = "]";
	public static final String SEND_PREFIX_FILE_LENGTH = "fileLength=";
	public static final String SEND_PREFIX_FILE_NAME = "fileName=";
	public static final String SEND_FILE_MD5 = "fileMD5=";
	/**
	 * These combine to the header prefix `[fileLength=` and the header suffix `]fileNameEnd:`,
	 * which receive uses to tell a header chunk from file data.
	 */
	public static final String SEND_PREFIX_START = SEND_FILE_SEPARATOR_3+SEND_PREFIX_FILE_LENGTH;
	public static final String SEND_SUFFIX_END = SEND_FILE_SEPARATOR_4 + "fileNameEnd:";
	public static final String CHARSET  = "UTF-8";	
    
    /**
     * Relative to external storage; init can overwrite it, and because it is static the change
     * applies to every instance.
     */
    private static String PATH = "/lmjc/lmjc-receive/";
    /**
     * Shared by all instances and created only once, with a log file named after the current time
     * in milliseconds.
     */
    private static DebugLogsReporter debugLogsReporter;
    private ProgressDialog mProgressDialog;
	/*
	 * 初始化
	 */
    public EUExBlueChat(Context context, EBrowserView view) {
		super(context, view);
		// Resolves the shared adapter before the null check below; the progress dialog is built
		// only when Bluetooth exists, so every later use of mProgressDialog first checks it for
		// null.
		getInstance();
		if(debugLogsReporter==null){
			debugLogsReporter = DebugLogsReporter.createReporterTask(System.currentTimeMillis()+".log");
		}
		
		if (mBluetoothAdapter == null) {
            showToast(mContext, "蓝牙无法使用");
        }else{
	        mProgressDialog = new ProgressDialog(mContext);
	        mProgressDialog.setCanceledOnTouchOutside(false);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        mProgressDialog.setTitle("提示"); 
	        mProgressDialog.setIndeterminate(false);     // 设置为精确进度模式
	        mProgressDialog.setCancelable(true);    // 设置是否可以通过点击Back键取消
	        mProgressDialog.incrementProgressBy(0);
	        // Both dismiss and cancel reset the bar to 0 so the next transfer starts from an empty
	        // bar.
	        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {  
	            @Override  
	            public void onDismiss(DialogInterface dialog) {  
	                if (mChatService != null){  
	                    mProgressDialog.setProgress(0);  
	                    mProgressDialog.setMax(-1);  
	                }  
	            }  
	        });  
	        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
	            @Override  
	            public void onCancel(DialogInterface dialog) {  
	                if (mChatService != null){  
	                    mProgressDialog.setProgress(0);  
	                    mProgressDialog.setMax(-1);  
	                }  
	            }  
	        }); 
        }
	}
    
    /**
     * Lazy, unsynchronized initialisation of the static adapter.
     */
    private static BluetoothAdapter getInstance(){
    	if(mBluetoothAdapter==null){
    		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	}
    	return mBluetoothAdapter;
    }

    /**设置接收文件存储的SDCARD路径根目录*/
    public void init(String[] params) {
    	// An empty array leaves PATH unchanged, and an empty first element selects a fixed test
    	// root. For example, "/data" gives "/data/lmjc-receive/".
    	if(params.length!=0){
    		if(TextUtils.isEmpty(params[0])){
    			PATH = "/lmjcTest/lmjc-receive/";
    		}else{
    			PATH = params[0]+"/lmjc-receive/";
    		}
    		Log.e(TAG,PATH);
    	}
    }

    /*
     * 打开蓝牙方法
     */
    public void openBlueChat(String[] parm) {
    	debugLogsReporter.recordOnNewLine("openBlueChat");
    	LogUtil.printLog(TAG,"openBlueChat");
    	
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
            
		        // 如果蓝牙未开启
		        if (!isEnableBluetooth()) {
		        	// Bluetooth is not on, so enabling is requested; setupChat then runs from
		        	// onActivityResult once the user accepts.
		        	LogUtil.printLog(TAG,"openBlueChat","Bluetooth isn't enable");
		        	openBluetooth();
		        } else {
		            // Otherwise, setup the session
		            setupChat();
		        }
			}
		});
    }
    
   
    /*
     * 扫描设备用方法
     */
    public void scanDeviceBlueChat(String[] parm) {
    	debugLogsReporter.recordOnNewLine("scanDeviceBlueChat");
    	LogUtil.printLog(TAG,"scanDeviceBlueChat");
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        // 如果蓝牙已开启
		        if (isEnableBluetooth()) {
		            // setupChat guarantees mChatService is non-null before getState is read.
		            setupChat();
		            int state = mChatService.getState();
		            // When already connected, a second call closes the connection instead of opening
		            // the device list.
		            if(BluetoothChatService.STATE_CONNECTED == state){ //已经连接上，则断开连接
		            	debugLogsReporter.recordOnNewLine("蓝牙已经连接，则直接断开蓝牙连接");
		            	closeBlueConnect(null);
		            }else{
		            	scanBluetooth();
		            }
		        }else{
		        	debugLogsReporter.recordOnNewLine("scanDeviceBlueChat: Bluetooth isn't enable");
		        	LogUtil.printLog(TAG,"scanDeviceBlueChat","Bluetooth isn't enable");
		        	openBluetooth();
		        }
			}
		});
    }
    
    /*
     * 关闭用方法
     */
    public void closeBlueConnect(String[] parm) {
    	debugLogsReporter.recordOnNewLine("closeBlueConnect");
    	LogUtil.printLog(TAG,"closeBlueConnect");
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//释放资源
		        if (mChatService != null) {
		            // Stop followed by start resets the service rather than leaving it stopped;
		            // closeBlueFile below only stops it.
		            mChatService.stop();
		            mChatService.start();
		        }
			}
		});
    }

    /*
     * 关闭文件传输
     */
    public void closeBlueFile(String[] parm) {
    	debugLogsReporter.recordOnNewLine("closeBlueFile");
    	LogUtil.printLog(TAG,"closeBlueFile");
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//释放资源
		        if (mChatService != null) {
		            // Used by clean, so ending the plugin stops the service without restarting it.
		            mChatService.stop();
		        }
			}
		});
    }

    /*
     * 发送信息用方法
     */
    public void sendBlueMessage(String[] parm) {
    	debugLogsReporter.recordOnNewLine("sendBlueMessage");
    	LogUtil.printLog(TAG,"sendBlueMessage");
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        // Calls with any argument count other than one are ignored. The message is passed
		        // on even right after an enable request, and sendMessage then shows a toast if no
		        // connection exists.
		        if (1 == parm.length) {
			    	// 如果蓝牙未开启
			        if (!isEnableBluetooth()) {
			        	LogUtil.printLog(TAG,"sendBlueMessage","Bluetooth isn't enable");
			        	openBluetooth();
			        }
		        	sendMessage(parm[0]);
		        }
			}
		});
    }
    
    /*
     * 发送文件用方法
     */
    public void sendBlueFile(String[] parm) {
    	debugLogsReporter.recordOnNewLine("sendBlueMessage");
    	LogUtil.printLog(TAG,"sendBlueFile");
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        // Same one-argument rule as sendBlueMessage; sendFileByte does its own path, file
		        // and connection checks.
		        if (1 == parm.length) {
			    	// 如果蓝牙未开启
			        if (!isEnableBluetooth()) {
			        	LogUtil.printLog(TAG,"sendBlueFile","Bluetooth isn't enable");
			        	openBluetooth();
			        }
			        LogUtil.printLog(TAG,"sendBlueFile",parm[0]);
			        sendFileByte(parm[0]);
		        }
			}
		});
    }

    /*
     * 初始化蓝牙聊天服务
     */
    private void setupChat() {
    	LogUtil.printLog(TAG,"setupChat");
        // 初始化蓝牙发送聊天信息
        if (mChatService == null) {
            // Created once and handed both mHandler and this instance, so the service can report
            // through messages and can call receive directly.
            mChatService = new BluetoothChatService(mContext, mHandler);
            mChatService.setEuex(this);
        }

        // start runs only from STATE_NONE, so repeated calls do not restart a service that is
        // already listening or connected.
        if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
            mChatService.start();
        }
    }

    /*
     * 发送信息
     */
    private void sendMessage(String message) {
        if (mChatService != null && mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
            // Check that there's actually something to send
            if (message.length() > 0) {
            	// The 8-character "Message:" prefix is stripped again by mHandler's MESSAGE_READ
            	// and MESSAGE_WRITE cases; for example, "hi" is sent as "Message:hi".
            	String myMessage = "Message:"+message;
                byte[] send = myMessage.getBytes();
                mChatService.write(send,send.length);
            }
        }else{
        	showToast(mContext, "您没有连接到设备",true);
        }
    }
    
    /*
     * 发文件
     */
    public void sendFileByte(final String path) {
    	debugLogsReporter.recordOnNewLine("sendFileByte");
    	LogUtil.printLog(TAG,"sendFileByte","path="+path);
    	((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
	        	// Checks run in order (path, existence, connection), and each failure shows a
	        	// toast and stops before the dialog opens.
	        	if(path==null||path.equals("")){
	        		showToast(mContext, "文件路径为空");
	        		return ;
	        	}
	        	File sendFile = new File(path);
	        	if(!sendFile.exists()){
	        		showToast(mContext, "文件不存在");
	        		return;
	        	}
	        	if(mChatService==null||mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
	        		showToast(mContext, "您没有连接到设备");
	        		return;
	        	}
	        	if(mProgressDialog!=null){
	        		mProgressDialog.setTitle("蓝牙发送文件"+sendFile.getName());
	        		mProgressDialog.show();
	        	}
	        	// The transfer runs off the UI thread; progress comes back to mHandler as
	        	// MESSAGE_FILE_WRITE and is handled by updateSendFile.
	        	SendFileThread sendThread = new SendFileThread();
	        	sendThread.setFile(sendFile);
	        	sendThread.setHandler(mHandler);
	        	sendThread.setBluetoothChatService(mChatService);
	        	sendThread.start();
			}
		});
    }
    
   /**连接状态回调*/
    private final void setStatus(final String str) {
    	// Sends the state string to two listeners: cbConnect through an inline script and
    	// cbScanDeviceBlueChat through jsCallback.
    	debugLogsReporter.recordOnNewLine("MESSAGE_STATE_CHANGE setStatus： "+str);
    	LogUtil.printLog(TAG,"setStatus","str="+str);
    	    	
		String js = "javascript:if("+CB_CONNECT+"){"
				+ CB_CONNECT+"('"+str + "');}";
		onCallback(js);
		// 内部回调
    	LogUtil.printLog(TAG,"setStatus:cbScanDeviceBlueChat","str="+str);
    	
    	jsCallback(CB_SCAN_CALLBACK, 0, 0, str);
    }

    /**转义字符串，使其可安全放入JS单引号字符串中*/
    private static String escapeJs(String s) {
    	// Backslashes are escaped first so that backslashes added by the later replacements are
    	// not doubled; for example, it's becomes it\'s.
    	if (s == null) {
    		return null;
    	}
    	return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


   /**处理蓝牙服务消息，发文件时更新界面*/
    private final Handler mHandler = new Handler() {
    	
    	
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
	            case MESSAGE_STATE_CHANGE:
	            	LogUtil.printLog(TAG,"mHandler:handleMessage","state change");
	                // Maps the service state in arg1 to the text passed to setStatus; any other
	                // state value produces no callback.
	                switch (msg.arg1) {
	                    case BluetoothChatService.STATE_CONNECTED:
	                    	setStatus("success");
	                        break;
	                    case BluetoothChatService.STATE_CONNECTING:
	                    	setStatus("connecting...");
	                        break;
	                    case BluetoothChatService.STATE_LISTEN:
	                        setStatus("listening...");
	                        break;
	                    case BluetoothChatService.STATE_NONE:
	                    	setStatus("none connect");
	                        break;
	                }
	                break;
	            case MESSAGE_READ:
	                byte[] readBuf = (byte[]) msg.obj;
	                // construct a string from the valid bytes in the buffer
	                String readMessage = new String(readBuf, 0, msg.arg1);
	                LogUtil.printLog(TAG,"mHandler:handleMessage","readMessage="+readMessage);
	                // Drops the 8-character "Message:" prefix that sendMessage adds; a message
	                // shorter than 8 characters throws StringIndexOutOfBoundsException here.
	                readMessage = readMessage.substring(8,readMessage.length());
	                //内部回调
	                String readjs = "javascript:if("+CB_READ_MESSAGE+"){"+CB_READ_MESSAGE+"('"+escapeJs(readMessage)+"');"+"}";
	                LogUtil.printLog(TAG,"mHandler:cbReadMessage","js="+readjs);
	                debugLogsReporter.recordOnNewLine("mHandler:cbReadMessage"+"js="+readjs);
	                onCallback(readjs);
	                break;
	            case MESSAGE_WRITE:
	                // Decodes the whole buffer, not just a counted length, and then strips the
	                // same 8-character prefix.
	                byte[] writeBuf = (byte[]) msg.obj;
	                String writeMessage = new String(writeBuf);
	                LogUtil.printLog(TAG,"mHandler:handleMessage","writeMessage="+writeMessage);
	                writeMessage = writeMessage.substring(8,writeMessage.length());
	                String sendjs = "javascript:if("+CB_SEND_MESSAGE+"){"+CB_SEND_MESSAGE+"('"+escapeJs(writeMessage)+"');"+"}";
	                LogUtil.printLog(TAG,"mHandler:cbSendMessage","js="+sendjs);
	                debugLogsReporter.recordOnNewLine("mHandler:cbSendMessage"+"js="+sendjs);
	                onCallback(sendjs);
	                break;
                case MESSAGE_DEVICE_NAME:
                    break;
                case MESSAGE_IO_EXCEPTION:
                	//控件更新
                	showToast(mContext, "MESSAGE_IO_EXCEPTION");
                	// An I/O error ends any visible transfer progress by closing the dialog.
                	if(mProgressDialog!=null){
                		mProgressDialog.dismiss();
                	}
                	break;
                case MESSAGE_FILE_READ:
                	break;
                case MESSAGE_TOAST:
                    if (mContext != null && msg != null && msg.getData()!=null) {
                    	// arg2 REPORT_LOG selects the overload that also finishes and reports the
                    	// debug log after the toast.
                    	if(msg.arg2 == BluetoothChatService.REPORT_LOG){
                    		showToast(mContext, msg.getData().getString(TOAST),true);
                    	}else{
                    		showToast(mContext, msg.getData().getString(TOAST));
                    	}
                    	
                    }
                    break;
                case MESSAGE_FILE_WRITE:
                	updateSendFile(msg);
                	break;
        	}
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	LogUtil.printLog(TAG,"onActivityResult","requestCode="+requestCode+",resultCode="+resultCode);
        // Secure and insecure connect requests differ only in the flag passed to connectDevice; a
        // declined enable request only shows a toast.
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE_SECURE:
			if (resultCode == Activity.RESULT_OK) {
				connectDevice(data, true);
			}
			break;
		case REQUEST_CONNECT_DEVICE_INSECURE:
			if (resultCode == Activity.RESULT_OK) {
				connectDevice(data, false);
			}
			break;
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				setupChat();
			} else {
				LogUtil.printLog(TAG,"onActivityResult","BT not enabled");
				showToast(mContext, "蓝牙未启用");
			}
			break;
		default:
			break;
        }
    }

    protected void updateSendFile(Message msg) {
    	debugLogsReporter.recordOnNewLine("updateSendFile");
    	Log.i("aaaaa","开始发送文件=====5====");
    	LogUtil.printLog(TAG,"updateSendFile");
    	Object msgObj = msg.obj;
		// Updates of any other type are ignored.
		if (msgObj instanceof FileObj) {
			FileObj fileObj = (FileObj) msgObj;
			int progress = fileObj.getProgress();
			long readLen = fileObj.getEnableLength();
			long totalLength = fileObj.getTotalLength();
			if(mProgressDialog!=null){
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
				// The progress from FileObj is treated as a percentage on a fixed 0..100 scale.
				mProgressDialog.setMax(100);
				mProgressDialog.setProgress(progress);
			}
			// Completion means the length reported as read equals the total; any update where they
			// differ records a failure line and reports the debug log.
			if (readLen == totalLength) {
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
				}
				debugLogsReporter.recordOnNewLine("updateSendFile:cbSendBlueFile"+"success");
				debugLogsReporter.finishRecordAndDeleteLogFilesWithoutReport();
				LogUtil.printLog(TAG,"updateSendFile:cbSendBlueFile","success");
				jsCallback(CB_SEND_BLUE_FILE, 0, 0, "success");
			} else {//已读长度与总长度不一致，输出日志
				debugLogsReporter.recordOnNewLine("updateSendFile: failed "+" readLen != totalLength");
				debugLogsReporter.finishRecordAndReportOnNewThread();
            }  
		}
	}
    
    protected void cbReadPath(String filePath) {
    	// An "ERROR" status sends the debug log off for reporting, while a real path deletes the
    	// log files; in both cases the value then goes to cbReadPath.
    	if(RECEIVE_FILE_STATUS_ERROR.equals(filePath)){
			debugLogsReporter.finishRecordAndReportOnNewThread();
		}else{
			debugLogsReporter.finishRecordAndDeleteLogFilesWithoutReport();
		}
		LogUtil.printLog(TAG,"cbReadPath","filePath="+filePath);
		String js = "javascript:if("+CB_PATH_MESSAGE+"){"+CB_PATH_MESSAGE+"('"+escapeJs(filePath)+"');"+"}";
		onCallback(js);
	}
    
    private void connectDevice(Intent data, boolean secure) {
        // The MAC address comes from DeviceListActivity's result extras; the connection is
        // attempted only if setupChat has already created the service.
        LogUtil.printLog(TAG,"connectDevice","secure="+secure);
        // Get the device MAC address
        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // Get the BLuetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        if(mChatService!=null){
        	mChatService.connect(device, secure);
        }
        
    }
    
    private boolean isEnableBluetooth(){
		// Counts as disabled when the device has no adapter at all.
		return mBluetoothAdapter!=null?mBluetoothAdapter.isEnabled():false;
    }
    
    private void openBluetooth(){
    	debugLogsReporter.recordOnNewLine("openBluetooth");
    	LogUtil.printLog(TAG,"openBluetooth");
        // 蓝牙不支持的情况
        if (mBluetoothAdapter == null) {
            showToast(mContext, "蓝牙无法使用");
        }else{
        	//开启蓝牙
        	Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The result arrives later in onActivityResult with REQUEST_ENABLE_BT.
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        if(isEnableBluetooth()){
	        showToast(mContext, "蓝牙已经打开");
        }
    }
    /*
     * 打开设备扫描窗口
     */
    private void scanBluetooth(){
    	debugLogsReporter.recordOnNewLine("scanBluetooth");
    	LogUtil.printLog(TAG,"scanBluetooth");
        //打开扫描窗口
        Intent serverIntent = new Intent(mContext, DeviceListActivity.class);
        // DeviceListActivity returns the chosen address, which onActivityResult passes to
        // connectDevice as a secure connection.
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
    }
    
    
    private void showToast(final Context context, final String msg) {
    	// Posts to the UI thread, so it can be called from handlers or worker threads. The null
    	// check is on the context parameter, but the toast itself is built with mContext.
    	debugLogsReporter.recordOnNewLine("showToast: "+msg);
    	((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(context!=null){
		    		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		    	}
		    	
			}
        });
    }

    private void showToast(final Context context,final String msg, boolean isReportBug) {
    	// When the flag is true, the debug log is finished and reported on a new thread after the
    	// toast.
    	showToast(context, msg);
    	if (isReportBug) {
			debugLogsReporter.finishRecordAndReportOnNewThread();
		}
    }
   
    /**插件结束，释放蓝牙连接资源*/
	@Override
	protected boolean clean() {
		// Only stops the service (see closeBlueFile); the receive stream and the dialog are left
		// as they are.
		closeBlueFile(null);
		return true;
	}
	
	public void receive(byte[] buffer, int len) {
		// The whole chunk is decoded to test for the header, but data chunks are written from the
		// raw bytes.
		String readMessage = new String(buffer, 0, len);
		try {
			// A header is recognised only when the full `[fileLength=...]fileNameEnd:` frame
			// arrives in one chunk; anything else is written as file data.
			if(readMessage.startsWith(SEND_PREFIX_START)&&readMessage.endsWith(SEND_SUFFIX_END)){
				initReceive(readMessage);
			}else{
				writeReceive(buffer, len);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initReceive(String receiveMessage) throws IOException {
		debugLogsReporter.recordOnNewLine("initReceive: "+receiveMessage);
		LogUtil.printLog(TAG,"initReceive","receiveMessage="+receiveMessage);
		// An empty message does nothing, so the previous stream and counters are kept.
		if(!TextUtils.isEmpty(receiveMessage)){
			// Sets receiveFileLength, readFileName and readFileMd5 from the header; if parsing
			// finds no fields, the values from the last header remain.
			getFileInfo(receiveMessage);
			
			receivedCount = 0;
			// The target directory is created on demand under external storage using the shared
			// PATH.
			File dir = new File(Environment.getExternalStorageDirectory(), PATH);
    		if (!dir.exists()) {
    			dir.mkdirs();
    		}
    		File f = new File(dir, readFileName);
    		filePath = f.getAbsolutePath();
    		// A stream left open by an earlier, unfinished transfer is flushed and closed before a
    		// new one is opened.
    		if(fos!=null){
    			fos.flush();
    			fos.close();
    			fos = null;
    		}
    		// The containment check runs before the FileOutputStream is created, so a name like
    		// "../x" throws before any file is opened outside the directory.
    		if(!isInsideDir(dir, f)){
    			debugLogsReporter.recordOnNewLine("initReceive error: invalid fileName "+readFileName);
    			throw new IOException("Invalid file name: "+readFileName);
    		}
    		fos = new FileOutputStream(f);
    		
    		// Tells mReceiveHandler to reset and show the dialog titled with the file name.
    		Message msg = new Message();
	        msg.what = MESSAGE_RECEIVE_START;
	        msg.arg1 = 0;
	        msg.obj = readFileName;
	        mReceiveHandler.sendMessage(msg);
		}
	}

	private static boolean isInsideDir(File dir, File f) throws IOException {
		// Canonical paths resolve ".." and symbolic links before they are compared.
		String base = dir.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/a/bc/x" from matching the base "/a/b".
		if(!base.endsWith(File.separator)){
			base = base + File.separator;
		}
		return f.getCanonicalPath().startsWith(base);
	}

	private void getFileInfo(String receiveMessage) {
		debugLogsReporter.recordOnNewLine("getFileInfo: "+receiveMessage);
		LogUtil.printLog(TAG,"getFileInfo","receiveMessage="+receiveMessage);
		//[fileLength=183,fileName=LizSuperLayout.js,fileMD5=xxxxxx]fileNameEnd:LizSuperLayout.js
		if(receiveMessage==null||"".equals(receiveMessage)){
			return ;
		}
		// Repeats receive's framing check, so a direct call with an unframed string changes
		// nothing.
		if(!receiveMessage.startsWith(SEND_PREFIX_START)||!receiveMessage.endsWith(SEND_SUFFIX_END)) return ;
		// The slice keeps the leading "[" but drops everything from the last "]" onward, for
		// example "[fileLength=183,fileName=a.js,fileMD5=xx".
		String fileInfoString = receiveMessage.substring(receiveMessage.indexOf(SEND_FILE_SEPARATOR_3), receiveMessage.lastIndexOf(SEND_FILE_SEPARATOR_4));
		//fileLength=183,fileName=LizSuperLayout.js,fileMD5=xxxxxx
		String[] strs = fileInfoString.split(SEND_FILE_SEPARATOR_1);
		// At least three comma-separated fields are needed. Fields are positional: the first is
		// the length, the second the name and the last the MD5. A comma inside a name shifts the
		// fields, and an "=" inside a value keeps only the text before it.
		if(strs!=null&&strs.length>2){
			for(int i=0;i<strs.length;i++){
				if(strs[i].contains(SEND_FILE_SEPARATOR_2)){
					String[] items = strs[i].split(SEND_FILE_SEPARATOR_2);
					if(items!=null&&items.length>1){
						String str = items[1];
						// A non-numeric length throws NumberFormatException, which receive does
						// not catch.
						if(i==0){
							receiveFileLength = Long.parseLong(str);
						}else if(i==1){
							readFileName = str;
						}else if(i==(strs.length-1)){
							readFileMd5 = str;
						}
					}
				}
			}
		}
	}

	private void writeReceive(byte[] buffer, int len) throws IOException {
		if(fos==null) {
			debugLogsReporter.recordOnNewLine("writeReceive error: fos is null");
			LogUtil.printLog(TAG,"writeReceive","fos is null");
			return ;
		}
		Message msg = new Message();
		// Data is written only while the count is below the announced length; for example, 512 of
		// 2048 bytes gives a progress of 25.
		if(receivedCount<receiveFileLength){
			fos.write(buffer, 0, len);
			receivedCount += len;
			msg.what = MESSAGE_RECEIVING;
	        msg.arg1 = getProgress();
	        mReceiveHandler.sendMessage(msg);
		}
		// The end is signalled only when the count lands exactly on the announced length. The end
		// message is sent before the flush and close, but mReceiveHandler handles it later.
		if(receivedCount==receiveFileLength){
			Message endMsg = new Message();
			endMsg.what = MESSAGE_RECEIVE_END;
	        endMsg.obj = filePath;
	        mReceiveHandler.sendMessage(endMsg);
			fos.flush();
			fos.close();
		}
		
		LogUtil.printLog(TAG,"writeReceive","receivedCount/receiveFileLength="+receivedCount+"/"+receiveFileLength);
	}

	private int getProgress() {
		// A length of zero yields 0 instead of dividing by zero; the float division is cast down,
		// so 2047 of 2048 shows 99.
		return receiveFileLength==0?0:(int)((receivedCount/(float)receiveFileLength)*100);
	}
	
	/**
	 * Created with the no-argument Handler constructor during instance construction, so it runs on
	 * that thread's looper; this lets the receive path update the dialog from another thread.
	 */
	private Handler mReceiveHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_RECEIVE_START:
				String fileName = (String)msg.obj;
				debugLogsReporter.recordOnNewLine("MESSAGE_RECEIVE_START, fileName=="+fileName);
				if(mProgressDialog!=null){
					mProgressDialog.setTitle("蓝牙接收文件: "+fileName);
					mProgressDialog.setMax(100);
					mProgressDialog.setProgress(0);
					if(!mProgressDialog.isShowing()){
						mProgressDialog.show();
					}
				}
				break;
			case MESSAGE_RECEIVING:
				int receiveProgress = msg.arg1;
				LogUtil.printLog(TAG,"mReceiveHandler:handleMessage","receiveProgress="+receiveProgress);
				if(mProgressDialog!=null){
					mProgressDialog.setProgress(receiveProgress);
				}
				break;
			case MESSAGE_RECEIVE_END:
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
					mProgressDialog.setProgress(0);
				}
				String path = (String) msg.obj;
				debugLogsReporter.recordOnNewLine("MESSAGE_RECEIVE_END, path=="+path);
				LogUtil.printLog(TAG,"mReceiveHandler:handleMessage","path="+path);
				try {
					// Counters are cleared only after a matching MD5. A mismatch or a missing file
					// reports "ERROR", which also triggers the debug-log report in cbReadPath.
					if(checkReceive(path)){
						receivedCount = 0;
						receiveFileLength = 0;
						cbReadPath(path);
					}else{
						cbReadPath(RECEIVE_FILE_STATUS_ERROR);
					}
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					cbReadPath(RECEIVE_FILE_STATUS_ERROR);
				}
				break;

			default:
				break;
			}
		}
	};

	/**md5校验*/
	protected boolean checkReceive(String path) throws FileNotFoundException {
		debugLogsReporter.recordOnNewLine("checkReceive, path=="+path);
		// A null path or a file that does not exist counts as a failed check.
		if(path!=null){
			File f = new File(path);
			if(f.exists()){
				// Hashes the whole received file through Utils.getMD5.
				FileInputStream fis = new FileInputStream(f);
				String md5 = Utils.getMD5(fis);
				LogUtil.printLog(TAG,"checkReceive","readFileMd5="+readFileMd5);
				LogUtil.printLog(TAG,"checkReceive","md5="+md5);
				// The comparison ignores case, so an upper-case hex digest in the header still
				// matches.
				if(readFileMd5.equalsIgnoreCase(md5)){
					debugLogsReporter.recordOnNewLine("checkReceive, success");
					return true;
				}
			}
		}
		debugLogsReporter.recordOnNewLine("checkReceive, fail");
		return false;
		
	}
    
}
