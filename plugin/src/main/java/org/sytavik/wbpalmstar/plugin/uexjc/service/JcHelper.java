/*
 * Uses ksoap2 SOAP calls to learn which card templates the server offers, and builds the JSON body
 * that asks to download them. updateTemplates reads local template files into JcTemplate entries
 * and wraps a request. It sends the request through execute, then getServerTemplates turns each
 * child SoapObject of the reply into a JcTemplate. makeDownReququest and makeDownTemplateJson
 * write the same two-element JSON array from two different model types. Apart from the key
 * constants the class has no fields, so calls share no state.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.service;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JcCardTemplate;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JcTemplate;

public class JcHelper {
	
	

	/**
	 * Property names read from each reply item in getServerTemplates.
	 */
	private static final String KEY_SOAP_JC_NO = "jcNo";
	private static final String KEY_SOAP_JC_INNER_VER = "jcInnerVer";
	/**
	 * Key of the style-version entry, which is always sent as "0" in the download JSON.
	 */
	private static final String KEY_JC_STYLE_VER = "styleVer";
	/**
	 * Keys for each template entry, and for the array that holds those entries, in the download
	 * JSON.
	 */
	private static final String KEY_DOWN_JC_NO = "jcID";
	private static final String KEY_DOWN_JC_INNER_VER = "innerVer";
	private static final String KEY_DOWN_JC = "jc";

	/**
	 * Sends a parameterless reqLastJC request to a fixed endpoint and returns the raw incoming
	 * body. A failed call is only logged, so the caller gets whatever bodyIn held and no
	 * exception.
	 */
	public static Object testDowloadTemplate(){
		String NAMESPACE = "http://schemas.xmlsoap.org/wsdl/soap/";
		String URL = "http://172.31.2.126/tdms/ws/lmjcReqLast?wsdl";// wsdl服务器的url
		String method = "reqLastJC";

		String SOAP_ACTION = NAMESPACE + method;

		SoapObject rpc = new SoapObject(NAMESPACE, method);

		SoapSerializationEnvelope bodyOut = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		bodyOut.bodyOut = rpc;
		// dotNet false keeps standard SOAP encoding instead of ksoap2's .NET-style qualified
		// parameters.
		bodyOut.dotNet = false;
		bodyOut.setOutputSoapObject(rpc);

		HttpTransportSE ht = new HttpTransportSE(URL);
		ht.debug = true;
		try {
			ht.call(SOAP_ACTION, bodyOut);
		} catch (Exception ex) {
			Log.w("Exception", ex);
		}

		  Object re = bodyOut.bodyIn;
		return re;
	
	}
	
	
	/**
	 * Returns the server's template list, or null when the reply has no properties. Transport and
	 * XML errors from execute propagate to the caller.
	 */
	public static List<JcTemplate> updateTemplates(String url,String methodNanmespace,String methodName) throws HttpResponseException, IOException, XmlPullParserException{
		//首先从本地取模板信息
		List<JcTemplate> lList = getLocalTemplates(JCGlobal.LMJC_TEMPLATE_DIR);
		// The List argument selects the private three-argument overload, which builds the request
		// from namespace and method alone.
		SoapObject soapObject = makeJcTemplate(methodNanmespace, methodName,lList);  
		// The cast assumes the response is a SoapObject; a primitive reply throws
		// ClassCastException here.
		SoapObject result = (SoapObject) execute(url, soapObject);
		List<JcTemplate> list = getServerTemplates(result);
		
		return list;
		
	}
	
	 /**生成下载模板的json数据*/
	public static String makeDownReququest(List<JcTemplate> templates) throws JSONException{
		String result = null;
		if (templates != null) {
			JSONArray jsonArray = new JSONArray();
			JSONArray tempArray = new JSONArray();
			for (int i = 0; i < templates.size(); i++) {
				JcTemplate template = templates.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(KEY_DOWN_JC_INNER_VER, template.getInnerVer());
				jsonObject.put(KEY_DOWN_JC_NO, template.getJcID());
				tempArray.put(jsonObject);
			}
			JSONObject tempObj = new JSONObject();
			tempObj.put(KEY_DOWN_JC, tempArray);
			JSONObject styleObj = new JSONObject();
			styleObj.put(KEY_JC_STYLE_VER, "0");
			// The style entry goes first and the template entry second, so the array always has
			// exactly two elements.
			jsonArray.put(styleObj);
			jsonArray.put(tempObj);
			result = jsonArray.toString();
		}
		return result;
		
	}
	
	
	 /**生成下载模板的json数据*/
	public static String makeDownTemplateJson(List<JcCardTemplate> templates) throws JSONException{
		String result = null;
		if (templates != null) {
			JSONArray jsonArray = new JSONArray();
			JSONArray tempArray = new JSONArray();
			for (int i = 0; i < templates.size(); i++) {
				JcCardTemplate template = templates.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(KEY_DOWN_JC_INNER_VER, template.getJcInnerVer());
				jsonObject.put(KEY_DOWN_JC_NO, template.getJcNo());
				tempArray.put(jsonObject);
			}
			JSONObject tempObj = new JSONObject();
			tempObj.put(KEY_DOWN_JC, tempArray);
			JSONObject styleObj = new JSONObject();
			styleObj.put(KEY_JC_STYLE_VER, "0");
			jsonArray.put(styleObj);
			jsonArray.put(tempObj);
			result = jsonArray.toString();
		}
		return result;
		
	}

	void downloadTemplate(String url){
		
	}
	
	
    /**
     * Builds a bare request from namespace and method name.
     */
    private static SoapObject makeJcTemplate(String namespace, String methodance,List<JcTemplate> mList){
		
		SoapObject soapRequest = new SoapObject(namespace,methodance);
		return soapRequest;
	}
	
	
	/**
	 * Turns each file name in the folder into a template. Returns null when folder is null, cannot
	 * be listed, or holds no files.
	 */
	private static List<JcTemplate> getLocalTemplates(String folder){
		List<JcTemplate> list = null;
		if (folder != null) {
			File tempFolder = new File(folder);
			File files[] = tempFolder.listFiles();
			if (files != null && files.length > 0) {
				list = new ArrayList<JcTemplate>();
				for (int i = 0; i < files.length; i++) {
					JcTemplate template = new JcTemplate();
					String fileName = files[i].getName();
					// Example: 1234_5 gives ID 1234 and version 5, while 1234.xml, which has no
					// underscore, gives ID 1234.xml and version -1.
					if (fileName.contains("_")) {
						String[] keys = fileName.split("_");
						String id = "";
						String innerVer = "";
						// split drops trailing empty parts, so abc_ yields one element and leaves
						// ID and version empty. a_b_c keeps only a and b.
						if (keys != null && keys.length > 1) {
							id = keys[0];
							innerVer = keys[1];
						}
						template.setJcID(id);
						template.setInnerVer(innerVer);
					} else {
						template.setJcID(fileName);
						template.setInnerVer("-1");
					}
					list.add(template);
				}
			}
		}
		return list;
	}


	/**
	 * Sends a parameterless reqLastJC call to a fixed endpoint with a null SOAP action and
	 * converts the reply with getServerTemplates. Unlike testDowloadTemplate, it lets transport
	 * and parse errors propagate.
	 */
	public static List<JcTemplate> getTemplate() throws HttpResponseException,
			IOException, XmlPullParserException {
		SoapObject soapObject = new SoapObject("http://schemas.xmlsoap.org/wsdl/soap/", "reqLastJC");  
        //设置堆栈等级版本.  
        int version = SoapEnvelope.VER11;  
        //创建 SoapSerializationEnvelope  
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(version);  
        //设置请求  
        envelope.setOutputSoapObject(soapObject);  
          
        HttpTransportSE httpTransportSE = new HttpTransportSE("http://172.31.2.126/tdms/ws/lmjcReqLast?wsdl");  
        httpTransportSE.call(null, envelope);  
          
        SoapObject res = (SoapObject)envelope.getResponse();  
        return getServerTemplates(res);
	}
	
	/**
	 * Maps each child that is itself a SoapObject to a template built from its jcInnerVer and jcNo
	 * properties, and skips primitive children. Returns null for a null reply or one with no
	 * properties, and an empty list when no child is a SoapObject.
	 */
	public static List<JcTemplate> getServerTemplates(SoapObject result){
		List<JcTemplate> list = null;
		if (result != null) {
			int count = result.getPropertyCount();
			if (count > 0) {
				list = new ArrayList<JcTemplate>();
				for (int i = 0; i < count; i++) {
					JcTemplate jcTemplate = new JcTemplate();
					Object item = result.getProperty(i);
					if (item instanceof SoapObject) {
						SoapObject so = (SoapObject) item;
						String innerVer = so.getPropertyAsString(KEY_SOAP_JC_INNER_VER);
						String jcNo = so.getPropertyAsString(KEY_SOAP_JC_NO);
						jcTemplate.setInnerVer(innerVer);
						jcTemplate.setJcID(jcNo);
						list.add(jcTemplate);
					}
					
				}
			}
		}
		return list;
	}
	
	/**
	 * 生成一个实体的soapObject. 用于soap远程调用中,所要传递的参数.
	 * @param properties  实体书序包含的键值对
	 * @param attribute 对象的属性,PS:一般都是一样的 
	 * @return
	 */
	public static SoapObject makeJcTemplate(String namespance,
			String methond,Map<String, String> properties,Map<String,
			String> attribute){
		// Adds every properties entry as a request property in the map's iteration order, so pass
		// an ordered map if the server expects a parameter order. Attribute entries go through
		// addAttributeIfValue, which skips null values. Either map may be null.
		SoapObject request = new SoapObject(namespance, methond);
		if (properties != null) {
			Iterator<Entry<String, String>> iterator = properties.entrySet().iterator();
			while(iterator.hasNext()){
				Entry<String, String> entry = iterator.next();
				request.addProperty(entry.getKey(), entry.getValue());
			}
		}
		if (attribute != null) {
			Iterator<Entry<String, String>> attIterator = attribute.entrySet().iterator();
			while(attIterator.hasNext()){
				Entry<String, String> entry = attIterator.next();
				request.addAttributeIfValue(entry.getKey(), entry.getValue());
			}
		}
	
		return request;
	}
	/**
	 * 执行soap远程调用,,返回的是soapObject对象
	 * @param url 请求地址
	 * @param paramsObj 请求的soapObject对象,其中就包含了,请求的方法,请求的参数,以及参数的值
	 * @return 返回服务端的返回结果
	 * @throws HttpResponseException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static Object execute(String url, SoapObject paramsObj) throws HttpResponseException, IOException, XmlPullParserException {
		// Wraps the request in a SOAP 1.1 envelope and posts it with a null SOAP action.
		SoapSerializationEnvelope bodyOut = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		bodyOut.bodyOut = paramsObj;
		new HttpTransportSE(url).call(null, bodyOut);
		// getResponse gives the body content, a SoapObject or a primitive. A SOAP fault is thrown
		// as SoapFault, which is an IOException, hence the declared throws.
		return bodyOut.getResponse();
	}




	
	
	
   
}
