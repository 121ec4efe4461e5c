/*
 * Finds record files in a folder for upload, matching names that end in .xml or .en. It also makes
 * sure a folder holds an "info" XML file: the folder is created if missing, and an existing info
 * file is checked by parsing it, while a missing one is written as a document with a single root
 * element. Both methods signal failure through their return value (null or false) rather than
 * exceptions.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.xml;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.sytavik.wbpalmstar.plugin.uexjc.jc.JCXmlParser;

public class JCCardSubmit {
	
	private static final String FILE_NAME_INFO = "info";
	private static final String FILE_SUFFIX_XML = ".xml";
	private static final String FILE_SUFFIX_EN = ".en";

	/**
	 * 寻找需要上传的记录文件
	 */
	public List<File> findSubmitFiles(String folder) {
		// A null result, rather than an empty list, covers a null or non-directory path, a failed
		// listing, and a folder with no matching files.
		if((folder == null) || !new File(folder).isDirectory()){
			return null;
		}
		File []files = new File(folder).listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				return isSubmit(filename);
			}
		});
		if (files == null) {
			return null;
		}
		List<File> submitFiles = new ArrayList<File>();
		for(int i=0; i<files.length; i++){
			// Only entries that still exist when checked are kept.
			if(files[i].exists()){
				submitFiles.add(files[i]);
			}
		}
		if(submitFiles.isEmpty()){
			submitFiles = null;
		}
		return submitFiles;
	}

	private boolean isSubmit(String filename) {
		if ((filename != null && filename.endsWith(FILE_SUFFIX_XML))
				|| filename.endsWith(FILE_SUFFIX_EN)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 新建或加载记录信息文件
	 */
	public boolean openOrCreateInfo(String folderPath) {
		boolean isXmlOk = false;
		if(folderPath == null){
			return isXmlOk;
		}
		if(!new File(folderPath).exists()){
			new File(folderPath).mkdirs();
		}
		// The info file has no extension, so the suffix filter in findSubmitFiles never selects it
		// for upload.
		File infoFile = new File(folderPath, FILE_NAME_INFO);
		if(infoFile.exists()){
			//檢查xml正確性
			Document document = JCXmlParser.parseXml(infoFile.getAbsolutePath());
			// An existing file counts as valid only if JCXmlParser.parseXml returns a Document,
			// and an unparseable file is not rewritten.
			if(document!=null){
				isXmlOk = true;
			}
		}else{
			//如果info不存在就新建
			Document document = JCXmlParser.createDocument();
			document.appendChild(document.createElement(FILE_NAME_INFO));
			JCXmlParser.serialize(document, infoFile.getAbsolutePath());
			// Success is judged by the file existing after serialize, not by any result from
			// serialize itself.
			if(infoFile.exists()){
				isXmlOk = true;
			}
		}
		return isXmlOk;
	}

}
