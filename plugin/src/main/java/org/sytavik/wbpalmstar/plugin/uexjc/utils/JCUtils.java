/*
 * Helpers for job card files on disk and in DOM form. findTemplateDir picks a folder under
 * JCGlobal.LMJC_TEMPLATE_DIR whose name contains the operator, acType and card strings, and
 * findTemplate takes a template XML from it. createCard parses that template, fills LMJC-HEADER
 * through insertTitle and writes the result as jc.xml in a folder named by the card id under
 * JCGlobal.LMJC_WS_DIR. closeCard later rewrites that file, and findJc, findTrack and isExistsJc
 * look files up in such folders. insertTitle and closeCard share the lazily built XPath in mXPath,
 * which getXPath must set before they evaluate.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.sytavik.wbpalmstar.plugin.uexjc.jc.JCXmlParser;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.Utils;

@TargetApi(Build.VERSION_CODES.FROYO)
public class JCUtils {

	/**
	 * Built once by getXPath and never reset. insertTitle and closeCard read this field directly,
	 * so each calls getXPath first.
	 */
	private static XPath mXPath = null;

	public static XPath getXPath() {
		if (mXPath == null) {
			mXPath = XPathFactory.newInstance().newXPath();
		}
		return mXPath;
	}

	public Element createNode(Document doc, String key) {
		return doc.createElement(key);
	}

	public void appendChild(Node parent, Node child) {
		parent.appendChild(child);
	}

	/**
	 * DOM refuses to insert a node owned by another document, so when isSameDoc is false the new
	 * node is deep-imported first. oldNode must have a parent.
	 */
	public void replaceChild(Document doc, Node oldNode, Node newNode,
			boolean isSameDoc) {
		Node insertNode = newNode;
		if (!isSameDoc) {
			insertNode = doc.importNode(newNode, true);
		}
		oldNode.getParentNode().replaceChild(insertNode, oldNode);
	}

	/**
	 * Does nothing for a non-Element node or a null map. An attribute already on the element with
	 * the same key is overwritten by setAttribute.
	 */
	public void setAttrs(Node node, Map<String, String> attrs) {
		if (node instanceof Element) {
			if (attrs != null) {
				Iterator<Entry<String, String>> entryIt = attrs.entrySet()
						.iterator();
				while (entryIt.hasNext()) {
					Entry<String, String> entry = entryIt.next();
					((Element) node).setAttribute(entry.getKey(),
							entry.getValue());
				}
			}
		}
	}
	
	/**
	 * Leaves the node with no children. A node that already has none passes the guard untouched.
	 */
	public void removeAllChild(Node parent) {
		NodeList nodeList = parent.getChildNodes();
		if (nodeList != null && nodeList.getLength() > 0) {
			// the child list is live, so keep removing the first entry
			while (nodeList.getLength() > 0) {
				parent.removeChild(nodeList.item(0));
			}
		}
	}

	public void removeChild(Node parent,Node node) {
		parent.removeChild(node);
	}
	

	/**
	 * Null when no template folder matches, otherwise the absolute path of the folder
	 * findTemplateDir chose.
	 */
	public static String findTemplateDirPath(String operator, String acType,
			String card) {
		String templateDirPath = null;
		File templateDir = findTemplateDir(operator, acType, card);
		if (templateDir != null) {
			templateDirPath = templateDir.getAbsolutePath();
		}
		return templateDirPath;
	}

	/**
	 * Each entry that passes the card rules overwrites the previous pick, so the last passing
	 * entry in listFiles order wins. With several candidates the result depends on that order.
	 */
	public static File findTemplateDir(final String operator,
			final String acType, final String card) {
		String templateDirPath = JCGlobal.LMJC_TEMPLATE_DIR;
		File templateDirFile = null;
		// listFiles returns null when the template folder is missing, and the method then returns
		// null.
		File[] fs = new File(templateDirPath).listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.contains(operator) && filename.contains(acType)
						&& filename.contains(card);
			}
		});
		// Only the exact card "PO" gives 1, which turns on the KPO exclusion below.
		int cardFlag = getStatus(card);
		if (fs != null && fs.length > 0) {
			for (int i = 0; i < fs.length; i++) {
				File f = fs[i];
				String name = f.getName();
				getType(name);

				if (name.contains(card)) {
					// For a card containing "ER", each branch takes the entry, since the filter
					// already required the name to contain the card.
					if (card.contains("ER")) {
						if (name.contains("KPO-ER")) {
							if (name.contains(card)) {
								templateDirFile = f;
							}
						} else if (name.contains("PO-ER")) {
							if (name.contains(card)) {
								templateDirFile = f;
							}
 						} else if (name.contains(card)) {
							templateDirFile = f;
						}
					} else if (!name.contains(card + "-ER")) {
						// a "PO" card must not pick up a "KPO" template
						if(cardFlag == 1){
							// Example: with card "PO", a folder named with "KPO" also contains
							// "PO" and passes the filter, so it is skipped here. A name containing
							// "PO-ER" never reaches this branch.
							if (name.contains("KPO") == false) {
								templateDirFile = f;
							} 
						}else{
							templateDirFile = f;
						}	
					}
					Log.i("testfile", "templateDirFile=====" + templateDirFile);
				}
			}
		}
		return templateDirFile;
	}

	/**
	 * 0 for exactly "KPO", 1 for exactly "PO", and -1 for any other card.
	 */
	public static int getStatus(String card) {
		int flag = -1;
		if(card.equals("KPO")){
			flag = 0;
		}else if(card.equals("PO")){
			flag = 1;
		}
		return flag;
	}

	/**
	 * Takes the text after the last '-' up to the first '_', or to the end when there is no '_'.
	 * Example: "A-B-PO_3" gives "PO". If the first '_' comes before the last '-', substring
	 * throws.
	 */
	public static String getType(String name) {
		String type = null;
		int start = name.lastIndexOf("-") + 1;
		if (name.contains("_")) {
			int end = name.indexOf("_");
			type = name.substring(start, end);
		} else {
			type = name.substring(start);
		}
		return type;
	}

	public static String findTemplate(String operator, String acType,
			String card) {
		File templateDirFile = findTemplateDir(operator, acType, card);
		return findTemplate(templateDirFile);
	}

	/**
	 * Returns the first .xml entry whose name does not end in "track.xml", so that the template's
	 * images are never taken for it. listFiles gives no order, so with several candidates the
	 * choice is not fixed.
	 */
	private static String findTemplate(File templateDirFile) {
		String templatePath = null;
		if (templateDirFile != null) {
			File[] files = templateDirFile.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".xml") && filename.endsWith("track.xml") == false;
				}
			});
			if (files != null && files.length > 0) {
				templatePath = files[0].getAbsolutePath();
			}
		}
		return templatePath;
	}
	
	/**
	 * Returns the segment after the last '_'. Example: "A-B-PO_3" gives "3". An empty name, a name
	 * without '_', or one like "A_" (split drops trailing empty strings, leaving one element)
	 * gives "0".
	 */
	public static String findTemplateVersion(String tmpFileName) {
		String version = "0";
		if(TextUtils.isEmpty(tmpFileName)){
			return version;
		}else{
			if (tmpFileName.contains("_")) {
				String[] split = tmpFileName.split("_");
				if(split != null && split.length > 1){
					return split[split.length - 1];
				}
				
			}
		}
		return version;
	}

	/**
	 * The keys are header element names for insertTitle. JC-OPERATOR is placed inside a rebuilt
	 * JC-OPERATORS element, and the other keys go directly under LMJC-HEADER.
	 */
	public static Map<String, String> makeJcAttrMap(String date,
			String exeUnit, String station, String tailNo, String operators,
			String flightNo) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("JC-DATE", date);
		map.put("JC-EX-UNIT", exeUnit);
		map.put("JC-STATION", station);
		map.put("JC-AIR-REG-NO", tailNo);
		map.put("JC-OPERATOR", operators);
		map.put("JC-FLIGHT-NO", flightNo);
		return map;
	}

	/**
	 * insertTitle writes this value only when the template already has a JC-FLIGHT-NO node under
	 * LMJC-HEADER.
	 */
	public static Map<String, String> makeJcAttrMap(String flightNo) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("JC-FLIGHT-NO", flightNo);
		return map;
	}

	/**
	 * Null when the template path is null or missing, when parsing yields no document, or when
	 * jc.xml does not exist afterwards. The card folder is created on demand.
	 */
	public static String createCard(String jcId, String template,
			Map<String, String> attrs) {
		File jcFile = null;
		if (template != null && new File(template).exists()) {
			Document doc = JCXmlParser.parseXml(template);
			if (doc != null) {
				insertTitle(doc, attrs);
				File jcDir = new File(JCGlobal.LMJC_WS_DIR, jcId);
				if (!jcDir.exists()) {
					jcDir.mkdirs();
				}
				jcFile = new File(jcDir, "jc.xml");
				JCXmlParser.serialize(doc, jcFile.getAbsolutePath());
			}
		}
		// The file's existence, not the serialize result, decides whether a path is returned.
		return jcFile != null && jcFile.exists() ? jcFile.getAbsolutePath()
				: null;
	}
	
	public static String createNonRoutineJcId() {
		return null;
		
	}

	/**
	 * Example: sapId "S", orderId "O", operator "OP", acType "T", table "TB", version "V". The
	 * loop joins the first three with '-' and puts '_' before the version, giving "S_O_OP-T-TB_V".
	 */
	public static String createRoutineJcId(String sapId, String orderId,
			String operator, String acType, String table, String version) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(sapId).append("_");
		buffer.append(orderId).append("_");
		String[] split = { operator, acType, table, version };
		for (int i = 0; i < split.length; i++) {
			if (i < split.length - 1) {
				buffer.append(split[i]);
				if (i < split.length - 2) {
					buffer.append("-");
				} else {
					buffer.append("_");
				}
			} else {
				buffer.append(version);
			}
		}
		return buffer.toString();
	}

	/**
	 * True only when a folder named jcId under LMJC_WS_DIR holds an entry ending in "jc.xml". A
	 * null or blank id gives false.
	 */
	public static boolean isExistsJc(String jcId) {
		boolean isExists = false;
		if (jcId != null && !jcId.trim().equals("")) {
			File f = new File(JCGlobal.LMJC_WS_DIR, jcId);
			if (f.exists()) {
				File[] fs = f.listFiles(new FilenameFilter() {

					@Override
					public boolean accept(File dir, String filename) {
						return filename.endsWith("jc.xml");
					}
				});
				if (fs != null && fs.length > 0) {
					isExists = true;
				}
			}
		}
		return isExists;
	}

	/**
	 * For each map entry, sets the text of the matching child of LMJC-HEADER, creating the child
	 * when absent. Without a header element nothing changes.
	 */
	public static void insertTitle(Document doc, Map<String, String> nodeMap) {
		getXPath();
		Node headerNode = null;
		try {
			headerNode = (Node) mXPath.evaluate("//LMJC-HEADER", doc,
					XPathConstants.NODE);
			Node jcOperatorsNode = (Node) mXPath.evaluate(
					"//LMJC-HEADER/JC-OPERATORS", doc, XPathConstants.NODE);
			if (headerNode != null) {
				if (nodeMap != null) {
					Iterator<Entry<String, String>> iterator = nodeMap
							.entrySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next().getKey();
						String value = nodeMap.get(key);
						Node insertNode = null;
						if (key.equals("JC-OPERATOR")) {
							Log.e("TAG", "NODE_KEY_JC_OPERATOR");
							if (jcOperatorsNode == null) {
								jcOperatorsNode = doc
										.createElement("JC-OPERATORS");
								headerNode.appendChild(jcOperatorsNode);
							} else {
								// The existing JC-OPERATORS is dropped and a fresh empty one
								// appended, so earlier operator entries do not survive.
								headerNode.removeChild(jcOperatorsNode);
								jcOperatorsNode = doc
										.createElement("JC-OPERATORS");
								headerNode.appendChild(jcOperatorsNode);
							}
							insertNode = (Node) mXPath.evaluate(
									"//LMJC-HEADER/JC-OPERATORS/"
											+ key, doc,
									XPathConstants.NODE);
							// The rebuilt container is empty, so a match can only come from
							// another JC-OPERATORS in the document. Otherwise a new JC-OPERATOR
							// element is appended inside the rebuilt one.
							if (insertNode == null
									|| !insertNode.getNodeValue().equals(value)) {
								insertNode = doc.createElement(key);
								jcOperatorsNode.appendChild(insertNode);
							}
						} else if (key.equals("JC-FLIGHT-NO")) {
							// the flight number is only filled in when the template has the node
							insertNode = (Node) mXPath.evaluate(
									"//LMJC-HEADER/" + key, doc,
									XPathConstants.NODE);
							if (insertNode == null) {
								Log.i("TAG", "continue");
								continue;
							}
						} else {
							insertNode = (Node) mXPath.evaluate(
									"//LMJC-HEADER/" + key, doc,
									XPathConstants.NODE);
							if (insertNode == null) {
								insertNode = doc.createElement(key);
								headerNode.appendChild(insertNode);
							}
						}
						// setTextContent replaces any children of the node with the single text
						// value.
						insertNode.setTextContent(value);
					}
				}
			}
		} catch (XPathExpressionException e) {
			// An XPath error ends the loop. Entries already written stay in the document.
			Log.w("Exception", e);
		}

	}
	
	/**
	 * Sets closed="Y" on the CEP element and copies the text of the first RECORD into the header's
	 * JC-AC-MANHOUR. If there is no RECORD, an empty string is written. The file is then rewritten
	 * in place. Returns 1 after writing, and 0 on an XPath error, a failed write or when the
	 * document has no CEP element.
	 */
	public static int closeCard(String path) {
		
		// A file of zero length, which includes a missing file, is logged before parsing.
		if (new File(path).length() == 0) {
			Utils.createLogFile(path, "closeCard之前jc.xml为空 \n" + path, "closeCard1-Log.txt");
		}
		
		int value = JCGlobal.STATUS_FAILED;
		Document doc = JCXmlParser.parseXml(path);
		getXPath();
		try {
			Node rootNode = (Node) mXPath.evaluate("//CEP", doc,XPathConstants.NODE);
			if (rootNode == null) {
				return value;
			}
			Element el = (Element) rootNode;
			el.setAttribute("closed", "Y");
			
			String expression = "//TOPIC/STEP/RECORD-LINE/RECORD";
			Node refMainHoursNode = (Node) mXPath.evaluate(expression, doc,XPathConstants.NODE);
			String mainhoursPath = "//LMJC-HEADER/JC-AC-MANHOUR";
			Node mainHoursNode = (Node) mXPath.evaluate(mainhoursPath, doc,XPathConstants.NODE);
			
			String LMJC_JC_HEADER = "//LMJC-HEADER";
			 Node headerNode = (Node) mXPath.evaluate(LMJC_JC_HEADER, doc,XPathConstants.NODE);
			 // Without a header the man-hour copy is skipped, but the closed flag is still set and
			 // the file is still written.
			 if(headerNode != null){
				 String mainHoursValue = "";
				 if(refMainHoursNode != null){
					 mainHoursValue = refMainHoursNode.getTextContent();
				 }
				 if(mainHoursNode == null){
						mainHoursNode = doc.createElement("JC-AC-MANHOUR");
						headerNode.appendChild(mainHoursNode);
				 }
				 mainHoursNode.setTextContent(mainHoursValue);
			 }
			boolean written = JCXmlParser.serialize(doc, path);
			
			// The length is checked again after writing, so an empty result is logged even when
			// serialize reported success.
			if(new File(path).length() == 0){
				Utils.createLogFile(path, "closeCard之后jc.xml为空", "closeCard2-Log.txt" );
			}
			
			value = written ? JCGlobal.STATUS_SUCESS : JCGlobal.STATUS_FAILED;
		} catch (XPathExpressionException e) {
			Log.w("Exception", e);
		}
		return value;
	}

	/**
	 * Prefers track-full.xml over track.xml. When both exist, track.xml is deleted from disk, so
	 * later calls see only the full track. Returns null for a missing folder or when neither file
	 * is present.
	 */
	public static String findTrack(File dir) {
		String trackPath = null;
		if (dir != null && dir.exists()) {
			File[] fs = dir.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {

					return filename.equals("track.xml")
							|| filename.equals("track-full.xml");
				}
			});
			if (fs != null) {
				if (fs.length == 1) {
					trackPath = fs[0].getAbsolutePath();
				} else {
					File fullTrack = null;
					File track = null;
					if (fs.length > 1) {
						for (int i = 0; i < fs.length; i++) {
							if (fs[i].getName().equals("track-full.xml")) {
								fullTrack = fs[i];
							} else if (fs[i].getName().equals("track.xml")) {
								track = fs[i];
							}
						}
					}
					if (fullTrack != null) {
						if (track != null) {
							track.delete();
						}
						trackPath = fullTrack.getAbsolutePath();
					} else {
						if (track != null) {
							trackPath = track.getAbsolutePath();
						}
					}
				}
			}

		}
		return trackPath;
	}

	/**
	 * An empty or null path gives null without touching the file system.
	 */
	public static String findTrack(String dirStr) {
		String trackPath = null;
		if(TextUtils.isEmpty(dirStr)){
			return trackPath;
		}
		File dir = new File(dirStr);
		return findTrack(dir);
	}

	/**
	 * Always deep-imports newNode, even from the same document. Nothing happens for a null doc or
	 * oldNode, and oldNode must have a parent.
	 */
	public static void replaceNode(Document doc, Node oldNode, Node newNode) {
		if (doc != null) {
			Node insertNewNode = doc.importNode(newNode, true);
			if (oldNode != null) {
				if (insertNewNode != null) {
					oldNode.getParentNode().replaceChild(insertNewNode, oldNode);
				}
			}
		}
	}
	/**
	 * Appends a deep copy made by importNode, leaving importedNode in its own document. Any null
	 * argument makes this a no-op.
	 */
	public static void appendNodeFromOther(Document doc, Node parentNode,
			Node importedNode) {
		if (doc != null) {
			if (parentNode != null) {
				if (importedNode != null) {
					Node insertNewNode = doc.importNode(importedNode,
							true);
					parentNode.appendChild(insertNewNode);
				}
			}
		}
	}

	/**
	 * Text after the last '-': "X-Y-3" gives "3", and an id without '-' gives "0".
	 */
	public static String getSelfCardVersion(String jcId) {
		String version = "0";
		if(!TextUtils.isEmpty(jcId)){
			if(jcId.contains("-")){
				version = jcId.substring(jcId.lastIndexOf("-") + 1);
			}
		}
		return version;
	}
	/**
	 * Example: flightNo "F", tailNo "T", date "D", operator "OP", acType "AC", table "TB", version
	 * "V" gives "F-T-D_F-T-D_OP-AC-TB_V". The same prefix fills both the first and second '_'
	 * fields.
	 */
	public static String createJcId(String operator, String acType,
			String table, String flightNo, String tailNo, String date,
			String version) {
		String[] split = { operator, acType, table};
		StringBuffer buffer = new StringBuffer();
		
		String tmpSapId = flightNo + "-" + tailNo + "-" + date;

		buffer.append(tmpSapId).append("_").append(tmpSapId).append("_");
		for (int i = 0; i < split.length; i++) {
			buffer.append(split[i]);
			if (i < split.length - 1) {
				buffer.append("-");
			}
		}
		buffer.append("_").append(version);
		return buffer.toString();
	}

	/**
	 * File name text before the first '_'. Example: ".../F-T-D_F-T-D_OP-AC-TB_V" gives "F-T-D".
	 * Null when the path or the name has no '_'.
	 */
	public static String getSapIdFromPath(String jcPath) {
		String sap = null;
		if(jcPath != null){
			if(jcPath.contains("_")){
				File file = new File(jcPath);
				String name = file.getName();
				if(name.contains("_")){
					sap = name.substring(0,name.indexOf("_"));
				}
			}
		}
		return sap;
	}
	

	/**
	 * Uses JCXmlParser's XPath instance, not mXPath. A null document or expression gives null.
	 */
	public static Node getNode(Document doc, String xpathExpression) throws XPathExpressionException {
		Node node = null;
		if(doc != null && xpathExpression != null){
			XPath xPath = JCXmlParser.getXPath();
			node =(Node) xPath.evaluate(xpathExpression, doc, XPathConstants.NODE);
		}
		return node;
	}
	
	/**
	 * First .xml entry in listFiles order that is not track.xml, track-full.xml or info.xml. Null
	 * for a missing folder or a non-directory.
	 */
	public static File findJc(File src){
		File jcFile = null;
		File dir = src;
		if(dir != null && dir.exists() && dir.isDirectory()){
			File[] fs = dir.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".xml") && !filename.equals("track.xml") && !filename.equals("track-full.xml") && !filename.equals("info.xml");
				}
			});
			if(fs != null && fs.length > 0){
				jcFile = fs[0];
			}
		}
		return jcFile;
	}
	
	public static String findJc(String srcStr){
		String jcPath = null;
		if(!TextUtils.isEmpty(srcStr)){
			File dir = new File(srcStr);
			
			File jcFile = findJc(dir);
			if(jcFile != null && jcFile.exists()){
				jcPath = jcFile.getAbsolutePath();
			}
		}
		return jcPath ;
	}
	
	/**
	 * Looks in the folder src/jcId. Either argument empty gives null.
	 */
	public static String findJc(String src, String jcId){
		String jcPath = null;
		if(!TextUtils.isEmpty(src) && !TextUtils.isEmpty(jcId)){
			File dir = new File(src, jcId);
			jcPath = findJc(dir.getAbsolutePath());
		}
		return jcPath;
	}

	public static String replaceInvaldateCharacter(String in, char substitute) {
		if(TextUtils.isEmpty(in)){
			return "";
		}
	        char[] chars = in.toCharArray();
	        for (int i = 0; i < chars.length; i++) {
	            if (Character.isHighSurrogate(chars[i]) && i + 1 < chars.length
	                    && Character.isLowSurrogate(chars[i + 1])) {
	                i++; // a character outside the basic plane stays whole
	                continue;
	            }
	            if (!isXMLCharacter(chars[i])) {
	                chars[i] = substitute;
	            }
	        }
	        return new String(chars);
	    }

	    // characters allowed by the XML 1.0 Char production
	    private static boolean isXMLCharacter(int c) {
	        // The caller passes a single char, so the range starting at 0x10000 never matches
	        // here. Supplementary characters are kept by the surrogate-pair skip instead.
	        return ((c == '\n')
	                || (c == '\r')
	                || (c == '\t')
	                || (c >= 0x00020 && c <= 0x0D7FF)
	                || (c >= 0x0E000 && c <= 0x0FFFD) || (c >= 0x10000 && c <= 0x10FFFF));
	    }

}
