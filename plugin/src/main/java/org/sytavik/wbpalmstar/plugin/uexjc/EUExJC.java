/*
 * Connects a web page to native job card handling: the page calls the public methods that take a
 * String[], and the native side answers by running a javascript: string that calls uexMJC.cbXxx.
 * Each entry point parses its JSON arguments with fastjson, hands the work to the shared JCService
 * held in mCardService, and passes the result through escapeJsString into a single-quoted callback
 * argument. Chunked input is gathered in the instance buffers tempParam and tempUpdateInfo, which
 * must be filled before updateModel or update is called. Signing methods open a dialog on the UI
 * thread, and the listener inner classes send the results back. A static DebugLogsReporter records
 * the handover and merge traffic and sends or deletes those logs when a merge or conflict step
 * ends.
 */
package org.sytavik.wbpalmstar.plugin.uexjc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.org.bjca.anysign.android.R2.api.Interface.OnSignatureResultListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexjc.jc.JCAttr;
import org.sytavik.wbpalmstar.plugin.uexjc.jc.JCElement;
import org.sytavik.wbpalmstar.plugin.uexjc.jc.JCExecuteManager;
import org.sytavik.wbpalmstar.plugin.uexjc.jc.JCItem;
import org.sytavik.wbpalmstar.plugin.uexjc.jc.JCParamCapsule;
import org.sytavik.wbpalmstar.plugin.uexjc.jc.JCXmlParser;
import org.sytavik.wbpalmstar.plugin.uexjc.model.Conflict;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCCard;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCCreateEntity;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCDeleteObj;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCHandover;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCHandoverObj;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCImageInfo;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCMergeCallback;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCSelfTask;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCSignNRC;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCSignText;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCSignUser;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCTask;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCValue;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCValueSignOff;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCValueSignOffInput;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCValueSignOffInvalidMemo;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JcCardTemplate;
import org.sytavik.wbpalmstar.plugin.uexjc.model.LinkObj;
import org.sytavik.wbpalmstar.plugin.uexjc.service.JCTaskService;
import org.sytavik.wbpalmstar.plugin.uexjc.sign.JCSign;
import org.sytavik.wbpalmstar.plugin.uexjc.sign.JCSignApi;
import org.sytavik.wbpalmstar.plugin.uexjc.sign.JCSignApiNew;
import org.sytavik.wbpalmstar.plugin.uexjc.sign.JCSignNRCHelper;
import org.sytavik.wbpalmstar.plugin.uexjc.sign.JCSignResult;
import org.sytavik.wbpalmstar.plugin.uexjc.sign.JCSignTextObject;
import org.sytavik.wbpalmstar.plugin.uexjc.sign.JCUpdate;
import org.sytavik.wbpalmstar.plugin.uexjc.sign.JCUpdateCallback;
import org.sytavik.wbpalmstar.plugin.uexjc.utils.DebugLogsReporter;
import org.sytavik.wbpalmstar.plugin.uexjc.utils.JCUtils;
import org.sytavik.wbpalmstar.plugin.uexjc.utils.LogUtil;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.Downloader;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.JsonParser;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.Utils;

/**
 * Positional arguments arrive from the page as strings. Methods that check the array length return
 * early, show a toast or log when arguments are missing. The others read their indexes directly.
 */
@TargetApi(8)
public class EUExJC extends EUExBase {

    /**
     * 标识当前执行中的更新模板任务
     */
    private static AsyncTask updateModelTask = null;

    /**
     * Static and shared by all instances. Each constructor assigns it again, so every instance
     * uses the service from the most recent construction. It also holds the current card number
     * (getJcNo), which setValue, getValue, update, cancelUpdate and the sign methods rely on.
     */
    private static JCService mCardService = null;

    private static final String CB_DOWNLOAD = "uexMJC.cbDownload";
    private static final String CB_DOWNLOAD_END = "uexMJC.cbDownloadEnd";
    private static final String CB_SET_VALUE = "uexMJC.cbSetValue";
    private static final String CB_GET_VALUE = "uexMJC.cbGetValue";
    private static final String CB_GET_VERSION = "uexMJC.cbGetVersion";
    private static final String CB_OPEN = "uexMJC.cbOpen";
    private static final String CB_CLOSE = "uexMJC.cbClose";
    private static final String CB_GET_SDCARD = "uexMJC.cbGetSdcard";
    private static final String CB_CHECK_SIGN_TYPE = "uexMJC.cbCanHalfSign";
    private static final String CB_CREATE = "uexMJC.cbCreate";
    private static final String CB_SIGN = "uexMJC.cbSign";
    private static final String CB_UPDATE = "uexMJC.cbUpdate";
    private static final String CB_MAKE_UPLOAD_FILES = "uexMJC.cbMakeUploadFiles";
    private static final String CB_HANDOVER = "uexMJC.cbHandover";
    private static final String CB_MERGE = "uexMJC.cbMerge";
    private static final String CB_DELETE = "uexMJC.cbDelete";
    private static final String CB_MAKE_LOCAL_CARD = "uexMJC.cbMakeLocalCard";
    private static final String CB_GET_DOWNLOAD_INFOS = "uexMJC.cbGetDownloadInfos";
    private static final String CB_SIGN_DATA = "uexMJC.cbSignData";
    private static final String CB_SIGN_NRC = "uexMJC.cbSignNRC";
    private static final String CB_LINK = "uexMJC.cbLink";
    private static final String CB_GET_TASK = "uexMJC.cbGetTask";
    private static final String CB_GET_IMAGE_INFO = "uexMJC.cbGetImageInfo";
    private static final String CB_HANDLE_CONFLICT = "uexMJC.cbHandleConflict";
    private static final String CB_CHANGE_STATUS = "uexMJC.cbChangeStatus";

    public static final String CB_UPDATE_MODEL = "uexMJC.cbUpdateModel";

    /**
     * Created once per process by the first constructor, with a log file named after the current
     * epoch milliseconds plus ".log". handover, getTask, changeStatus, toast and several callbacks
     * append lines to it. merge and handleConflict end the recording, either by sending it or by
     * deleting it.
     */
    private static DebugLogsReporter debugLogsReporter = null;

    public static final String TAG = EUExJC.class.getSimpleName();

    public EUExJC(Context context, EBrowserView inParent) {
        super(context, inParent);
        EUExUtil.init(context);
        // EUExUtil is initialised with the context before the service is looked up, on every
        // construction.
        mCardService = JCService.getInstance(mContext);
        // The null check on the static field keeps later instances from replacing the reporter, so
        // all instances write to the same log file.
        if (null == debugLogsReporter) {
            debugLogsReporter = DebugLogsReporter.createReporterTask(System.currentTimeMillis() + ".log");
        }
    }

    /**
     * 记录日志
     * 
     * @param params
     */
    public void log(String[] params) {
        // Only the first element is logged. A null or empty array is ignored without any callback.
        if (params == null || params.length < 1) {
            return;
        }

        String msg = params[0];

        LogUtil.printLog(TAG, "log", msg);
    }

    /**
     * 扩展初始化 功能化：设置配置
     */
    public void init(String[] params) {

        // Exactly one argument is required. An empty or whitespace-only value selects environment
        // 0, and "1" selects 1. A value that is not numeric makes Integer.parseInt throw a
        // NumberFormatException, which this method does not catch. The directories are prepared
        // only after the environment has been set.
        if (params.length != 1) {
            Log.e(TAG, "参数错误－－－－－初始化失败");
        } else {
            String dev = params[0];
            int d = 0;
            if (dev.trim().length() != 0) {
                d = Integer.parseInt(dev);
            }
            mCardService.setEnvironment(d);
            Utils.initDirs();
        }

    }

    /**
     * 获取SD卡信息
     * 
     * @param params
     */
    @Deprecated
    public void getSdcard(String[] params) {

        // The absolute path of external storage is returned to the page through cbGetSdcard. No
        // check is made on whether the storage is mounted.
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();

        cbGetSdcard(sd);
    }
    
    
    /**
     * 异步更新模板
     * @param params[0]
     * @param params[1]
     * @param params[2]
     * @param params[3]
     */
    
    @Deprecated
    public void updateModel1(String[] params){
    	// Runs on the calling thread, unlike updateModel, and needs all four arguments: the
    	// service URL, the namespace, the method name and the template download URL. No callback
    	// is sent.
    	if (params == null || params.length < 4) {
    		return ;
    	}
    	String url = params[0];
    	String namespace = params[1];
    	String methodName = params[2];
    	String downTemplateUrl = params[3];
    	mCardService.updateTemplate(url, namespace, methodName, downTemplateUrl);
    }
    
    
    /**
     * These buffers belong to this instance and build a long argument from chunks. For example,
     * getTemplateInfo(["[{\"a\""]) followed by updateModel([":1}]", url]) parses "[{\"a\":1}]".
     * The chunks must go to the same plugin instance, and each buffer is cleared when its consumer
     * runs.
     */
    String tempParam = "";
    String tempUpdateInfo = "";
    
