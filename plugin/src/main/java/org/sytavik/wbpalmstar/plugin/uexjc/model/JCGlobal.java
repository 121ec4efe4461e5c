/*
 * Central store of fixed values for the plugin: integer result codes, short code strings, XML
 * element and attribute names, file names and suffixes, and directory paths on external storage.
 * The class has no methods and no instance state; every member is a static final field that other
 * code reads directly. Most values are literals. The storage paths are different: they are worked
 * out once, when the class is first loaded, from the external storage root and
 * JCService.getEnvironmont(), and each path is built from the ones declared above it.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import android.os.Environment;

import java.io.File;

import org.sytavik.wbpalmstar.plugin.uexjc.JCService;

/**
 * Every field whose value is a plain literal is a compile-time constant, so Java copies its value
 * into each class that uses it. If you change one, recompile those classes too. SD_CARD and the
 * LMJC_* paths are computed at load time, so they are not copied this way.
 */
public class JCGlobal {
	/**
	 * The result codes are plain ints 0, 1 and 2 rather than an enum, so the compiler will not
	 * stop any other int from being passed where one of these is expected.
	 */
	public final static int STATUS_FAILED= 0;//返回失败
	public final static int STATUS_SUCESS= 1;//返回成功
	public final static int STATUS_CANCELED = 2;//取消操作

	public final static String GRAPHIC = "GRAPHIC";//图像节点名
	public final static String GRAPHIC_KEY = "KEY";//图像文件夹前缀（图像节点属性id）
	public final static String GRAPHIC_SHEET = "SHEET";//图像文件夹中间值（sheet节点属性id）
	public final static String GRAPHIC_GNBR = "GNBR";//图像文件夹结尾值（图像引用Id 属性id）

	/**
	 * Both extensions include their leading dot, so they can be appended straight to a base name,
	 * e.g. "p1" + GRAPHIC_JPG gives "p1.jpg".
	 */
	public final static String GRAPHIC_TIF = ".tif";
	public final static String GRAPHIC_JPG = ".jpg";
	public final static String GRAPHIC_SEPARATOR = ".";//图像分隔符

	public final static String SEPARATOR_1 = "-";//分隔符
	public final static String SEPARATOR_2 = "_";//分隔符
	public final static String SEPARATOR_3 = "~";//分隔符
	public final static String FLEET_A319 = "A319";//320机队
	public final static String FLEET_A320 = "A320";//320机队
	public final static String FLEET_A321 = "A321";//321机队
	public final static String FLEET_B777 = "B777";//777机队
	public final static String FLEET_PR    = "PR";//jc选择后缀
	public final static String FLEET_PO    = "PO";//jc选择后缀
	public final static String FLEET_KPO   = "KPO";//jc选择后缀MRBR
	/**
	 * "PO-ER" is the same text as FLEET_PO, SEPARATOR_1 and FLEET_ER joined in that order, and
	 * "KPO-ER" follows the same pattern with FLEET_KPO.
	 */
	public final static String FLEET_PO_ER = "PO-ER";//jc选择后缀
	public final static String FLEET_KPO_ER = "KPO-ER";//jc选择后缀MRBR
	public final static String FLEET_ER    = "ER";//jc选择后缀


	/**
	 * Card type codes PR and PO have the same text as the fleet suffixes FLEET_PR and FLEET_PO, so
	 * a string comparison cannot tell which of the two a value came from.
	 */
	public static final String CARD_TYPE_PR = "PR";//卡种代码
	public static final String CARD_TYPE_PO = "PO";//卡种代码
	public static final String CARD_TYPE_GGY = "GGY";//卡种代码
	public static final String CARD_TYPE_MO = "MO";//卡种代码
	public static final String CARD_TYPE_RNP = "RNP";//卡种代码
	public static final String CARD_TYPE_BJ = "BJ";//卡种代码
	public static final String CARD_TYPE_WK = "WK";
	public static final String CARD_TYPE_ZJ = "ZJ";
	public static final String CARD_TYPE_TR = "TR";
	public static final String CARD_TYPE_TRG = "TRG";
	public static final String CARD_TYPE_PRG = "PRG";
	public static final String CARD_TYPE_POG = "POG";
	public static final String CARD_TYPE_VIP = "VIP";

	public static final String OPERATOR_CEA = "CEA";
	public static final String OPERATOR_SHA = "SHA";
	public static final String OPERATOR_CES = "CES";
	public static final String OPERATOR_YNA = "YNA";

	public static final String CHECKED = "CHECKED";

