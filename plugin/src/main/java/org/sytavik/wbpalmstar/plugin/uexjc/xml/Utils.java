/*
 * Static helpers for file, network and archive work: they create the plugin's working directories,
 * send URL-encoded form POSTs and read the replies, extract zip archives, build zip archives from
 * one or more directories, and copy, read, write, rename and delete files. Both extractors pass
 * each entry through isInsideDir before writing it. The three zip writers name their entries with
 * getEntryName. getResponseByPost and getStreamFromResponse split one request into two calls,
 * while getDataByPost does the whole exchange in one call. The only shared inputs are the
 * directory paths read from JCGlobal and the CHARSET constant.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.xml;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;

/**
 * Holds only static methods and one constant, so it keeps no state between calls.
 */
public class Utils {

    /**
     * Charset used to decode the response body in getDataByPost.
     */
    public static final String CHARSET = "UTF-8";

    public static void initDirs() {
        // Each working directory is passed to initDir, which skips empty names and leaves existing
        // directories alone, so calling this again is harmless.
        String[] values = new String[] {
                JCGlobal.LMJC_DIR,
                JCGlobal.LMJC_DOWN,
                JCGlobal.LMJC_UPLOAD,
                JCGlobal.LMJC_STYLE_DIR,
                JCGlobal.LMJC_TEMPLATE_DIR,
                JCGlobal.LMJC_WS_DIR,
                JCGlobal.LMJC_SEND,
                JCGlobal.LMJC_RECEIVE
        };
        for (int i = 0; i < values.length; i++) {
            initDir(values[i]);
        }
    }

    public static void initDir(String name) {
        if (!TextUtils.isEmpty(name)) {
            File f = new File(name);
            if (!f.exists()) {
                // mkdirs also creates any missing parent directories; its boolean result is
                // ignored, so a failure here is silent.
                f.mkdirs();
            }
        }
    }
    
