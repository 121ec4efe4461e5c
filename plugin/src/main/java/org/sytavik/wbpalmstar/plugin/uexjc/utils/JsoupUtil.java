/*
 * Reads job card HTML with jsoup. getJCTrack turns sign-off input elements into a JCTrack, and
 * getImageInfo maps GRAPHIC links whose id equals a key to .JPG files in the card's workspace
 * folder.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCImageInfo;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCImageInfo.ImageInfo;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCTrack;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCTrack.JCTrackSignoff;

public class JsoupUtil {

	/**
	 * Null for a null or missing path, or when parsing throws before the JCTrack is created.
	 */
	public static JCTrack getJCTrack(String jcPath) {
		JCTrack jcTrack = null;
		if (jcPath != null) {
			File jcFile = new File(jcPath);
			if (jcFile.exists()) {
				File file = new File(jcPath);
				try {
					Document doc = Jsoup.parse(file, "UTF-8");
					Element body = doc.body();
					Elements inputs = body.getElementsByTag("input");
					Log.e("JsoupUtil", "inputs.size() = " + inputs.size());
					jcTrack = new JCTrack();
					List<JCTrackSignoff> trackSignoffs = new ArrayList<JCTrack.JCTrackSignoff>();
					for (Element el : inputs) {
						String name = el.attr("name");
						String type = el.attr("type");
						if (!TextUtils.isEmpty(name) && name.equals("signOff")) {
							// Inputs named signOff with type riskSign are left out. Every other
							// signOff input adds its ck-level and id.
							if (!type.equals("riskSign")) {
								JCTrackSignoff trackSignoff = new JCTrackSignoff();
								String ckLevel = el.attr("ck-level");
								String id = el.attr("id");
								Log.e("JsoupUtil", "id = " + id);
								trackSignoff.setCkLevel(ckLevel);
								trackSignoff.setId(id);
								trackSignoffs.add(trackSignoff);
							}
						}
						// The list is set inside the loop, so with no input elements the returned
						// JCTrack never receives it.
						jcTrack.setJcTrackSignoffs(trackSignoffs);
					}
				} catch (IOException e) {
					Log.w("Exception", e);
				}
			}
		}
		return jcTrack;
	}

	/**
	 * Parses jc.html in LMJC_WS_DIR/jcId. The JCImageInfo is always returned, with an empty list
	 * when nothing matches or reading fails.
	 */
	public static JCImageInfo getImageInfo(String jcId, String key) {
		File dir = new File(JCGlobal.LMJC_WS_DIR, jcId);
		File htmlFile = new File(dir, "jc.html");
		JCImageInfo jcImageInfo = new JCImageInfo();
		List<ImageInfo> imageInfos = new ArrayList<JCImageInfo.ImageInfo>();
		try {
			Document doc = Jsoup.parse(htmlFile, "UTF-8");
			Element body = doc.body();
			Elements as = body.getElementsByTag("a");
			Log.e("JsoupUtil", "inputs.size() = " + as.size());
			for (Element el : as) {
				String href = el.attr("href");
				Log.e("JsoupUtil", "href = " + href);
				if (!TextUtils.isEmpty(href)) {
					if (href.contains("GRAPHIC")) {
						// Example: "x/GRAPHIC?card=C1&id=IMG2" gives params "card=C1" and
						// "id=IMG2". The second parameter's value "IMG2" is the id, mapped to the
						// file IMG2.JPG.
						String paramsStr = href.split("\\?")[1];
						Log.e("JsoupUtil", "paramsStr = " + paramsStr);
						String[] params = paramsStr.split("&");
						 String card = params[0].split("=")[1];
						 String id = params[1].split("=")[1];
						Log.e("JsoupUtil", "id = " + id);

						if (id.equals(key)) {
							String name = id +".JPG";
							File imageFile = new File(dir, name);
							String imagePath = imageFile.getAbsolutePath();
							Log.e("JsoupUtil", "path = " + imagePath);
							ImageInfo imageInfo = new ImageInfo();
							imageInfo.setName(name);
							imageInfo.setKey(key);
							imageInfo.setPath(imagePath);
							imageInfos.add(imageInfo);
						}
					}
				}
			}
		} catch (IOException e) {
			Log.w("Exception", e);
		}
		jcImageInfo.setImageInfos(imageInfos);
		return jcImageInfo;
	}

}