	public static final String FILE_NAME_INSTANCES = "instances";//缓存jc卡文件夹
	public static final String FILE_NAME_STYLE = "style";//样式缓存文件夹
	/**
	 * Built with File.separator, so on Android it reads "html/html".
	 */
	public static final String SUB_HTML_PATH = "html"+File.separator+"html";//图像的其他路径格式
	public static final String FILE_NAME_TEMPLATES = "templates";//模板缓存文件夹
	/**
	 * FILE_NAME_TRACK and TRACK_XML hold the same text "track.xml", and FILE_NAME_JC and JC_XML
	 * both hold "jc.xml"; editing one of a pair leaves the other unchanged.
	 */
	public static final String FILE_NAME_TRACK = "track.xml";//jc卡记录
	public static final String FILE_NAME_TRACK_FULL = "track-full.xml";
	public static final String FILE_NAME_CEP = "CEP";//其他文件夹名称
	public static final String FILE_NAME_SELF = "SELF";
	public static final String FILE_NAME_VERSION = "version";//存放版本号
	public static final String FILE_NAME_PICTURE = "picture.html";//模板文件名
	public static final String FILE_NAME_INFO = "info.xml";//缓存的jc卡列表
	public static final String FILE_NAME_JC = "jc.xml";//返回给一体机的jc数据（格式待定？）
	public static final String FILE_NAME_README = "readme.txt";//缓存文件说明
	public static final String FILE_NAME_JC_TASK = "jcTask.json";//缓存JC卡交接

	public static final String HTML = "html";
	public static final String JC_XML = "jc.xml";//traveller卡查看数据和签名的路径
	public static final String JC_HTML = "jc.html";//模板结合卡XML生成的网页路径
	public static final String JC_VALUE = "jc-value.txt";

	public static final String FILE_PREFIX_FILE = "file://";//文件夹标示符 file://
	public static final String FILE_PREFIX_MJC = "mjc";//文件夹标示符 mjc

	public static final String FILE_SUFFIX_XML = ".xml";//实例卡文件后缀
	public static final String FILE_SUFFIX_HTML = ".html";//模板文件后缀
	public static final String FILE_SUFFIX_JS = ".js";//js文件后缀
	public static final String FILE_SUFFIX_JSON = ".json";//json文件后缀

	public static final String FILE_SUFFIX_XSL = ".xsl";//xslt文件后缀
	public static final String FILE_SUFFIX_ZIP = ".zip";//zip文件后缀
	public static final String FILE_SUFFIX_EN = ".en";//en文件后缀
	/**
	 * Joined after GRAPHIC_SEPARATOR it yields ".txt"; on its own it only matches the text after a
	 * dot.
	 */
	public static final String FILE_SUFFIX_TXT = "txt";//txt文件后缀（不带点）


	public static final String TRACK_XML = "track.xml";//jc卡签名信息

	/**
	 * Not a compile-time constant. It is evaluated once, when JCGlobal is first loaded, by asking
	 * Environment for the external storage root, and every LMJC_* path below starts from this
	 * string.
	 */
	public static final String SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Static fields are set in declaration order, so SD_CARD already holds its value here, and
	 * getEnvironmont() is read only this once. With storage at /sdcard, a return of 1 gives
	 * "/sdcard/lmjc" and any other value gives "/sdcard/lmjcTest". A later change of environment
	 * does not move these paths for the rest of the process.
	 */
	public static final String LMJC_DIR = SD_CARD + File.separator + (JCService.getEnvironmont() == 1 ?"lmjc":"lmjcTest");
	public static final String LMJC_STYLE_DIR = LMJC_DIR + File.separator + "lmjc-style";
	public static final String LMJC_INSTANCES_DIR = LMJC_DIR + File.separator + "lmjc-instances";
	public static final String LMJC_TEMPLATE_DIR = LMJC_DIR + File.separator + "lmjc-template";
	/**
	 * One level below LMJC_TEMPLATE_DIR, e.g. "/sdcard/lmjc/lmjc-template/templates", and a
	 * sibling of LMJC_TEMPLATE_CURRENT_DIR.
	 */
	public static final String LMJC_TEMPLATE = LMJC_TEMPLATE_DIR + File.separator + "templates";//模板缓存文件夹
	public static final String LMJC_TEMPLATE_CURRENT_DIR = LMJC_TEMPLATE_DIR + File.separator + "current";
	public static final String LMJC_TASK = LMJC_DIR + File.separator + "lmjc-task";
	public static final String LMJC_WS_DIR = LMJC_DIR + File.separator + "lmjc-ws";
	public static final String LMJC_SEND = LMJC_DIR + File.separator + "lmjc-send";
	public static final String LMJC_RECEIVE = LMJC_DIR + File.separator + "lmjc-receive";
	public static final String LMJC_UPLOAD = LMJC_DIR + File.separator + "lmjc-upload";

