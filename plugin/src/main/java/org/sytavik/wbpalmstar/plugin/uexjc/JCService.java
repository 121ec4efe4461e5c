/*
 * Keeps jc cards as folders: cards are copied from download and instance folders into the
 * workspace, opened as XSL-rendered or ready HTML pages, and given a track.xml that records
 * signoff results. Signing saves signature files and writes their names into the track's final
 * nodes, and each signoff's CK-LEVEL decides which final nodes must be filled. Handover zips
 * signed cards, while getTask, mergeReceiveData and handleConflit fold received cards into local
 * ones and hold back ids whose signatures differ. Shared state is the lazy singleton, a static
 * Context and SharedPreferences, and the current card id that open and openNew store and that
 * signing, closing and canHalfSign read back.
 */
package org.sytavik.wbpalmstar.plugin.uexjc;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexjc.jc.JCItem;
import org.sytavik.wbpalmstar.plugin.uexjc.jc.JCXmlParser;
import org.sytavik.wbpalmstar.plugin.uexjc.model.Conflict;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCCardInfo;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCCreateEntity;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCCreateEntity.JCCreateItem;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCDeleteObj;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCHandover;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCHandover.JCHandoverItem;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCHandoverObj;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCHandoverObj.JCTaskItem;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCImageInfo;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCInstance;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCMergeCallback;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCSignUser;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCTrack;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCTrack.JCTrackSignoff;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCUpload;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCUpload.JCId;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCValue;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCValueSignOff;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JcCardTemplate;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JcInfo;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JcTemplate;
import org.sytavik.wbpalmstar.plugin.uexjc.model.LinkObj;
import org.sytavik.wbpalmstar.plugin.uexjc.model.LinkObj.LinkItem;
import org.sytavik.wbpalmstar.plugin.uexjc.service.JcHelper;
import org.sytavik.wbpalmstar.plugin.uexjc.sign.JCSign;
import org.sytavik.wbpalmstar.plugin.uexjc.sign.JCSignApi;
import org.sytavik.wbpalmstar.plugin.uexjc.sign.JCSignApiNew;
import org.sytavik.wbpalmstar.plugin.uexjc.sign.JCSignoff;
import org.sytavik.wbpalmstar.plugin.uexjc.utils.FileHandLingUtils;
import org.sytavik.wbpalmstar.plugin.uexjc.utils.JCUtils;
import org.sytavik.wbpalmstar.plugin.uexjc.utils.JsoupUtil;
import org.sytavik.wbpalmstar.plugin.uexjc.utils.LogUtil;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.Downloader;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.JCCardShareder;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.Utils;