    /**
     * Sends params as a URL-encoded form body and returns the whole response body decoded with
     * CHARSET. It returns null when the status is anything but 200, when there is no entity, or
     * when an exception is caught.
     */
    public static String getDataByPost(String url, List<NameValuePair> params) {
        InputStream inputStream = null;
        HttpPost request = new HttpPost(url);
        try {
        	request.setEntity(new UrlEncodedFormEntity(params));
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(request);
            if (response != null
                    && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    inputStream = entity.getContent();
                    byte[] b = new byte[4096];
                    int length = 0;
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Reads in 4096-byte chunks until read returns -1, so the whole body is
                    // buffered in memory before decoding.
                    while ((length = inputStream.read(b, 0, b.length)) != -1) {
                        bytes.write(b, 0, length);
                    }
                    return bytes.toString(CHARSET);
                }
            }
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
        	 Log.w("Exception", e);
        }
        finally {
            // Runs on every path, including the early return, so the request's connection is
            // released whether or not the body was read.
            request.abort();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                	 Log.w("Exception", e);
                }
            }
        }
        return null;
    }
    
    /**
     * Sends the same kind of form POST as getDataByPost but returns the raw response without
     * reading it, so the caller owns the entity. Pass the result to getStreamFromResponse. Returns
     * null if an exception is caught.
     */
    public static HttpResponse getResponseByPost(String url, List<NameValuePair> params) {
        HttpPost request = new HttpPost(url);
        try {
        	request.setEntity(new UrlEncodedFormEntity(params));
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(request);
            return response;
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
        	 Log.w("Exception", e);
        }
        return null;
    }
    
    /**
     * Returns the response body stream only for a non-null response with status 200 and an entity.
     * Otherwise, or if getContent throws, it returns null, so callers must null-check before
     * reading.
     */
    public static InputStream getStreamFromResponse(HttpResponse response){
    	if (response != null
                && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
            	try {
					return entity.getContent();
				} catch (IllegalStateException e) {
					 Log.w("Exception", e);
				} catch (IOException e) {
					 Log.w("Exception", e);
				}
            }
        }
    	return null;
    }
    
	/**
	 * Extracts every entry of the archive at srcPath under dir. Entries whose resolved path falls
	 * outside dir are skipped. An IOException stops the whole extraction after logging, leaving
	 * any entries already written in place.
	 */
	public static void recursionUnzip(String srcPath, String dir) {
		ZipFile zipFile = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			zipFile = new ZipFile(srcPath);
			Enumeration<?> emu = zipFile.entries();
			int i = 0;
			byte[] b = null;
			String filePath = null;
			while (emu.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) emu.nextElement();
				// 得到文件名
				String fileName = entry.getName();
				// 判断是否是文件夹
				if (entry.isDirectory()) {
					// Directory entry names end in a separator, so the last character is dropped
					// before the folder is made; for example "img/" becomes "img".
					fileName = fileName.substring(0, fileName.length() - 1);
					filePath = dir + File.separator + fileName;
					File folder = new File(filePath);
					// Uses canonical paths, so an entry such as "../x" under dir "/out" resolves
					// to "/x" and is skipped rather than created.
					if (!isInsideDir(dir, folder)) {
						continue;
					}
					folder.mkdirs();
				} else {
					filePath = dir + File.separator + fileName;
					if (!isInsideDir(dir, new File(filePath))) {
						continue;
					}
					// 得到路径
					String path = dir;
					// Parent folders are found by looking for File.separator in the entry name.
					// Zip names use "/", so this only matches where the platform separator is also
					// "/".
					int k = fileName.lastIndexOf(File.separator);
					if (k != -1) {
						path = dir + File.separator
								+ fileName.substring(0, k);
						File folder = new File(path);
						folder.mkdirs();
					}

					in = zipFile.getInputStream(entry);
					out = new FileOutputStream(new File(filePath));
					b = new byte[4096];
					int len = 0;
					while ((len = in.read(b)) != -1) {
						out.write(b, 0, len);

					}
					// Each stream is closed and its variable cleared before the next entry, so the
					// finally block only closes streams left open by an exception.
					out.close();
					out = null;
					in.close();
					in = null;
				}
				
				// Prints the target path with a running index for each entry that was not skipped,
				// both files and folders.
				System.out.println("path[" + i + "]=====> " + filePath);
				i++;
			}
		} catch (IOException ex) {
			Log.w("Exception", ex);
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (Exception e) {
				Log.w("Exception", e);
			}
		}
	}

    /**
     * Extracts the archive into outputDirectory, creating that directory first. Returns the
     * distinct parent directories of the extracted files in first-seen order. Returns null for an
     * empty source name. If the archive cannot be opened it returns the empty list. An error on a
     * single entry is logged, and extraction moves on to the next entry.
     */
    public static List<String> unzip(String sourceFileName, String outputDirectory) {
        if (TextUtils.isEmpty(sourceFileName)) {
            return null;
        }
        List<String> pathList = new ArrayList<String>();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceFileName);
            @SuppressWarnings("rawtypes")
            Enumeration e = zipFile.entries();
            ZipEntry zipEntry = null;
            File dest = new File(outputDirectory);
            if (!dest.exists()) {
                dest.mkdirs();
            }
            while (e.hasMoreElements()) {
                zipEntry = (ZipEntry) e.nextElement();
                String entryName = zipEntry.getName();
                FileOutputStream out = null;
                InputStream in = null;
                try {
                    if (!zipEntry.isDirectory()) {
                        File f = new File(outputDirectory + File.separator + zipEntry.getName());
                        // Entries whose canonical path lies outside outputDirectory are skipped.
                        // The continue still runs the finally block below, but both streams are
                        // still null there.
                        if (!isInsideDir(outputDirectory, f)) {
                            continue;
                        }
                        // Parent folders are created for both backslash and slash in the entry
                        // name. For example, "a\b.xml" and "a/b.xml" both lead to
                        // outputDirectory/a being made.
                        int index = entryName.lastIndexOf("\\");
                        if (index != -1) {
                            File df = new File(outputDirectory + File.separator
                                    + entryName.substring(0, index));
                            df.mkdirs();
                        }
                        index = entryName.lastIndexOf("/");
                        if (index != -1) {
                            File df = new File(outputDirectory + File.separator
                                    + entryName.substring(0, index));
                            df.mkdirs();
                        }
                        in = zipFile.getInputStream(zipEntry);
                        out = new FileOutputStream(f);
                        
                        byte[] b = new byte[1024];
                        int c;
                        while ((c = in.read(b)) != -1) {
                            out.write(b, 0, c);
                        }
                        out.flush();
                        // The list holds each folder only once; for example, two files in "img/"
                        // add a single "<out>/img" entry.
                        if (!pathList.contains(f.getParent())) {
                            pathList.add(f.getParent());
                        }
                        
                    }
                    else {
                        String fileName = zipEntry.getName();
                        // Drops the trailing separator of a directory entry before creating it.
                        fileName = fileName.substring(0, fileName.length() - 1);
                        File df = new File(outputDirectory + File.separator + fileName);
                        if (!isInsideDir(outputDirectory, df)) {
                            continue;
                        }
                        df.mkdirs();
                    }
                } catch (IOException entryError) {
                    Log.w("Exception", entryError);
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception closeError) {
                        Log.w("Exception", closeError);
                    }
                }
            }
            return pathList;
            
        }
        catch (IOException ioe) {
        	Log.w("Exception", ioe);
            return pathList;
        }
        finally {
            if (zipFile != null) {
            	try {
					zipFile.close();
					zipFile = null;
				} catch (IOException e) {
				}
            }
        }
    }
    
    /**
     * True when target's canonical path equals dir's canonical path or starts with it plus a
     * separator. The added separator keeps "/outside" from matching base "/out". Canonical
     * resolution also removes ".." and follows symbolic links, so an IOException from it reaches
     * the caller's catch.
     */
    private static boolean isInsideDir(String dir, File target) throws IOException {
        String base = new File(dir + File.separator).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String path = target.getCanonicalPath();
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Replaces the file at filePath with the bytes of buf. A null buf leaves an empty file, and a
     * null path does nothing. Exceptions are logged, not thrown.
     */
    public static void writeFileByPath(String filePath, byte buf[]) {
        if (null == filePath) {
            return;
        }
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            if (null != buf) {
                fos.write(buf);
            }
            fos.flush();
            fos.close();
        } catch (Exception e) {
        	Log.w("Exception", e);
        }
    }

    /**
     * Copies src into dstDir under its own name. A directory is copied recursively into
     * dstDir/src.getName(). Returns false for a null or missing src, a null dstDir, or an
     * exception at this level. The boolean results of the recursive calls are not examined.
     */
    public static boolean copy(File src, File dstDir) {
        if (src == null || !src.exists() || dstDir == null) {
            return false;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            if (!dstDir.exists()) {
                dstDir.mkdirs();
            }
            if (src.isFile()) {
                fis = new FileInputStream(src);
                fos = new FileOutputStream(new File(dstDir, src.getName()));
                byte[] b = new byte[8192];
                int len = 0;
                while ((len = fis.read(b, 0, b.length)) != -1) {
                    fos.write(b, 0, len);
                }
            } else if (src.isDirectory()) {
                // dstFile is created only inside the recursive call, by its mkdirs on a child's
                // behalf. So a source directory with no children produces no directory at the
                // destination.
                File dstFile = new File(dstDir, src.getName());
                File[] fs = src.listFiles();
                if (fs != null && fs.length > 0) {
                    for (int i = 0; i < fs.length; i++) {
                        copy(fs[i], dstFile);
                    }
                }
            }
        } catch (Exception e) {
        	Log.w("Exception", e);
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                    fos = null;
                }
                if (fis != null) {
                    fis.close();
                    fis = null;
                }
            } catch (Exception e) {
            	Log.w("Exception", e);
            }
        }
        return true;
    }
    
    /**
     * Finds the newest style folder in JCGlobal.LMJC_STYLE_DIR and returns the absolute path of an
     * .xsl file inside it. Returns null if the folder cannot be listed, if no style folder has a
     * version, or if the chosen folder has no file ending in "xsl".
     */
    public static String getXslPath() {
        String xslPath = null;
        String styleDir = JCGlobal.LMJC_STYLE_DIR;
        File dir = new File(styleDir);
        String[] children = dir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith("style");
            }
        });
        if (children != null) {
            String SEPARATOR = "-";
            int styleVersion = -1;
            String styleName = null;
            for (int i = 0; i < children.length; i++) {
                String name = children[i];
                // Only names containing "-" count. The text after the last "-" must parse as an
                // int, or NumberFormatException leaves the method. For example, with "style-3" and
                // "style-12" the values 3 and 12 are compared, and "style-12" is chosen.
                if (name.contains(SEPARATOR)) {
                    String version = name.substring(name.lastIndexOf(SEPARATOR) + 1);
                    if (styleVersion < Integer.parseInt(version)) {
                        styleVersion = Integer.parseInt(version);
                        styleName = name;
                    }
                }
            }
            File newStyle = styleName != null ? new File(styleDir, styleName) : null;
            if (newStyle != null) {
                File[] xslfiles = newStyle.listFiles(new FilenameFilter() {

                    public boolean accept(File dir, String filename) {
                        return filename.endsWith("xsl");
                    }
                });
                if (xslfiles != null && xslfiles.length > 0) {
                    // listFiles does not guarantee any order, so when a folder has several xsl
                    // files, which one is returned depends on the file system.
                    xslPath = xslfiles[0].getAbsolutePath();
                }
            }
        }

        return xslPath;
    }
    
    /**
     * For each card number, renames the first ".en" file in path whose name starts with that
     * number, appending "." and the current milliseconds. It maps the card number to the new name.
     * Returns null if path is empty or the list is null or empty. A number with no match, or a
     * failed rename, gets no entry.
     */
    public static Map<String, String> resetSignFile(String path, List<String> cardNumbers) {
        Map<String, String> returnMap = null;
        if (TextUtils.isEmpty(path) || cardNumbers == null || cardNumbers.size() <= 0) {
            return returnMap;
        }
        File cardFile = new File(path);
        returnMap = new HashMap<String, String>();
        for (int i = 0, ii = cardNumbers.size(); i < ii; i++) {
            final String id = cardNumbers.get(i);
            File[] resetFile = cardFile.listFiles(new FilenameFilter() {
                
                public boolean accept(File dir, String filename) {
                    // This is a prefix match, so id "12" also matches "123.en". After the rename a
                    // file no longer ends in ".en". So a number that appears twice renames a
                    // second matching file on its second pass and overwrites that number's map
                    // entry.
                    return filename.startsWith(id) && filename.endsWith(".en");
                }
            });
            // only the first matching file is renamed
            if (resetFile != null && resetFile.length > 0) {
                int j = 0;
                File newFile = new File(path, resetFile[j].getName() + "." + System.currentTimeMillis());
                boolean isRenamed = resetFile[j].renameTo(newFile);
                if (isRenamed) {
                    returnMap.put(cardNumbers.get(i), newFile.getName());
                }
            }
        }
        return returnMap;
    }

    /**
     * Zips the files in pathname that pass filter into destinct, storing each entry under its
     * plain file name. Returns null when a "jc.xml" or "track.xml" file was seen and the jc check
     * passed, and "0" otherwise. The loop stops at the first empty ".xml" file.
     */
    public static String zip(String pathname, String destinct,
            FilenameFilter filter) throws IOException {
        boolean flagJc = false;
        boolean flagTrack = false;
        boolean flagJcMiss = false;
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(
                destinct)));
        byte[] buffer = new byte[8192];
        File dir = new File(pathname);
        File[] fileList = dir.listFiles(filter);
        File file = null;
        if (fileList != null) {
            for (int j = 0; j < fileList.length; j++) {
                file = fileList[j];

                String base = null;
                if (file != null && file.getName().endsWith(".xml") && file.length() == 0) {
                    // The break leaves file pointing at this empty xml, and the check after the
                    // loop relies on that. Files after it are not added.
                    break;
                }
                if (file != null && file.getName().endsWith("jc.xml")) {
                    flagJc = true;
                    String res = Utils.getData(file);
                    // Splits the content on "CEP". Fewer than three parts sets the missing flag;
                    // for example "aCEPbCEPc" gives 3 parts and passes, while "aCEPb" gives 2 and
                    // fails. Trailing empty parts are dropped by split, so "aCEPbCEP" also gives
                    // 2.
                    if (res.contains("CEP")) {
                        String s[] = res.split("CEP");
                        if (s.length < 3) {
                            Log.i("test", "jc=====文件有缺失=====>>>>>");
                            flagJcMiss = true;
                        }
                    }
                }
                if (file!=null && file.getName().endsWith("track.xml")) {
                    flagTrack = true;
                }
                Log.d("Utils", "fileName= "+file.getName() + "\nfileSize= " + file.length()); 
                base = file.getParent();
                // With an empty sub and base set to the file's own parent, getEntryName yields
                // just the file name, so the archive is flat.
                String name = getEntryName(base, "", file);
                if ("readme.txt".equals(name)) {
                    continue;
                }
                // putNextEntry throws ZipException for a name already in the archive. Every name
                // here comes from a single directory listing.
                zos.putNextEntry(new ZipEntry(name));
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                int length = 0;
                while ((length = bis.read(buffer)) != -1) {
                    zos.write(buffer, 0, length);
                }
                bis.close();
                zos.closeEntry();
            }
        }
        zos.close();
        // "0" means failure. That happens when jc.xml was seen with too few "CEP" parts, or when
        // both jc.xml and track.xml were seen and the loop stopped on an empty xml file.
        if (flagJc && flagJcMiss || flagJc && flagTrack && file != null && file.getName().endsWith(".xml") && file.length() == 0) {
            return "0";    
        }
        if (flagJc || flagTrack) {
            return null;
        }
        return "0";

    }
    
    /**
     * Reads the file as text in the platform default charset and joins its lines with no
     * separator. For example, the lines "a" and "b" give "ab". Returns "" on any IOException.
     */
    public static String getData(File fileName){
        String updateTimeAll = "";
        try {

            InputStreamReader isr = new InputStreamReader(new FileInputStream(fileName));
            BufferedReader bufReader = new BufferedReader(isr);

            String line = "";
             while((line = bufReader.readLine()) != null){
                 updateTimeAll += line;
             }
             bufReader.close();
        }
        catch (IOException e) {
            	Log.w("Exception", e);
            	updateTimeAll = "";
        }
        return updateTimeAll;
    }
    
    /**
     * Returns the bytes reported available on a fresh stream, or 0 if the file does not exist or
     * cannot be opened.
     */
    private static long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (Exception e) {
            	Log.w("Exception", e);
            }
        }
        return size;
    }

    public static void zipDirList(String[] pathList, String destinct, String suffixName,
            String subDir, FilenameFilter filter) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(
                destinct)));
        byte buffer[] = new byte[8192];
        if (pathList != null) {
            int len = pathList.length;
            for (int i = 0; i < len; i++) {
                File dir = new File(pathList[i]);
                File[] fileList = dir.listFiles(filter);
                if (null == fileList) {
                    continue;
                }
                for (int j = 0; j < fileList.length; j++) {
                    File file = fileList[j];
                    String base = fileList[j].getParent();
                    String name = null;
                    String sub = null;
                    if (suffixName == null || suffixName.equals("")) {
                        sub = dir.getName();
                    } else {
                        sub = dir.getName() + "-" + suffixName;
                    }
                    if (subDir != null && !"".equals(subDir)) {
                        name = getEntryName(base, sub + File.separator + subDir, file);
                    } else {
                        name = getEntryName(base, sub, file);
                    }
                    zos.putNextEntry(new ZipEntry(name));
                    BufferedInputStream bis = new BufferedInputStream(
                            new FileInputStream(file));
                    int length = 0;
                    while ((length = bis.read(buffer)) != -1) {
                        zos.write(buffer, 0, length);
                    }
                    bis.close();
                    zos.closeEntry();
                }
            }
        }
        zos.close();
    }

    /**
     * Same as the array overload, except that flag replaces "-" between the directory name and
     * suffixName. With suffix "v2" and flag "_", "/x/data" becomes "data_v2/...". A null flag
     * would be joined as the text "null".
     */
    public static void zipDirList(List<String> pathList, String destinct,
            String suffixName, String flag, String subDir,
            FilenameFilter filter) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(
                destinct)));
        byte buffer[] = new byte[8192];
        if (pathList != null) {
            int len = pathList.size();
            for (int i = 0; i < len; i++) {
                File dir = new File(pathList.get(i));
                File[] fileList = dir.listFiles(filter);
                if (null == fileList) {
                    continue;
                }
                for (int j = 0; j < fileList.length; j++) {
                    File file = fileList[j];
                    String base = fileList[j].getParent();
                    String name = null;
                    String sub = null;
                    if (suffixName == null || suffixName.equals("")) {
                        sub = dir.getName();
                    } else {
                        sub = dir.getName() + flag + suffixName;
                    }
                    if (subDir != null && !"".equals(subDir)) {
                        name = getEntryName(base, sub + File.separator + subDir, file);
                    } else {
                        name = getEntryName(base, sub, file);
                    }
                    zos.putNextEntry(new ZipEntry(name));
                    BufferedInputStream bis = new BufferedInputStream(
                            new FileInputStream(file));
                    int length = 0;
                    while ((length = bis.read(buffer)) != -1) {
                        zos.write(buffer, 0, length);
                    }
                    bis.close();
                    zos.closeEntry();
                }
            }
        }
        zos.close();
    }

    /**
     * Builds parent/[sub/]name and removes the first base.length()+1 characters, giving a path
     * relative to base. For example, base "/a/b", file "/a/b/x.xml" and sub "d" give
     * "/a/b/d/x.xml", which becomes "d/x.xml". The file must lie directly in base for this to cut
     * at the right place.
     */
    public static String getEntryName(String base, String sub, File file) {
        File baseFile = new File(base);
        String parent = file.getParent();
        String name = file.getName();
        String filename;
        if (sub == null || sub.equals("")) {
            filename = parent + File.separator + name;
        } else {
            filename = parent + File.separator + sub + File.separator + name;
        }
        if (baseFile.getParentFile() == null) {
        	// When base has no parent, the entry name is also printed to standard output; both
        	// branches return the same substring.
        	System.out.println("==========> " + filename.substring(baseFile.getPath().length() + 1) );
            return filename.substring(baseFile.getPath().length() + 1);
        }
        return filename.substring(baseFile.getPath().length() + 1);
    }

    /**
     * Returns the file name without its last extension; for example, "/a/b.tar.gz" gives "b.tar".
     * Returns null for a null path or a name with no dot. Dots in directory names are ignored
     * because only getName is examined.
     */
    public static String getSimpleName(String filePath) {
        if (filePath != null) {
            String name = new File(filePath).getName();
            if (name.contains(".")) {
                return name.substring(0, name.lastIndexOf("."));
            }
        }
        return null;
    }

    /**
     * The MD5 of the stream's content as 32 lower-case hex digits. The stream is read to its end
     * and closed.
     */
    public static String getMD5(InputStream in) {
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff turns the signed byte into 0..255, so byte -1 prints as "ff".
                // %02x keeps a leading zero, so 10 prints as "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.w("Exception", e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.w("Exception", e);
            }
        }
    }

    /**
     * Returns the whole file decoded as UTF-8. Opening and reading failures propagate as
     * IOException.
     */
    public static String readFile(String path) throws IOException {
        FileInputStream fis = new FileInputStream(new File(path));
        byte b[] = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while ((len = fis.read(b, 0, b.length)) != -1) {
            bytes.write(b, 0, len);
        }
        fis.close();
        return bytes.toString("utf-8");
    }

    /**
     * Replaces the file's content with data, written in the platform default charset through
     * FileWriter. If createNewFile fails it is only logged, and the FileWriter constructor then
     * reports any real failure as an IOException.
     */
    public static void saveToFile(String data, String path) throws IOException {
        File txtFile = new File(path);
        if (txtFile.exists()) {
        	txtFile.delete();
        }
        if (!txtFile.exists()) {
            try {
                txtFile.createNewFile();
            } catch (IOException e) {
            	Log.w("Exception", e);
            }
        }
        FileWriter fw = new FileWriter(txtFile);
        fw.flush();
        fw.write(data);
        fw.close();
    }

    /**
     * Deletes everything inside dir but keeps dir itself.
     */
    public static void clearDir(File dir) {
        if (dir != null && dir.exists()) {
            File[] fs = dir.listFiles();
            if (fs != null && fs.length > 0) {
                for (int i = 0; i < fs.length; i++) {
                    delete(fs[i]);
                }
            }
        }
    }

    /**
     * Deletes depth first, because File.delete only removes a directory once it is empty. Children
     * go before the directory's own delete on the last line.
     */
    public static void delete(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                File[] fs = file.listFiles();
                if (fs != null && fs.length > 0) {
                    for (int i = 0; i < fs.length; i++) {
                        delete(fs[i]);
                    }
                } else {
                    file.delete();
                }
            }
            file.delete();
        }
    }

    /**
     * Does nothing for a null path or a path that does not exist.
     */
    public static void delete(String path) {
        if (path != null) {
            File f = new File(path);
            if (f.exists()) {
                delete(f);
            }
        }
    }
	
    /**
     * Appends returnStr and a "yyyy-MM-dd HH:mm:ss" timestamp, each on its own line, to a file
     * named fileDir. That file sits in the same folder as fileZip. Failures are logged rather than
     * thrown.
     */
    @SuppressLint("SimpleDateFormat")
    public static void createLogFile(String fileZip, String returnStr, String fileDir) {
        String filePath = new File(fileZip).getParent();
		Log.d("TAG", "filePath=="+filePath);
        // fileDir is used as a file name here, and createNewFile makes it empty only when it is
        // missing, so earlier entries are kept.
        File FileName = new File(filePath, fileDir);
        if(!FileName.exists()){
        	try {
				FileName.createNewFile();
			} catch (IOException e) {
				Log.w("Exception", e);
			}
		}
        try {
	       	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	String currentTime = sdf.format(new Date());
        	writeTxtFile(returnStr+"\n"+ currentTime +"\n", FileName);
        }catch (Exception e) {
        	Log.w("Exception", e);
        }
    }
	
	/**
	 * Appends newStr as UTF-8 to the file, creating the file if needed. Write errors are logged
	 * inside, so in practice nothing reaches the caller from the write itself.
	 */
	public static void writeTxtFile(String newStr,File FileName) throws Exception{
		RandomAccessFile raf = null;
		try {
			raf = null;
			FileOutputStream out = null;
			try{
				// Passing true opens the stream in append mode, so each call adds to the end
				// instead of replacing the content.
				out = new FileOutputStream(FileName,true);
				out.write(newStr.getBytes("UTF-8"));
				out.close();
		    }catch(Exception ec){
		    	Log.w("Exception", ec);
		    }
        } finally {
            if (raf != null) {
               raf.close();
            }
        }
    }

}