	public static final String LMJC_DOWN = LMJC_DIR + File.separator + "lmjc-down";
	public static final String LMJC_CACHE = LMJC_DIR + File.separator + "lmjc-cache";
	/**
	 * Its last two parts are joined with a literal "/" rather than File.separator, giving LMJC_DIR
	 * + "/lmjc-cache/MJCModel", a folder inside LMJC_CACHE.
	 */
	public static final String LMJC_CACHE_MODEL = LMJC_DIR + File.separator + "lmjc-cache/MJCModel";
	/**
	 * These two sit under LMJC_WS_DIR, not directly under LMJC_DIR, e.g.
	 * "/sdcard/lmjc/lmjc-ws/jc-card".
	 */
	public static final String LMJC_JC_CARD = LMJC_WS_DIR + File.separator + "jc-card";
	public static final String LMJC_JC_INSTANCES = LMJC_WS_DIR + File.separator + "jc-instance";

	public static final String TYPE_LMJC = "LMJC";

	/**
	 * Names here are matched exactly as written, so NODE_KEY_TRACK_UID ("uid") and NODE_KEY_UID
	 * ("UID") refer to different names, since XML names are case-sensitive.
	 */
	public static final String NODE_KEY_HISTORY = "history";
	public static final String NODE_KEY_TRACK = "track";
	public static final String NODE_KEY_TRACK_SIGNOFF = "signoff";
	public static final String NODE_KEY_USER = "user";

	public static final String NODE_KEY_REFERENCE_SIGNOFF_ID = "REFERENCE-SIGNOFF-ID";
	public static final String NODE_KEY_TRACK_UID = "uid";
	public static final String NODE_KEY_HANDOVER = "handover";
	public static final String NODE_KEY_ENTRY = "ENTRY";
	public static final String NODE_KEY_FROM = "from";
	public static final String NODE_KEY_TO = "to";
	public static final String NODE_KEY_INFO = "info";
	public static final String NODE_KEY_FIRST_BEGIN_TIME = "firstBeginTime";

	public static final String NODE_KEY_LAST_BEGIN_TIME = "lastBeginTime";
	public static final String NODE_KEY_BEGIN_TIME = "beginTime";
	public static final String NODE_KEY_END_TIME = "endTime";
	public static final String NODE_KEY_USER_ID = "userId";
	public static final String NODE_KEY_USER_TYPE = "userType";
	public static final String NODE_KEY_CLOSED = "closed";
	public static final String NODE_KEY_FINAL = "final";
	public static final String NODE_KEY_WO_NO = "woNo";
	public static final String NODE_KEY_JC_INSTANCE_ID = "jcInstanceId";
	public static final String NODE_KEY_SAP_ID = "sap_id";
	public static final String NODE_KEY_LIST1 = "LIST1";
	public static final String NODE_KEY_DEL_USER = "delUser";
	public static final String NODE_KEY_ID = "id";
	public static final String NODE_KEY_UID = "UID";
	public static final String NODE_KEY_CK_LEVEL = "CK-LEVEL";
	public static final String NODE_KEY_TOPIC = "TOPIC";
	public static final String NODE_KEY_TABLE = "TABLE";
	public static final String NODE_KEY_TGROUP = "TGROUP";
	public static final String NODE_KEY_TBODY = "TBODY";
	public static final String NODE_KEY_ROW = "ROW";
	public static final String NODE_KEY_SELECTION = "SELECTION";
	public static final String NODE_KEY_SELECTION_ITEM = "SELECTION-ITEM";
	public static final String NODE_KEY_SIGNOFF = "SIGNOFF";
	public static final String NODE_KEY_SIGNOFF_ID = "SIGNOFF-ID";
	public static final String NODE_KEY_REAL_SIGN = "REAL-SIGN";
	public static final String NODE_VALUE_Y = "Y";
	public static final String NODE_VALUE_MECH = "MECH";
	public static final String NODE_VALUE_INSP = "INSP";
	public static final String NODE_VALUE_VERF = "VERF";
	public static final String NODE_KEY_RECORD = "RECORD";
	public static final String NODE_KEY_RECORD_LINE = "RECORD-LINE";
	public static final String NODE_KEY_JC_DATE = "JC-DATE";
	public static final String NODE_KEY_JC_FLIGHT_NO = "JC-FLIGHT-NO";
	public static final String NODE_KEY_JC_AIR_REG_NO = "JC-AIR-REG-NO";
	/**
	 * The text used in matching is "JC-AC-MANHOUR", so search on that string as well as on the
	 * constant's name.
	 */
	public static final String NODE_KEY_JC_AC_MAINHOUR = "JC-AC-MANHOUR";
	public static final String NODE_KEY_JC_EX_UNIT = "JC-EX-UNIT";
	public static final String NODE_KEY_JC_OPERATOR = "JC-OPERATOR";
	public static final String NODE_KEY_JC_OPERATORS = "JC-OPERATORS";
	public static final String NODE_KEY_JC_STATION = "JC-STATION";
	public static final String NODE_KEY_FILE = "file";
	public static final String NODE_KEY_STEP = "STEP";
	public static final String NODE_KEY_LMJC_HEADER = "LMJC-HEADER";
	public static final String NODE_KEY_HO = "ho";

}