/**
 * One instance serves every card: methods rebuild paths from JCGlobal directory constants and a
 * card id on each call instead of holding per-card fields, so the only per-instance state is the
 * display metrics, the font sizing values and an XPath object.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class JCService {

    protected static final String FILE_PREFIX_TRACK = "";
    private static final String FILE_SUFFIX_XML = ".xml";
    /**
     * Used both as a suffix test in isCard and as the exact track file name that makeTrackIfExists
     * creates and that findJC, renameJc and existCard exclude by equality.
     */
    private static final String FILE_SUFFIX_TRACK = "track.xml";
    private static final String FILE_SUFFIX_XSL = ".xsl";
    /**
     * Excluded by suffix in isCard and by exact name in findJC and existCard, so an info.xml never
     * counts as the card file in those lookups.
     */
    private static final String FILE_SUFFIX_INFO = "info.xml";

    /**
     * These two codes are returned by closeJC, sign and signNew, and are also written as the
     * strings "0" and "1" into the status fields of the result objects handed back to callers.
     */
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_SUCCESS = 1;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static JCService mInstance;
    /**
     * Static so that getEnvironmont can reach SharedPreferences without an instance; it is set
     * only in the constructor, so static calls made before getInstance find it null.
     */
    static Context mContext;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Both values are recomputed from screen density by calculateFontSize every time
     * createTransformMap runs, so these starting values only hold until the first transform.
     */
    private float mJCCardNormalFontSize = 1.5f;
    private int mJCCardTopOffsetFixing = 100;

    public static final String TAG = JCService.class.getSimpleName();

    /**
     * Shared by checkRealSign, checkFinal, the merge methods and appendHandover; several other
     * methods fetch their own XPath from JCXmlParser.getXPath instead.
     */
    private XPath xPath = JCXmlParser.getXPath();

    /**
     * Static and reopened on demand in getEnvironmont, so the environment setting can be read from
     * static code once a Context has been stored.
     */
    private static SharedPreferences shared;

    /**
     * Private so instances come only from getInstance; the context passed here is the one every
     * later call uses.
     */
    private JCService(Context context) {
        mContext = context;
        // Captured once, so later density changes are not seen by calculateFontSize.
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        // The preferences file is named after TAG and opened with mode 0, which is
        // Context.MODE_PRIVATE.
        shared = mContext.getSharedPreferences(TAG, 0);
    }

    public void setEuex(EUExJC euex) {
    }

    /**
     * 检查当前卡的track是否全部签字,全部签字则将track.xml重命名为track-full.xml并关闭卡
     * 返回1代表成功 返回0代表没有全部签字或处理失败
     */
    public int closeJC() throws XPathExpressionException {
        // Works on the card last stored by saveJcNo, so open or openNew must have run for the
        // intended card first.
        String jcId = getJcNo();
        String jc, track;
        // Without a track the method falls through to STATUS_ERROR.
        track = JCUtils.findTrack(JCGlobal.LMJC_WS_DIR + File.separator + jcId);
        if (track != null) {
            // 检查当前jc的track下的所有签字是否已经完成
            Document doc = JCXmlParser.parseXml(track);
            List<String> ids = findIdsFromTrack(doc);
            // True only when every signoff id passes checkFinal; a track with no signoff ids gives
            // false, so such a card is never closed here.
            boolean isCompleteAll = isCompleteAllSign(doc, ids);
            // 将track.xml重命名为track-full.xml
            if (isCompleteAll) {
                // The rename happens before the card is closed, so if JCUtils.closeCard later
                // reports failure the track already carries the track-full.xml name.
                boolean complete = completeTrack(track, isCompleteAll);
                if (complete) {
                    File dir = new File(JCGlobal.LMJC_WS_DIR, jcId);
                    // A .js file marks an HTML card; those report success right after the rename
                    // and never reach JCUtils.closeCard.
                    if (hasJS(dir)) {
                        return STATUS_SUCCESS;
                    } else {
                        jc = findJC(jcId);
                        if (jc != null && new File(jc).exists()) {
                            Log.i("jc", "=======测试=========》jc是否存在" + jc);
                            Utils.createLogFile(jc, "纪录jc.xml路径 \n" + jc,
                                    "closeCard-jc-Log.txt");
                            // The status from JCUtils.closeCard is returned as it is; when the jc
                            // file cannot be found the method ends with STATUS_ERROR although the
                            // track was already renamed.
                            return JCUtils.closeCard(jc);
                        }
                    }
                }
            }
        }
        return STATUS_ERROR;
    }

    /**
     * 将track.xml重命名为track-full.xml
     *
     * @param path
     * @param isCompleteAll 是否已将所有签字
     * @return
     */
    private boolean completeTrack(String path, boolean isCompleteAll) {
        // Returns false for a null path or a missing file; otherwise the result of File.renameTo,
        // which is false when the rename cannot be done.
        if (path != null) {
            File f = new File(path);
            if (f.exists()) {
                // The new name is in the same folder, so the card folder then holds track-full.xml
                // instead of track.xml.
                return f.renameTo(new File(f.getParentFile(), "track-full.xml"));
            }
        }
        return false;
    }

    /**
     * 创建transformMap
     *
     * @return
     */
    public Map<String, String> createTransformMap() {
        // The map becomes the XSL parameter set passed to JCXmlParser.transform in openJC; every
        // value is a string, including the numeric ones.
        Map<String, String> map = new HashMap<String, String>();

        // Must run before top_offset_fixing is read so the offset matches the current density; the
        // normal and header font sizes below are fixed strings.
        calculateFontSize();

        map.put("size_mode", "mobile");
        map.put("normal_font_size", "1.1em");
        map.put("header_font_size", "1.2em");
        // Example: at density 2.0 calculateFontSize yields an offset of 3, so the parameter is the
        // string "3".
        map.put("top_offset_fixing", String.valueOf(mJCCardTopOffsetFixing));

        map.put("checkbox_ratio", "3");
        map.put("checkbox_span_width", "50px");
        map.put("showLink", "true");

        // 判断是否是LMJC的模板
        if (canHalfSign()) {
            // canHalfSign resolves the card through getJcNo, so this parameter depends on the
            // current card id saved before the transform; cards that do not qualify leave is_order
            // absent.
            map.put("is_order", "false");
        }
        return map;
    }

    private void calculateFontSize() {
        // Every branch computes offset = (int)(font * density * 1.5), truncating. Example: density
        // 1.0 gives font 0.7 and offset (int)1.05 = 1; density 2.0 gives 1.2 and (int)3.6 = 3;
        // density 3.0 gives 2.1 and (int)9.45 = 9.
        float density = mDisplayMetrics.density;
        if (density < 1.5f) {
            mJCCardNormalFontSize = density * 0.7f;
            mJCCardTopOffsetFixing = (int) (mJCCardNormalFontSize * density * 1.5f);
        } else if (density <= 2.0f) {
            mJCCardNormalFontSize = density * 0.6f;
            mJCCardTopOffsetFixing = (int) (mJCCardNormalFontSize * density * 1.5f);
        } else {
            mJCCardNormalFontSize = density * 0.7f;
            mJCCardTopOffsetFixing = (int) (mJCCardNormalFontSize * density * 1.5f);
        }
    }

    /**
     * Returns the absolute path of one card XML in dir, or null when dir is null, not a directory,
     * or holds none.
     */
    public String findCardPath(String dir) {
        String result = null;
        if (dir != null) {
            File dirFile = new File(dir);
            if (dirFile.isDirectory()) {
                // The filter applies isCard, so track and info XML files are never picked.
                File[] files = dirFile.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        return isCard(filename);
                    }
                });
                // Only the first match is used; File.listFiles gives no order, so with several
                // card XML files the pick is not fixed.
                if (files != null && files.length > 0 && files[0].exists()) {
                    result = files[0].getAbsolutePath();
                }
            }
        }
        return result;
    }

    /**
     * 是否是卡
     *
     * @param filename
     * @return
     */
    protected boolean isCard(String filename) {
        // Suffix tests only: jc.xml passes, while track.xml, info.xml and any name ending in
        // either, such as mytrack.xml, are rejected, as is any non-XML name.
        return filename != null
                && !filename.endsWith(FILE_SUFFIX_TRACK)
                && !filename.endsWith(FILE_SUFFIX_INFO)
                && filename.endsWith(FILE_SUFFIX_XML);
    }

    /**
     * Finds an .xsl path under path, following entries named .xsl recursively; returns null when
     * nothing matches.
     */
    public String findCardStylePath(String path) {
        String result = null;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                // For a directory only entries whose path ends with .xsl are followed, each
                // through a recursive call; the last such entry in listing order overwrites
                // earlier results, and other subfolders are never searched.
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null && files.length != 0) {
                        for (int i = 0; i < files.length; i++) {
                            String filePath = files[i].getAbsolutePath();
                            if (filePath.endsWith(".xsl")) {
                                result = findCardStylePath(filePath);
                            }
                        }
                    }
                } else if (file.isFile()) {
                    // A plain file is accepted only if its own name ends with .xsl.
                    if (file.getAbsolutePath().endsWith(".xsl")) {
                        result = file.getAbsolutePath();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 收集track中未签字的签字节点,并将track重命名为track-full.xml
     *
     * @param dir jcPackageNo_orderNo_cardNo_version
     * @return
     */
    public boolean checkFullTrack(String dir) {
        // dir is a card folder; the result is true only when the track found there was renamed to
        // track-full.xml in the same folder.
        boolean renamed = false;
        if (dir != null && new File(dir).exists()) {
            String trackPath = JCUtils.findTrack(dir);
            if (trackPath != null) {
                Document doc = JCXmlParser.parseXml(trackPath);
                if (doc != null) {
                    NodeList nodelist = doc.getElementsByTagName("SIGNOFF");
                    List<String> signoffs = new ArrayList<String>();
                    try {
                        for (int i = 0; i < nodelist.getLength(); i++) {
                            Element el = (Element) nodelist.item(i);
                            if (el.getElementsByTagName("final").getLength() == 0) {
                                signoffs.add(el.getNodeName()
                                        + el.getAttribute("id"));
                            }
                        }
                        String trackFull = "track-full.xml";
                        File trackFullFile = new File(dir, trackFull);
                        // Any exception during the node scan or the rename is printed and leaves
                        // the result false.
                        renamed = new File(trackPath)
                                .renameTo(trackFullFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return renamed;
    }

    /**
     * Spreads a packaged card bundle into the JCGlobal folders: each child of srcDir named
     * instances, templates or style has its own entries copied into the matching directory.
     */
    public void copyCard(String srcDir) {
        if (srcDir != null) {
            File f = new File(srcDir);
            // listFiles returns null when srcDir is not a readable directory, which ends the
            // method without copying.
            File[] fs = f.listFiles();
            if (fs != null) {
                for (int i = 0; i < fs.length; i++) {
                    File[] subfs = fs[i].listFiles();
                    // Plain files and empty folders give null or zero entries and are skipped, as
                    // are folders with any other name.
                    if (subfs != null && subfs.length >= 1) {
                        String dstDir = null;
                        String name = fs[i].getName();
                        if (name.equals("instances")) {
                            dstDir = JCGlobal.LMJC_INSTANCES_DIR;
                        } else if (name.equals("templates")) {
                            dstDir = JCGlobal.LMJC_TEMPLATE_CURRENT_DIR;
                        } else if (name.equals("style")) {
                            dstDir = JCGlobal.LMJC_STYLE_DIR;
                        }
                        if (dstDir != null) {
                            for (int j = 0; j < subfs.length; j++) {
                                Utils.copy(subfs[j], new File(dstDir));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 打开卡,将jc转换为html页面
     *
     * @param jcNo jcPkgId_orderId_cardNo_version
     * @throws IOException
     */
    public String open(final String jcNo, ClassLoader loader) throws IOException {
        // The result stays null when any check below fails or the card still cannot be found after
        // copying.
        String result = null;
        // jcNo is resolved against both the workspace and the instances folder and must land
        // strictly inside each, so a value like ../other is refused before anything is copied or
        // rendered.
        if (!TextUtils.isEmpty(jcNo) && isWithinDir(JCGlobal.LMJC_WS_DIR, jcNo)
                && isWithinDir(JCGlobal.LMJC_INSTANCES_DIR, jcNo)) {
            // 工作区中没有该卡时从instances中拷贝一份
            if (!existCard(jcNo)) {
                // A card counts as present when its workspace folder holds an XML or HTML file
                // other than track.xml, track-full.xml and info.xml.
                createCardInstance(jcNo);
            }
            // Checked again because copying from instances may still leave no card file, for
            // instance when no instance folder of that name exists.
            if (existCard(jcNo)) {
                // Stored only once the card exists; openJC reaches createTransformMap, which reads
                // this id back through canHalfSign, so this call must come first.
                saveJcNo(jcNo);
                result = openJC(jcNo, loader);
            }
        }
        return result;
    }

    /**
     * 打开html格式的卡
     *
     * @param jcNo
     * @throws IOException
     */
    public String openNew(final String jcNo) throws IOException {
        // HTML-card counterpart of open: no XSL transform runs and the folder's own HTML file is
        // returned.
        String result = null;
        // Same two containment checks as open.
        if (!TextUtils.isEmpty(jcNo) && isWithinDir(JCGlobal.LMJC_WS_DIR, jcNo)
                && isWithinDir(JCGlobal.LMJC_INSTANCES_DIR, jcNo)) {
            // 工作区中没有该卡时从instances中拷贝一份
            if (!existCard(jcNo)) {
                createCardInstance(jcNo);
            }
            if (existCard(jcNo)) {
                saveJcNo(jcNo);
                // The first .html in the folder other than picture.html is taken as the card page.
                String jc = findHTML(jcNo);
                if (jc != null) {
                    // The page's folder is the card folder; when it has no track.xml one is built
                    // from the HTML through JsoupUtil.
                    makeTrackIfExists(new File(jc).getParent(), jc);
                    result = "file://" + findHTML(jcNo);
                }
            }
        }
        return result;
    }

    private String openJC(String jcNo, ClassLoader loader) throws IOException {
        String jc = findJC(jcNo);
        // The style sheet is shared by all cards and chosen by findStyle from
        // JCGlobal.LMJC_STYLE_DIR, not per card.
        String xsl = findStyle();
        // Also creates the card folder when absent, so the transform has a place to write.
        String html = createHtmlPath(jcNo);
        // Inside this block the old jc.html is deleted before the transform, so if the transform
        // writes nothing the exists check returns null instead of a stale page.
        if (jc != null && xsl != null) {
            // 删除旧的html后重新生成
            new File(html).delete();
            // After the transform a track.xml is generated from the jc's SIGNOFF elements if the
            // folder has none, so signing has a track to update.
            JCXmlParser.transform(jc, xsl, html, createTransformMap(), loader);
            // 如果不存在track,根据所有的签字位置生成一份
            makeTrackIfExists(new File(jc).getParent(), jc);
            // 浏览页面
            if (new File(html).exists()) {
                return "file://" + html;
            }
        }
        return null;
    }

    /**
     * 创建html文件路径
     *
     * @param jcNo
     * @return
     */
    private String createHtmlPath(String jcNo) {
        // Returns null for an empty jcNo; otherwise the path of jc.html inside the workspace card
        // folder, whether or not the file exists yet.
        String result;
        if (TextUtils.isEmpty(jcNo)) {
            result = null;
        } else {
            // Example: jcNo A_1_C_2 gives LMJC_WS_DIR/A_1_C_2/jc.html; mkdirs runs only when that
            // folder is absent.
            File f = new File(JCGlobal.LMJC_WS_DIR, jcNo + File.separator
                    + "jc.html");
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            result = f.getAbsolutePath();
        }
        return result;
    }

    /**
     * Picks the style sheet cards are rendered with; returns null when the folder is missing or
     * holds no .xsl.
     */
    public String findStyle() {
        String stylePath = null;
        File f = new File(JCGlobal.LMJC_STYLE_DIR);
        // The filter only tests the name, so a folder ending in .xsl also passes and is then
        // dropped by the isFile checks.
        File[] fs = f.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(FILE_SUFFIX_XSL);
            }
        });
        if (fs != null && fs.length > 0) {
            // With a single candidate no version is parsed.
            if (fs.length == 1) {
                if (fs[0].isFile()) {
                    stylePath = fs[0].getAbsolutePath();
                }
            } else {
                // Starts below any parsed version so the first versioned file always wins its
                // comparison.
                int currVersion = -1;
                for (int i = 0; i < fs.length; i++) {
                    if (fs[i].isFile()) {
                        String name = fs[i].getName();
                        if (name.contains("-")) {
                            // The version is the text between the last '-' and .xsl; example:
                            // style-3.xsl gives 3 and style-12.xsl gives 12, so the latter wins. A
                            // non-numeric part makes Integer.parseInt throw NumberFormatException,
                            // which leaves the method.
                            int version = Integer.parseInt(name.substring(name
                                    .lastIndexOf("-") + 1, name.length() - FILE_SUFFIX_XSL.length()));
                            // Equal versions keep the earlier file because the test is strict.
                            if (currVersion < version) {
                                currVersion = version;
                                stylePath = fs[i].getAbsolutePath();
                            }
                        } else {// 如果不包含版本号,则不适用版本号
                            // A name without '-' replaces the current pick whenever it is listed,
                            // and a later versioned file still replaces it if its version beats
                            // currVersion, so the result then depends on listing order.
                            stylePath = fs[i].getAbsolutePath();
                        }
                    }
                }
            }
        }
        return stylePath;
    }

    /**
     * 从instance中拷贝一张卡到工作区
     *
     * @param jcNo
     */
    private void createCardInstance(String jcNo) {
        // open and openNew, the callers, have already checked that jcNo resolves inside the
        // instances folder.
        File instanceFile = new File(JCGlobal.LMJC_INSTANCES_DIR, jcNo);
        File dstDir = new File(JCGlobal.LMJC_WS_DIR);
        // renameJc below is pointed at LMJC_WS_DIR/jcNo, so the copy is expected to keep the
        // instance folder's name.
        Utils.copy(instanceFile, dstDir);
        // Normalises the card file name to jc.xml in the workspace copy, the name getImageInfo
        // looks for.
        renameJc(new File(dstDir, instanceFile.getName()));
    }

    /**
     * Gives the first XML other than the two track files the name jc.xml; a failed rename is
     * ignored and, with several candidates, listing order decides which one is taken.
     */
    private void renameJc(File dstDir) {
        if (dstDir != null) {
            File[] files = dstDir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(FILE_SUFFIX_XML)
                            && !filename.equals(FILE_SUFFIX_TRACK)
                            && !filename.equals("track-full.xml");
                }
            });
            // Only one file is renamed even when more match.
            if (files != null && files.length > 0) {
                files[0].renameTo(new File(dstDir, "jc.xml"));
            }
        }
    }

    /**
     * Returns the absolute path of the workspace jc XML for jcNo, or null when the id is null,
     * resolves outside the workspace, or its folder has no candidate.
     */
    public String findJC(String jcNo) {
        String result = null;
        if (jcNo != null && isWithinDir(JCGlobal.LMJC_WS_DIR, jcNo)) {
            File f = new File(JCGlobal.LMJC_WS_DIR, jcNo);
            if (f.exists() && f.isDirectory()) {
                File[] fs = f.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        // Apart from the track files and info.xml every XML counts; after renameJc
                        // this is normally jc.xml, and if several remain the first listed wins.
                        return filename.endsWith(FILE_SUFFIX_XML)
                                && !filename.equals(FILE_SUFFIX_TRACK)
                                && !filename.equals("track-full.xml")
                                && !filename.equals(FILE_SUFFIX_INFO);
                    }
                });
                if (fs != null && fs.length > 0) {
                    result = fs[0].getAbsolutePath();
                }
            }
        }
        return result;
    }

    // 找到jc-value.txt,不存在则创建
    public String findJCValue(String jcNo) {
        // Returns null when the card folder does not exist; the file is only ever created here,
        // never written.
        String result = null;
        if (jcNo != null) {
            File f = new File(JCGlobal.LMJC_WS_DIR, jcNo);
            if (f.exists() && f.isDirectory()) {
                File[] fs = f.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.equals("jc-value.txt");
                    }
                });
                // An existing jc-value.txt is reused as it is.
                if (fs != null && fs.length > 0) {
                    result = fs[0].getAbsolutePath();
                } else {
                    // If createNewFile fails the error is printed and the path is still returned.
                    File jcValue = new File(f, "jc-value.txt");
                    try {
                        jcValue.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    result = jcValue.getAbsolutePath();
                }
            }
        }
        return result;
    }

    /**
     * Any .js file directly in the card folder marks an HTML card; closeJC, makeUploadFiles,
     * copyFiles and getImageInfo use this to skip XML-only steps.
     */
    private boolean hasJS(File dstDir) {
        if (dstDir != null) {
            File[] files = dstDir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".js");
                }
            });
            if (files != null && files.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the first .html other than picture.html the name jc.html; a failed rename is ignored.
     */
    private void renameHtml(File dstDir) {
        if (dstDir != null) {
            File[] files = dstDir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".html")
                            && !filename.equals("picture.html");
                }
            });
            if (files != null && files.length > 0) {
                files[0].renameTo(new File(dstDir, "jc.html"));
            }
        }
    }

    /**
     * Returns the first .html other than picture.html in the workspace card folder, or null; the
     * same id containment check as findJC applies.
     */
    public String findHTML(String jcNo) {
        String result = null;
        if (jcNo != null && isWithinDir(JCGlobal.LMJC_WS_DIR, jcNo)) {
            File f = new File(JCGlobal.LMJC_WS_DIR, jcNo);
            if (f.exists() && f.isDirectory()) {
                File[] fs = f.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".html")
                                && !filename.equals("picture.html");
                    }
                });
                if (fs != null && fs.length > 0) {
                    result = fs[0].getAbsolutePath();
                }
            }
        }
        return result;
    }

    /**
     * 判断name在baseDir下解析后是否仍位于baseDir之内
     */
    private static boolean isWithinDir(String baseDir, String name) {
        // A null name is refused outright.
        if (name == null) {
            return false;
        }
        try {
            // Canonical paths drop . and .. segments and resolve symbolic links, so the comparison
            // sees where the file really lands.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, name).getCanonicalPath();
            // The separator matters: with base /a/ws, name ../ws2 resolves to /a/ws2, which shares
            // the text prefix /a/ws but is refused; x/../y resolves to /a/ws/y and is accepted; a
            // name resolving to /a/ws itself is refused.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // If either path cannot be made canonical the name is refused.
            return false;
        }
    }

    /**
     * True when the workspace folder for jcNo holds at least one XML or HTML card file; open and
     * openNew call this before and after copying from instances.
     */
    private boolean existCard(String jcNo) {
        boolean result = false;
        if (jcNo != null) {
            File f = new File(JCGlobal.LMJC_WS_DIR, jcNo);
            if (f.exists() && f.isDirectory()) {
                File[] fs = f.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        // track.xml, track-full.xml and info.xml are excluded by exact name, so
                        // only card files count.
                        return (filename.endsWith(FILE_SUFFIX_XML) || filename
                                .endsWith(".html"))
                                && !filename.equals(FILE_SUFFIX_TRACK)
                                && !filename.equals("track-full.xml")
                                && !filename.equals(FILE_SUFFIX_INFO);
                    }
                });
                if (fs != null && fs.length > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Builds track.xml in dir from the card's signoffs only when none exists; an existing track is
     * left untouched, so signatures already recorded are kept.
     */
    public void makeTrackIfExists(String dir, String jcPath) throws IOException {
        // Nothing happens unless both arguments are non-empty and the card file exists.
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(jcPath) && new File(jcPath).exists()) {
            File trackDir = new File(dir);
            if (!trackDir.exists()) {
                // Makes sure dir exists for the track file; the card file itself was checked
                // above.
                trackDir.mkdirs();
            }
            // The track is always named track.xml and looked for only under that name.
            File trackFile = new File(dir, FILE_SUFFIX_TRACK);
            // 没找到则生成新的空的track
            if (!trackFile.exists()) {
                // Stays null for any card path not ending in .xml or .html, in which case no track
                // is written.
                JCTrack jcTrack = null;
                // XML cards are read with XPath over their SIGNOFF elements; HTML cards go through
                // JsoupUtil.getJCTrack.
                if (jcPath.endsWith(".xml")) {
                    jcTrack = getJCTrack(jcPath);
                } else if (jcPath.endsWith(".html")) {
                    jcTrack = getJCTrackByHtml(jcPath);
                }
                // null here means the card had no signoffs or could not be read, and no file is
                // written.
                if (jcTrack != null) {
                    // The folder name becomes the track's jcInstanceId, while the content of the
                    // first file ending in txt in the folder, if any, becomes its sap id.
                    jcTrack.setJcInstanceId(new File(dir).getName());
                    jcTrack.setSapId(readSapid(dir));
                    // makeJcTrack writes nothing when the signoff list is empty.
                    makeJcTrack(jcTrack, trackFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Copies every map entry onto e as an attribute, overwriting existing ones; null keys are
     * skipped and null values become empty strings.
     */
    private void setNodeAttr(Element e, Map<String, String> map) {
        // A null element, null map or empty map leaves e unchanged.
        if (e == null || map == null || map.size() <= 0) {
            return;
        }
        Iterator<Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (key != null) {
                if (value == null) {
                    value = "";
                }
                e.setAttribute(key, value);
            }
        }
    }

    // 根据JCTrack生成track文件
    private String makeJcTrack(JCTrack jcTrack, String outPath) {
        // Writes outPath only when jcTrack has at least one signoff; returns outPath if a file
        // exists there afterwards, else null.
        if (jcTrack != null) {
            List<JCTrackSignoff> trackSignoffs = jcTrack.getJcTrackSignoffs();
            if (trackSignoffs != null && trackSignoffs.size() > 0) {
                // Root attributes come from JCTrack.getTrackAttr; lookups such as //track/@sap_id
                // and //track/@jcInstanceId elsewhere in this class read from this root element.
                Document doc = JCXmlParser.createDocument();
                Element root = doc.createElement("track");
                Map<String, String> trackAttr = jcTrack.getTrackAttr();
                setNodeAttr(root, trackAttr);
                for (int i = 0; i < trackSignoffs.size(); i++) {
                    JCTrackSignoff trackSignoff = trackSignoffs.get(i);
                    Map<String, String> signoffAttr = trackSignoff.getAttrs();

                    // Each signoff's attributes come from JCTrackSignoff.getAttrs; checkFinal and
                    // updateSignoff later find the element by its id and CK-LEVEL attributes, so
                    // those names must be among them.
                    Element signoffEle = doc.createElement("signoff");
                    setNodeAttr(signoffEle, signoffAttr);

                    // Every signoff starts with a handover and a history child: updateSignoff
                    // appends user entries to history and the merge methods set from and to on
                    // handover.
                    signoffEle.appendChild(doc.createElement("handover"));
                    Element historyEle = doc.createElement("history");
                    signoffEle.appendChild(historyEle);

                    // 处理final
                    appendfinal(doc, signoffEle);

                    root.appendChild(signoffEle);
                }
                // The root is attached after all signoffs are built, then the whole document is
                // written in one go.
                doc.appendChild(root);
                JCXmlParser.serialize(doc, outPath);
            }
        }
        // When no signoffs exist nothing is written, yet a track file already present at outPath
        // is still reported.
        if (outPath != null && new File(outPath).exists()) {
            return outPath;
        }
        return null;
    }

    // 为签字结点加入MECH、INSP、VERF三个final结点
    private void appendfinal(Document doc, Element signoffEle) {
        // Each final starts with an empty file attribute that checkFinal reads as unsigned;
        // judgeSameUserConflit compares final files by position, so the order created here must be
        // the same in every track.
        int finalCount = 3;
        for (int j = 0; j < finalCount; j++) {
            Element finalEle = doc.createElement("final");
            if (j == 0) {
                finalEle.setAttribute("userType", "MECH");
            } else if (j == 1) {
                finalEle.setAttribute("userType", "INSP");
            } else {
                finalEle.setAttribute("userType", "VERF");
            }
            // An empty file attribute is what marks the slot as not yet signed.
            finalEle.setAttribute("file", "");
            signoffEle.appendChild(finalEle);
        }
    }

    /**
     * Builds a JCTrack from every SIGNOFF element in the jc XML, or returns null when the file is
     * missing, has none, or the XPath fails.
     */
    private JCTrack getJCTrack(String jcPath) {
        JCTrack jcTrack = null;
        if (jcPath != null && new File(jcPath).exists()) {
            Document doc = JCXmlParser.parseXml(jcPath);
            XPath xPath = JCXmlParser.getXPath();
            // //SIGNOFF matches the upper-case elements anywhere in the card; tracks use
            // lower-case signoff, so the two kinds never match each other.
            String expression = "//SIGNOFF";
            try {
                NodeList nodeList = (NodeList) xPath.evaluate(expression, doc,
                        XPathConstants.NODESET);
                if (nodeList != null && nodeList.getLength() >= 1) {
                    jcTrack = new JCTrack();
                    List<JCTrackSignoff> trackSignoffs = new ArrayList<JCTrackSignoff>();
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        JCTrackSignoff trackSignoff = new JCTrackSignoff();
                        NamedNodeMap namedNodeMap = nodeList.item(i)
                                .getAttributes();
                        if (namedNodeMap != null) {
                            for (int j = 0; j < namedNodeMap.getLength(); j++) {
                                Node attr = namedNodeMap.item(j);
                                String nodeName = attr.getNodeName();
                                String nodeValue = attr.getNodeValue();
                                // Only CK-LEVEL, SIGNOFF-ID and UID are carried over; other
                                // SIGNOFF attributes do not reach the track.
                                if (nodeName.equals("CK-LEVEL")) {
                                    trackSignoff.setCkLevel(nodeValue);
                                } else if (nodeName.equals("SIGNOFF-ID")) {
                                    trackSignoff.setId(nodeValue);
                                } else if (nodeName.equals("UID")) {
                                    trackSignoff.setUid(nodeValue);
                                }
                            }
                        }
                        // Added even when no attribute matched, so the signoff count always equals
                        // the SIGNOFF count.
                        trackSignoffs.add(trackSignoff);
                    }
                    jcTrack.setJcTrackSignoffs(trackSignoffs);
                } else {
                    // An empty result gives null rather than an empty track, and makeTrackIfExists
                    // then writes nothing.
                    jcTrack = null;
                }
            } catch (XPathExpressionException e) {
                // The error is printed and null is returned, because the evaluate call is the only
                // step that throws it.
                e.printStackTrace();
            }
        }
        return jcTrack;
    }

    /**
     * Delegates HTML cards to JsoupUtil.getJCTrack; null when the path is null or the file is
     * missing.
     */
    private JCTrack getJCTrackByHtml(String jcPath) {
        JCTrack jcTrack = null;
        if (jcPath != null && new File(jcPath).exists()) {
            jcTrack = JsoupUtil.getJCTrack(jcPath);
        }
        return jcTrack;
    }

    /**
     * The first caller's Context is kept; later calls get the same instance whatever Context they
     * pass.
     */
    public static JCService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new JCService(context);
        }
        return mInstance;
    }

    /**
     * Downloads a card package by POST, unzips it beside the download and returns a JSON array
     * describing the cards copied into instances and the workspace.
     */
    public String download(String url, String reqParams, String savePath,
                           Downloader downloader, String flightNo) throws IOException {
        // Downloader.sendByPost returns the saved file path, which may be null.
        String filePath = downloader.sendByPost(url, reqParams, savePath);
        Log.d(TAG, "download() : filePath=" + filePath);
        // The unzip folder is named after the file without its extension, next to it; example:
        // /d/pkg.zip unzips into /d/pkg. With a null path the parent falls back to
        // JCGlobal.LMJC_DOWN and getDirNameByName supplies the current time in milliseconds.
        String unzipDir = (filePath != null ? new File(filePath).getParent()
                : JCGlobal.LMJC_DOWN)
                + File.separator + getDirNameByName(filePath);
        Utils.unzip(filePath, unzipDir);
        // fastjson serialises the JCInstance list; each entry carries STATUS_SUCCESS, the card id
        // and the sap id read from the card folder.
        return JSON.toJSONString(copyJC(unzipDir, flightNo));
    }

    /**
     * 拷贝style目录下的文件
     *
     * @param dir
     */
    public void copyStyle(String dir) {
        // Only a direct child named exactly style is used; every entry inside it is copied into
        // JCGlobal.LMJC_STYLE_DIR, where findStyle then picks the highest version.
        File[] dirs = new File(dir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.equals("style");
            }
        });
        if (dirs != null) {
            for (int i = 0; i < dirs.length; i++) {
                File[] fs = dirs[i].listFiles();
                if (fs != null) {
                    for (int j = 0; j < fs.length; j++) {
                        Utils.copy(fs[j], new File(JCGlobal.LMJC_STYLE_DIR));
                    }
                }
            }
        }
    }

    private List<JcTemplate> getJcTemplates(Document doc) throws XPathExpressionException {
        NodeList nodeList = (NodeList) xPath.evaluate("//templets/templet", doc,
                XPathConstants.NODESET);
        List<JcTemplate> jcTemplates = null;
        if (nodeList != null) {
            jcTemplates = new ArrayList<JcTemplate>();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                NodeList subNodes = node.getChildNodes();
                JcTemplate template = new JcTemplate();
                for (int j = 0; j < subNodes.getLength(); j++) {
                    Node subNode = subNodes.item(j);
                    String nodeName = subNode.getNodeName();
                    String nodeValue = subNode.getTextContent();
                    if (nodeName.equals("jcno")) {
                    } else if (nodeName.equals("version")) {
                    } else if (nodeName.equals("current-version")) {
                    } else if (nodeName.equals("xml")) {
                    }
                }
                jcTemplates.add(template);
            }
        }
        return jcTemplates;
    }

    /**
     * Splits an unzipped package: every entry except style is treated as a card and handled by
     * copyFiles, then the style files are copied.
     */
    private List<JCInstance> copyJC(String dir, String flightNo) throws IOException {
        List<JCInstance> paths = new ArrayList<JCInstance>();
        if (dir != null) {
            File[] jcFiles = new File(dir).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Plain files other than style are passed on too, and copyFiles copies them
                    // into instances like folders.
                    return !filename.equals("style");
                }
            });
            // paths becomes null when dir has no entries besides style, replacing the empty list
            // created above.
            paths = copyFiles(jcFiles, JCGlobal.LMJC_INSTANCES_DIR,
                    flightNo);
            // Runs after the cards, so style files arrive even when no card entry existed.
            copyStyle(dir);
        }
        return paths;
    }

    /**
     * 获得需要下载的卡的id
     *
     * @param jcPaths
     * @return
     */
    private List<String> getIdsByPath(List<String> jcPaths) {
        // Returns the second '_'-separated part of each path, e.g. a_b_c gives b; paths without
        // '_' or with an empty second part are skipped, and empty or null input gives null.
        List<String> list = null;
        if (jcPaths != null && jcPaths.size() >= 1) {
            list = new ArrayList<String>();
            for (int i = 0; i < jcPaths.size(); i++) {
                String path = jcPaths.get(i);
                if (path.contains("_")) {
                    String[] info = path.split("_");
                    if (info.length > 1) {
                        if (!TextUtils.isEmpty(info[1])) {
                            list.add(info[1]);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * For each downloaded card: copy into dir, normalise file names, copy into the workspace,
     * stamp or locate the card file, build its track and record a JCInstance.
     */
    private List<JCInstance> copyFiles(File[] fs, String dir, String flightNo)
            throws IOException {
        // Stays null when fs is null or empty, so copyJC may return null.
        List<JCInstance> list = null;
        if (fs != null && fs.length > 0) {
            list = new ArrayList<JCInstance>();

            // Names are normalised in the dir copy before the workspace copy, so jc.xml and
            // jc.html carry the same names in both places.
            for (int i = 0; i < fs.length; i++) {
                //拷贝卡
                Utils.copy(fs[i], new File(dir));

                //重命名卡
                File f = new File(dir, fs[i].getName());
                // Entries whose copy did not appear in dir get no result entry.
                if (f.exists()) {
                    // 对下载的卡片进行重命名
                    renameJc(f);
                    // 下载的卡中含有html文件名字为jc.html
                    renameHtml(f);
                    // 将卡copy到工作区
                    Utils.copy(f, new File(JCGlobal.LMJC_WS_DIR));

                    // Only cards whose workspace copy exists get a result entry, and each one
                    // reports STATUS_SUCCESS.
                    File jcDir = new File(JCGlobal.LMJC_WS_DIR, f.getName());
                    if (jcDir.exists()) {
                        // 寻找jc存放的目录
                        String jcPath = findJC(f.getName());
                        //更新卡信息
                        if (hasJS(f)) {
                            // HTML cards use their page as the track source and are not stamped
                            // with title attributes.
                            jcPath = findHTML(f.getName());
                        } else {
                            // The title attributes come from JCUtils.makeJcAttrMap for flightNo
                            // and are written into the workspace jc only, not the instances copy.
                            if (!TextUtils.isEmpty(jcPath) && new File(jcPath).exists()) {
                                Document doc = JCXmlParser.parseXml(jcPath);
                                if (doc != null) {
                                    Map<String, String> nodeMap = JCUtils.makeJcAttrMap(flightNo);
                                    JCUtils.insertTitle(doc, nodeMap);

                                    // The workspace jc is rewritten in place before the track is
                                    // built from it.
                                    JCXmlParser.serialize(doc, jcPath);
                                }
                            }
                        }

                        // Builds the track in the workspace folder only; a track already present
                        // there is kept.
                        makeTrackIfExists(jcDir.getAbsolutePath(), jcPath);

                        JCInstance jcInstance = new JCInstance();
                        jcInstance.setStatus(STATUS_SUCCESS);
                        jcInstance.setJcId(f.getName());
                        // The sap id is the content of the first file ending in txt in the
                        // instances copy, or null.
                        String sapId = readSapid(f.getAbsolutePath());
                        jcInstance.setSapId(sapId);
                        list.add(jcInstance);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns the last '/' segment of fileName without its last extension; example:
     * /sd/down/tpl.v2.zip gives tpl.v2. Only '/' is treated as a separator.
     */
    private String getDirNameByName(String fileName) {
        String dirName = fileName;
        if (dirName != null) {
            if (dirName.contains("/")) {
                dirName = dirName.substring(dirName.lastIndexOf("/") + 1);
            }
            if (dirName.contains(".")) {
                dirName = dirName.substring(0, dirName.lastIndexOf("."));
            }
        }
        // A null input yields the current time in milliseconds, so each such call names a new
        // folder.
        if (dirName == null) {
            dirName = String.valueOf(System.currentTimeMillis());
        }
        return dirName;
    }

    /**
     * Reads //instances/instance entries into JcInfo objects from the child elements sapid, jcno,
     * xml and pdf; other children, including whitespace text nodes, are ignored.
     */
    private List<JcInfo> getDownloadJcInfos(Document doc) throws XPathExpressionException {
        List<JcInfo> list = null;
        // With no matching nodes XPath returns an empty node list, so the result is then an empty
        // list.
        NodeList nodeList = (NodeList) xPath.evaluate("//instances/instance",
                doc, XPathConstants.NODESET);
        if (nodeList != null) {
            list = new ArrayList<JcInfo>();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                NodeList subNodeList = node.getChildNodes();
                JcInfo info = new JcInfo();
                for (int j = 0; j < subNodeList.getLength(); j++) {
                    Node subNode = subNodeList.item(j);
                    String nodeName = subNode.getNodeName();
                    String nodeValue = subNode.getTextContent();
                    if (nodeName.equals("sapid")) {
                        info.setSapid(nodeValue);
                    } else if (nodeName.equals("jcno")) {
                        info.setJcNo(nodeValue);
                    } else if (nodeName.equals("xml")) {
                        info.setJcSrc(nodeValue);
                    } else if (nodeName.equals("pdf")) {
                        info.setPdfSrc(nodeValue);
                    }
                }
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 记录当前打开的卡的jcId
     *
     * @param jcId
     */
    public void saveJcNo(String jcId) {
        // The current card id is not cached in this class; each call writes through a new
        // JCCardShareder and getJcNo reads it back the same way.
        JCCardShareder jcCardShareder = new JCCardShareder(mContext);
        jcCardShareder.saveJcNo(jcId);
    }

    /**
     * 拿到当前打开的卡的jcId
     *
     * @return
     */
    public String getJcNo() {
        // Returns whatever JCCardShareder last stored; closeJC, sign, signNew, canHalfSign and
        // getCardInfo all resolve the current card through here.
        JCCardShareder jcCardShareder = new JCCardShareder(mContext);
        String jcNo = jcCardShareder.getJcNo();
        return jcNo;
    }

    /**
     * 读取卡的版本号：卡目录下有 version 文件时取其内容，否则取卡号最后一个'_'之后的部分
     *
     * @param jcNo
     * @return
     */
    public String readVersion(String jcNo) throws IOException {
        // The version file sits directly in the card folder under JCGlobal.FILE_NAME_VERSION; the
        // path is only built here, nothing is read yet.
        File versionFile = new File(new File(JCGlobal.LMJC_WS_DIR, jcNo), JCGlobal.FILE_NAME_VERSION);
        // Content is read only when jcNo resolves inside the workspace and the version file is a
        // regular file, and it is trimmed so a trailing newline is dropped.
        if (isWithinDir(JCGlobal.LMJC_WS_DIR, jcNo) && versionFile.isFile()) {
            return Utils.readFile(versionFile.getAbsolutePath()).trim();
        }
        // Without a version file the id itself is handed to JCUtils.findTemplateVersion.
        return JCUtils.findTemplateVersion(jcNo);
    }

    /**
     * 通过卡号判断是否是LMJC的卡
     *
     * @param jcNo
     * @return
     */
    public boolean canHalfSign(String jcNo) {
        // Decided from the card's jc XML content through JCXmlParser.isLMJC, not from the id.
        String jc = findJC(jcNo);
        Document doc = JCXmlParser.parseXml(jc);
        boolean canHalf = JCXmlParser.isLMJC(doc);
        return canHalf;
    }

    public boolean canHalfSign() {
        // Uses the current card id, so the result follows the last saveJcNo call.
        String jcNo = getJcNo();
        LogUtil.printLog(TAG, "canHalfSign", "jcNo=" + jcNo);
        return canHalfSign(jcNo);
    }

    /**
     * 取得卡的ID对象
     *
     * @return
     */
    public JCCardInfo getCardInfo() {
        // Splits the current card id on '_'; example: P1_O2_C3_4 gives package P1, order O2, card
        // C3 and version 4. Parts beyond the fourth are ignored.
        String jcNo = getJcNo();
        if (jcNo.contains("_")) {
            String[] cardInfo = jcNo.split("_");
            // Fewer than four parts, or no '_' at all, gives null.
            if (cardInfo != null && cardInfo.length > 3) {
                String packageNo = cardInfo[0];
                String orderNo = cardInfo[1];
                String cardNo = cardInfo[2];
                String version = cardInfo[3];
                JCCardInfo info = new JCCardInfo();
                info.setPackageNo(packageNo);
                info.setOrderNo(orderNo);
                info.setCardNo(cardNo);
                info.setVersion(version);
                return info;
            }
        }
        return null;
    }

    /**
     * 未实现,总是返回null
     *
     * @param jcInstanceIds
     * @return
     */
    public String submit(final String uploadUrl, List<String> jcInstanceIds) {
        return null;
    }

    /**
     * 更新jc卡模板接口
     *
     * @param url       服务端获取需要下载的模板信息接口
     * @param namespace url 命名空间
     * @param method    获取下载模板信息的方法名
     * @param downUrl   jc下载地址
     */
    public void updateTemplate(String url, String namespace, String method,
                               String downUrl) {
        // Order matters: template lists are compared, the difference downloaded and unzipped,
        // style copied, templates copied and renamed by version, and the download folder cleared
        // last.
        try {
            // Local ids and versions come only from folder names under the template folder.
            List<JcTemplate> localTemplates = findLocalTemplates();
            List<JcTemplate> serverTemplates = JcHelper.updateTemplates(url, namespace, method);
            // Only templates that are new or whose version differs are requested.
            List<JcTemplate> syncTemplates = syncTemplates(localTemplates, serverTemplates);
            String downReqParams = JcHelper.makeDownReququest(syncTemplates);
            String downDir = JCGlobal.LMJC_DOWN;
            String templateDir = JCGlobal.LMJC_TEMPLATE_DIR;
            File downFileDir = new File(downDir);
            if (!downFileDir.exists()) {
                downFileDir.mkdirs();
            }
            // The download is saved into JCGlobal.LMJC_DOWN, created above when absent.
            Downloader downloader = new Downloader();
            //下载
            String filePath = downloader.sendByPost(downUrl, downReqParams, downDir);
            LogUtil.printLog(TAG, "updateTemplate", "filePath=" + filePath);
            //下载完成后存放至zipPath的绝对路径
            String saveDir = downDir + File.separator + getDirNameByName(filePath);
            // The zip is unpacked into a folder named after the file, inside the download folder.
            Utils.unzip(filePath, saveDir);
            //拷贝style
            copyStyle(saveDir);
            // 下载的模板拷贝至模板目录
            File[] downTemplates = new File(saveDir).listFiles();
            // Every unzipped entry except style goes into the template folder still without a
            // version suffix; syncTemplate adds it next.
            for (int i = 0; downTemplates != null && i < downTemplates.length; i++) {
                if (!downTemplates[i].getName().equals("style")) {
                    Utils.copy(downTemplates[i], new File(templateDir));
                }
            }
            // 同步模板文件
            syncTemplate(templateDir, syncTemplates);
            //清空下载目录
            Utils.clearDir(downFileDir);
        } catch (HttpResponseException e) {
            // Only these four exception types are caught and printed; the download folder is then
            // not cleared.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 返回全部需要下载的卡的信息
     *
     * @param localTemplates   本地模板的信息
     * @param serverTemplates 服务端传来的需要下载的模板信息
     * @return 对比出来的最后需要下载的模板信息
     */
    private List<JcTemplate> syncTemplates(
            List<JcTemplate> localTemplates, List<JcTemplate> serverTemplates) {
        // The result is the list of templates to request from the server.
        List<JcTemplate> list;
        // When one side is empty the other list itself is returned, not a copy, so with no local
        // templates every server template is requested.
        if (localTemplates == null || localTemplates.size() < 1) {
            list = serverTemplates;
        } else if (serverTemplates == null || serverTemplates.size() < 1) {
            list = localTemplates;
        } else {
            list = new ArrayList<JcTemplate>();
            for (int i = 0; i < localTemplates.size(); i++) {
                JcTemplate localTemplate = localTemplates.get(i);
                for (int j = 0; j < serverTemplates.size(); j++) {
                    JcTemplate serverTemplate = serverTemplates.get(j);
                    // contains relies on JcTemplate.equals; a server entry not found locally is
                    // added once.
                    if (!localTemplates.contains(serverTemplate)) {
                        if (!list.contains(serverTemplate)) {
                            list.add(serverTemplate);
                        }
                    } else if (serverTemplate.getJcID().equals(localTemplate.getJcID())) {
                        // A server entry found locally whose id matches this local entry is added
                        // when the inner versions differ; this branch has no list.contains guard,
                        // so matching several local entries with that id adds it once per match.
                        String serverVersion = serverTemplate.getInnerVer();
                        String localVersion = localTemplate.getInnerVer();
                        if (!serverVersion.equals(localVersion)) {
                            list.add(serverTemplate);
                        }
                    }
                }
            }
        }
        return list;
    }

    private List<JcCardTemplate> syncJCTemplates(
            List<JcCardTemplate> localTemplates, List<JcCardTemplate> serverTemplates) {
        // Same rules as syncTemplates, applied to JcCardTemplate jcNo and jcInnerVer; used by the
        // list-based updateTemplate.
        List<JcCardTemplate> list;
        if (localTemplates == null || localTemplates.size() < 1) {
            list = serverTemplates;
        } else if (serverTemplates == null || serverTemplates.size() < 1) {
            list = localTemplates;
        } else {
            list = new ArrayList<JcCardTemplate>();
            for (int i = 0; i < localTemplates.size(); i++) {
                JcCardTemplate localTemplate = localTemplates.get(i);
                for (int j = 0; j < serverTemplates.size(); j++) {
                    JcCardTemplate serverTemplate = serverTemplates.get(j);
                    if (!localTemplates.contains(serverTemplate)) {
                        if (!list.contains(serverTemplate)) {
                            list.add(serverTemplate);
                        }
                    } else if (serverTemplate.getJcNo().equals(localTemplate.getJcNo())) {
                        String serverVersion = serverTemplate.getJcInnerVer();
                        String localVersion = localTemplate.getJcInnerVer();
                        if (!serverVersion.equals(localVersion)) {
                            list.add(serverTemplate);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * @return 找出本地cardTemplates
     */
    public List<JcTemplate> findLocalTemplates() {
        // Builds one JcTemplate per entry of the template folder, taking id and version from its
        // name; returns null when the folder is missing or empty.
        String dir = JCGlobal.LMJC_TEMPLATE_DIR;
        File[] templates = new File(dir).listFiles();
        List<JcTemplate> list = null;
        if (templates != null && templates.length > 0) {
            list = new ArrayList<JcTemplate>();
            for (int i = 0; i < templates.length; i++) {
                File f = templates[i];
                String name = f.getName();
                //默认ID
                String jcId = null;
                //默认版本号
                String version = String.valueOf(0);
                // Example: T123_A_5 gives id T123 and version 5, the middle part being dropped;
                // T123 without '_' keeps id null and version 0.
                if (name.contains("_")) {
                    // 首项为jcId,末项为版本号
                    String[] info = name.split("_");
                    // A name such as T123_ contains '_' but splits into a single part because
                    // trailing empty strings are dropped, so id stays null and version 0.
                    if (info != null && info.length > 1) {
                        version = info[info.length - 1];
                        jcId = info[0];
                    }
                } else {
                    version = String.valueOf(0);
                }
                JcTemplate jcTemplate = new JcTemplate();
                jcTemplate.setJcID(jcId);
                jcTemplate.setInnerVer(version);
                list.add(jcTemplate);
            }
        }
        return list;
    }

    public List<JcCardTemplate> getLocalTemplates() {
        // Same name parsing as findLocalTemplates, producing JcCardTemplate objects with jcNo and
        // jcInnerVer.
        String dir = JCGlobal.LMJC_TEMPLATE_DIR;
        File[] templates = new File(dir).listFiles();
        List<JcCardTemplate> list = null;
        if (templates != null && templates.length > 0) {
            list = new ArrayList<JcCardTemplate>();
            for (int i = 0; i < templates.length; i++) {
                File f = templates[i];
                String name = f.getName();
                //默认ID
                String jcId = null;
                //默认版本号
                String version = String.valueOf(0);
                if (name.contains("_")) {
                    // 首项为jcId,末项为版本号
                    String[] info = name.split("_");
                    if (info != null && info.length > 1) {
                        version = info[info.length - 1];
                        jcId = info[0];
                    }
                } else {
                    version = String.valueOf(0);
                }
                JcCardTemplate jcTemplate = new JcCardTemplate();
                jcTemplate.setJcNo(jcId);
                jcTemplate.setJcInnerVer(version);
                list.add(jcTemplate);
            }
        }
        return list;
    }

    /**
     * 按模板版本号重命名模板目录
     *
     * @param dir
     * @param jcTemplates
     */
    private void syncTemplate(String dir,
                              List<JcTemplate> jcTemplates) {
        // Renames template folders so each name ends with _version, the form findLocalTemplates
        // parses back.
        if (dir != null) {
            File[] fs = new File(dir).listFiles();
            if (fs != null && fs.length >= 1) {
                for (int i = 0; i < fs.length; i++) {
                    File f = fs[i];
                    // 生成的文件
                    String name = f.getName();
                    // Without a template list every folder lacking '_' gets the suffix _0, and
                    // names already containing '_' stay as they are.
                    if (jcTemplates == null || jcTemplates.isEmpty()) {
                        int version = 0;
                        File newFile;
                        if (!name.contains("_")) {
                            newFile = new File(f.getParentFile(), name + "_" + version);
                            f.renameTo(newFile);
                        }
                        continue;
                    }
                    // A folder is renamed only when its whole name equals a template id, so
                    // folders already carrying a suffix never match again.
                    for (int j = 0; j < jcTemplates.size(); j++) {
                        JcTemplate template = jcTemplates.get(j);
                        if (name.equals(template.getJcID())) {
                            String innerVer = template.getInnerVer();
                            // An empty version becomes 0; example: folder T123 with version 4
                            // becomes T123_4.
                            if (TextUtils.isEmpty(innerVer)) {
                                innerVer = String.valueOf(0);
                            }
                            File newFile = new File(f.getParentFile(), name
                                    + "_" + innerVer);
                            f.renameTo(newFile);
                        }
                    }
                }
            }
        }
    }

    /**
     * 读取工号
     *
     * @param dir 卡目录的绝对路径
     * @return sap_id
     * @throws IOException
     */
    private static String readSapid(String dir) throws IOException {
        // Matches names ending in txt, such as readme.txt and jc-value.txt alike; with several the
        // first in listing order is read, and its content is returned untrimmed.
        File[] fs = new File(dir).listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith("txt");
            }
        });
        // null when dir is missing or holds no such file.
        if (fs != null && fs.length > 0) {
            return Utils.readFile(fs[0].getAbsolutePath());
        }
        return null;
    }

    /**
     * 按版本号重命名下载的模板并拷贝到模板目录
     *
     * @param dir
     * @param dstDir
     */
    private void copyTemplate(String dir, String dstDir,
                              String templateDir, List<JcCardTemplate> jcTemplates) {
        // Renames downloaded template entries by version inside dir and copies only the renamed
        // ones into dstDir.
        if (dir != null) {
            File[] fs = new File(dir).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Any entry whose name starts with style is left out, not only the style
                    // folder.
                    return !filename.startsWith("style");
                }
            });
            // Runs on the destination before any template is copied into it.
            FileHandLingUtils.filterFile(dstDir);
            if (fs != null) {
                for (int j = 0; j < fs.length; j++) {
                    File file = fs[j];
                    // 生成的文件
                    String name = file.getName();
                    File newFile = null;
                    // Entries that match no template jcNo keep their name and are not copied.
                    for (int i = 0; i < jcTemplates.size(); i++) {
                        JcCardTemplate template = jcTemplates.get(i);
                        if (name.equals(template.getJcNo())) {
                            String innerVer = template.getJcInnerVer();
                            if (TextUtils.isEmpty(innerVer)) {
                                innerVer = String.valueOf(0);
                            }
                            // Example: entry T9 with version 3 becomes T9_3 in the download folder
                            // before the copy.
                            newFile = new File(file.getParentFile(), name
                                    + "_" + innerVer);
                            file.renameTo(newFile);
                        }
                    }
                    // 将修改后的文件拷贝到新的文件夹中
                    if (newFile != null) {
                        // The copy is made from the renamed path, so it lands in dstDir under the
                        // versioned name.
                        Utils.copy(newFile, new File(dstDir));
                    }
                }
            }
        }
    }

    /**
     * 拷贝目录中的jpg图片
     *
     * @param dir
     * @param dstDir
     */
    public void copyTemplateImage(String dir, String dstDir) {
        // Copies only .jpg files directly inside dir; subfolders are not searched, and a missing
        // dir copies nothing.
        if (dir != null) {
            File[] fs = new File(dir).listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".jpg");
                }
            });
            if (fs != null) {
                for (int j = 0; j < fs.length; j++) {
                    Utils.copy(fs[j], new File(dstDir));
                }
            }
        }
    }

    /**
     * 上传前的准备工作,将有签字的卡打包
     *
     * @param json
     * @return
     * @throws IOException
     * @throws XPathExpressionException
     */
    public String makeUploadFiles(String json) throws XPathExpressionException, IOException {
        // Stays empty when the JSON does not parse to a JCUpload.
        String callbackData = "";
        // The JSON names the user and the card ids; each JCId object is updated in place with a
        // path and sap id, and the same object is serialised back.
        JCUpload jcUpload = JSON.parseObject(json, JCUpload.class);
        if (jcUpload != null) {
            String userId = jcUpload.getUserId();
            List<JCId> jcIds = jcUpload.getJcIds();
            // Cards are handled one by one, and an early return below leaves later cards
            // untouched.
            for (int i = 0; i < jcIds.size(); i++) {
                JCId jcIdObj = jcIds.get(i);
                String jcId = jcIdObj.getJcId();
                String jcDir = JCGlobal.LMJC_WS_DIR + File.separator + jcId;
                String track = JCUtils.findTrack(jcDir);
                String jcContent = JCUtils.findJc(jcDir);
                File dir = new File(JCGlobal.LMJC_WS_DIR, jcId);
                // Only XML cards are validated: if any SIGNOFF lacks REAL-SIGN Y the card gets
                // jcPath "0" and the whole call returns at once, so later cards get no path.
                if (!hasJS(dir) && jcContent != null && new File(jcContent).exists()) {
                    //表单如果存在校验一下
                    Document docJC = JCXmlParser.parseXml(jcContent);
                    //check jc不通过时直接返回
                    if (!checkJC(docJC)) {
                        jcIdObj.setJcPath("0");
                        callbackData = JSON.toJSONString(jcUpload);
                        return callbackData;
                    }
                }
                // Cards without a track, or with no fully signed signoff, keep no path and no sap
                // id.
                if (track != null && new File(track).exists()) {
                    Document doc = JCXmlParser.parseXml(track);
                    // checkTrack only needs userId to be non-null and is true when any signoff
                    // passes checkFinal.
                    if (checkTrack(userId, doc)) {
                        // 插入用户id
                        insertUser(doc, userId);
                        // Read from the root's sap_id attribute before the track is written back.
                        String sapId = findSapIdFromTrack(doc);
                        // Written before zipping because the zip is built from the files on disk,
                        // so it carries the userId just inserted.
                        JCXmlParser.serialize(doc, track);
                        String path = makeZip(jcDir, userId);
                        if (path != null) {
                            // "0" from makeZip marks a failed zip and is passed on unchanged; a
                            // null path leaves the card without path or sap id.
                            if ("0".equals(path)) {
                                jcIdObj.setJcPath("0");
                            } else {
                                jcIdObj.setJcPath(path);
                            }
                            jcIdObj.setSapId(sapId);
                        }
                    }
                }
            }

            // All JCId objects, updated or not, are returned in one JSON string.
            callbackData = JSON.toJSONString(jcUpload);
        }
        return callbackData;
    }

    /**
     * 解析sap_id
     *
     * @param doc
     * @return
     * @throws XPathExpressionException
     */
    private String findSapIdFromTrack(Document doc)
            throws XPathExpressionException {
        XPath xPath = JCXmlParser.getXPath();
        // Reads sap_id from the root track element; link writes it there through
        // insertAttrsToTrack.
        String expression = "//track/@sap_id";
        Node node = (Node) xPath.evaluate(expression, doc, XPathConstants.NODE);
        // null when the attribute is absent.
        return node != null ? node.getNodeValue() : null;
    }

    /**
     * 返回0 压缩失败
     *
     * @param jcDir
     * @param userId
     * @return
     * @throws IOException
     */
    private String makeZip(String jcDir, String userId) throws IOException {
        // The zip lands inside the card folder itself; example: card folder X and user u1 give
        // X/X_u1_ followed by the current milliseconds and .zip.
        String dstPath = jcDir + File.separator + new File(jcDir).getName() + "_"
                + userId + "_" + System.currentTimeMillis() + ".zip";
        String result;
        if (jcDir != null) {
            // Only files ending in .en, .jpg, txt or .xml are packed.
            result = Utils.zip(jcDir, dstPath, new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".en") || filename.endsWith(".jpg")
                            || filename.endsWith("txt")
                            || filename.endsWith(".xml");
                }
            });
            Log.i("test", "status=====" + result);
            // A result of "0" is returned as the failure marker.
            if (!TextUtils.isEmpty(result) && "0".equals(result)) {
                return result;
            }
        }
        // Otherwise success is judged by the zip file existing, not by the value Utils.zip
        // returned.
        if (new File(dstPath).exists()) {
            result = dstPath;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * if userId is null ,userId=""
     *
     * @param doc
     * @param userId
     * @throws XPathExpressionException
     */
    private void insertUser(Document doc, String userId)
            throws XPathExpressionException {
        XPath xPath = JCXmlParser.getXPath();
        // A null userId is written as an empty attribute, and any earlier userId on the root is
        // replaced.
        if (userId == null) {
            userId = "";
        }
        // Only the first track element is updated; without one the document is left unchanged.
        Node track = (Node) xPath.evaluate("//track", doc, XPathConstants.NODE);
        if (track != null) {
            ((Element) track).setAttribute("userId", userId);
        }
    }

    /**
     * @param doc
     * @return
     * @throws XPathExpressionException
     */
    private boolean checkJC(Document doc) throws XPathExpressionException {
        // True only when every SIGNOFF-ID in the jc has REAL-SIGN equal to Y; the first one
        // without it stops the loop.
        List<String> ids = findIdsFromJC(doc);
        boolean signed = false;
        // A null document or a card with no SIGNOFF ids gives false, so makeUploadFiles rejects
        // such a card with jcPath "0".
        if (doc != null && ids != null && ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                signed = checkRealSign(doc, id);
                if (!signed) {
                    //不是重实签字,直接返回
                    break;
                }
            }
        }
        return signed;
    }

    //检查表单上是否存在重实签
    private boolean checkRealSign(Document doc, String id) throws XPathExpressionException {
        boolean signed = false;
        // Looks up REAL-SIGN on the SIGNOFF with this SIGNOFF-ID; when several share the id, the
        // first in document order is used.
        String realSignExpression = "//SIGNOFF[@SIGNOFF-ID='" + id + "']/@REAL-SIGN";
        Node realSignNode = (Node) xPath.evaluate(realSignExpression, doc, XPathConstants.NODE);
        if (realSignNode != null) {
            String realSign = realSignNode.getNodeValue();
            // Only the exact upper-case value Y counts; a missing or other value gives false.
            if (!TextUtils.isEmpty(realSign) && realSign.equals("Y")) {
                //存在并且是重实签
                signed = true;
            }
        }
        return signed;
    }

    private List<String> findIdsFromJC(Document doc)
            throws XPathExpressionException {
        // jc xml
        List<String> list = null;
        // Returns every SIGNOFF-ID in document order, duplicates included, or null for a null
        // document.
        if (doc != null) {
            XPath xPath = JCXmlParser.getXPath();
            String expression = "//SIGNOFF/@SIGNOFF-ID";
            NodeList nodeList = (NodeList) xPath.evaluate(expression, doc,
                    XPathConstants.NODESET);
            if (nodeList != null) {
                Log.e(TAG, "findIdsFromJC = " + nodeList.getLength());
                list = new ArrayList<String>();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    String nodeIdValue = node.getNodeValue();
                    list.add(nodeIdValue);
                }
            }
        }
        return list;
    }

    /**
     * track中存在已完成的签字时返回true
     *
     * @param userId
     * @param doc
     * @return
     * @throws XPathExpressionException
     */
    private boolean checkTrack(String userId, Document doc)
            throws XPathExpressionException {
        boolean hasSign = false;
        // userId is only required to be non-null; it is not compared with anything in the track.
        if (userId != null && doc != null) {
            List<String> ids = findIdsFromTrack(doc);
            // True as soon as one signoff is fully signed according to checkFinal.
            hasSign = hasSign(doc, ids);
        }
        return hasSign;
    }

    /**
     * 从track中找到所有的ID
     *
     * @param doc
     * @return
     * @throws XPathExpressionException
     */
    private List<String> findIdsFromTrack(Document doc)
            throws XPathExpressionException {
        // Reads the id attributes of the lower-case signoff elements written by makeJcTrack, in
        // document order; null for a null document.
        List<String> list = null;
        if (doc != null) {
            XPath xPath = JCXmlParser.getXPath();
            String expression = "//signoff/@id";
            NodeList nodeList = (NodeList) xPath.evaluate(expression, doc,
                    XPathConstants.NODESET);
            if (nodeList != null) {
                list = new ArrayList<String>();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    String nodeIdValue = node.getNodeValue();
                    list.add(nodeIdValue);
                }
            }
        }
        return list;
    }

    /**
     * 判断track是否全部完成签字
     *
     * @param doc
     * @param ids
     * @return
     * @throws XPathExpressionException
     */
    private boolean isCompleteAllSign(Document doc, List<String> ids)
            throws XPathExpressionException {
        boolean signed = false;
        // Requires every id to pass checkFinal; example: ids s1 and s2 with only s1 signed give
        // false here while hasSign gives true. An empty or null id list gives false.
        if (doc != null && ids != null && ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                signed = checkFinal(doc, id);
                if (!signed)
                    break;
            }
        }
        return signed;

    }

    private boolean hasSign(Document doc, List<String> ids)
            throws XPathExpressionException {
        // Any-of counterpart of isCompleteAllSign: stops at the first id that passes checkFinal;
        // an empty list gives false.
        boolean signed = false;
        if (doc != null && ids != null && ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                signed = checkFinal(doc, id);
                if (signed)
                    break;
            }
        }
        return signed;

    }

    private boolean checkFinal(Document doc, String id)
            throws XPathExpressionException {
        boolean signed = false;
        // When several signoffs share an id, every lookup below uses the first match in document
        // order.
        String levelExpression = "//signoff[@id='" + id + "']/@CK-LEVEL";
        Node levelNode = (Node) xPath.evaluate(levelExpression, doc,
                XPathConstants.NODE);
        // Each final node is found by its userType; a missing final or file attribute counts the
        // same as an empty file.
        String mechExpression = "//signoff[@id='" + id
                + "']/final[@userType='MECH']/@file";
        String inspExpression = "//signoff[@id='" + id
                + "']/final[@userType='INSP']/@file";
        String verfExpression = "//signoff[@id='" + id
                + "']/final[@userType='VERF']/@file";
        Node mechNode = (Node) xPath.evaluate(mechExpression, doc,
                XPathConstants.NODE);
        Node inspNode = (Node) xPath.evaluate(inspExpression, doc,
                XPathConstants.NODE);
        Node verfNode = (Node) xPath.evaluate(verfExpression, doc,
                XPathConstants.NODE);
        String mechFileValue = null;
        String inspFileValue = null;
        String verfFileValue = null;
        if (mechNode != null) {
            mechFileValue = mechNode.getNodeValue();
        }
        if (inspNode != null) {
            inspFileValue = inspNode.getNodeValue();
        }
        if (verfNode != null) {
            verfFileValue = verfNode.getNodeValue();
        }

        if (levelNode != null) {
            String level = levelNode.getNodeValue();
            if (level != null) {
                // Level A needs only the MECH file.
                if (level.equals("A")) {
                    if (!TextUtils.isEmpty(mechFileValue)) {
                        signed = true;
                    }
                } else if (level.equals("B")) {
                    // Level B needs both MECH and INSP files; example: MECH m.en with an empty
                    // INSP file gives false.
                    if (!TextUtils.isEmpty(mechFileValue)
                            && !TextUtils.isEmpty(inspFileValue)) {
                        signed = true;
                    }
                } else if (level.equals("C")) {
                    // Level C needs MECH and VERF files; INSP is not consulted.
                    if (!TextUtils.isEmpty(mechFileValue)
                            && !TextUtils.isEmpty(verfFileValue)) {
                        signed = true;
                    }
                }
            }
        }
        // Any other level, or a signoff without CK-LEVEL, is never counted as signed.
        return signed;
    }

    /**
     * HTML-card signing: saves the signature under the current card's folder and records each
     * resulting file in track.xml.
     */
    public int signNew(JCSignApiNew jcSignApi, int dataType, Bitmap bmp)
            throws XPathExpressionException {
        // Without parameters nothing is saved or written.
        if (jcSignApi == null) {
            return STATUS_ERROR;
        }
        LogUtil.printLog(TAG, "signNew", "getJcNo = " + getJcNo());
        // The card is the current one from getJcNo; its HTML page's folder is where signature
        // files are saved and the track updated, and if no page is found dir stays null and is
        // passed on as is.
        String jc = findHTML(getJcNo()), dir = null;
        LogUtil.printLog(TAG, "signNew", "jc = " + jc);
        if (jc != null) {
            dir = new File(jc).getParent();
        }
        LogUtil.printLog(TAG, "signNew", "dir = " + dir);
        // 保存印章文件
        Map<String, String> idAndFileMap = jcSignApi.saveSignatureResult(dir,
                dataType, bmp);
        // 把签字结果更新到track
        if (idAndFileMap == null || idAndFileMap.size() <= 0) {
            // No saved files means nothing to record, so STATUS_ERROR.
            return STATUS_ERROR;
        } else {
            // Success is reported once files are saved; updateTrackNew returns nothing, so its
            // outcome does not change the status.
            updateTrackNew(dir, jcSignApi, idAndFileMap);
            return STATUS_SUCCESS;
        }

    }

    /**
     * 签字
     *
     * @param jcSignApi 签字的参数
     * @param dataType  签字类型
     * @param bmp       签字图片
     * @return 签字成功返回1 签字失败返回0
     * @throws XPathExpressionException
     */
    public int sign(JCSignApi jcSignApi, int dataType, Bitmap bmp)
            throws XPathExpressionException {
        // XML-card counterpart of signNew, locating the card through findJC instead of findHTML.
        if (jcSignApi == null) {
            return STATUS_ERROR;
        }
        String jc = findJC(getJcNo()), dir = null;
        if (jc != null) {
            dir = new File(jc).getParent();
        }

        // 保存印章文件
        Map<String, String> idAndFileMap = jcSignApi.saveSignatureResult(dir,
                dataType, bmp);
        // 把签字结果更新到track
        if (idAndFileMap == null || idAndFileMap.size() <= 0) {
            return STATUS_ERROR;
        } else {
            // The track update uses the folder of the jc XML, the same folder the signature files
            // were saved in.
            updateTrack(dir, jcSignApi, idAndFileMap);
            return STATUS_SUCCESS;
        }

    }

    /**
     * 签字后更新track
     *
     * @param dir       卡目录
     * @param jcSignApi 签字的参数
     * @param map       签字id与签字文件的对应关系
     * @throws XPathExpressionException
     */
    public void updateTrackNew(String dir, JCSignApiNew jcSignApi,
                               Map<String, String> map) throws XPathExpressionException {
        // 签字人员信息
        JCValue jcSign = null;
        // cardId defaults to empty and becomes the woNo attribute on the track root in
        // updateSignoff.
        JCSignUser jcSignUser = null;
        String cardId = "";
        if (jcSignApi != null) {
            jcSign = jcSignApi.getJCSign();
            jcSignUser = jcSignApi.getJCSignUser();
            cardId = jcSignApi.getCardId();
        }
        // Nothing is written unless jcSignApi supplies a JCValue with at least one signoff.
        if (jcSign != null) {
            // 签字人的身份
            String userStatus = jcSignUser.getUserStatus();
            // 一个签字结果
            List<JCValueSignOff> signoffs = jcSign.getSignOffs();
            if (signoffs != null && signoffs.size() > 0) {
                // The track is parsed once, every signoff updated in memory, and the file written
                // once at the end.
                String trackPath = JCUtils.findTrack(dir);
                Document doc = JCXmlParser.parseXml(trackPath);

                String userId = "";
                if (jcSign != null) {
                    // 签字人id
                    userId = jcSignUser.getUserId();
                }

                for (int i = 0; i < signoffs.size(); i++) {
                    JCValueSignOff jcSignoff = signoffs.get(i);
                    String ckLevel = jcSignoff.getCkLevel();
                    // The signer's status selects which final node of each signoff is filled.
                    updateSignoff(doc, cardId, userId, jcSignoff.getId(), ckLevel,
                            userStatus, map);
                }
                JCXmlParser.serialize(doc, trackPath);
            }
        }
    }

    public void updateTrack(String dir, JCSignApi jcSignApi,
                            Map<String, String> map) throws XPathExpressionException {
        // 签字人员信息
        JCSign jcSign = null;
        // Same flow as updateTrackNew, but user status, user id and signoffs all come from a
        // JCSign.
        String cardId = "";
        if (jcSignApi != null) {
            jcSign = jcSignApi.getJCSign();
            cardId = jcSignApi.getCardId();
        }
        if (jcSign != null) {
            // 签字人的身份
            String userStatus = jcSign.getUserStatus();
            // 签字类型
            String signType = jcSign.getSignType();
            // 一个签字结果
            List<JCSignoff> signoffs = jcSign.getSignoffs();
            if (signoffs != null && signoffs.size() > 0) {
                // Parsed once and written once, as in updateTrackNew.
                String trackPath = JCUtils.findTrack(dir);
                Document doc = JCXmlParser.parseXml(trackPath);

                String userId = "";
                if (jcSign != null) {
                    // 签字人id
                    userId = jcSign.getUserId();
                }
                // 清除原来的签字结果
                if ("reset_normal".equals(signType)) {
                    clearFinalFiles(doc);
                }

                // Signoffs are applied in list order; for each, updateSignoff uses only the map
                // entry whose key equals that signoff's id.
                for (int i = 0; i < signoffs.size(); i++) {
                    JCSignoff jcSignoff = signoffs.get(i);
                    String ckLevel = jcSignoff.getCk_level();
                    updateSignoff(doc, cardId, userId, jcSignoff.getId(),
                            ckLevel, userStatus, map);
                }
                JCXmlParser.serialize(doc, trackPath);
            }
        }
    }

    /**
     * 更新track xml
     *
     * @param doc        xml文档
     * @param projectId  工单号
     * @param userId     签字人员的id
     * @param id         签字结点id
     * @param ckLevel    签字等级
     * @param userStatus 用户类型
     * @param map        签字id与签字文件的对应关系
     * @throws XPathExpressionException
     */
    private void updateSignoff(Document doc, String projectId, String userId,
                               String id, String ckLevel, String userStatus,
                               Map<String, String> map) throws XPathExpressionException {
        // Records one signing result: the final node of signoff id whose userType equals
        // userStatus gets the file from map, and a user entry is appended to history.
        XPath xPath = JCXmlParser.getXPath();
        // Example: id S1 and userStatus INSP target
        // //signoff[@id='S1']/final[@userType='INSP']/@file; a status other than MECH, INSP or
        // VERF matches no node in tracks from makeJcTrack, so only woNo changes.
        String expression = "//signoff[@id='" + id + "']/final[@userType='"
                + userStatus + "']/@file";
        System.out.println("expression======> " + expression);
        String historyExpression = "//signoff[@id='" + id + "']/history";
        // The root gets woNo on every call, even when no final node matches.
        String rootExpression = "//track";
        Node rootNode = (Node) xPath.evaluate(rootExpression, doc,
                XPathConstants.NODE);
        Node historyNode = (Node) xPath.evaluate(historyExpression, doc,
                XPathConstants.NODE);
        Node node = (Node) xPath.evaluate(expression, doc,
                XPathConstants.NODE);
        if (projectId == null) {
            projectId = "";
        }
        ((Element) rootNode).setAttribute("woNo", projectId);
        // Needs an existing file attribute; map entries for other ids are ignored.
        if (node != null && map != null) {
            Iterator<Entry<String, String>> iterator = map.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }
                // final keeps only the latest file, while history gains one user entry per
                // signing, so repeated signing leaves the full trail there.
                if (key != null && key.equals(id)) {
                    node.setNodeValue(value);
                    Element userElement = doc.createElement("user");
                    userElement.setAttribute("id", userId);
                    userElement.setAttribute("file", value);
                    if (historyNode != null) {
                        historyNode.appendChild(userElement);
                    }
                }
            }
        }
    }

    /**
     * 目前不做任何处理
     *
     * @param doc
     */
    private void clearFinalFiles(Document doc) {
    }

    /**
     * 合并数据
     *
     * @param zipPath  上游传下来的zip包的绝对路径
     * @param toUserId 接收方签字人的id
     * @throws IOException
     */
    public void merge(String zipPath, String toUserId) throws IOException {
        // Both a zip path and a receiver id are required; otherwise nothing happens.
        if (!TextUtils.isEmpty(zipPath) && !TextUtils.isEmpty(toUserId)) {
            // Unpacked into JCGlobal.LMJC_RECEIVE; the returned paths are then split into card
            // folders and the task folder.
            List<String> paths = Utils.unzip(zipPath,
                    JCGlobal.LMJC_RECEIVE);
            // true keeps every entry whose name does not start with the task folder name, i.e. the
            // card folders.
            List<String> cardPaths = findReceivePath(paths, true);
            if (cardPaths != null && cardPaths.size() > 0) {
                File formDirFile;
                String fromCardDir;
                for (int i = 0; i < cardPaths.size(); i++) {
                    // 来源卡的绝对路径
                    fromCardDir = cardPaths.get(i);
                    try {
                        // Entries that no longer exist on disk are skipped.
                        formDirFile = getFileFromPath(fromCardDir);
                        if (formDirFile != null) {
                            Map<String, String> handoverAttrs = new HashMap<String, String>();
                            if (toUserId == null) {
                                toUserId = "";
                            }
                            handoverAttrs.put("to", toUserId);
                            // The sender id is the part of the folder name after the last '~';
                            // example: P_O_C_1~u7 gives u7.
                            String fromUserId = getUserIdFromReceive(formDirFile.getName());
                            if (fromUserId == null) {
                                fromUserId = "";
                            }
                            handoverAttrs.put("from", fromUserId);
                            // mergeCard deletes the received folder only when no conflict remains.
                            mergeCard(formDirFile, handoverAttrs, toUserId);
                        }
                    } catch (XPathExpressionException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * A directory yields the jcTask.json inside it, an existing file yields itself, anything else
     * null.
     */
    private String getTaskPath(String taskDir) {
        String result = null;
        if (!TextUtils.isEmpty(taskDir)) {
            File f = new File(taskDir);
            if (f.isDirectory()) {
                File[] fs = f.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.equals("jcTask.json");
                    }
                });
                if (fs != null && fs.length > 0) {
                    result = fs[0].getAbsolutePath();
                }
            } else if (f.exists()) {
                result = f.getAbsolutePath();
            }

        }
        return result;
    }

    private List<String> findReceivePath(List<String> paths, boolean isCard) {
        List<String> list = null;
        if (paths != null && paths.size() > 0) {
            list = new ArrayList<String>();
            // Only the last name segment of JCGlobal.LMJC_TASK is used as the prefix; handover2
            // packs that folder together with the cards.
            String taskName = new File(JCGlobal.LMJC_TASK)
                    .getName();
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                String name = new File(path).getName();
                // Card mode keeps every non-task entry.
                if (isCard) {
                    if (!name.startsWith(taskName)) {
                        list.add(path);
                    }
                } else {
                    // Task mode keeps only the first matching entry and stops.
                    if (name.startsWith(taskName)) {
                        list.add(path);
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns the File for a non-empty path that exists, otherwise null.
     */
    private File getFileFromPath(String path) {
        File dirFile = null;
        if (TextUtils.isEmpty(path))
            return dirFile;
        else {
            dirFile = new File(path);
            if (!dirFile.exists()) {
                dirFile = null;
            }
        }
        return dirFile;
    }

    /**
     * 合并接收到的卡
     *
     * @param fromDirFile     接收到的卡目录
     * @param fromToUserAttrs 传递信息
     * @param toUserId        接收方签字人的id
     * @return
     * @throws IOException
     * @throws XPathExpressionException
     */
    private JCMergeCallback mergeCard(File fromDirFile,
                                      Map<String, String> fromToUserAttrs, String toUserId)
            throws XPathExpressionException, IOException {
        JCMergeCallback callback;
        String fileName = fromDirFile.getName();
        // The local card id is the folder name before the first '~'; example: P_O_C_1~u7 gives
        // P_O_C_1.
        String jcId = getJcNoFromReceive(fileName);
        File localJcDir = new File(JCGlobal.LMJC_WS_DIR, jcId);
        // A local card counts as present when its workspace folder exists and is not empty.
        File[] localJcs = localJcDir.listFiles();
        boolean existCard = false;
        if (localJcs != null && localJcs.length > 0) {
            existCard = true;
        }
        // 上游传来的签字的卡找签字id
        String fromTrack = JCUtils.findTrack(fromDirFile.getAbsolutePath());
        Document fromTrackDoc = getDocument(fromTrack);
        // Only fully signed signoffs of the received track, as judged by checkFinal, take part in
        // the merge.
        List<String> fromSignIds = getSignIdsFromTrack(fromTrackDoc);

        boolean mergeStatus;
        List<String> conflictIds = null;
        if (existCard) {
            // Ensures the local card has a track before comparing; an existing one is left as is.
            makeTrackIfExists(localJcDir.getAbsolutePath(), findJC(jcId));
            // 同名卡找签字ids和冲突的ids
            String toTrack = JCUtils.findTrack(localJcDir.getAbsolutePath());
            // Read after makeTrackIfExists so a track it just created is included.
            Document toTrackDoc = getDocument(toTrack);
            // 接收方卡所有的签字
            List<String> toSignIds = getSignIdsFromTrack(toTrackDoc);
            // 冲突卡的签字id
            conflictIds = getMergeList(fromTrackDoc, fromSignIds, toTrackDoc,
                    toSignIds, true);

            // 不冲突卡的签字id
            List<String> nonConflitIds = getMergeList(fromTrackDoc,
                    fromSignIds, toTrackDoc, toSignIds, false);
            // Ids signed on both sides with different final files are conflicts; every other
            // received signed id, including ones signed identically on both sides, is merged, the
            // jc first and then the track.
            mergeJC(nonConflitIds, fromDirFile, jcId);
            // The track merge also writes from and to onto the handover of each merged signoff.
            mergeTrack(fromTrackDoc, toTrackDoc, toTrack, nonConflitIds,
                    fromToUserAttrs);
            // Any conflict leaves the merge unfinished; the received folder is then kept so
            // handleConflit can read it through the conflict's path.
            if (conflictIds != null && conflictIds.size() > 0) {
                // 存在冲突,合并未完成
                mergeStatus = false;
            } else {
                mergeStatus = true;
            }

        } else {
            // 拷贝文件进工作区
            Utils.copy(fromDirFile, new File(JCGlobal.LMJC_WS_DIR));
            // The folder is copied under its received name and then renamed to the plain card id,
            // dropping the ~sender part.
            File copiedJcDir = new File(JCGlobal.LMJC_WS_DIR,
                    fromDirFile.getName());
            File newLocalJcDir = new File(JCGlobal.LMJC_WS_DIR, jcId);
            // For a received name without '~' the copy already has the card id as its name.
            copiedJcDir.renameTo(newLocalJcDir);
            // 不冲突卡的签字id
            List<String> nonConflitIds = getMergeList(fromSignIds, null, false);
            // track中加入from、to属性
            String toTrack = JCUtils.findTrack(newLocalJcDir.getAbsolutePath());
            Document toTrackDoc = getDocument(toTrack);
            // Every received signed id gets the handover data; the result is false when there is
            // none, so a card with no fully signed signoff reports STATUS_ERROR and its received
            // folder is kept.
            mergeStatus = addHandoverInfo(toTrackDoc, toTrack,
                    nonConflitIds, fromToUserAttrs);
        }
        callback = new JCMergeCallback();
        callback.setConflictList(conflictIds);
        callback.setJcId(jcId);
        // Encoded as "1" or "0" like the other status strings.
        String status = String.valueOf(mergeStatus ? STATUS_SUCCESS
                : STATUS_ERROR);
        callback.setMergeStatus(status);
        // 合并完成后删除接收到的卡
        if (mergeStatus) {
            // The received folder is removed only after a complete merge.
            Utils.delete(fromDirFile);
        }
        return callback;
    }

    /**
     * 不冲突的卡加入handover
     *
     * @param doc           接收方track
     * @param out           接收方track路径
     * @param nonConflitIds 不冲突的签字id
     * @param attrs
     * @return
     * @throws XPathExpressionException
     */
    private boolean addHandoverInfo(Document doc, String out,
                                    List<String> nonConflitIds, Map<String, String> attrs)
            throws XPathExpressionException {
        // Sets attrs on the handover of each id in doc, creating the element when missing, and
        // writes doc to out if anything was set.
        boolean needSerial = false;
        if (doc != null && nonConflitIds != null && nonConflitIds.size() >= 1) {

            XPath xPath = JCXmlParser.getXPath();
            for (int i = 0, len = nonConflitIds.size(); i < len; i++) {
                String id = nonConflitIds.get(i);
                // track中插入from、to属性
                String toHandoverExpresssion = "//signoff[@id='" + id
                        + "']/handover";
                String signoffExpresssion = "//signoff[@id='" + id + "']";
                Node signoffNode = (Node) xPath.evaluate(signoffExpresssion,
                        doc, XPathConstants.NODE);
                Node toHandoverNode = (Node) xPath.evaluate(
                        toHandoverExpresssion, doc, XPathConstants.NODE);
                // Ids with no signoff in the track are skipped.
                if (signoffNode != null) {
                    if (toHandoverNode == null) {
                        toHandoverNode = doc.createElement("handover");
                        signoffNode.appendChild(toHandoverNode);
                    }
                    if (attrs != null) {
                        Iterator<Entry<String, String>> iterator = attrs
                                .entrySet().iterator();
                        while (iterator.hasNext()) {
                            Entry<String, String> entry = iterator.next();
                            String key = entry.getKey();
                            String value = entry.getValue();
                            // Empty keys are skipped and null values become empty strings.
                            if (!TextUtils.isEmpty(key)) {
                                if (!needSerial) {
                                    needSerial = true;
                                }
                                if (value == null) {
                                    value = "";
                                }
                                ((Element) toHandoverNode).setAttribute(key,
                                        value);
                            }

                        }
                    }
                }
            }
            // Written only when at least one attribute was set, which is also what the method
            // returns.
            if (needSerial) {
                JCXmlParser.serialize(doc, out);
            }
        }
        return needSerial;
    }

    /**
     * @param nonConfilitIds
     * @param formDirFile
     * @param targetJcId
     * @throws XPathExpressionException
     */
    private void mergeJC(List<String> nonConfilitIds, File formDirFile,
                         String targetJcId) throws XPathExpressionException {
        // Copies, for each merged id, the SIGNOFF element, the SELECTION referencing it and every
        // RECORD and SELECTION-ITEM referencing it from the received jc into the local one, then
        // writes the local jc.
        String fromJc = JCUtils.findJc(formDirFile.getAbsolutePath());
        LogUtil.DbugI("", "fromJc===" + fromJc);
        String toJc = JCUtils.findJc(JCGlobal.LMJC_WS_DIR + File.separator
                + targetJcId);
        LogUtil.DbugI("", "toJc===" + toJc);
        if (nonConfilitIds != null && nonConfilitIds.size() >= 1
                && fromJc != null) {
            Document fromDoc = JCXmlParser.parseXml(fromJc);

            // Without a local jc nothing is changed.
            if (toJc != null) {
                XPath xPath = JCXmlParser.getXPath();
                Document toDoc = JCXmlParser.parseXml(toJc);
                for (int i = 0; i < nonConfilitIds.size(); i++) {
                    String id = nonConfilitIds.get(i);
                    LogUtil.DbugI("", "=======id===" + id);
                    // Each replacement catches its own errors, so one failing id does not stop the
                    // rest.
                    replaceJcSign(xPath, fromDoc, toDoc, id);
                    replaceJcSignItems(xPath, fromDoc, toDoc, id, "RECORD");
                    replaceJcSignItems(xPath, fromDoc, toDoc, id, "SELECTION-ITEM");

                }
                // Written once, after all ids.
                JCXmlParser.serialize(toDoc, toJc);
            }
        }
    }

    /**
     * @param from          来源track doc
     * @param to            目标track doc 本地track
     * @param out
     * @param nonConflitIds
     * @param attrs
     * @return
     * @throws XPathExpressionException
     */
    private boolean mergeTrack(Document from, Document to, String out,
                               List<String> nonConflitIds, Map<String, String> attrs)
            throws XPathExpressionException {
        boolean needSerial = false;
        // Returns true when the track was written; for each merged id the local final nodes are
        // replaced by the received ones and from and to are set on handover.
        if (from != null && to != null && nonConflitIds != null
                && nonConflitIds.size() >= 1) {
            for (int i = 0, len = nonConflitIds.size(); i < len; i++) {
                String id = nonConflitIds.get(i);
                String toHandoverExpresssion = "//signoff[@id='" + id + "']/"
                        + "handover";
                String signoffExpresssion = "//signoff[@id='" + id + "']";
                String finalExpression = "//signoff[@id='" + id + "']/"
                        + "final";
                // Both node lists are read before any node is removed.
                NodeList fromFinalNodes = (NodeList) xPath.evaluate(
                        finalExpression, from, XPathConstants.NODESET);
                NodeList toFinalNodes = (NodeList) xPath.evaluate(
                        finalExpression, to, XPathConstants.NODESET);

                Node toSignNode = (Node) xPath.evaluate(signoffExpresssion, to,
                        XPathConstants.NODE);
                Node toHandoverNode = (Node) xPath.evaluate(
                        toHandoverExpresssion, to, XPathConstants.NODE);
                if (toSignNode != null) {
                    if (toHandoverNode == null) {
                        toHandoverNode = to.createElement("handover");
                        toSignNode.appendChild(toHandoverNode);
                    }
                    // track中插入from、to属性
                    if (attrs != null) {
                        Iterator<Entry<String, String>> iterator = attrs
                                .entrySet().iterator();
                        while (iterator.hasNext()) {
                            Entry<String, String> entry = iterator.next();
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (!TextUtils.isEmpty(key)) {
                                if (!needSerial) {
                                    needSerial = true;
                                }
                                if (value == null) {
                                    value = "";
                                }
                                ((Element) toHandoverNode).setAttribute(key,
                                        value);
                            }
                        }
                    }
                    // 將被覆蓋的final節點刪除
                    if (toFinalNodes != null && toFinalNodes.getLength() > 0) {
                        // All local finals are removed first, then the received ones appended, so
                        // the appended finals end up after handover and history in the received
                        // order.
                        for (int j = 0; j < toFinalNodes.getLength(); j++) {
                            Node node = toFinalNodes.item(j);
                            toSignNode.removeChild(node);
                        }
                    }
                    // 把final節點加入接收方track中
                    if (fromFinalNodes != null && fromFinalNodes.getLength() > 0) {
                        for (int j = 0; j < fromFinalNodes.getLength(); j++) {
                            Node newChild = fromFinalNodes.item(j);
                            // JCUtils.appendNodeFromOther brings a node from the received document
                            // into this one.
                            JCUtils.appendNodeFromOther(to, toSignNode, newChild);
                            if (!needSerial) {
                                needSerial = true;
                            }
                        }
                    }
                }
            }
            // Written once after all ids, only when something changed.
            if (needSerial) {
                JCXmlParser.serialize(to, out);
            }
        }
        return needSerial;
    }


    /**
     * Replaces the i-th node finalExpression matches in to with the i-th it matches in from;
     * pairing is by position, and nodes in to beyond the count in from are left alone.
     */
    public void mergeTrack(String finalExpression, String id, Document from, Document to) {
        try {
            NodeList fromFinalNodes = (NodeList) xPath.evaluate(
                    finalExpression, from, XPathConstants.NODESET);
            NodeList toFinalNodes = (NodeList) xPath.evaluate(
                    finalExpression, to, XPathConstants.NODESET);

            // XPath errors are printed and end the method.
            for (int i = 0; i < fromFinalNodes.getLength(); i++) {
                Node fromFinalNode = fromFinalNodes.item(i);
                Node toFinalNode = toFinalNodes.item(i);
                if (fromFinalNode.getNodeType() == Node.ELEMENT_NODE
                        && toFinalNode.getNodeType() == Node.ELEMENT_NODE) {
                    JCUtils.replaceNode(to, toFinalNode,
                            fromFinalNode);
                }
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用来源track中的final结点替换目标track中同一签字的final结点,并加入handover信息
     *
     * @param from  来源track doc
     * @param to    目标track doc 本地track
     * @param id    签字id
     * @param attrs
     * @return
     * @throws XPathExpressionException
     */
    private boolean mergeTrack(Document from, Document to, String id,
                               Map<String, String> attrs) throws XPathExpressionException {
        // Single-id variant used by handleConflit; it changes to in memory and leaves writing it
        // to the caller.
        boolean needSerial = false;
        String toHandoverExpresssion = "//signoff[@id='" + id + "']/"
                + "handover";
        String signoffExpresssion = "//signoff[@id='" + id + "']";
        String finalExpression = "//signoff[@id='" + id + "']/"
                + "final";
        NodeList fromFinalNodes = (NodeList) xPath.evaluate(
                finalExpression, from, XPathConstants.NODESET);

        Node toSignNode = (Node) xPath.evaluate(signoffExpresssion,
                to, XPathConstants.NODE);

        NodeList toFinalNodes = (NodeList) xPath.evaluate(
                finalExpression, to, XPathConstants.NODESET);

        Node toHandoverNode = (Node) xPath.evaluate(
                toHandoverExpresssion, to, XPathConstants.NODE);
        // Nothing happens when to has no signoff with this id.
        if (toSignNode != null) {
            if (toHandoverNode == null) {// 没有handover结点插入handover结点
                toHandoverNode = to.createElement("handover");
                toSignNode.appendChild(toHandoverNode);
            }
            // track中插入from、to属性
            if (attrs != null) {
                Iterator<Entry<String, String>> iterator = attrs
                        .entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry = iterator.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key)) {
                        if (!needSerial) {
                            needSerial = true;
                        }
                        if (value == null) {
                            value = "";
                        }
                        ((Element) toHandoverNode).setAttribute(key,
                                value);
                    }
                }
            }
            // 將被覆蓋的final節點刪除
            if (toFinalNodes != null && toFinalNodes.getLength() > 0) {
                // Removes all local finals before appending the received ones, so the signoff ends
                // with exactly the received finals.
                for (int j = 0; j < toFinalNodes.getLength(); j++) {
                    Node node = toFinalNodes.item(j);
                    toSignNode.removeChild(node);
                }
            }
            // 把final節點加入接收方track中
            if (fromFinalNodes != null && fromFinalNodes.getLength() > 0) {
                for (int j = 0; j < fromFinalNodes.getLength(); j++) {
                    Node newChild = fromFinalNodes.item(j);
                    JCUtils.appendNodeFromOther(to, toSignNode, newChild);
                    if (!needSerial) {
                        needSerial = true;
                    }
                }
            }
        }
        // True when a handover attribute was set or a final was appended.
        return needSerial;
    }


    /**
     * 为签字结点补充handover信息
     *
     * @param doc    需要插入handover属性的track
     * @param ids    需要插入handover属性的签字的id
     * @param fromTo 需要插入的handover属性
     * @return
     * @throws XPathExpressionException
     */
    private boolean appendHandover(Document doc, List<String> ids,
                                   Map<String, String> fromTo) throws XPathExpressionException {
        // Applies fromTo to the handover of every id and reports whether any of them changed.
        boolean needSerial = false;
        if (doc != null && ids != null && ids.size() >= 0 && fromTo != null
                && fromTo.size() >= 0) {
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                boolean appended = appendHandover(doc, id, fromTo);
                // Once one id reports a change the result stays true; later ids cannot reset it.
                if (!needSerial) {
                    // 只要其中一个结点添加了属性，就需要返回true这样在外部doc才会serialize
                    needSerial = appended;
                }
            }
        }
        return needSerial;
    }

    /**
     * 为签字结点补充handover信息
     *
     * @param doc
     * @param id
     * @param attrs
     * @return
     * @throws XPathExpressionException
     */
    private boolean appendHandover(Document doc, String id,
                                   Map<String, String> attrs) throws XPathExpressionException {
        // Returns true when at least one non-empty key was set; a missing signoff gives false.
        boolean needSerial = false;
        String handoverExpresssion = "//signoff[@id='" + id + "']/handover";
        String signoffExpresssion = "//signoff[@id='" + id + "']";
        Node signNode = (Node) xPath.evaluate(signoffExpresssion, doc,
                XPathConstants.NODE);
        Node handoverNode = (Node) xPath.evaluate(handoverExpresssion, doc,
                XPathConstants.NODE);
        // A missing handover element is created before attributes are set on it.
        if (signNode != null) {
            if (handoverNode == null) {
                handoverNode = doc.createElement("handover");
                signNode.appendChild(handoverNode);
            }

            if (attrs != null) {
                Iterator<Entry<String, String>> iterator = attrs.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry = iterator.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key)) {
                        if (!needSerial) {
                            needSerial = true;
                        }
                        if (value == null) {
                            value = "";
                        }
                        ((Element) handoverNode).setAttribute(key, value);
                    }

                }
            }
        }
        return needSerial;
    }

    private void replaceJcSign(XPath xPath, Document from, Document to, String id) throws XPathExpressionException {
        // Replaces the local SIGNOFF with the received one for this id, then the SELECTION that
        // references it.
        try {
            String signNodeExpression = "//SIGNOFF[@SIGNOFF-ID='" + id + "']";
            Node fromSignoffNode = (Node) xPath.evaluate(signNodeExpression, from, XPathConstants.NODE);
            Node toSignoffNode = (Node) xPath.evaluate(signNodeExpression, to, XPathConstants.NODE);
            // If either SIGNOFF is absent the resulting exception ends the method before the
            // SELECTION step and is discarded without a log.
            if (fromSignoffNode.getNodeType() == Node.ELEMENT_NODE
                    && toSignoffNode.getNodeType() == Node.ELEMENT_NODE) {
                JCUtils.replaceNode(to, toSignoffNode, fromSignoffNode);
            }

            // The SELECTION is matched by REFERENCE-SIGNOFF-ID, so a card without one only gets
            // its SIGNOFF replaced.
            String selectionExpression = "//SELECTION[@REFERENCE-SIGNOFF-ID='" + id + "']";
            Node fromSelectionNode = (Node) xPath.evaluate(selectionExpression, from, XPathConstants.NODE);
            Node toSelectionNode = (Node) xPath.evaluate(selectionExpression, to, XPathConstants.NODE);
            if (fromSelectionNode.getNodeType() == Node.ELEMENT_NODE
                    && toSelectionNode.getNodeType() == Node.ELEMENT_NODE) {
                JCUtils.replaceNode(to, toSelectionNode, fromSelectionNode);
            }

        } catch (Exception e) {
        }
    }

    private void replaceJcSignItems(XPath xPath, Document from, Document to, String id,
                                    String itemName) throws XPathExpressionException {
        try {
            // Example: itemName RECORD and id S1 give //RECORD[@REFERENCE-SIGNOFF-ID='S1'].
            String itemExpression = "//" + itemName + "[@REFERENCE-SIGNOFF-ID='" + id + "']";
            LogUtil.DbugI("", "======itemExpression=====打印对应表单属性=>>>" + itemExpression);
            NodeList fromItems = (NodeList) xPath.evaluate(itemExpression, from, XPathConstants.NODESET);
            NodeList toItems = (NodeList) xPath.evaluate(itemExpression, to, XPathConstants.NODESET);
            LogUtil.DbugI("", "fromItems.getLength()======长度===>>>>" + fromItems.getLength());
            // Items are paired by document position, so both jc files must list them in the same
            // order; when to has fewer, the exception from the absent item ends the loop and is
            // printed.
            for (int i = 0; i < fromItems.getLength(); i++) {
                Node fromItem = fromItems.item(i);
                Node toItem = toItems.item(i);
                if (fromItem.getNodeType() == Node.ELEMENT_NODE
                        && toItem.getNodeType() == Node.ELEMENT_NODE) {
                    JCUtils.replaceNode(to, toItem,
                            fromItem);
                }
            }
            LogUtil.DbugI("", "======表单合并成功===>>>>");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the parsed document for a non-empty path to an existing file, otherwise null.
     */
    private Document getDocument(String path) {
        Document document = null;
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
                document = JCXmlParser.parseXml(path);
            }
        }
        return document;
    }

    /**
     * Splits received ids by whether the local list contains them; isConflit true returns the
     * shared ids, false the rest.
     */
    private List<String> getMergeList(List<String> receiveSignIds,
                                      List<String> localSignIds, boolean isConflit) {
        List<String> list = null;
        // With no local ids nothing conflicts: false returns the received list itself, not a copy,
        // and true returns null; with local ids but no received ones, both modes return null.
        if (localSignIds == null || localSignIds.size() < 1) {
            if (!isConflit) {
                list = receiveSignIds;
            }
        } else if (receiveSignIds == null || receiveSignIds.size() < 1) {

        } else {
            // With both lists present each received id goes to exactly one of the two results, in
            // received order.
            list = new ArrayList<String>();
            for (int i = 0; i < receiveSignIds.size(); i++) {
                String id = receiveSignIds.get(i);
                boolean conflit = localSignIds.contains(id);
                if (isConflit) {
                    if (conflit) {
                        list.add(id);
                    }
                } else {
                    if (!conflit) {
                        list.add(id);
                    }
                }
            }
        }
        return list;
    }

    private List<String> getMergeList(Document fromTrackDoc,
                                      List<String> receiveSignIds, Document toTrackDoc,
                                      List<String> localSignIds, boolean isConflit)
            throws XPathExpressionException {
        List<String> list = null;
        // Same split as the list-only getMergeList, but an id signed on both sides only counts as
        // a conflict when judgeSameUserConflit finds different final files.
        if (localSignIds == null || localSignIds.size() < 1) {
            if (!isConflit) {
                list = receiveSignIds;
            }
        } else if (receiveSignIds == null || receiveSignIds.size() < 1) {

        } else {
            list = new ArrayList<String>();
            for (int i = 0; i < receiveSignIds.size(); i++) {
                String id = receiveSignIds.get(i);
                boolean conflit = localSignIds.contains(id);
                // Example: received s1 and s2, local s1 with equal final files: conflicts are
                // empty and non-conflicts are s1 and s2.
                if (conflit) {
                    //两方都已签字时比较签字文件
                    conflit = judgeSameUserConflit(fromTrackDoc, toTrackDoc, id);
                }
                if (isConflit) {
                    if (conflit) {
                        list.add(id);
                    }
                } else {
                    if (!conflit) {
                        list.add(id);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 判断两个track中同一签字的final文件是否不同
     *
     * @param fromTrackDoc
     * @param toTrackDoc
     * @param signId
     * @return
     * @throws XPathExpressionException
     */
    private boolean judgeSameUserConflit(Document fromTrackDoc, Document toTrackDoc, String signId) throws XPathExpressionException {
        boolean isConflit;
        LogUtil.printLog(TAG, "judgeSameUserConflit", "signId=" + signId);
        // Missing input counts as no conflict.
        if (fromTrackDoc == null || toTrackDoc == null || signId == null) {
            isConflit = false;
        } else {

            // Collects the file attributes of all final nodes of this signoff, in document order,
            // from each track.
            String finalNodeExpression = "//signoff[@id='" + signId + "']/final/@file";
            NodeList fromFinalNodeList = (NodeList) JCXmlParser.getXPath().evaluate(finalNodeExpression, fromTrackDoc, XPathConstants.NODESET);
            NodeList toFinalNodeList = (NodeList) JCXmlParser.getXPath().evaluate(finalNodeExpression, toTrackDoc, XPathConstants.NODESET);

            // Different counts also count as no conflict; only equal counts are compared.
            if (fromFinalNodeList != null && toFinalNodeList != null && fromFinalNodeList.getLength() == toFinalNodeList.getLength()) {
                isConflit = false;
                // 遍历所有的final结点,判断其中的file是否相同
                for (int i = 0, size = fromFinalNodeList.getLength(); i < size; i++) {
                    // Compared by position; example: from a.en, b.en against to a.en, c.en
                    // conflicts at the second final. A null value on either side is passed over.
                    Node fromFileNode = fromFinalNodeList.item(i);
                    Node toFileNode = toFinalNodeList.item(i);

                    String fromFile = fromFileNode.getNodeValue();
                    String toFile = toFileNode.getNodeValue();


                    if (fromFile != null && toFile != null) {
                        if (!fromFile.equals(toFile)) {
                            //找到不相同的 final标签
                            isConflit = true;
                            break;
                        }
                    }
                }
                LogUtil.printLog(TAG, "judgeSameUserConflit", "isConflit=" + isConflit);
            } else {
                isConflit = false;
            }
        }

        return isConflit;

    }

    /**
     * Returns the name of the second attribute of a final node that has exactly two attributes,
     * otherwise null.
     */
    private String getFinalFileName(Node finalNode) {
        String result = null;
        if (finalNode != null) {
            NamedNodeMap finalNodeAttr = finalNode.getAttributes();
            // userType,file
            if (finalNodeAttr != null && finalNodeAttr.getLength() == 2) {
                Node fileNode = finalNodeAttr.item(1);
                if (fileNode != null) {
                    result = fileNode.getNodeName();
                }

            }
        }
        return result;
    }

    /**
     * Returns ids of signoffs that pass checkFinal; null for a null document or a track without
     * signoffs, but an empty list when signoffs exist and none is fully signed.
     */
    private List<String> getSignIdsFromTrack(Document doc)
            throws XPathExpressionException {
        List<String> list = null;
        if (doc == null)
            return list;
        String expression = "//signoff/@id";
        NodeList nodeList = (NodeList) JCXmlParser.getXPath().evaluate(
                expression, doc, XPathConstants.NODESET);
        if (nodeList != null && nodeList.getLength() > 0) {
            list = new ArrayList<String>();

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                String id = node.getNodeValue();
                if (checkFinal(doc, id)) {
                    list.add(id);
                }
            }
        }
        return list;

    }

    /**
     * Returns the text after the last '~'; example: P_1~u7 gives u7 and a~b~c gives c. A name
     * without '~' gives an empty string and an empty name gives null.
     */
    private String getUserIdFromReceive(String name) {
        String result;
        if (TextUtils.isEmpty(name)) {
            result = null;
        } else {
            result = "";
            if (name.contains("~")) {
                result = name.substring(name.lastIndexOf("~") + 1);

            }
        }
        return result;
    }

    /**
     * Returns the text before the first '~'; example: a~b~c gives a, and a name without '~' is
     * returned whole.
     */
    private String getJcNoFromReceive(String name) {
        String result;
        if (TextUtils.isEmpty(name)) {
            result = null;
        } else {
            result = name;
            if (result.contains("~")) {
                result = result.substring(0, name.indexOf("~"));
            }
        }
        return result;
    }


    /**
     * Marks each task item by whether its workspace card has a signed signoff, then zips the
     * signed cards for the user; items are updated in place and the zip path is set on handover.
     */
    public JCHandover handover(JCHandover handover)
            throws XPathExpressionException, IOException {
        if (handover == null)
            return null;
        // 找到jcId
        List<JCHandoverItem> jcIds = handover.getJcTask();
        // Sets each item's status to "1" or "0" and returns the same list.
        List<JCHandoverItem> jcIdItems = getSignJcIds(jcIds);
        // jcId是否有签字
        List<String> hasSignJcIds = getHasSignJcIds(jcIdItems);
        // 找到ws下jcId的jcPath
        List<String> jcPaths = getJcPaths(hasSignJcIds,
                JCGlobal.LMJC_WS_DIR);
        LogUtil.DbugI("", "jcPaths====" + jcPaths + "=====handover.getUserId()===="
                + handover.getUserId());
        // 压缩
        String zipPath = zipHandoverJc(jcPaths, handover.getUserId());
        // The path is null when no card is signed or the user id is empty.
        LogUtil.DbugI("", "zipPath====" + zipPath);
        handover.setPath(zipPath);
        return handover;
    }

    /**
     * 将有签字的卡和任务文件打包
     *
     * @param handover
     * @return
     * @throws XPathExpressionException
     * @throws IOException
     */
    public JCHandoverObj handover2(JCHandoverObj handover)
            throws XPathExpressionException, IOException {
        // Like handover, but the result keeps the task map and ships a jcTask.json listing the
        // signed entries together with the cards.
        if (handover == null)
            return null;
        // 找到jcId
        Map<String, JCTaskItem> taskItemMap = handover.getJcTask();
        List<String> jcPaths = new ArrayList<String>();
        Map<String, JCTaskItem> newTaskMap = new HashMap<String, JCTaskItem>();

        // Each task item's status is set in place, so the caller's map shows which cards were
        // signed.
        for (Entry<String, JCTaskItem> entry : taskItemMap.entrySet()) {
            String key = entry.getKey();
            JCTaskItem item = entry.getValue();
            String jcId = item.getJcId();
            String jcDir = getJcDir(jcId);
            // A card is sent only if its track has at least one signoff passing checkFinal.
            if (jcDir != null && hasSign(jcDir)) {
                // 有签名存入最后zip
                newTaskMap.put(key, item);
                // 更新状态为1
                item.setStatus(String.valueOf(STATUS_SUCCESS));
                jcPaths.add(jcDir);
            } else {
                // 无签名状态为0
                item.setStatus(String.valueOf(STATUS_ERROR));
            }
        }
        // With no signed card the handover is returned without a path and no zip is made.
        if (jcPaths.size() > 0) {
            JCHandoverObj newHandoverObj = new JCHandoverObj();
            newHandoverObj.setJcTask(newTaskMap);
            newHandoverObj.setUserId(handover.getUserId());
            //生成任务json文件,随卡一起打包
            File taskFile = new File(
                    JCGlobal.LMJC_TASK,
                    "jcTask.json");
            if (!taskFile.getParentFile().exists()) {
                taskFile.getParentFile().mkdirs();
            }
            // The JSON holds only signed entries, whose status was just set to "1".
            Utils.writeFileByPath(taskFile.getAbsolutePath(), JSON.toJSONString(newHandoverObj).getBytes());
            if (taskFile.exists()) {
                // The task file's folder is zipped along with the cards, which is how
                // findReceivePath tells it apart on the receiving side.
                jcPaths.add(taskFile.getParent());
            }
            String zipPath = zipHandoverJc(jcPaths, handover.getUserId());
            handover.setPath(zipPath);
            // Deleted after zipping; the folder itself stays.
            taskFile.delete();
        }
        return handover;
    }

    /**
     * @param jcIds 有签字的卡id
     * @param dir   找jcs卡路径
     * @return
     */
    private List<String> getJcPaths(List<String> jcIds, String dir) {
        // Builds workspace paths by id without checking they exist; null for an empty or null
        // list.
        List<String> paths = null;
        if (jcIds != null && jcIds.size() > 0) {
            paths = new ArrayList<String>();
            for (int i = 0; i < jcIds.size(); i++) {
                paths.add(dir + File.separator + jcIds.get(i));
            }
        }
        return paths;
    }

    /**
     * @param jcPaths
     * @param userId
     * @return
     * @throws IOException
     */
    private String zipHandoverJc(List<String> jcPaths, String userId)
            throws IOException {
        String result = null;

        // Needs at least one path and a user id; otherwise null.
        if (jcPaths != null && jcPaths.size() >= 1 && !TextUtils.isEmpty(userId)) {
            // The name has the form mjc~userId~yyyyMMdd-HHmmss.zip under JCGlobal.LMJC_SEND.
            String zipPath = getHandoverName(JCGlobal.LMJC_SEND,
                    userId);
            // userId and the '~' separator are passed to Utils.zipDirList; getJcNoFromReceive and
            // getUserIdFromReceive split received names on the same character.
            Utils.zipDirList(jcPaths, zipPath, userId, "~", null,
                    new FilenameFilter() {

                        @Override
                        public boolean accept(File dir, String filename) {
                            // Only .xml, .json and .en files are packed, so images and txt files
                            // such as readme.txt are not sent; getTask takes the sap id from the
                            // track's sap_id instead.
                            return filename.endsWith(".xml")
                                    || filename.endsWith(".json")
                                    || filename.endsWith(".en");
                        }
                    });

            // Success is judged by the zip file existing.
            if (new File(zipPath).exists()) {
                result = zipPath;
            }
        }
        return result;
    }

    /**
     * Keeps the ids of items whose status string equals "1", as set by getSignJcIds.
     */
    private List<String> getHasSignJcIds(List<JCHandoverItem> items) {
        List<String> list = null;
        if (items != null && items.size() > 0) {
            list = new ArrayList<String>();
            for (int i = 0; i < items.size(); i++) {
                JCHandoverItem item = items.get(i);
                if (item.getStatus().equals(String.valueOf(STATUS_SUCCESS))) {
                    list.add(item.getJcId());
                }
            }
        }
        return list;
    }

    /**
     * 判断jcId找到所有jc的签字情况
     *
     * @param jc
     * @return
     * @throws XPathExpressionException
     */
    private List<JCHandoverItem> getSignJcIds(List<JCHandoverItem> jc)
            throws XPathExpressionException {
        // Items without a track are marked "0" as well.
        if (jc != null && jc.size() > 0) {
            for (int i = 0; i < jc.size(); i++) {
                JCHandoverItem item = jc.get(i);
                String jcId = item.getJcId();
                String jcDir = getJcDir(jcId);
                String track = JCUtils.findTrack(jcDir);
                if (track != null && new File(track).exists()) {
                    Document doc = JCXmlParser.parseXml(track);
                    List<String> signoffIds = findIdsFromTrack(doc);
                    boolean hasSign = hasSign(doc, signoffIds);
                    if (hasSign) {// 有签字
                        item.setStatus(String.valueOf(STATUS_SUCCESS));
                    } else {// 没有签字
                        item.setStatus(String.valueOf(STATUS_ERROR));
                    }
                } else {// 卡不存在
                    item.setStatus(String.valueOf(STATUS_ERROR));
                }
            }
        }
        return jc;
    }

    /**
     * Path-based form of hasSign: true when the track in jcDir has a signoff passing checkFinal.
     */
    private boolean hasSign(String jcDir) throws XPathExpressionException {
        boolean signed = false;
        if (!TextUtils.isEmpty(jcDir)) {
            String track = JCUtils.findTrack(jcDir);
            if (!TextUtils.isEmpty(track) && new File(track).exists()) {
                Document doc = JCXmlParser.parseXml(track);
                List<String> signoffIds = findIdsFromTrack(doc);
                signed = hasSign(doc, signoffIds);
            }
        }
        return signed;
    }

    private String getJcDir(String jcId) {
        String jcDir;
        if (TextUtils.isEmpty(jcId)) {
            jcDir = null;
        } else {
            // The path is returned whether or not the folder exists; null only for an empty id.
            jcDir = JCGlobal.LMJC_WS_DIR + File.separator
                    + jcId;
            if (new File(jcDir).exists()) {

            }
        }
        return jcDir;
    }

    private String getHandoverName(String dir, String sapId) {
        // sapId here is the user id passed by zipHandoverJc; the timestamp uses the device's
        // default time zone.
        String zipPath = dir + File.separator + "mjc~" + sapId + "~"
                + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date())
                + ".zip";
        return zipPath;
    }

    /**
     * 删除工作区和instances中的卡
     *
     * @param deleteObjs
     * @return
     */
    public List<JCDeleteObj> delete(List<JCDeleteObj> deleteObjs) {
        // Removes each card from both the workspace and instances; status becomes "1" only when
        // both paths are gone afterwards, otherwise it keeps its previous value.
        if (deleteObjs != null) {
            for (int i = 0; i < deleteObjs.size(); i++) {
                JCDeleteObj deleteObj = deleteObjs.get(i);
                // Ids that resolve outside either folder are skipped untouched.
                if (!isWithinDir(JCGlobal.LMJC_WS_DIR, deleteObj.getJcId())
                        || !isWithinDir(JCGlobal.LMJC_INSTANCES_DIR, deleteObj.getJcId())) {
                    continue;
                }
                File jcPath = new File(JCGlobal.LMJC_WS_DIR, deleteObj.getJcId());
                File instancePath = new File(JCGlobal.LMJC_INSTANCES_DIR, deleteObj.getJcId());
                Utils.delete(jcPath);
                //instances中的卡可能不存在
                Utils.delete(instancePath);
                if (!jcPath.exists() && !instancePath.exists()) {
                    //成功
                    deleteObj.setStatus(String.valueOf(STATUS_SUCCESS));
                }
            }
        }
        return deleteObjs;
    }

    /**
     * 关联卡
     *
     * @param obj
     * @return
     */
    public LinkObj link(LinkObj obj) {
        // obj must be non-null; with no items it is returned unchanged.
        List<LinkItem> items = obj.getJcIdList();
        if (items != null && items.size() > 0) {
            // First pass: every item's card must already exist in the workspace, otherwise nothing
            // is changed and the whole link fails.
            boolean isExistJc = true;
            for (int i = 0; i < items.size(); i++) {
                LinkItem item = items.get(i);
                String oldJcId = item.getJcId();
                String jcPath = findJC(oldJcId);
                if (jcPath == null) {// 不存在卡不允许link
                    isExistJc = false;
                    break;
                }
            }

            if (!isExistJc) {//卡包含不存在的jc
                obj.setLinkStatus(String.valueOf(STATUS_ERROR));
                // The message text comes from a string resource looked up by name through
                // EUExUtil.
                obj.setLinkMessage(mContext.getString(EUExUtil.getResStringID("plugin_uex_mjc_jc_not_exists")));
                return obj;
            }

            String pkgId = obj.getZrevnr();
            String sapId = obj.getSapId();

            // Stays STATUS_SUCCESS unless some item's track lacks a non-empty woNo after the sap
            // id is written.
            int linkStatus = STATUS_SUCCESS;

            for (int i = 0; i < items.size(); i++) {
                LinkItem item = items.get(i);
                String oldJcId = item.getJcId();
                String jcInstanceId = item.getJcInstanceId();
                try {
                    // Writes the instance id into the track root; XPath errors are logged and the
                    // item still proceeds.
                    jcInstanceId(oldJcId, jcInstanceId);
                } catch (XPathExpressionException e) {
                    Log.d("TAG", "xml Exception");
                    e.printStackTrace();
                }

                String version = String.valueOf(JCUtils.getSelfCardVersion(oldJcId));
                getNewJcId(pkgId, sapId, oldJcId, version);
                // 关联后沿用原卡号
                String newJcId = oldJcId;
                if (newJcId != null) {
                    File newJcDir = new File(JCGlobal.LMJC_WS_DIR, newJcId);
                    LogUtil.printLog(TAG, "link", "newJcDir=" + newJcDir);
                    if (newJcDir.exists()) {
                        Map<String, String> attrs = new HashMap<String, String>();
                        // The sap id goes onto the track root, and the item's operator into the jc
                        // title attributes.
                        attrs.put("sap_id", sapId);
                        String track = JCUtils.findTrack(newJcDir);
                        Map<String, String> jcAttrs = new HashMap<String, String>();
                        jcAttrs.put("JC-OPERATOR", item.getOperator());
                        String jcPath = JCUtils.findJc(newJcDir.getAbsolutePath());
                        // The jc is rewritten with JC-OPERATOR before the track is touched.
                        Document doc = JCXmlParser.parseXml(jcPath);
                        if (doc != null) {
                            JCUtils.insertTitle(doc, jcAttrs);

                            JCXmlParser.serialize(doc, jcPath);
                        }

                        try {
                            // insertAttrsToTrack succeeds only when the track root already has a
                            // non-empty woNo, which updateSignoff writes from the card id when a
                            // signature is recorded; without it the item fails here.
                            if (insertAttrsToTrack(track, attrs)) {
                                // 返回新的jcId
                                item.setNewJcId(newJcId);
                            } else {
                                // One failing item marks the whole link as failed, while the other
                                // items are still processed.
                                linkStatus = STATUS_ERROR;
                            }
                        } catch (XPathExpressionException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            obj.setLinkStatus(String.valueOf(linkStatus));
            return obj;
        }
        return obj;

    }

    private boolean insertAttrsToTrack(String track, Map<String, String> attrs)
            throws XPathExpressionException {
        // Sets attrs on the track root, writes the file, then reads it back and reports whether
        // the root has a non-empty woNo.
        boolean inserted = false;
        if (!TextUtils.isEmpty(track) && attrs != null) {
            File f = new File(track);
            if (f.exists()) {
                Document doc = JCXmlParser.parseXml(track);
                XPath xPath = JCXmlParser.getXPath();
                String expression = "//track";
                Node root = (Node) xPath.evaluate(expression, doc,
                        XPathConstants.NODE);
                if (root != null) {
                    setNodeAttr((Element) root, attrs);
                    JCXmlParser.serialize(doc, track);
                }

                // 工单号存在时才算插入成功
                doc = JCXmlParser.parseXml(track);
                // The check reads woNo, not the attributes just written.
                String sapIdExpression = "//track/@woNo";
                Node woNo = (Node) xPath.evaluate(sapIdExpression, doc,
                        XPathConstants.NODE);
                if (woNo != null) {
                    String sapId = woNo.getNodeValue();
                    if (!TextUtils.isEmpty(sapId)) {
                        inserted = true;
                    }
                }
            }
        }
        return inserted;
    }

    // 新卡号规则: sapId_pkgId_operators-fleet-type_version
    public String getNewJcId(String pkgId, String sapId, String tmpJcId, String version) {
        // Takes the '-' parts at positions 1 to 3 of tmpJcId; example: x-OP-F1-TY with sap S,
        // package P and version 2 gives S_P_OP-F1-TY_2.
        String newJcId = null;
        if (!TextUtils.isEmpty(pkgId) && !TextUtils.isEmpty(sapId) && !TextUtils.isEmpty(tmpJcId)) {
            if (tmpJcId.contains("-")) {
                String[] info = tmpJcId.split("-");
                // Fewer than four '-' parts, or an empty pkgId, sapId or tmpJcId, gives null;
                // parts beyond the fourth are dropped.
                if (info != null && info.length > 3) {
                    String operators = info[1];
                    String fleet = info[2];
                    String type = info[3];
                    StringBuffer s = new StringBuffer();
                    s.append(sapId);
                    s.append("_");
                    s.append(pkgId);
                    s.append("_");
                    s.append(operators);
                    s.append("-");
                    s.append(fleet);
                    s.append("-");
                    s.append(type);
                    s.append("_");
                    s.append(version);
                    newJcId = s.toString();
                }
            }
        }

        return newJcId;
    }

    /*
     *@result 通过卡类型判断是否需要去创建卡
     * */
    private boolean needCreate(String type, String isNonRountine) {
        // The flag N or Y selects which set of type codes needs a card; example: PR with N gives
        // true, PR with Y gives false. Empty input gives false.
        boolean result = false;
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(isNonRountine)) {
            if (isNonRountine.equals("N")) {
                if (type.equals("PR") || type.equals("PO") || type.equals("TR") || type.equals("GGY") || type.equals("RNP")) {
                    result = true;
                }
            } else if (isNonRountine.equals("Y")) {
                if (type.equals("WK") || type.equals("MO") || type.equals("VIP") || type.equals("ZJ") || type.equals("BJ"))
                    result = true;
            }
        }
        return result;
    }

    /**
     * @param jcCreateEntities
     * @return
     * @throws IOException
     */
    public List<JCCreateEntity> createLocalCard
    (List<JCCreateEntity> jcCreateEntities) throws IOException {
        // Each entity is one batch; every item in it gets a card made from the template for its
        // operators, fleet and type, and the item is updated in place with status and id or a
        // message.
        if (jcCreateEntities != null && !jcCreateEntities.isEmpty()) {
            for (int i = 0; i < jcCreateEntities.size(); i++) {
                // 本批次任务卡
                JCCreateEntity createEntity = jcCreateEntities.get(i);
                // 该任务卡具体创建的类型
                List<JCCreateItem> jcDownItems = createEntity.getTypeSapIdJcId();
                if (jcDownItems != null && !jcDownItems.isEmpty()) {
                    String operators = createEntity.getOperators();
                    String operator = createEntity.getOperator();
                    String fleet = createEntity.getFleet();
                    String workPkgNo = createEntity.getWorkPackageNo();
                    String date = createEntity.getDate();
                    String tailNo = createEntity.getTailNo();
                    String station = createEntity.getStation();
                    String exeUnit = createEntity.getExeUnit();
                    String flightNo = createEntity.getFlightNo();
                    // 遍历本批次下每一个卡
                    for (int j = 0; j < jcDownItems.size(); j++) {
                        // 当前任务卡
                        JCCreateItem item = jcDownItems.get(j);
                        // 当前任务卡类型
                        String type = item.getType();
                        // 当前任务卡sapId
                        String sapId = item.getSapId();
                        // The switched fleet is used only for the template lookup; the id below is
                        // built from the unswitched fleet, so an A321 card uses A320 templates but
                        // carries A321 in its id.
                        String tempFleet = switchFleet(fleet);
                        // 拿到模板在本地的路径
                        String templateDir = JCUtils.findTemplateDirPath(operators, tempFleet, type);
                        // 找到模板文件
                        String template = JCUtils.findTemplate(operators, tempFleet, type);

                        // 通过模板找一下版本
                        String templateVersion = JCUtils.findTemplateVersion(templateDir);
                        // New cards carry the version of the template found at creation time.
                        String jcId;
                        LogUtil.DbugI("mode", "sapId====" + sapId);
                        // Types ending in ER drop the -ER part for the id; example: PR-ER gives
                        // PR. A type ending in ER without a hyphen before it is left unchanged by
                        // replace.
                        if (type.endsWith("ER")) {
                            String type_er = type.replace("-ER", "");
                            jcId = JCUtils.createRoutineJcId(sapId, workPkgNo, operators,
                                    fleet, type_er, templateVersion);
                        } else {
                            jcId = JCUtils.createRoutineJcId(sapId, workPkgNo, operators,
                                    fleet, type, templateVersion);
                        }
                        // 要创建的卡的jcId; 创建卡的模板路径; 配置好的属性
                        Map<String, String> attrs = JCUtils.makeJcAttrMap(date, exeUnit,
                                station, tailNo, operator, flightNo);
                        // Creates the card from the template with attributes made from date, unit,
                        // station, tail number, operator and flight.
                        JCUtils.createCard(jcId, template, attrs);
                        Log.i("mode", "jcId====" + jcId);

                        // 判断卡是否被创建成功
                        if (JCUtils.isExistsJc(jcId)) {
                            // 卡被创建成功
                            item.status(STATUS_SUCCESS);
                            item.setJcId(jcId);
                            LogUtil.printLog(TAG, "createLocalCard", "jcId=" + jcId);
                            //往readme.txt里放入该卡的sapId
                            File jcDir = new File(JCGlobal.LMJC_WS_DIR, jcId);
                            // readme.txt holds the sap id and is found later by readSapid through
                            // its txt ending, a filter jc-value.txt also passes.
                            if (jcDir.exists()) {
                                // getBytes uses the platform default charset.
                                Utils.writeFileByPath(new File(jcDir, "readme.txt").getAbsolutePath(), sapId.getBytes());

                                // 拷贝模板中的jpg到工作区卡中文件夹中，供页面展示使用
                                copyTemplateImage(templateDir, jcDir.getAbsolutePath());
                                // Template images are copied first so the page can show them, then
                                // a track is built from the new card.
                                String jcPath = findJC(jcId);
                                // A track is built only when findJC finds the card XML.
                                makeTrackIfExists(jcDir.getAbsolutePath(), jcPath);
                            }
                        } else {
                            // 由于没有模板,卡未创建成功
                            item.setMessageText(mContext.getString(EUExUtil.getResStringID("plugin_uex_mjc_template_not_exists")));
                        }
                    }//结束一个任务下的所有卡的创建
                }
            }
        }
        // Returns the same list, now annotated.
        return jcCreateEntities;
    }

    public int updateTemplate(List<JcCardTemplate> serverJcTemplates, List<JcCardTemplate> localJcTemplates, String downUrl) {
        // STATUS_SUCCESS only when a download path came back and unzip, rename and copy ran
        // without an exception.
        int status = STATUS_ERROR;
        try {
            // Compares the server list with the local one and requests only new or changed
            // templates.
            List<JcCardTemplate> syncTemplates = syncJCTemplates(localJcTemplates, serverJcTemplates);
            String downReqParams = JcHelper.makeDownTemplateJson(syncTemplates);
            // Downloads go to JCGlobal.LMJC_CACHE_MODEL, which is emptied before each download so
            // older files never mix in.
            String downDir = JCGlobal.LMJC_CACHE_MODEL;
            String templateDir = JCGlobal.LMJC_TEMPLATE_DIR;
            File downFileDir = new File(downDir);
            if (!downFileDir.exists()) {
                downFileDir.mkdirs();
            }
            //清空缓存区
            Utils.clearDir(downFileDir);
            Downloader downloader = new Downloader();
            //下载
            String filePath = downloader.sendByPost(downUrl, downReqParams, downDir);
            Log.i("send", "filePath=====" + filePath);
            LogUtil.printLog(TAG, "updateTemplate", "filePath=" + filePath);
            // A null path ends with no change and STATUS_ERROR.
            if (filePath != null) {
                //下载完成后存放至zipPath的绝对路径
                String saveDir = downDir + File.separator + getDirNameByName(filePath);
                Log.i("testfile", "===saveDir=====" + saveDir);
                // Unpacked into a folder named after the zip file inside the cache folder.
                Utils.unzip(filePath, saveDir);
                // 重命名并拷贝模板文件
                copyTemplate(saveDir, templateDir, templateDir, syncTemplates);
                //拷贝style
                copyStyle(saveDir);
                // Templates are copied before style here, the reverse of the other updateTemplate.
                status = STATUS_SUCCESS;
            }
        } catch (Exception e) {
            // Any exception, runtime ones included, is printed and yields STATUS_ERROR.
            e.printStackTrace();
        }
        return status;

    }

    /**
     * 按模板版本号重命名模板目录
     *
     * @param templateDir
     * @param jcTemplates
     */
    private void updateTemplateInfo(String templateDir, List<JcCardTemplate> jcTemplates) {
        // Same renaming rules as syncTemplate, applied with JcCardTemplate jcNo and jcInnerVer.
        if (templateDir != null) {
            File[] fs = new File(templateDir).listFiles();
            if (fs != null && fs.length >= 1) {
                for (int i = 0; i < fs.length; i++) {
                    File f = fs[i];
                    String name = f.getName();
                    if (jcTemplates != null && !jcTemplates.isEmpty()) {
                        for (int j = 0; j < jcTemplates.size(); j++) {
                            JcCardTemplate template = jcTemplates.get(j);
                            if (name.equals(template.getJcNo())) {
                                String innerVer = template.getJcInnerVer();
                                if (TextUtils.isEmpty(innerVer)) {
                                    innerVer = String.valueOf(0);
                                }
                                File newFile = new File(f.getParentFile(), name + "_" + innerVer);
                                f.renameTo(newFile);
                            }
                        }
                    } else {
                        int version = 0;
                        if (!name.contains("_")) {
                            File newFile = new File(f.getParentFile(), name + "_" + version);
                            f.renameTo(newFile);
                        }
                    }
                }
            }
        }
    }

    /**
     * 解压接收到的zip包,返回其中卡的信息
     *
     * @param zipPath
     * @return
     * @throws XPathExpressionException
     */
    public List<JCTaskItem> getTask(String zipPath) throws XPathExpressionException {
        // Unpacks the received zip into JCGlobal.LMJC_RECEIVE and describes each card folder; the
        // folders stay for mergeReceiveData while the zip itself is deleted at the end.
        List<String> paths = Utils.unzip(zipPath, JCGlobal.LMJC_RECEIVE);
        List<String> cardPaths = findReceivePath(paths, true);
        List<JCTaskItem> list = null;
        if (cardPaths != null && cardPaths.size() > 0) {
            list = new ArrayList<JCTaskItem>();
            for (int i = 0; i < cardPaths.size(); i++) {
                String path = cardPaths.get(i);
                String sapId = null;
                // The sap id comes from the received track's sap_id, since handover zips carry no
                // txt files.
                String track = JCUtils.findTrack(path);
                if (track != null && new File(track).exists()) {
                    Document doc = JCXmlParser.parseXml(track);
                    String expression = "//track/@sap_id";
                    Node sapIdNode = JCUtils.getNode(doc, expression);
                    if (sapIdNode != null) {
                        sapId = sapIdNode.getNodeValue();
                    } else {
                        sapId = null;
                    }
                }
                // A missing sap id is reported as empty, never null.
                if (TextUtils.isEmpty(sapId)) {
                    sapId = "";
                }
                JCTaskItem item = new JCTaskItem();
                item.setPath(path);
                item.setZipPath(zipPath);
                item.setSapId(sapId);
                String jcId = "";
                if (path != null) {
                    // The card id is the folder name before the first '~'.
                    jcId = getJcNoFromReceive(new File(path).getName());
                }
                item.setJcId(jcId);
                list.add(item);
                // 把签字文件拷贝到工作区的同名卡中
                File[] files = new File(path).listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".en");
                    }
                });
                // Signature .en files are copied into the local workspace card of the same id
                // before any merge, and only when that card folder exists.
                if (!"".equals(jcId)) {
                    File f = new File(JCGlobal.LMJC_WS_DIR, jcId);
                    if (f.exists() && f.isDirectory() && files != null) {
                        for (int j = 0; j < files.length; j++) {
                            Utils.copy(files[j], f);
                        }
                    }
                }
            }
        }
        // The zip is deleted whether or not any card was found.
        if (zipPath != null) {
            File zip = new File(zipPath);
            if (zip.exists()) {
                Utils.delete(zip);
            }
        }
        return list;
    }

    /**
     * 合并接收到的卡
     *
     * @param jsonData       任务卡信息
     * @param receiverUserId 接收方签字人的id
     * @return
     * @throws IOException
     */
    public List<JCMergeCallback> mergeReceiveData(String jsonData, String receiverUserId) throws IOException {
        List<JCMergeCallback> callbackList = null;
        // Returns null when either argument is empty or the JSON holds no items.
        if (!TextUtils.isEmpty(jsonData) && !TextUtils.isEmpty(receiverUserId)) {
            // Items follow the JCTaskItem form produced by getTask, with isExist marking the cards
            // to accept.
            List<JCTaskItem> taskItems = JSON.parseArray(jsonData, JCTaskItem.class);
            if (taskItems != null && taskItems.size() >= 1) {
                callbackList = new ArrayList<JCMergeCallback>();
                for (int i = 0; i < taskItems.size(); i++) {
                    JCTaskItem item = taskItems.get(i);
                    String fromCardDir = item.getPath();
                    JCMergeCallback callback = null;
                    // Any isExist other than 1 declines the card: its received folder is deleted
                    // and the callback reports STATUS_ERROR.
                    if (item.isExist != 1) {
                        // 不接收的卡直接删除
                        callback = new JCMergeCallback();
                        callback.setMergeStatus(String.valueOf(STATUS_ERROR));
                        Utils.delete(new File(fromCardDir));
                    } else {
                        try {
                            // A folder that no longer exists yields STATUS_ERROR without merging.
                            File fromDirFile = getFileFromPath(fromCardDir);
                            String fromUserId = "";
                            String jcId = "";
                            if (fromDirFile != null) {
                                Map<String, String> handoverAttrs = new HashMap<String, String>();
                                if (receiverUserId == null) {
                                    receiverUserId = "";
                                }
                                handoverAttrs.put("to", receiverUserId);
                                fromUserId = getUserIdFromReceive(fromDirFile.getName());
                                if (fromUserId == null) {
                                    fromUserId = "";
                                }
                                jcId = getJcNoFromReceive(fromDirFile.getName());
                                if (jcId == null) {
                                    jcId = "";
                                }
                                handoverAttrs.put("from", fromUserId);
                                // mergeCard holds back conflicting ids and keeps the received
                                // folder in that case.
                                callback = mergeCard(fromDirFile, handoverAttrs, receiverUserId);
                            } else {
                                callback = new JCMergeCallback();
                                callback.setMergeStatus(String.valueOf(STATUS_ERROR));
                            }
                            // Sender, card id and receiver are set here, so they appear in the
                            // callback even when mergeCard was not called.
                            callback.setFromUser(fromUserId);
                            callback.setJcId(jcId);
                            callback.setToUser(receiverUserId);
                        } catch (XPathExpressionException e) {
                            // An XPath error replaces any partial callback with a plain
                            // STATUS_ERROR one.
                            e.printStackTrace();
                            callback = new JCMergeCallback();
                            callback.setMergeStatus(String.valueOf(STATUS_ERROR));
                        }
                    }
                    // zipPath, path and sapId are copied from the item for every outcome, so the
                    // caller can pair results with items.
                    callback.setZipPath(item.getZipPath());
                    callback.setPath(item.getPath());
                    callback.setSapId(item.getSapId());
                    callbackList.add(callback);
                }
            }
        }
        return callbackList;
    }

    /**
     * 处理冲突的签字,选中来源方签字时用来源方的签字覆盖本地
     *
     * @param conflict
     * @return
     * @throws XPathExpressionException
     */
    public Conflict handleConflit(Conflict conflict) throws XPathExpressionException, IOException {
        // Null when the conflict or its sign list is missing, or when the card id resolves outside
        // the workspace.
        if (conflict == null) {
            return null;
        }
        List<Conflict.ConflictItem> conflictItems = conflict.getSignList();
        if (conflictItems == null || conflictItems.size() < 1) {
            return null;
        }
        String fromUser = conflict.getFromUser();
        String toUser = conflict.getToUser();
        String jcId = conflict.getJcId();
        if (!isWithinDir(JCGlobal.LMJC_WS_DIR, jcId)) {
            return null;
        }
        // The received folder path, kept by mergeCard when it found conflicts.
        String fromJcDir = conflict.getPath();
        String toJcDir = new File(JCGlobal.LMJC_WS_DIR, jcId).getAbsolutePath();
        String fromJc = JCUtils.findJc(fromJcDir);
        String toJc = findJC(jcId);
        String fromTrack = JCUtils.findTrack(fromJcDir);
        String toTrack = JCUtils.findTrack(toJcDir);
        // All four documents are loaded up front and changed in memory; nothing is written until
        // the end.
        Document fromJcDoc = getDocument(fromJc);
        Document toJcDoc = getDocument(toJc);
        Document fromTrackDoc = getDocument(fromTrack);
        Document toTrackDoc = getDocument(toTrack);
        // The .en signature files in the local card include those getTask copied from the received
        // folder.
        File[] enFiles = new File(toJcDir).listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".en");
            }
        });
        boolean mergeStatus = true;
        for (int i = 0; i < conflictItems.size(); i++) {
            Conflict.ConflictItem item = conflictItems.get(i);
            String signId = item.getSignId();
            String selectUser = item.getSelectUser();
            String deleteUser;
            // The unselected side's user loses its signature files for this id.
            if (fromUser.equals(selectUser)) {
                deleteUser = toUser;
            } else {
                deleteUser = fromUser;
            }
            // 删除未选中一方的签字文件
            for (int j = 0; j < enFiles.length; j++) {
                // A file is removed when its first '-' part equals the sign id and its third part
                // equals the unselected user.
                String[] nameParts = enFiles[j].getName().split("-");
                if (signId.equals(nameParts[0]) && deleteUser.equals(nameParts[2])) {
                    Log.i("TAG", "filename: " + enFiles[j].getName());
                    enFiles[j].delete();
                }
            }
            // Choosing the local signer only removes files; the local jc and track keep their
            // content for that id.
            if (fromUser.equals(selectUser)) {
                // Choosing the sender copies their SIGNOFF, SELECTION, RECORD and SELECTION-ITEM
                // nodes into the local jc, and their final nodes plus from and to into the local
                // track.
                replaceJcSign(JCXmlParser.getXPath(), fromJcDoc, toJcDoc, signId);
                replaceJcSignItems(JCXmlParser.getXPath(), fromJcDoc, toJcDoc, signId, "RECORD");
                replaceJcSignItems(JCXmlParser.getXPath(), fromJcDoc, toJcDoc, signId, "SELECTION-ITEM");
                Map<String, String> attrs = new HashMap<String, String>();
                attrs.put("from", fromUser);
                attrs.put("to", toUser);
                boolean handleResult = mergeTrack(fromTrackDoc, toTrackDoc, signId, attrs);
                // One id that changes nothing in the track marks the whole resolution as failed.
                if (!handleResult) {
                    mergeStatus = false;
                }
            }
        }
        // Only a full success writes the local jc and track and deletes the received folder;
        // mergeStatus is set on the conflict only on this path.
        if (mergeStatus) {
            conflict.setMergeStatus(mergeStatus ? STATUS_SUCCESS : STATUS_ERROR);
            JCXmlParser.serialize(toJcDoc, toJc);
            JCXmlParser.serialize(toTrackDoc, toTrack);
            Utils.delete(conflict.getPath());
        }
        return conflict;
    }

    /**
     * 为已签字的结点加入handover信息
     *
     * @param list
     * @return
     * @throws XPathExpressionException
     */
    public List<JCMergeCallback> changeStatus(List<JCMergeCallback> list) throws XPathExpressionException {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                JCMergeCallback item = list.get(i);
                String jcId = item.getJcId();
                String fromUser = item.getFromUser();
                String toUser = item.getToUser();
                // Preset to STATUS_ERROR so items with missing fields or no track keep that
                // status.
                item.setMergeStatus(String.valueOf(STATUS_ERROR));
                if (!TextUtils.isEmpty(jcId) && !TextUtils.isEmpty(fromUser) && !TextUtils.isEmpty(toUser)) {
                    File dir = new File(JCGlobal.LMJC_WS_DIR, jcId);
                    String trackPath = JCUtils.findTrack(dir);
                    if (!TextUtils.isEmpty(trackPath)) {
                        Document trackDoc = getDocument(trackPath);
                        // Only fully signed signoffs get the handover data.
                        List<String> ids = getSignIdsFromTrack(trackDoc);
                        Map<String, String> fromTo = new HashMap<String, String>();
                        fromTo.put("from", fromUser);
                        fromTo.put("to", toUser);
                        // The track is written only when at least one handover attribute was set,
                        // which also decides the reported status.
                        boolean appended = appendHandover(trackDoc, ids, fromTo);
                        item.setMergeStatus(appended ? String.valueOf(STATUS_SUCCESS) : String.valueOf(STATUS_ERROR));
                        if (appended) {
                            JCXmlParser.serialize(trackDoc, trackPath);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * 在track中写入jcInstanceId
     *
     * @param jcId
     * @param jcInstanceId
     * @throws XPathExpressionException
     */
    public void jcInstanceId(String jcId, String jcInstanceId) throws XPathExpressionException {
        // Both arguments are required; the track root's jcInstanceId is created or overwritten and
        // the file written.
        if (!TextUtils.isEmpty(jcId) && !TextUtils.isEmpty(jcInstanceId)) {
            Log.d("TAG", "jcId= " + jcId + "\njcInstanceId= " + jcInstanceId);
            File jcDir = new File(JCGlobal.LMJC_WS_DIR, jcId);
            String track = JCUtils.findTrack(jcDir);
            Document trackDoc = getDocument(track);
            XPath xpath = JCXmlParser.getXPath();
            String expression = "//track";
            String jcInstanceIdExpression = expression + "/@jcInstanceId";
            Node trackNode = (Node) xpath.evaluate(expression, trackDoc, XPathConstants.NODE);
            if (trackNode != null) {
                Node jcInstanceIdNode = (Node) xpath.evaluate(jcInstanceIdExpression, trackDoc, XPathConstants.NODE);
                // An existing attribute is updated in place rather than added again.
                if (jcInstanceIdNode == null) {
                    ((Element) trackNode).setAttribute("jcInstanceId", jcInstanceId);
                } else {
                    jcInstanceIdNode.setNodeValue(jcInstanceId);
                }
                JCXmlParser.serialize(trackDoc, track);
            }
        }
    }

    /**
     * 记录开始时间,首次开始时间只写一次
     *
     * @param jcId
     * @param time 为空时取当前时间
     * @throws XPathExpressionException
     */
    public void beginTiming(String jcId, String time) throws XPathExpressionException {
        // Empty time means now, formatted as yyyy-MM-dd HH:mm:ss in the device's default time
        // zone.
        if (!TextUtils.isEmpty(jcId)) {
            if (TextUtils.isEmpty(time)) {
                Date date = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                time = format.format(date);
            }
            File jcDir = new File(JCGlobal.LMJC_WS_DIR, jcId);
            String track = JCUtils.findTrack(jcDir);
            Document trackDoc = getDocument(track);
            XPath xpath = JCXmlParser.getXPath();
            String expression = "//track";
            String firstTimeExpression = "//track/@firstBeginTime";
            Node trackNode = (Node) xpath.evaluate(expression, trackDoc, XPathConstants.NODE);
            if (trackNode != null) {
                Node firstBeginTimeNode = (Node) xpath.evaluate(firstTimeExpression, trackDoc, XPathConstants.NODE);
                // firstBeginTime is set once, or filled when present but empty, while
                // lastBeginTime is overwritten on every call.
                if (firstBeginTimeNode == null) {
                    ((Element) trackNode).setAttribute("firstBeginTime", time);
                } else {
                    String originTime = firstBeginTimeNode.getNodeValue();
                    if (TextUtils.isEmpty(originTime)) {
                        firstBeginTimeNode.setNodeValue(time);
                    }
                }
                ((Element) trackNode).setAttribute("lastBeginTime", time);
                JCXmlParser.serialize(trackDoc, track);
            }
        }
    }

    /**
     * 为指定uid的签字结点写入开始和结束时间
     *
     * @param jcId
     * @param endTime 为空时取当前时间
     * @param ids     签字结点的uid
     * @throws XPathExpressionException
     */
    public void endTiming(String jcId, String endTime, List<String> ids) throws XPathExpressionException {
        // Writes beginTime and endTime onto each signoff whose uid is listed, then writes the
        // track.
        if (!TextUtils.isEmpty(jcId)) {
            if (TextUtils.isEmpty(endTime)) {
                Date date = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                endTime = format.format(date);
            }
            File jcDir = new File(JCGlobal.LMJC_WS_DIR, jcId);
            String track = JCUtils.findTrack(jcDir);
            Document trackDoc = getDocument(track);
            XPath xpath = JCXmlParser.getXPath();
            String lastTimeExpression = "//track/@lastBeginTime";
            Node lastTimeNode = (Node) xpath.evaluate(lastTimeExpression, trackDoc, XPathConstants.NODE);
            // beginTime comes from the last beginTiming call; without one it is empty.
            String beginTime = "";
            if (lastTimeNode != null) {
                beginTime = lastTimeNode.getNodeValue();
            }
            String signOffPrefix = "//signoff[@uid='";
            String signOffSuffix = "']";
            // Signoffs are matched by uid, not by id; ids with no match are skipped, and the track
            // is written even if none matched.
            for (String id : ids) {
                String signOffExpression = signOffPrefix + id + signOffSuffix;
                Node signOffNode = (Node) xpath.evaluate(signOffExpression, trackDoc, XPathConstants.NODE);
                if (signOffNode != null) {
                    ((Element) signOffNode).setAttribute("beginTime", beginTime);
                    ((Element) signOffNode).setAttribute("endTime", endTime);
                }
            }
            JCXmlParser.serialize(trackDoc, track);
        }
    }

    /**
     * Collects JCItem ids in list order; a null list gives null.
     */
    public List<String> getAllUid(List<JCItem> items) {
        List<String> uidList = null;
        if (items != null) {
            uidList = new ArrayList<String>();
            for (int i = 0, len = items.size(); i < len; i++) {
                JCItem item = items.get(i);
                uidList.add(item.getId());
            }
        }
        return uidList;
    }

    // A319、A321使用A320的模板
    private String switchFleet(String fleet) {
        // Any value other than those two, including null, is returned unchanged.
        String tempFleet = fleet;
        if ("A319".equals(fleet) || "A321".equals(fleet)) {
            tempFleet = "A320";
        }
        return tempFleet;
    }

    /**
     * 取得卡中指定KEY的图片信息
     *
     * @param jcId
     * @param key
     * @return
     * @throws XPathExpressionException
     */
    public JCImageInfo getImageInfo(String jcId, String key) throws XPathExpressionException {
        // Returns image information for key, or null when an argument is empty or the card folder
        // is missing.
        JCImageInfo info = null;
        if (!TextUtils.isEmpty(jcId) && !TextUtils.isEmpty(key)) {
            File dir = new File(JCGlobal.LMJC_WS_DIR, jcId);
            if (dir.exists()) {
                // HTML cards treat the key itself as the image file name; the path is given
                // whether or not the file exists.
                if (hasJS(dir)) {
                    // html格式的卡直接以key作为图片名
                    info = new JCImageInfo();
                    info.setJcId(jcId);
                    info.setKey(key);
                    List<JCImageInfo.ImageInfo> imageInfos = new ArrayList<JCImageInfo.ImageInfo>();
                    String name = key;
                    File imageFile = new File(dir, name);
                    String path = imageFile.getAbsolutePath();
                    Log.e(TAG, "path = " + path);
                    JCImageInfo.ImageInfo imageInfo = new JCImageInfo.ImageInfo();
                    imageInfo.setName(name);
                    imageInfo.setKey(key);
                    imageInfo.setPath(path);
                    imageInfos.add(imageInfo);
                    info.setImageInfos(imageInfos);
                } else {
                    // XML cards are read from jc.xml by that fixed name, the name renameJc gives
                    // the card file.
                    File xmlFile = new File(dir, "jc.xml");
                    if (xmlFile.exists()) {
                        info = new JCImageInfo();
                        info.setJcId(jcId);
                        info.setKey(key);
                        String xmlPath = xmlFile.getAbsolutePath();
                        Document xmlDoc = getDocument(xmlPath);
                        String sheetOffPrefix = "//GRAPHIC[@KEY='";
                        String sheetOffSuffix = "']/SHEET";
                        // Example: key K1 gives //GRAPHIC[@KEY='K1']/SHEET; each matching SHEET
                        // becomes one ImageInfo.
                        String expression = sheetOffPrefix + key + sheetOffSuffix;
                        NodeList nodeList = (NodeList) JCXmlParser.getXPath()
                                .evaluate(expression, xmlDoc, XPathConstants.NODESET);
                        List<JCImageInfo.ImageInfo> imageInfos = null;
                        if (nodeList != null && nodeList.getLength() > 0) {
                            imageInfos = new ArrayList<JCImageInfo.ImageInfo>();
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                NamedNodeMap sheetNodeMap = nodeList.item(i).getAttributes();
                                if (sheetNodeMap != null) {
                                    JCImageInfo.ImageInfo imageInfo = new JCImageInfo.ImageInfo();
                                    for (int j = 0; j < sheetNodeMap.getLength(); j++) {
                                        Node attr = sheetNodeMap.item(j);
                                        String nodeName = attr.getNodeName();
                                        String nodeValue = attr.getNodeValue();
                                        if ("GNBR".equals(nodeName)) {
                                            // GNBR names the image, with its extension switched to
                                            // .jpg; the path is empty when that file is not in the
                                            // card folder.
                                            String imageName = switchImageOffSuffix(nodeValue);
                                            imageInfo.setName(imageName);
                                            File imageFile = new File(dir, imageName);
                                            if (imageFile.exists()) {
                                                String path = imageFile.getAbsolutePath();
                                                imageInfo.setPath(path);
                                            } else {
                                                imageInfo.setPath("");
                                            }
                                        } else if ("KEY".equals(nodeName) && imageInfo != null) {
                                            imageInfo.setKey(nodeValue);
                                        }
                                    }
                                    // Sheets without GNBR or KEY are still added, with those
                                    // fields unset.
                                    imageInfos.add(imageInfo);
                                }
                            }
                        }
                        // imageInfos stays null when no SHEET matches.
                        info.setImageInfos(imageInfos);
                    }
                }
            }
        }
        return info;
    }

    // 将图片名的后缀替换为.jpg
    private String switchImageOffSuffix(String imageName) {
        // Example: fig1.png becomes fig1.jpg; fig1.jpg and fig1 stay as they are, and a.jpg.bak is
        // kept too because it already contains .jpg.
        String newName;
        if (TextUtils.isEmpty(imageName)) {
            newName = "";
        } else {
            newName = imageName.trim();
            if (!newName.contains(".jpg") && newName.contains(".")) {
                int index = newName.lastIndexOf(".");
                newName = newName.substring(0, index) + ".jpg";
            }
        }
        return newName;
    }

    /**
     * commit writes synchronously; shared is set in the constructor, so an instance must exist
     * first.
     */
    public void setEnvironment(int env) {
        shared.edit().putInt("env", env).commit();
    }

    /**
     * Static so it can be read without an instance; reopening the preferences needs the Context
     * stored by the constructor, and the default is 0.
     */
    public static int getEnvironmont() {
        if (shared == null) {
            shared = mContext.getSharedPreferences(TAG, 0);
        }
        return shared.getInt("env", 0);
    }

    /**
     * Callback pair for card creation and opening, each given the card id.
     */
    public interface JCCardListener {
        void create(String jcNo);

        void open(String jcNo);
    }

}
