/*
 * Reads, builds, edits and writes XML documents with DOM and XPath, and runs XSLT transforms
 * through Saxon. SIGNOFF ids read from a source file are passed to createTrack, which builds a
 * track document with one signoff element per id. updateTrack, resetTrack and the private helpers
 * then find signoffs by their id attribute and append or rewrite their history/user and final
 * children. Most methods share one lazily created XPath held in a static field, while some helpers
 * build a fresh one per call. Failures are printed and become null, false, STATUS_FAILED or a
 * silent return, so callers must check results.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.jc;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.sf.saxon.TransformerFactoryImpl;

import nu.xom.Serializer;
import nu.xom.converters.DOMConverter;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class JCXmlParser {

	 /**
	  * Result codes returned by closeCard.
	  */
	 public static final int STATUS_SUCESS = 1;
	 public static final int STATUS_FAILED = 0;
	/**
	 * Filled on first use by getXPath; methods that read this field directly must call getXPath
	 * before they do.
	 */
	private static XPath mXPath = null;
	static{
		// Runs once at class load, before any XPathFactory lookup here, and maps Saxon's
		// XPathFactoryImpl to the Saxon object-model URI; only lookups that name that URI read
		// this property.
		System.setProperty("javax.xml.xpath.XPathFactory:http://saxon.sf.net/jaxp/xpath/om", "net.sf.saxon.xpath.XPathFactoryImpl");
	}
	/**
	 * 获取xpath
	 * @return
	 */
	 public static XPath getXPath() {
		// Created once, then reused, so every caller shares one XPath instance.
		if(mXPath == null){
		     mXPath = XPathFactory.newInstance().newXPath();
		}
		return mXPath;
	}
	
	/**
	 * 取出jc中所有的id，以字符串列表的方式
	 * @param xmlPath jc部分的文件路径
	 * @return
	 */
	public static List<String> getIdsFromJC(String xmlPath){
		// Selects the UID attribute of every SIGNOFF element anywhere in the file, in document
		// order.
		String idExpression = "//SIGNOFF/@UID";
		NodeList nodelist = null;
		try {
			Document doc = JCXmlParser.parseXml(xmlPath);
			// Called only to fill mXPath, which the next line reads.
			getXPath();
			nodelist = (NodeList) mXPath.evaluate(idExpression, doc, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		// Returns null both when evaluation failed and when no SIGNOFF has a UID, never an empty
		// list.
		if(nodelist != null){
			List<String> list = new ArrayList<String>();
			int length = nodelist.getLength();
			if(length > 0){
				for(int i=0; i<length; i++){
					Node node = nodelist.item(i);
					String id = node.getNodeValue();
					list.add(id);
				}
				return list;
			}
		}
		return null;
	}
	
	/**
	 * 创建track文档
	 * @param outPath 未使用
	 * @param idList 所有signOff的id
	 * @return
	 */
	public static Document createTrack(String outPath, List<String> idList){
		try{
			// Builds a track root holding one signoff per non-empty id, each with an id attribute
			// and empty handover and history children, in list order. Null or empty ids are
			// skipped and duplicate ids give duplicate signoffs; for example ["A", ""] yields one
			// signoff with id A.
			Document doc = createDocument();
			Element track = doc.createElement("track");
			if(idList != null){
				for(int index=0; index < idList.size(); index++){
					String id = idList.get(index);
					if(!TextUtils.isEmpty(id)){
						Element signoff = doc.createElement("signoff");
						Attr uid = doc.createAttribute("id");
						uid.setTextContent(id);
						Element handover = doc.createElement("handover");
						Element history = doc.createElement("history");
						signoff.setAttributeNode(uid);
						signoff.appendChild(handover);
						signoff.appendChild(history);
						track.appendChild(signoff);
					}
				}
			}
			// The root is attached after its children are built; a null idList still gives an
			// empty track element.
			doc.appendChild(track);
			return doc;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 更新处理过程文档(track)
	 * @param track 处理过程文档
	 * @param userName 操作用户的id
	 * @param idAndNewFilePath table：{sign_off_id：processfile}
	 */
	public static void updateTrack(Document track, String userName, Map<String, String> idAndNewFilePath){
		// For each map entry, a user element with id and file is appended to that signoff's
		// history, then its final element is created or updated with the same file. Ids that match
		// no signoff change nothing, and a null track is ignored.
		if(track != null){
			try{
				/**
				 * user:{
				 * 		id :  ,
				 * 		file: ，
				 * }
				 * final{
				 * 	 file ：, 
				 * }
				 */
				for(String sign_off_id : idAndNewFilePath.keySet()){
					String newFilePath = idAndNewFilePath.get(sign_off_id);
					Map<String, String> userInfo = new HashMap<String, String>();
					userInfo.put("id", userName);
					userInfo.put("file", newFilePath);
					Map<String, String> finalInfo = new HashMap<String, String>();
					finalInfo.put("file", newFilePath);
					appendUser(track, sign_off_id, userInfo);
					appendFinal(track, sign_off_id, finalInfo);
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends one new user element carrying every userAttr entry as attributes; earlier users
	 * stay, so history grows by one per call.
	 */
	private static void appendUser(Document doc, String signoffId, Map<String,String> userAttr){
		XPath xpath = XPathFactory.newInstance().newXPath();
		try {
			// The id sits inside single quotes in the expression, so it is compared as an exact
			// string.
			Node signoffNode = (Node) xpath.evaluate("//signoff[@id='"+signoffId+"']", doc, XPathConstants.NODE);
			if(signoffNode != null){
				Node historyNode = (Node) xpath.evaluate("//signoff[@id='"+signoffId+"']/history", doc, XPathConstants.NODE);
				// A signoff built by createTrack already has history; one built elsewhere may not.
				if(historyNode == null){
					//如果当前节点没有history节点的时候，应该动态创建一个
					historyNode = doc.createElement("history");
					signoffNode.appendChild(historyNode);
				}
				if(historyNode != null){
					historyNode.appendChild(createNode(doc, "user", userAttr));
				}
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds a final element when the signoff has none; otherwise overwrites each existing attribute
	 * named by a key of finalAttr, so final file="a.xml" with {file: "b.xml"} becomes
	 * file="b.xml".
	 */
	private static void appendFinal(Document doc, String signoffId, Map<String, String> finalAttr){
		XPath xpath = getXPath();
		try {
			Node signoffNode = (Node) xpath.evaluate("//signoff[@id='"+signoffId+"']", doc, XPathConstants.NODE);
			// Looked up before any change, so a final appended below is not reused within this
			// call.
			Node finalNode = (Node) xpath.evaluate("//signoff[@id='"+signoffId+"']/final", doc, XPathConstants.NODE);
			if(signoffNode != null && finalAttr != null){
				if(finalNode == null){
					signoffNode.appendChild(createNode(doc, "final", finalAttr));
				}else{
					for(String key : finalAttr.keySet()){
						String value = finalAttr.get(key);
						finalNode.getAttributes().getNamedItem(key).setTextContent(value);
					}
				}
				
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建节点
	 * @param doc 文档
	 * @param nodeName
	 * @param attrs
	 * @return
	 */
	public static Element createNode(Document doc ,String nodeName, Map<String, String> attrs){
		// Attributes are added in the map's iteration order, and setAttribute replaces any
		// attribute of the same name.
		Element element = doc.createElement(nodeName);
		for(String key : attrs.keySet()){
			String value = attrs.get(key);
			element.setAttribute(key, value);
		}
		return element;
	}
	
	/**
	 * create document
	 * @return
	 */
	public static Document createDocument(){
		Document doc = null;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			doc = builder.newDocument();
		}catch(Exception e){
			// Returns null on failure, which callers such as createTrack then use inside their own
			// try.
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * 格式化 xml
	 * @param doc
	 * @return whether the file was written
	 */
	public static boolean serialize(Document doc, String outPath){
		// A null or empty path writes nothing and returns false.
		if(!TextUtils.isEmpty(outPath)){
			FileOutputStream out = null;
			try{
				out = new FileOutputStream(outPath);
				// The DOM is first converted to a XOM document, since Serializer writes XOM nodes;
				// setIndent(4) indents nested elements by four spaces and setMaxLength(64) wraps
				// lines near 64 characters where whitespace allows.
				Serializer serializer = new Serializer(out);
				serializer.setIndent(4);
				serializer.setMaxLength(64);
				serializer.write(DOMConverter.convert(doc));
				// True means the write call completed; a later failure to close the stream is only
				// printed.
				return true;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				close(out);
			}
		}
		return false;
	}
	/**
	 * 获取所有SINGNOFF的id
	 * @param doc
	 * @return
	 */
	public static List<String> getSingoffIds(Document doc){
		// Works like getIdsFromJC on an already parsed document, but selects a lowercase uid
		// attribute; XPath names are case-sensitive, so the two match different attributes.
		// Returns null for a null document, no matches or an error.
		if(doc != null){
			try {
				XPath xpath = XPathFactory.newInstance().newXPath();
				NodeList nodeList = (NodeList) xpath.evaluate("//SIGNOFF/@uid", doc,XPathConstants.NODESET);
				int len = nodeList.getLength();
				if(len > 0){
					List<String> ids = new ArrayList<String>();
					for(int index=0 ; index<len; index++){
						Node node = nodeList.item(index);
						String id = node.getNodeValue();
						ids.add(id);
					}
					return ids;
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		
		}
		return null;
	}
	
	/**
	 * 查看是否有结论
	 * @param doc
	 * @return
	 */
	public static boolean hasFinalNode(Document doc){
		if(doc != null){
			XPath xpath = getXPath();
			try {
				// Selects every signoff that has at least one final child.
				String singoffExpress = "//signoff[child::final]";
				NodeList singoffNodes = (NodeList) xpath.evaluate(singoffExpress, doc, XPathConstants.NODESET);
				for(int index=0; index<singoffNodes.getLength(); index++){
					Node n = singoffNodes.item(index);
					Node id = n.getAttributes().getNamedItem("id");
					// This RuntimeException is not caught by the XPathExpressionException handler
					// below, so it reaches the caller.
					if(id == null){
						throw new RuntimeException("没有id属性");
					}
					String idValue = id.getNodeValue();
					String dupicationExpress = "count(//signoff[@id='"+idValue+"' and child::final])";
					// The count comes back as a string, such as "2", and is parsed by
					// Integer.valueOf.
					String duplicationNum = (String) xpath.evaluate(dupicationExpress, doc, XPathConstants.STRING);
					Integer num = Integer.valueOf(duplicationNum);
					if(num > 0){
						return true;
					}
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		}
		// False for a null document, no signoff with a final, or an XPath failure.
		return false;
	}
	
	/**
	 * 用childDoc中的A节点替换parentDoc中的B节点
	 * @param parentDoc 父文档
	 * @param parentExpression 父节点xpath取值表达式
	 * @param childDoc 子文档
	 * @param childExpress 子节点xpath表达式
	 */
	public static void appendChildToParent(Document parentDoc, String parentExpression, Document childDoc, String childExpress){
		if(parentDoc != null && childDoc != null){
			try {
				// Replaces the first node matched in parentDoc with a deep copy of the first node
				// matched in childDoc.
				Node parentNode = (Node) getXPath().evaluate(parentExpression, parentDoc, XPathConstants.NODE);
				Node childNode = (Node) getXPath().evaluate(childExpress, childDoc, XPathConstants.NODE);
				// The node is imported because a node owned by another Document cannot be inserted
				// directly; childDoc is left unchanged.
				Node ns = parentDoc.importNode(childNode, true);
				// If parentExpression matches nothing, parentDoc is not changed.
				if(parentNode != null){
					parentNode.getParentNode().replaceChild(ns, parentNode);
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 解析xml
	 * @param xmlPath
	 */
	public static  Document parseXml(String xmlPath){
		Document doc = null;
		FileInputStream in = null;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//不加载外部实体
			try{
				// Stops the parser from reading files or URLs named by entity declarations; a
				// parser that rejects these features throws ParserConfigurationException, which is
				// ignored so parsing still goes ahead with its defaults.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(ParserConfigurationException ignored){
			}
			DocumentBuilder builder = dbf.newDocumentBuilder();
			in = new FileInputStream(new File(xmlPath));
			doc = builder.parse(in);
		}catch(Exception e){
			// Any read or parse failure yields a null document.
			e.printStackTrace();
		}finally{
			// Closed in finally so the file is released even when parsing throws.
			close(in);
		}
		return doc;
	}

	/**
	 * 转换xml
	 * @param xmlPath
	 * @param xslPath
	 * @param outPath
	 * @param sparameter
	 * @param loader
	 */
	public static void transform(String xmlPath, String xslPath, String outPath,  Map<String,String> sparameter, ClassLoader loader){
		
		TransformerFactory tfactory = null;
		FileInputStream xslIn = null;
		FileInputStream xmlIn = null;

		try {
			try{
				// A null loader makes JAXP search the thread context class loader; if that cannot
				// load Saxon's factory, the lookup is retried with the caller's loader.
				tfactory = TransformerFactoryImpl.newInstance("net.sf.saxon.TransformerFactoryImpl",null);
			}catch(TransformerFactoryConfigurationError e){
				tfactory = TransformerFactoryImpl.newInstance("net.sf.saxon.TransformerFactoryImpl", loader);
			}
			xslIn = new FileInputStream(new File(xslPath));
			StreamSource xsl = new StreamSource(xslIn);
			// The stylesheet is compiled before parameters are set; parameters apply to this
			// transformer only.
			Transformer transformer = tfactory.newTransformer(xsl);
			if(transformer != null){
				// Output is written as UTF-8 whatever encoding the stylesheet's own output
				// settings name.
				transformer.setOutputProperty("encoding","utf-8");
				if(sparameter != null && sparameter.size() > 0){
					for(String key : sparameter.keySet()){
						// Each value is passed as a string, so {"lang": "en"} binds $lang to "en"
						// when the stylesheet declares that parameter.
						transformer.setParameter(key, sparameter.get(key));
					}
				}
				xmlIn = new FileInputStream(xmlPath);
				StreamSource source = new StreamSource(new InputStreamReader(xmlIn));
				// A StreamResult on a File creates outPath or overwrites it.
				transformer.transform(source, new StreamResult(new File(outPath)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed even if the transform fails; close skips one that was never
			// opened.
			close(xslIn);
			close(xmlIn);
		}
	}

	/**
	 * Swallows close errors so cleanup in finally blocks never throws.
	 */
	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 重置值
	 * @param track 
	 * @param idAndModifyFileName id map
	 */
	public static void resetTrack(Document track,String  id, Map<String, String> idAndModifyFileName){
		// For each signoff id in the map, removes its final element and rewrites the last user in
		// its history with the new file name and id as delUser. A null track or a null or empty
		// map does nothing.
		if(track != null && idAndModifyFileName != null && !idAndModifyFileName.isEmpty()){
			try {      
				for(String nodeId : idAndModifyFileName.keySet()){
					String fileNameWithModifyDate = idAndModifyFileName.get(nodeId);
					deleteFinalNode(track, nodeId);
					updateUserWithDate(id,track,nodeId,fileNameWithModifyDate);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	private static void deleteFinalNode(Document track, String nodeId) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		try {
			// Only the first final under a matching signoff is removed.
			Node finalNode = (Node) xpath.evaluate("//signoff[@id='"+nodeId+"']/final", track, XPathConstants.NODE);
			if(finalNode != null){
				Node p = finalNode.getParentNode();
				if(p != null ){
					p.removeChild(finalNode);
				}
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}
	
	
	private static void updateUserWithDate(String id,Document track, String nodeId, String fileNameWithModifyDate) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		try {
			//获取history中最后一个user节点
			Node userNode = (Node) xpath.evaluate("//signoff[@id='"+nodeId+"']/history/user[last()]", track, XPathConstants.NODE);
			if(userNode != null){
				Node fileNode = userNode.getAttributes().getNamedItem("file");
				// Overwrites the value of the user's file attribute.
				fileNode.setTextContent(fileNameWithModifyDate);
				
				//增加delUser
				Node delUserNode = userNode.getAttributes().getNamedItem("delUser");
				// Records who reset the entry, replacing any earlier delUser value.
				if(delUserNode!=null){
					delUserNode.setTextContent(id);
				}else {
					((Element)userNode).setAttribute("delUser", id);
				}
				
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断是否是LMJC
	 * @param doc
	 * @return
	 */
	public static boolean isLMJC(Document doc){
		boolean flag = false;
		if(doc != null){
			XPath xpath = getXPath();
			try {
				// True only when an LMJC-HEADER element exists anywhere in the document.
				Node n = (Node) xpath.evaluate("//LMJC-HEADER", doc, XPathConstants.NODE);
				if(n!= null){
					flag = true;
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	/**
	 * 往LMJC里面添加节点
	 * @param doc
	 * @param nodeMap
	 */
	public static void insertTitle(Document doc, Map<String, String> nodeMap){
		XPath xpath = getXPath();
		try {
			// For each entry, sets the text of the header child named by the key, creating it when
			// absent. The key JC-OPERATOR rebuilds the JC-OPERATORS container each time, so
			// {"JC-OPERATOR": "X"} leaves one JC-OPERATORS holding a single JC-OPERATOR with text
			// X.
			Node header = (Node) xpath.evaluate("//LMJC-HEADER", doc, XPathConstants.NODE);
			Node operators = (Node) xpath.evaluate("//LMJC-HEADER/JC-OPERATORS", doc, XPathConstants.NODE);
			if(header != null && nodeMap != null){
				for(Map.Entry<String, String> e : nodeMap.entrySet()){
					String key = e.getKey();
					String value = e.getValue();
					Node node;
					
					if(key.equals("JC-OPERATOR")){
						if(operators != null ){
							header.removeChild(operators);
						}
						operators = doc.createElement("JC-OPERATORS");
						header.appendChild(operators);
						// The container was just created empty, so this lookup finds nothing and a
						// new element is appended.
						node = (Node) xpath.evaluate("//LMJC-HEADER/JC-OPERATORS/" + key, doc, XPathConstants.NODE);
						if(node == null || !node.getNodeValue().equals(value)){
							//如果JC-Operator不存在或者存在但是值不一样的时候就创建一个新的节点
							node = doc.createElement(key);
							operators.appendChild(node);
						}
					}else{
						// The key is used as a path step, so "JC-NO" looks up //LMJC-HEADER/JC-NO
						// and must be a valid XPath name.
						node = (Node) xpath.evaluate("//LMJC-HEADER/"+ key, doc, XPathConstants.NODE);
						if(node == null){
							node = doc.createElement(key);
							header.appendChild(node);
						}
					}
					// setTextContent replaces all existing children of the node with one text
					// node.
					node.setTextContent(value);
				}
			}
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}
	

	
	public static int closeCard(String path){
		// Parses the file, sets closed="Y" on the first CEP element and writes the document back
		// over the same path. STATUS_SUCESS is returned only when serialize reports a write; with
		// no CEP element the file is not rewritten.
		int status = STATUS_FAILED;
		Document doc = parseXml(path);
		XPath xpath = getXPath();
		try {
			Node n = (Node) xpath.evaluate("//CEP", doc, XPathConstants.NODE);
			if (n == null) {
				return status;
			}
			((Element)n).setAttribute("closed", "Y");
			if (serialize(doc, path)) {
				status = STATUS_SUCESS;
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return status;
	}
	
}