    /**
     * 累积分段传入的模板信息
     */
    public void getTemplateInfo(String[] params) {
        // params[0] is read without a length check. A null element is appended as the text "null".
        tempParam += params[0];
        LogUtil.printLog(TAG, "getTemplateInfo", "params = " + params[0]);
        LogUtil.printLog(TAG, "getTemplateInfo", "tempParam = " + tempParam);
    }

    /**
     * 累积分段传入的更新数据
     */
    public void getUpdateInfo(String[] params) {
        // Gathers chunks that update later puts in front of its own data argument. update is the
        // only method that clears this buffer.
        tempUpdateInfo += params[0];
        LogUtil.printLog(TAG, "getUpdateInfo", "updateInfo = " + params[0]);
        LogUtil.printLog(TAG, "getUpdateInfo", "tempUpdateInfo = " + tempUpdateInfo);
    }
    
    /**
     * 异步更新模板
     * @param params
     */
    public void updateModel(String[] params) {
        // The buffered template chunks are joined in front of params[0] and the buffer is cleared
        // before parsing. A parse failure therefore still drops the buffered chunks.
        if (params == null || params.length < 2) {
            return;
        }
        String param = params[0];
        LogUtil.printLog(TAG, "updateModel", "param = " + param);
        final String json = tempParam + param;
        tempParam = "";

    	final String url = params[1];
    	
    	LogUtil.printLog(TAG, "updateModel", "json="+json +", url="+url);
    	Utils.createLogFile(JCGlobal.LMJC_CACHE_MODEL, "params = "+json, "updateModel.txt");
    	// Parsing and loading the local templates happen on the calling thread. Only the
    	// comparison and download inside updateTemplate run in the background, using these two
    	// lists, which the task captures.
    	final List<JcCardTemplate> serverJcTemplates = JSON.parseArray(json, JcCardTemplate.class);
    	final List<JcCardTemplate> localJcTemplates = mCardService.getLocalTemplates();
    	Utils.createLogFile(JCGlobal.LMJC_CACHE_MODEL, "params = "+localJcTemplates, "updateModel.txt");
        // Only one update runs at a time. A second call while a task is running is logged and
        // dropped, and it gets no cbUpdateModel of its own.
        if (updateModelTask == null) {
            updateModelTask = new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    // The integer status from the service is delivered on the UI thread through
                    // cbUpdateModel as {"status":"<n>"}.
                    int status = mCardService.updateTemplate(serverJcTemplates, localJcTemplates, url);
                    return status;
                }

                @Override
                protected void onCancelled(Integer status) {
                    // With onCancelled(Integer), a cancelled task still reports its status and
                    // frees the guard, so a later updateModel can start again.
                    cbUpdateModel(status);
                    updateModelTask = null;
                }

                @Override
                protected void onPostExecute(Integer status) {
                    cbUpdateModel(status);
                    updateModelTask = null;
                }
            }.execute();
        } else {
            Log.i("MJC", "updateModelTask is already processing");
        }
    }

    /**
     * 下载卡片模板
     * 
     * @param params
     */
    public void download(String[] params) {

        // Expects the URL, the JSON request, the save path and the flight number, and reads them
        // without a length check. The download runs on the calling thread. Progress reaches the
        // page through JCDownloaderListener and cbDownload, and the final result string goes to
        // cbDownloadEnd. An IOException only prints a stack trace, so no end callback is sent.
        String url = params[0];
        String json = params[1];
        String savePath = params[2];
        String flightNo = params[3];
        LogUtil.printLog(TAG, "download", "url=" + url + ", json=" + json + ", savePath=" + savePath
                +"\n"+"flightNo: "+flightNo);

        Downloader downloader = new Downloader();
        downloader.setDownloaderListener(new JCDownloaderListener());

        try {
            String downResult = mCardService.download(url, json, savePath, downloader,flightNo);
            cbDownloadEnd(downResult);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /***
     * 本地生单
     */
    public void makeLocalCard(final String[] params) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String json = params[0];
                LogUtil.printLog(TAG, "makeLocalCard", json);
                List<JCCreateEntity> list = JSON.parseArray(json, JCCreateEntity.class);
                // If createLocalCard throws an IOException, this stays null and the page receives
                // the JSON text "null".
                List<JCCreateEntity> entities = null;
                try {
                    entities = mCardService.createLocalCard(list);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String callbackData = JSON.toJSONString(JSON.toJSON(entities));
                cbMakeLocalCard(callbackData);
            }
        });
    }

    public void makeUploadFiles(String[] params) {
        // A missing argument leaves json null, and it is still passed to the service. The callback
        // is always sent, with "" when either exception is thrown.
        String callbackData = "";
        String json = null;
        if (params != null && params.length >= 1 && params[0] != null) {
            json = params[0];
        }
        try {
        	LogUtil.printLog(TAG, "makeUploadFiles", json);
            callbackData = mCardService.makeUploadFiles(json);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cbMakeUploadFiles(callbackData);
    }

    /**
     * 判断是否可以半签
     */
    public void canHalfSign(String[] params) {
        LogUtil.printLog(TAG, "canHalfSign", null);
        // The boolean is sent as 1 for true and 0 for false.
        boolean canHalfSign = mCardService.canHalfSign();
        cbCanHalfSign(canHalfSign ? 1 : 0);

    }

    /**
     * 开始计时
     */
    public void beginTiming(String[] params) {
        // Needs the card id and a time string. Both go to the service unchanged. No callback is
        // sent, and an XPathExpressionException is only logged.
        if (params == null || params.length < 2) {
            return;
        }
        // 卡片id
        String jcId = params[0];
        String time = params[1];
        LogUtil.printLog(TAG, "beginTiming", "jcId=" + jcId + ", time=" + time);
        try {
            mCardService.beginTiming(jcId, time);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束计时
     * 
     * @param params
     */
    @Deprecated
    public void endTiming(String[] params) {
        if (params == null || params.length < 2) {
            return;
        }

        String jcId = params[0]; // 卡片Id
        String time = params[1]; // 结束时间

        // Timing ends only for this one fixed sign-off id. updateJc instead ends timing for the
        // ids of every updated item.
        List<String> ids = new ArrayList<String>();
        ids.add("TOPIC_1__STEP_1__SIGNOFF_1");

        LogUtil.printLog(TAG, "endTiming", "jcId=" + jcId + ", time=" + time);

        try {
            mCardService.endTiming(jcId, time, ids);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入新卡。创建卡片
     * 
     * @param params
     *            {@link JCCard}的json数组
     */
    @Deprecated
    public void createCard(String[] params) {
        // Parses a card list, and the JCCardManager built from it returns the result string for
        // cbCreate.
        List<JCCard> cardInfos = JsonParser.parseCard(params[0]);
        JCCardManager cardManager = new JCCardManager(cardInfos);
        String createResult = cardManager.create();
        cbCreate(createResult);
    }

    /**
     * 新的任意卡片创建接口
     */
    public void create(String[] params) {
    	LogUtil.printLog(TAG, "create", params[0]);
        // A JCTaskService is built for each call and given the shared card service. If creation
        // throws any exception, the parsed task is serialised back through cbCreate, so the page
        // still gets a response.
        JCSelfTask task = JSON.parseObject(params[0], JCSelfTask.class);
        try {
            JCTaskService service = new JCTaskService(mContext);
            service.setCardService(mCardService);
            cbCreate(service.create(task));
        } catch (Exception e) {
            e.printStackTrace();
            cbCreate(JSON.toJSONString(task));
        }
    }

    /**
     * 进入新卡。创建卡片
     * 
     * @param params
     *            {@link JCTask}的json对象，JSON.parseObject获得
     */
    @Deprecated
    public void create1(String[] params) {
        // Uses the constructor that takes a task instead of the context and card service. The
        // failure path is the same: the input task is echoed back.
        JCTask task = JSON.parseObject(params[0], JCTask.class);
        try {
            JCTaskService service = new JCTaskService(task);
            cbCreate(service.create());
        } catch (Exception e) {
            e.printStackTrace();
            cbCreate(JSON.toJSONString(task));
        }
    }

    /**
     * 获取指定卡片的 jc 版本号
     */
    public void getVersion(String[] params) {
        // The version string for the given card number goes to cbGetVersion. A missing argument
        // shows a toast, and an IOException sends no callback.
        if (params == null || params.length == 0) {
            toast("传参错误");
            return;
        } else {
            // 卡号
            String jcNo = params[0];
            LogUtil.printLog(TAG, "getVersion", jcNo);
            try {
                cbGetVersion(mCardService.readVersion(jcNo));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 打开指定卡片
     */
    public void open(String[] params) {
        if (params == null || params.length == 0) {
            toast("传参错误");
            return;
        } else {
            // 卡号
            String jcNo = params[0];
            LogUtil.printLog(TAG, "open", jcNo);
            try {
                // The application class loader is passed to the service together with the card
                // number. The returned HTML path is what the page loads through cbOpen.
                ClassLoader loader = mContext.getClassLoader();
                String path = mCardService.open(jcNo, loader);
                cbOpen(path);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 打开指定卡片
     * 
     * @param params
     *            [0]卡片编号
     */
    public void openNew(String[] params) {
        if (params == null || params.length == 0) {
            toast("传参错误");
            return;
        } else {
            // 卡号
            String jcNo = params[0];
            LogUtil.printLog(TAG, "22New", jcNo);
            try {
                // Same flow as open, except that the service is not given a class loader.
                String path = mCardService.openNew(jcNo);
                cbOpen(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void toast(String text) {
        // Each message shown as a toast is also written on its own line to the shared debug log.
        debugLogsReporter.recordOnNewLine("toast: "+text);
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }


    public void signNew(String[] params) {
        // Needs the value JSON and the signing user JSON.
        if (params == null || params.length < 2) {
            Toast.makeText(mContext, "Parameter Is Error!", Toast.LENGTH_SHORT).show();
            return;
        }
        String json = params[0];
        LogUtil.printLog(TAG, "signNew", "json="+json);
        JCValue jsonValue = JSON.parseObject(json, JCValue.class);
        List<JCValueSignOff> signOffs = new ArrayList<JCValueSignOff>();
        // Only sign-offs whose operated flag equals "Y" exactly are kept. For example, flags "Y",
        // "N", null and "" keep only the first. The filtered list replaces the original, so the
        // dialog and updateSignOffs see only those entries.
        for (JCValueSignOff signOff : jsonValue.getSignOffs()) {
            if (TextUtils.isEmpty(signOff.getOperated())) {
                continue;
            }
            if (!signOff.getOperated().equals("Y")) {
                continue;
            }
            signOffs.add(signOff);
        }

        jsonValue.setSignOffs(signOffs);
        String userJson = params[1];

        LogUtil.printLog(TAG, "signNew", "userJson="+userJson);

        JCSignUser signUser = JsonParser.parseJCSignUser(userJson);

        // The user is applied after filtering, so only the kept sign-offs receive the signer.
        jsonValue.updateSignOffs(signUser);

        LogUtil.printLog(TAG, "signNew", "111111111" );
        // The current card number is captured when the dialog is created. The result comes back
        // through NewOnSignatureResultListener, which calls mCardService.signNew.
        final JCSignApiNew jcSignApinew = new JCSignApiNew(mContext, jsonValue, signUser, mCardService.getJcNo());
        jcSignApinew.setOnSignatureResultListener(new NewOnSignatureResultListener(jcSignApinew));

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jcSignApinew.showSignDialog();
            }
        });
    }

    /**
     * 显示签字对话框
     * 
     * @param params
     *            JCSign Json
     */
    public void sign(String[] params) {
        if (params == null || params.length < 1) {
            Toast.makeText(mContext, "Parameter Is Error!", Toast.LENGTH_SHORT).show();
            return;
        }

        String json = params[0];

        LogUtil.printLog(TAG, "sign", "json="+json);

        JCSign sign = JSON.parseObject(json, JCSign.class);
        // The sign-offs are updated before the JCSignApi is built, so the dialog works on the
        // updated state.
        sign.updateSignoffs();

        LogUtil.printLog(TAG, "sign", "mCardId="+mCardService.getJcNo());

        final JCSignApi jcSignApi = new JCSignApi(mContext, sign, mCardService.getJcNo());

        // The listener keeps this JCSignApi and, once the user signs, passes it together with the
        // bitmap to mCardService.sign.
        jcSignApi.setOnSignatureResultListener(new MyOnSignatureResultListener(jcSignApi));

        // 显示签字对话框
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jcSignApi.showSignDialog();
            }
        });
    }

    /**
     * 对原始文件数据签名
     */
    public void signData(String[] params) {
        // Signs the raw text described by JCSignText. Because the JSON literal null parses to
        // null, the page gets an immediate cbSignData with an empty ciphertext and no dialog is
        // shown.
        if (params == null || params.length < 1) {
            toast("Parameters Is Error!");
            return;
        }
        try {
            String json = params[0];
            LogUtil.printLog(TAG, "signData", "json="+json);
            JCSignText jcText = JSON.parseObject(json, JCSignText.class);
            if (jcText == null) {
                cbSignData(json, "");
                return;
            }

            final JCSignTextObject jcSignTextObject = new JCSignTextObject(mContext, jcText);
            jcSignTextObject.setOnSignatureResultListener(new JCSignDataSignatureResultListener(jcSignTextObject));

            // 显示签字对话框
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    jcSignTextObject.showSignDialog();
                }
            });
        } catch (Exception e) {
            // Parse errors and other exceptions before the dialog is shown are only printed, and
            // no callback is sent.
            e.printStackTrace();
        }
    }

    /**
     * 对原始文件数据签名
     */
    public void signNRC(String[] params) {
        if (params == null || params.length < 1) {
            toast("Parameters Is Error!");
            return;
        }
        try {
            String json = params[0];
            LogUtil.printLog(TAG, "signNRC", "json="+json);
            // Same flow as signData, but the result goes through cbSignNRC, whose second argument
            // is inserted as a JavaScript expression.
            JCSignNRC nrc = JSON.parseObject(json, JCSignNRC.class);

            if (nrc == null) {
                cbSignNRC(json, "");
                return;
            }

            final JCSignNRCHelper signHelper = new JCSignNRCHelper(mContext, nrc);
            // This listener class is shared with signData and dispatches on the type of the object
            // it receives.
            signHelper.setOnSignatureResultListener(new JCSignDataSignatureResultListener(signHelper));

            // 显示签字对话框
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    signHelper.showSignDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定卡片更新
     */
    public void update(String[] params) {
        // Needs the data chunk and an end time. An end time that is not empty also closes timing
        // for the updated items. The target is the jc.xml of the card that is currently open.
        if (params != null && params.length > 1) {
            String jcNo = mCardService.getJcNo();
            String jc = mCardService.findJC(jcNo);
            
            String data = params[0];
            String endTime = params[1];
            LogUtil.printLog(TAG, "update", "data = " + data);
            // The chunks gathered by getUpdateInfo go in front of this argument, and the buffer is
            // cleared before updateJc runs.
            data = tempUpdateInfo + data;
            tempUpdateInfo = "";
            LogUtil.printLog(TAG, "update", "updateInfo = " + data);
            Utils.createLogFile(jc, "params = "+data, "paramsInfo.txt");
            
            // Zero length before the update is logged to update-before.txt, and zero length
            // afterwards to update-after.txt, so the two logs show whether the file was already
            // empty or became empty.
            if (new File(jc).length() == 0) {
                Utils.createLogFile(jc, "jc.xml文件为空", "update-before.txt");
            }
            // The same path serves as input and output, so the card's jc.xml is rewritten in
            // place.
            updateJc(data, jc, jc, jcNo, endTime);
            
            if (new File(jc).length() == 0) {
                Utils.createLogFile(jc, "jc.xml文件为空: "+ jc, "update-after.txt");
            }
            
            // After the update, every ".tmp" file in the card directory is renamed without that
            // suffix, so "a.png.tmp" becomes "a.png". cancelUpdate deletes the same files instead,
            // so ".tmp" files are pending outputs that one of these two methods finalises or
            // discards.
            if (jc != null) {
                File dir = new File(jc).getParentFile();
                File[] tmps = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".tmp");
                    }
                });
                if (tmps != null && tmps.length >= 1) {
                    for (int i = 0; i < tmps.length; i++) {
                        String path = tmps[i].getAbsolutePath();
                        // lastIndexOf removes only the final ".tmp". A name such as "x.tmp.tmp"
                        // becomes "x.tmp".
                        path = path.substring(0, path.lastIndexOf(".tmp"));
                        File newFile = new File(path);
                        boolean isRenamed = tmps[i].renameTo(newFile);
                        LogUtil.printLog(TAG, "update", newFile.getAbsolutePath() + " isRenamed " + isRenamed);
                    }
                }
            }
        }
    }

    /**
     * 原生层设置jc-value.txt内容的值
     * @param params
     * value : String
     * signInfo : JCSignResult, Json 格式 
     */
    public void setValue(String[] params) {
        // Reads params[0] (the jc-value.txt content as JSON) and params[1] (the signing result
        // JSON) without a length check. An empty params[1] saves the text as given. A non-empty
        // one first applies the signing result to the sign-offs and saves the result as serialised
        // JSON.
        LogUtil.printLog(TAG, "setValue", "value = " + params[0]);
        LogUtil.printLog(TAG, "setValue", "signInfo = " + params[1]);
        
        /*
         * 当前卡 ID
         */
        String jcNo = mCardService.getJcNo();
        /*
         * 当前卡的路径
         */
        String jc = mCardService.findHTML(jcNo);
        
        // jc-value.txt 的 String 内容
        String value = params[0];

        // 下划线签字结果，json
        String signInfo = params[1];
    	// Parsed on both branches. On the branch without signing info it is only logged, and the
    	// raw text is saved instead.
    	JCValue jcValue = JSON.parseObject(value,JCValue.class);
    	LogUtil.printLog(TAG, "setValue", "jcValue = " + jcValue.toString());
    	
    	boolean isSignInfo = true;

    	/**
         * 当 signInfo 为空时，调用更新jc-value.txt接口。
         */
    	if (TextUtils.isEmpty(signInfo)) {
    	    isSignInfo = false;
    		// Backslashes are replaced first, so the backslashes added for newlines are not
    		// doubled again. One backslash becomes four. A newline becomes two backslashes
    		// followed by "n". For example, a\b is saved as a\\\\b.
    		value = value.replace("\\", "\\\\\\\\");
    		value = value.replace("\n", "\\\\n");
    		LogUtil.printLog(TAG, "setValue", "处理后的value值 = "+ value); 
    		
    		try {
    		    File file = new File(jc);
    		    // jc-value.txt sits beside the HTML file that findHTML returns for the current
    		    // card.
    		    String filePath = (file.getParent() + File.separator + "jc-value.txt");
    		    LogUtil.printLog(TAG, "setValue", "saveToFile = " + filePath);
    		    
				Utils.saveToFile(value, filePath);
				
	            if (new File(jc).length() == 0) {
	                Utils.createLogFile(jc, "jc.html文件为空: "+ jc, "update-after.txt");
	            }
				
				LogUtil.printLog(TAG, "cbSetValue", "success");
				// 'success' is written straight into the callback. An IOException while saving
				// sends no callback.
				String js = "javascript:if(uexMJC.cbSetValue){uexMJC.cbSetValue('success');}";
				onCallback(js);
				
				
			} catch (IOException e) {
				e.printStackTrace();
			}
    	} else {
    	    /**
    	     * 当 signInfo 不为空时，解析 json，更新签字信息。
    	     */
    		JCSignResult jcSignResult = JSON.parseObject(signInfo, JCSignResult.class);
    		LogUtil.printLog(TAG, "setValue", "jcSignResult = " + jcSignResult.toString());
    		// Both checks run for every sign-off. The voiding memo is built before the operated
    		// block copies the new signer, so the memo's original name still reads the previous
    		// mechanic.
    		for(JCValueSignOff signOff:jcValue.getSignOffs()){
    			if(!TextUtils.isEmpty(signOff.getRs())&&signOff.getRs().equals("Y")){
    				// 初始化 JCValueSignOffInvalidMemo 的 list
    				if (signOff.getSignOffInvalidMemos() == null) {
                        List<JCValueSignOffInvalidMemo> list = new ArrayList<JCValueSignOffInvalidMemo>();
                        signOff.setSignOffInvalidMemos(list);
                    }
    			    
                    // 组装备忘录信息
    			    StringBuffer explain = new StringBuffer("[");
                    // The memo reads: the new mechanic in brackets, the current local time as
                    // yyyy-MM-dd HH:mm:ss, then the sign-off's earlier mechanic.
                    explain.append(jcSignResult.getMechName());
                    explain.append("]于[");
                    explain.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    explain.append("]作废了[");
                    explain.append(signOff.getMechName());
                    explain.append("]的签字。");
                    
                    String s = "";
                    
                    /**
                     * 判断是否存在 SignOffInput
                     */
    			    if (signOff.getSignOffInputs() != null && signOff.getSignOffInputs().size() > 0) {
                        // Input values are joined with a leading comma, which is then removed.
                        // Inputs "3" and "5" give ",3,5" and then "3,5". A null value is appended
                        // as "null".
                        for (JCValueSignOffInput signOffInput : signOff.getSignOffInputs()) {
                            String input = signOffInput.getValue();
                            s += ("," + input);
                        }
                    }
                    
                    if (!TextUtils.isEmpty(s))
                        s = s.substring(1);
                    
                    String s1 = "";
                    
                    if (signOff.getCurrentRecord() != null) {
                        s1 = signOff.getCurrentRecord();
                    }
                    
                    // The original and changed records are added only when at least one of them is
                    // non-empty. The original is currentRecord and the changed one is the joined
                    // input values.
                    if (!TextUtils.isEmpty(s) || !TextUtils.isEmpty(s1)) {
                        explain.append("原始记录项为[");
                        explain.append(s1);
                        explain.append("],更改后记录为[");
                        explain.append(s);
                        explain.append("]。");
                    }
                    
                    /**
                     * 保存备忘录信息
                     */
                    List<JCValueSignOffInvalidMemo> list = signOff.getSignOffInvalidMemos();
                    JCValueSignOffInvalidMemo memo = new JCValueSignOffInvalidMemo();
                    // Numbering follows the list size before the add. A sign-off "S1" that already
                    // has two memos gets "S1_invalid_3".
                    String id = signOff.getId() + "_invalid_" + (list.size() + 1);
                    String memoValue = explain.toString();
                    LogUtil.printLog(TAG, "setValue", "memoValue = " + memoValue);
                    
                    memo.setId(id);
                    memo.setValue(memoValue);
                    
                    list.add(memo);
    			}
    			
    			if(!TextUtils.isEmpty(signOff.getOperated())&&signOff.getOperated().equals("Y")){
    				// Each role is copied only when the signing result carries an id for it, so
    				// empty roles keep their existing values.
    				if(!TextUtils.isEmpty(jcSignResult.getMechId())){
    					signOff.setMech(jcSignResult.getMechId());
    					signOff.setMechName(jcSignResult.getMechName());
    				}
    				if(!TextUtils.isEmpty(jcSignResult.getInspId())){
    					signOff.setInsp(jcSignResult.getInspId());
    					signOff.setInspName(jcSignResult.getInspName());
    				}
    				if(!TextUtils.isEmpty(jcSignResult.getVerifyId())){
    					signOff.setVerf(jcSignResult.getVerifyId());
    					signOff.setVerfName(jcSignResult.getVerifyName());
    				}
    				
    				// Setting operated to "N" and realSign to "Y" marks the entry as signed, so
    				// signNew's filter for "Y" will not pick it up again.
    				signOff.setOperated("N");
    				signOff.setRealSign("Y");
    			}
    		}
    	}
    	if (isSignInfo) {
			// Serialises the updated sign-offs and applies the same backslash and newline escaping
			// as the branch without signing info before writing the same jc-value.txt path.
			value = JSON.toJSONString(jcValue).replace("\\", "\\\\\\\\");
			value = value.replace("\n", "\\\\n");
			LogUtil.printLog(TAG, "setValue", "处理后的value值 = "+ value); 
			if (new File(jc).length() == 0) {
			    Utils.createLogFile(jc, "jc.html文件为空", "update-before.txt");
			}
			try {
			    File file = new File(jc);
                String filePath = (file.getParent() + File.separator + "jc-value.txt");
                LogUtil.printLog(TAG, "setValue", "saveToFile = " + filePath);
                
				Utils.saveToFile(value, filePath);
				
				if (new File(jc).length() == 0) {
	                Utils.createLogFile(jc, "jc.html文件为空: "+ jc, "update-after.txt");
	            }
				
				LogUtil.printLog(TAG, "cbSetValue", "success");
				String js = "javascript:if(uexMJC.cbSetValue){uexMJC.cbSetValue('success');}";
				onCallback(js);

			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }

    /**
     * 读取当前卡片值
     * 
     */
    public void getValue(String[] params) {
        LogUtil.printLog(TAG, "getValue", "start");
        
        /*
         * 当前卡 ID
         */
        String jcNo = mCardService.getJcNo();
        
        // findJCValue gives the value file of the current card. Its whole content is sent back
        // escaped. If reading fails, no callback is sent.
        String jcValuePath = mCardService.findJCValue(jcNo);
        LogUtil.printLog(TAG, "getValue", "jcValuePath = "+ jcValuePath);
        
        try {
			String value = Utils.readFile(jcValuePath);
			LogUtil.printLog(TAG, "cbGetValue", value);
			
			String js = "javascript:if(uexMJC.cbGetValue){uexMJC.cbGetValue('"+escapeJsString(value)+"');}";
			onCallback(js);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
       
        
    }

    /**
     * 回退签名更新
     */
    public void cancelUpdate(String[] params) {
        LogUtil.printLog(TAG, "cancelUpdate", null);
        // Discards the pending ".tmp" files that update would otherwise rename. Nothing is deleted
        // when jc.xml is empty.
        String jc = mCardService.findJC(mCardService.getJcNo());

        if (new File(jc).length() != 0) {
        	
        	if (jc != null) {
                File dir = new File(jc).getParentFile();
                File [] tmps = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".tmp");
                    }
                });
                if (tmps != null) {
                    for (int i = 0; i < tmps.length; i++) {
                    	tmps[i].delete();
                    	LogUtil.printLog(TAG, "cancelUpdate", tmps[i].getAbsolutePath());
                    }
                }
            }
        	
        	// A second length check inside the non-empty branch logs it if jc.xml has become empty
        	// since the first check.
        	if (new File(jc).length() == 0) {
                Utils.createLogFile(jc, "取消签名更新jc.xml导致xml为空", "cancelUpdate-log.txt");
        	}
        }
    }

    /**
     * 本地交接
     */
    public void handover(String[] params) {
        // The request and the response are both recorded in the debug log. If either checked
        // exception is thrown, the parsed request is echoed back, so the page always gets
        // cbHandover.
        if (params != null && params.length > 0) {
            LogUtil.printLog(TAG, "handover", params[0]);

            debugLogsReporter.recordOnNewLine("handover: " + params[0]);

            JCHandover handover = JSON.parseObject(params[0], JCHandover.class);
            try {
                String handBack = JSON.toJSONString(mCardService.handover(handover));
                LogUtil.DbugI("", "handBack===="+ handBack);
                
                debugLogsReporter.recordOnNewLine("handover callback: " + handBack);
                cbHandover(handBack);
            } catch (XPathExpressionException e) {
                e.printStackTrace();
                cbHandover(JSON.toJSONString(handover));
            } catch (IOException e) {
                e.printStackTrace();
                cbHandover(JSON.toJSONString(handover));
            }
        }
    }

    /**
     * 本地交接
     */
    @Deprecated
    public void handover1(String[] params) {
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                System.out.println(TAG + ", handover(params[" + i + "])==>" + params[i]);
            }
            // Older flow that prints every argument to standard output and uses handover2 with a
            // JCHandoverObj instead of a JCHandover.
            JCHandoverObj handover = JSON.parseObject(params[0], JCHandoverObj.class);
            try {
                cbHandover(JSON.toJSONString(mCardService.handover2(handover)));
            } catch (XPathExpressionException e) {
                e.printStackTrace();
                cbHandover(JSON.toJSONString(handover));
            } catch (IOException e) {
                e.printStackTrace();
                cbHandover(JSON.toJSONString(handover));
            }
        }
    }

    /**
     * 获取交接包中的任务列表
     */
    public void getTask(String[] params) {
        if (params != null && params.length >= 1) {
            String zipPath = params[0];
            LogUtil.printLog(TAG, "getTask", zipPath);

            debugLogsReporter.recordOnNewLine("getTask: " + zipPath);

            List<JCHandoverObj.JCTaskItem> taskItems = null;
            try {
                // If this throws, taskItems stays null and the page receives "null".
                taskItems = mCardService.getTask(zipPath);
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }

            cbGetTask(JSON.toJSONString(taskItems));
        } else {
            toastParameterErr();
        }
    }

    /**
     * 合并交接包到当前卡中
     */
    public void merge(final String[] params) {
        // Needs the package JSON and the receiving user id. The whole merge runs inside the
        // UI-thread Runnable.
        if (params != null && params.length >= 2) {

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String jsonData = params[0];
                    LogUtil.printLog(TAG, "merge", jsonData);

                    debugLogsReporter.recordOnNewLine("merge: " + jsonData);

                    String receiverUserId = params[1]; // 接受方 userID

                    List<JCMergeCallback> list = null;
                    boolean isAllSuccess = true;
                    try {
                        list = mCardService.mergeReceiveData(jsonData, receiverUserId);
                        for (JCMergeCallback callback : list) {
                            // A merge status of STATUS_ERROR on any package counts as a failure. If
                            // the merge throws, the list stays null and the page receives "null".
                            if (String.valueOf(JCService.STATUS_ERROR).equals(callback.getMergeStatus())) {
                                isAllSuccess = false;
                                break;
                            }
                        }
                    } catch (IOException e) {
                        // An IOException or any other exception marks the merge as failed, and
                        // list stays null.
                        e.printStackTrace();
                        isAllSuccess = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        isAllSuccess = false;
                    }

                    String callback = JSON.toJSONString(list);
                    cbMerge(callback);

                    // The debug log session ends here. When every package merged, which includes
                    // an empty list, the log files are deleted without being sent. Otherwise they
                    // are sent on a new thread.
                    if (isAllSuccess) {
                        debugLogsReporter.finishRecordAndDeleteLogFilesWithoutReport();
                    } else {
                        debugLogsReporter.finishRecordAndReportOnNewThread();
                    }
                }
            });
        } else {
            toastParameterErr();
        }
    }

    /**
     * 处理合并出现的冲突
     */
    public void handleConflict(String[] params) {
        if (params != null && params.length >= 1) {
            String jsonData = params[0];
            LogUtil.printLog(TAG, "handleConflict", jsonData);

            // If the service throws, conflict keeps the object parsed from the page, so the
            // outcome then depends on the merge status the page sent.
            Conflict conflict = JSON.parseObject(jsonData, Conflict.class);
            try {
                conflict = mCardService.handleConflit(conflict);
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A null result from the service is turned into a failed Conflict with status
            // STATUS_ERROR, so the page always gets an object. Failures send the collected debug
            // logs. Success deletes them without sending.
            if (conflict == null) {
                conflict = new Conflict();
                conflict.setMergeStatus(JCService.STATUS_ERROR);

                debugLogsReporter.recordOnNewLine("handleConflict: STATUS_FAILED errorMessage: conflict instance is null!");
                debugLogsReporter.finishRecordAndReportOnNewThread();
            } else {
                if (conflict.getMergeStatus() == JCService.STATUS_ERROR) {
                    debugLogsReporter.recordOnNewLine("handleConflict: STATUS_FAILED errorMessage: conflict info ==> " + conflict);
                    debugLogsReporter.finishRecordAndReportOnNewThread();
                } else {
                    debugLogsReporter.finishRecordAndDeleteLogFilesWithoutReport();
                }
            }

            cbHandleConflict(JSON.toJSONString(conflict));
        } else {
            toastParameterErr();
        }
    }

    /**
     * 更改状态。删除send目录下临时的压缩包
     */
    public void changeStatus(String[] params) {
        if (params != null && params.length >= 1) {
            String jsonData = params[0];
            LogUtil.printLog(TAG, "changeStatus", jsonData);

            debugLogsReporter.recordOnNewLine("changeStatus: " + jsonData);

            // If the service throws, list keeps the parsed input, and its zip paths are still used
            // below.
            List<JCMergeCallback> list = JSON.parseArray(jsonData, JCMergeCallback.class);
            try {
                list = mCardService.changeStatus(list);
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }

            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    JCMergeCallback callback = list.get(i);
                    // Each callback that has a zip path removes the file with the same name from
                    // the send directory. For example, ".../receive/abc.zip" deletes
                    // LMJC_SEND/abc.zip.
                    String zipPath = callback.getZipPath();
                    if (!TextUtils.isEmpty(zipPath)) {
                        File receiveZipFile = new File(zipPath);
                        File sendZipFile = new File(JCGlobal.LMJC_SEND, receiveZipFile.getName());
                        Utils.delete(sendZipFile);
                    }
                }
            }
            cbChangeStatus(JSON.toJSONString(list));
        } else {
            toastParameterErr();
        }
    }

    /**
     * 合并交接包到当前卡中
     */
    @Deprecated
    public void merge1(String[] params) {
        // Older synchronous merge that takes a zip path and sends no callback.
        if (params != null && params.length >= 2) {
            String zipPath = params[0];
            System.out.println(TAG + ", merge()==>" + zipPath);
            String receiverUserId = params[1]; // 接受方 userID
            try {
                mCardService.merge(zipPath, receiverUserId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            toastParameterErr();
        }
    }

    public void link(String[] params) {
        if (params != null && params.length >= 1) {
            String json = params[0];
            LogUtil.printLog(TAG, "link", json);
            // The service returns a LinkObj, and that object is serialised for cbLink.
            LinkObj linkObj = JSON.parseObject(json, LinkObj.class);
            LinkObj callback = mCardService.link(linkObj);
            cbLink(JSON.toJSONString(callback));
        } else {
            toastParameterErr();
        }
    }

    private void toastParameterErr() {
        toast("Parameter Is Error!");
    }

    /**
     * 关闭当前卡片
     * 
     */
    public void close(String[] params) {
        LogUtil.printLog(TAG, "close", null);
        // Stays 0 when closing throws, and is sent to the page as a string.
        int status = 0;
        try {
            status = mCardService.closeJC();
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        cbClose(String.valueOf(status));
    }

    /**
     * 删除指定的卡片
     */
    public void delete(String[] params) {
        if (params != null && params.length >= 1) {
            LogUtil.printLog(TAG, "delete", params[0]);
            // The service receives the parsed list, and the list it returns is serialised as the
            // callback.
            List<JCDeleteObj> deleteObjs = JSON.parseArray(params[0], JCDeleteObj.class);
            List<JCDeleteObj> callback = mCardService.delete(deleteObjs);
            cbDelete(JSON.toJSONString(callback));
        } else {
            toast("params error");
        }
    }

    public void getImageInfo(String[] params) {
        // Needs the card id and an image key. The image info goes to cbGetImageInfo, and an
        // XPathExpressionException sends no callback.
        if (params != null && params.length >= 2) {
            String jcId = params[0];
            String key = params[1];
            LogUtil.printLog(TAG, "getImagePath", "jcId=" + jcId + ", key=" + key);
            try {
                JCImageInfo imageInfos = mCardService.getImageInfo(jcId, key);
                cbGetImageInfo(JSON.toJSONString(imageInfos));
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }
        } else {
            toast("params error");
        }
    }

    /**
     * Each cb method follows the same pattern: log the payload, escape it into a single-quoted JS
     * string literal, and guard the call with if(uexMJC.cbXxx) so that a page without that handler
     * ignores it.
     */
    private void cbMakeLocalCard(String json) {
        LogUtil.printLog(TAG, "cbMakeLocalCard", json);
        String js = "javascript:if(uexMJC.cbMakeLocalCard){uexMJC.cbMakeLocalCard('" + escapeJsString(json) + "');}";
        onCallback(js);

    }

    private void cbDownloadEnd(String downResult) {
        LogUtil.printLog(TAG, "cbDownloadEnd", downResult);

        String js = "javascript:if(uexMJC.cbDownloadEnd){uexMJC.cbDownloadEnd('" + escapeJsString(downResult) + "');}";
        onCallback(js);

    }

    /**
     * Public, because JCDownloaderListener calls it during downloads. Progress and status are
     * integers, so they are inserted unquoted.
     */
    public void cbDownload(int progress, int status) {
        LogUtil.printLog(TAG, "cbDownload", "progress=" + progress + ", status" + status);

        String js = "javascript:if(uexMJC.cbDownload){uexMJC.cbDownload(" + progress + "," + status + ");}";
        onCallback(js);

    }

    private void cbClose(String status) {
        LogUtil.printLog(TAG, "cbClose", "status=" + status);
        System.out.println("cbClose()==>" + status);
        String js = "javascript:if(uexMJC.cbClose){uexMJC.cbClose('" + escapeJsString(status) + "');}";
        onCallback(js);

    }

    private void cbGetSdcard(String sd) {
        LogUtil.printLog(TAG, "cbGetSdcard", "sd=" + sd);
        String js = "javascript:if(uexMJC.cbGetSdcard){uexMJC.cbGetSdcard('" + escapeJsString(sd) + "');}";
        onCallback(js);

    }

    /**
     * The 1 or 0 from canHalfSign is inserted as a number.
     */
    private void cbCanHalfSign(int type) {
        LogUtil.printLog(TAG, "cbCanHalfSign", "type=" + type);
        String js = "javascript:if(uexMJC.cbCanHalfSign){uexMJC.cbCanHalfSign(" + type + ");}";
        onCallback(js);

    }

    private void cbCreate(String createResult) {
        LogUtil.printLog(TAG, "cbCreate", createResult);
        String js = "javascript:if(uexMJC.cbCreate){uexMJC.cbCreate('" + escapeJsString(createResult) + "')}";
        onCallback(js);

    }

    /**
     * The current card number is logged next to the path to link the open with the card now in
     * use.
     */
    public void cbOpen(String htmlPath) {
        LogUtil.printLog(TAG, "cbOpen", htmlPath);
        LogUtil.printLog(TAG, "cbOpen", "saveJC = " + mCardService.getJcNo());
        String js = "javascript:if(uexMJC.cbOpen){uexMJC.cbOpen('" + escapeJsString(htmlPath) + "');}";
        onCallback(js);
    }

    public void cbGetVersion(String version) {
        LogUtil.printLog(TAG, "cbGetVersion", version);
        LogUtil.printLog(TAG, "cbGetVersion", "saveJC = " + mCardService.getJcNo());
        String js = "javascript:if(uexMJC.cbGetVersion){uexMJC.cbGetVersion('" + escapeJsString(version) + "');}";
        onCallback(js);
    }

    /**
     * Receives a signing result as a number converted to a string, or STATUS_CANCELED as a string
     * from the listeners.
     */
    public void cbSign(String signResult) {
        LogUtil.printLog(TAG, "cbSign", signResult);
        String js = "javascript:if(uexMJC.cbSign){uexMJC.cbSign('" + escapeJsString(signResult) + "');}";
        onCallback(js);
    }

    private void cbSignNRC(String jsonData, String ciphertextArray) {
        // The second argument is inserted unquoted, because callers pass either an array literal
        // or a quoted string.
        String js = "javascript:if(uexMJC.cbSignNRC){uexMJC.cbSignNRC('" + escapeJsString(jsonData) + "',"+ ciphertextArray +");}";
        LogUtil.printLog(TAG, "cbSignNRC", "jsonData="+jsonData);
        LogUtil.printLog(TAG, "cbSignNRC", "nrcData="+ciphertextArray);
        onCallback(js);
    }


    private void cbUpdate(String jsonString) {
        LogUtil.printLog(TAG, "cbUpdate", jsonString);
        String js = "javascript:if(uexMJC.cbUpdate){uexMJC.cbUpdate('" + escapeJsString(jsonString) + "');}";
        onCallback(js);
    }

    /**
     * Makes a value fit inside a single-quoted JavaScript string in a javascript: URL. A quote
     * becomes \x27, so "it's" gives "it\x27s". CR, LF, U+2028 and U+2029 are escaped because they
     * cannot appear raw in a string literal. % becomes \x25 so it is not taken as a URL percent
     * escape. String.valueOf turns null into the text "null".
     */
    private static String escapeJsString(String text) {
        String s = String.valueOf(text);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\'': sb.append("\\x27"); break;
                case '%': sb.append("\\x25"); break;
                case '\n': sb.append("\\x0a"); break;
                case '\r': sb.append("\\x0d"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void cbUpdateModel(int status) {
        LogUtil.printLog(TAG, "cbUpdateModel", "status: " + status);
        // A status of 1 is sent as {"status":"1"}. The status is converted to a string first.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("status", String.valueOf(status));
        String jsonString = jsonObj.toString();
        String js = "javascript:if(uexMJC.cbUpdateModel){uexMJC.cbUpdateModel('" + escapeJsString(jsonString) + "');}";
        onCallback(js);
    }


    // =====================================================================================================
    @Override
    protected boolean clean() {
        return false;
    }

    public String makeCbSign(String userId, String userName, String userStatus, int status) {
        // status is stored as a JSON number and the other three fields as strings.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);
        jsonObject.put("userName", userName);
        jsonObject.put("userStatus", userStatus);
        jsonObject.put("status", status);
        return jsonObject.toJSONString();
    }

    /**
     * Tied to one JCSignApi. The signature bitmap and its data type go to mCardService.sign, whose
     * integer result is sent through cbSign. It stays 0 when an XPathExpressionException is
     * thrown. The other callbacks take no action.
     */
    class MyOnSignatureResultListener implements OnSignatureResultListener {
        private JCSignApi jcSignApi;

        public MyOnSignatureResultListener(JCSignApi jcSignApi) {
            this.jcSignApi = jcSignApi;
        }

        @Override
        public void onSignatureResult(int dataType, Bitmap bmp) {
            int signResult = 0;
            try {
                signResult = mCardService.sign(jcSignApi, dataType, bmp);
                LogUtil.DbugI("", "signResult========>>>>>=="+signResult);
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }
            cbSign("" + signResult);
        }

        @Override
        public void onSignTrack(int step, String track) {
        }

        @Override
        public void onDialogCancel(int dataType) {
            // STATUS_CANCELED tells the page the signing dialog was cancelled.
            EUExJC.this.cbSign(String.valueOf(JCGlobal.STATUS_CANCELED));
        }
        @Override
        public void onDialogDismiss(int dataType) {
        }

        @Override
        public void onLowMemory() {
        }
        @Override
        public void onDataDeleted(int dataType, boolean byUser) {
        }
        @Override
        public void onBufferSaved(boolean bSaveToFile) {
        }
    }
    
    
    
    /**
     * Same as MyOnSignatureResultListener, but for JCSignApiNew, with the result coming from
     * mCardService.signNew.
     */
    class NewOnSignatureResultListener implements OnSignatureResultListener {
        private JCSignApiNew jcSignApi;

        public NewOnSignatureResultListener(JCSignApiNew jcSignApi) {
            this.jcSignApi = jcSignApi;
        }

        @Override
        public void onSignatureResult(int dataType, Bitmap bmp) {
            int signResult = 0;
            try {
                // signNew in the service receives the filtered sign-offs and the user that signNew
                // attached to this JCSignApiNew.
                signResult = mCardService.signNew(jcSignApi, dataType, bmp);
                LogUtil.DbugI("", "signResult========>>>>>=="+signResult);
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }
            cbSign("" + signResult);
        }

        @Override
        public void onSignTrack(int step, String track) {
        }

        @Override
        public void onDialogCancel(int dataType) {
            EUExJC.this.cbSign(String.valueOf(JCGlobal.STATUS_CANCELED));
        }
        @Override
        public void onDialogDismiss(int dataType) {
        }

        @Override
        public void onLowMemory() {
        }
        @Override
        public void onDataDeleted(int dataType, boolean byUser) {
        }
        @Override
        public void onBufferSaved(boolean bSaveToFile) {
        }
    }


    /**
     * 更新digitalsign节点
     * @param dir 卡片目录
     * @param jcSign 签字参数
     * @param map 更新字段
     */
    public void updateTrack(String dir, JCSign jcSign, Map<String, String> map) {

        // Only a sign whose user status is "MECH" changes the track file. The XML is parsed,
        // updated for that user id with the given fields, and written back to the same path.
        if (jcSign != null && jcSign.getUserStatus().equals("MECH")) {
            String trackPath = JCUtils.findTrack(dir);
            Document doc = JCXmlParser.parseXml(trackPath);
            JCXmlParser.updateTrack(doc, jcSign.getUserId(), map);
            JCXmlParser.serialize(doc, trackPath);
        }

    }

    /**
     * 根据卡片文件夹路径返回卡片对象
     * 
     * @param path
     * @return
     */
    public static JCCard getCardByPath(String path) {

        // Splits the last path segment, including its leading "/", on "-". For "/x/OP-T-a-b-c-N-V"
        // this gives operator "/OP", type "T", instruction number "N", version "V" and card id
        // "bc". Index 2 is skipped, and dashes are kept only between parts after index 3. For
        // example, ...-b-c-d-N-V gives "bc-d".
        if (path != null) {
            String sub = null;
            if (path.contains("/")) {
                sub = path.substring(path.lastIndexOf("/"));
            }
            String[] cardStr = null;
            if (sub != null && sub.contains("-")) {
                cardStr = sub.split("-");
            }
            // At least five dash-separated parts are needed. A path without "/" or with fewer
            // parts returns null.
            if (cardStr != null && cardStr.length > 4) {
                String operator = cardStr[0];
                String type = cardStr[1];
                String instructionNumber = cardStr[cardStr.length - 2];
                String version = cardStr[cardStr.length - 1];

                JCCard card = new JCCard();
                card.setDir(path);
                String jcPath = path + File.separator + "jc.xml";
                card.setXmlPath(jcPath);

                int start = 3;
                int end = cardStr.length - 3;
                StringBuffer cardIdBuff = new StringBuffer();
                for (int i = start; i <= end; i++) {
                    cardIdBuff.append(cardStr[i]);
                    if (i != 3 && i != end) {
                        cardIdBuff.append("-");
                    }
                }
                card.setCardId(cardIdBuff.toString());
                card.setOperator(operator);
                card.setType(type);
                card.setInstructionNumber(instructionNumber);
                card.setVersion(version);
                return card;
            }
        }
        return null;
    }

    /**
     * 签名更新
     * @param data 更新是卡片内容
     * @param input 输入的jc.xml文件路径
     * @param output 输出的jc.xml文件路径
     * @param jcNo 卡片编号
     * @param endTime 结束时间，不为空时结束计时
     */
    private void updateJc(String data, String input, String output, String jcNo, String endTime) {

        // Cleans every item value with replaceXmlChar, reads the input document, and applies the
        // items to it, writing the result to output. The callback status is "1" on success and "0"
        // on failure, and the isReset flag is echoed in both cases.
        JCUpdate jcUpdate = JSON.parseObject(data, JCUpdate.class);
        JCParamCapsule jcParamCapsule = jcUpdate.getUpdateString();
        List<JCItem> items = jcParamCapsule.getItems();
        items = replaceXmlChar(items);
        JCExecuteManager manager = new JCExecuteManager();

        try {
            Document doc = manager.read(input);

            // isReset 为 true 时清除已有的签字节点
            if (jcUpdate.getIsReset() != null && jcUpdate.getIsReset().equals("true")) {
                manager.resetSignoff(items, doc);
            }

            manager.updateJC(items, doc, output);
            JCUpdateCallback callback = new JCUpdateCallback("1", jcUpdate.getIsReset());
            // Timing ends after the write, for the ids of every item. An exception here also leads
            // to the "0" callback, because cbUpdate("1") is sent only after this step.
            if(!TextUtils.isEmpty(endTime)){
            	List<String> ids = mCardService.getAllUid(items);
            	mCardService.endTiming(jcNo, endTime, ids);
            }
            
            
            if (new File(output).length() == 0) {
            	Utils.createLogFile(output, "签名更新jc.xml导致xml为空", "update-log.txt");
            }
            cbUpdate(JSON.toJSONString(callback));
            

        } catch (Exception e) {
            e.printStackTrace();
            JCUpdateCallback callback = new JCUpdateCallback("0", jcUpdate.getIsReset());
            // The exception message and the raw data are kept in the log only when the failed
            // write left the file empty.
            if (new File(output).length() == 0) {
            	Utils.createLogFile(output, "签名更新jc.xml异常导致xml为空 ; \n" + e.getMessage() + "\n data: " + data,  "updateException-log.txt");
            }
            cbUpdate(JSON.toJSONString(callback));
        }

    }

    public void cbGetDownloadInfos(String data) {
        LogUtil.printLog(TAG, "cbGetDownloadInfos", data);
        String js = "javascript:if(uexMJC.cbGetDownloadInfos){uexMJC.cbGetDownloadInfos('" + escapeJsString(data) + "');}";
        onCallback(js);
    }

    public void cbSignData(String data, String ciphertext) {
        LogUtil.printLog(TAG, "cbSignData", data);
        // Both arguments are escaped and quoted separately, so the page receives the signed data
        // JSON and the ciphertext as two strings.
        String js = "javascript:if(uexMJC.cbSignData){uexMJC.cbSignData('" + escapeJsString(data) + "','" + escapeJsString(ciphertext) + "');}";
        onCallback(js);
    }
    
    private void cbLink(String data) {
        LogUtil.printLog(TAG, "cbLink", data);
        String js = "javascript:if(uexMJC.cbLink){uexMJC.cbLink('" + escapeJsString(data) + "');}";
        onCallback(js);
    }

    private void cbGetTask(String data) {
        LogUtil.printLog(TAG, "cbGetTask", data);

        // getTask, handover, merge, handleConflict and changeStatus results are written to the
        // debug log before dispatch, so a log that is later sent shows what the page received.
        debugLogsReporter.recordOnNewLine("cbGetTask: " + data);

        String js = "javascript:if(uexMJC.cbGetTask){uexMJC.cbGetTask('" + escapeJsString(data) + "');}";
        onCallback(js);
    }

    private void cbGetImageInfo(String json) {
        LogUtil.printLog(TAG, "cbGetImageInfo", json);
        String js = "javascript:if(uexMJC.cbGetImageInfo){uexMJC.cbGetImageInfo('" + escapeJsString(json) + "');}";
        onCallback(js);
    }
    
    
    private void cbHandover(String data) {
        LogUtil.printLog(TAG, "cbHandover", data);

        debugLogsReporter.recordOnNewLine("cbHandover: " + data);

        String js = "javascript:if(uexMJC.cbHandover){uexMJC.cbHandover('" + escapeJsString(data) + "');}";
        onCallback(js);

    }
    
    private void cbMerge(String data) {
        LogUtil.printLog(TAG, "cbMerge", data);

        debugLogsReporter.recordOnNewLine("cbMerge: " + data);

        String js = "javascript:if(uexMJC.cbMerge){uexMJC.cbMerge('" + escapeJsString(data) + "');}";
        onCallback(js);
    }
    
    private void cbDelete(String data) {
        LogUtil.printLog(TAG, "cbDelete", data);
        String js = "javascript:if(uexMJC.cbDelete){uexMJC.cbDelete('" + escapeJsString(data) + "');}";
        onCallback(js);
    }

    private void cbMakeUploadFiles(String callbackData) {
        LogUtil.printLog(TAG, "cbMakeUploadFiles", callbackData);
        String js = "javascript:if(uexMJC.cbMakeUploadFiles){uexMJC.cbMakeUploadFiles('" + escapeJsString(callbackData) + "')}";
        onCallback(js);
    }

    private void cbHandleConflict(String data) {
        LogUtil.printLog(TAG, "cbHandleConflict", data);

        debugLogsReporter.recordOnNewLine("cbHandleConflict: " + data);

        String js = "javascript:if(uexMJC.cbHandleConflict){uexMJC.cbHandleConflict('" + escapeJsString(data) + "');}";
        onCallback(js);
    }

    private void cbChangeStatus(String data) {
        LogUtil.printLog(TAG, "cbChangeStatus", data);

        debugLogsReporter.recordOnNewLine("cbChangeStatus: " + data);

        String js = "javascript:if(uexMJC.cbChangeStatus){uexMJC.cbChangeStatus('" + escapeJsString(data) + "');}";
        onCallback(js);
    }

    // -------------------------------------------------------------------------------------------------------------------------------------

    /**
     * 下载监听类(下载进度)
     */
    public class JCDownloaderListener implements Downloader.DownloaderListener {

        @Override
        public void download(int progress, int status) {
            LogUtil.printLog(TAG, "JCDownloaderListener.download", "progress=" + progress + ", status=" + status);

            // Passes each progress update from Downloader straight to the page through cbDownload.
            cbDownload(progress, status);

        }

    }
    

    /**
     * Changes the given items in place and returns the same list. Each item value, item attribute,
     * element text and element attribute goes through JCUtils.replaceInvaldateCharacter, with a
     * space as the replacement. A null attribute or element list is skipped.
     */
    public List<JCItem> replaceXmlChar(List<JCItem> items) {
    	for (int i = 0; i < items.size(); i++) {
    		String value =  JCUtils.replaceInvaldateCharacter(items.get(i).getValue(), ' ');
    		items.get(i).setValue(value);
    		List<JCAttr> atts = items.get(i).getAtts();
    		if (atts != null) {
    			for (int j =0; j < atts.size(); j++) {
    				String v = JCUtils.replaceInvaldateCharacter(atts.get(j).getValue(), ' ');
    				atts.get(j).setValue(v);
    			}
    		}
    		
    		List<JCElement> elems = items.get(i).getElems();
    		if (elems != null) {
    			for (int j =0; j < elems.size(); j++) {
    				String txt = JCUtils.replaceInvaldateCharacter(elems.get(j).getText(), ' ');
    				elems.get(j).setText(txt);
    				List<JCAttr> elemAtts = elems.get(j).getAtts();
            		if (elemAtts != null) {
            			for (int k =0; k < elemAtts.size(); k++) {
            				String elemValue = JCUtils.replaceInvaldateCharacter(elemAtts.get(k).getValue(), ' ');
            				elemAtts.get(k).setValue(elemValue);
            			}
            		}
    			}
    		}
    	}
    	return items;
    }
    
    
    /**
     * Expects a JCSignTextObject (from signData) or a JCSignNRCHelper (from signNRC) and chooses
     * by type. Any other object, or null, leads to no callback.
     */
    public class JCSignDataSignatureResultListener implements OnSignatureResultListener {
        private Object mData = null;

        public JCSignDataSignatureResultListener(Object data) {
            mData = data;
        }

        @Override
        public void onSignatureResult(int result, Bitmap bitmap) {
            if (mData != null) {
                if (mData instanceof JCSignTextObject) {
                    JCSignTextObject o = (JCSignTextObject) mData;
                    JCSignText signText = o.getSignData();
                    if (signText != null) {
                        String ciphertext = signText.getCiphertext();
                        // The ciphertext is removed from the object before serialising, so the
                        // JSON carries the other fields and the ciphertext is sent separately as
                        // the second argument. The ciphertext is also written to sign.txt at the
                        // root of external storage.
                        signText.setCiphertext(null);
                        String callback = JSON.toJSONString(signText);
                        cbSignData(callback, ciphertext);
                        Utils.writeFileByPath(Environment.getExternalStorageDirectory().getPath() + "/sign.txt", ciphertext.getBytes());
                    }
                } else if (mData instanceof JCSignNRCHelper) {
                    JCSignNRCHelper o = (JCSignNRCHelper) mData;
                    JCSignNRC jcSignNRC = o.getData();
                    List<JCSignNRC.JCSignNRCItem> items = o.getSignData();
                    StringBuffer signIds = new StringBuffer();
                    StringBuffer originalTexts = new StringBuffer();
                    StringBuffer ciperTexts = new StringBuffer();

                    if (items != null) {
                        // Builds the ciphertexts as a JS array literal. Two items c1 and c2 give
                        // ['c1','c2']. An empty or null list leaves the buffer empty. Only the
                        // ciphertexts are escaped, and each item's ciphertext is set to "" once it
                        // has been copied.
                        for (int i= 0; i < items.size(); i++) {
                            if (i == 0) {
                                signIds.append("[");
                                originalTexts.append("[");
                                ciperTexts.append("[");
                            }
                            JCSignNRC.JCSignNRCItem item = items.get(i);
                            ciperTexts.append("'").append(escapeJsString(item.getCiphertext())).append("'");
                            originalTexts.append("'").append(item.getOriginalText()).append("'");
                            signIds.append("'").append(item.getSignId()).append("'");

                            if (i < items.size() - 1) {
                                signIds.append(",");
                                ciperTexts.append(",");
                                originalTexts.append(",");
                            }

                            if (i == items.size() - 1) {
                                signIds.append("]");
                                ciperTexts.append("]");
                                originalTexts.append("]");
                            }

                            item.setCiphertext("");
                        }
                    }
                    // The array text is passed unquoted, so the page receives an actual array as
                    // the second argument.
                    cbSignNRC(JSON.toJSONString(jcSignNRC), ciperTexts.toString());
                }
            }
        }

        @Override
        public void onSignTrack(int dataType, String track) {

        }

        @Override
        public void onDialogDismiss(int dataType) {

        }

        @Override
        public void onDialogCancel(int dataType) {
            if (mData != null) {
                if (mData instanceof JCSignTextObject) {
                    // Cancel sends STATUS_CANCELED as data and "cancelled" in place of
                    // ciphertext, for both sign kinds.
                    EUExJC.this.cbSignData(String.valueOf(JCGlobal.STATUS_CANCELED), "cancelled");
                } else if (mData instanceof JCSignNRCHelper) {
                    EUExJC.this.cbSignNRC(String.valueOf(JCGlobal.STATUS_CANCELED), "'cancelled'");
                }
            }
        }
        @Override
        public void onLowMemory() {

        }
        @Override
        public void onDataDeleted(int dataType, boolean byUser) {

        }
        @Override
        public void onBufferSaved(boolean bSaveToFile) {

        }

    }
    
    

}
