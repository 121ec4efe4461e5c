/*
 * Builds card XML files from templates and reports the outcome as a JSON string of the task
 * object. The JCTask constructor feeds create(), which makes one card. The Context constructor
 * feeds create(JCSelfTask), which makes one card per type item and loads error messages through
 * that context. Each card goes through the same steps: find the template and its version, build an
 * id, parse the template, insert title attributes, and write jc.xml into a directory named by the
 * id under LMJC_WS_DIR. create(JCSelfTask) also relies on the JCService given to setCardService.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexjc.JCService;
import org.sytavik.wbpalmstar.plugin.uexjc.jc.JCXmlParser;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCSelfTask;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCTask;
import org.sytavik.wbpalmstar.plugin.uexjc.utils.JCUtils;

public class JCTaskService {
	/**
	 * Set only by the JCTask constructor; create() and createJcId read it throughout.
	 */
	JCTask task;
	private JCService mCardService;

	/**
	 * Set only by the Context constructor; create(JCSelfTask) uses it to look up resource strings.
	 */
	private Context mContext;

	public JCTaskService(JCTask task) {
		this.task = task;
	}

	public JCTaskService(Context context) {
		mContext = context;
	}

	public String create() {
		String template = JCUtils.findTemplate(task.getOperators(),
				task.getFleet(), task.getType());

		String templateDir = JCUtils.findTemplateDirPath(task.getOperators(),
				task.getFleet(), task.getType());

		String templateVersion = JCUtils.findTemplateVersion(templateDir);

		// Integer.parseInt throws NumberFormatException if the version text is not an integer, and
		// this happens before any file is written.
		task.setVersion(Integer.parseInt(templateVersion));

		// Must run after setVersion, because createJcId appends task.getVersion() as the last
		// segment.
		String jcId = createJcId();

		File jcFile = null;
		// A missing template file or a null parse result leaves jcFile null. The check below then
		// records STATUS_ERROR with an empty jcId.
		if (template != null && new File(template).exists()) {
			Document doc = JCXmlParser.parseXml(template);
			if (doc != null) {
				Map<String, String> titleMap = JCUtils.makeJcAttrMap(
						task.getDate(), task.getExecutionUnit(),
						task.getStation(), task.getTailNo(),
						task.getOperators(), task.getFlightNo());

				JCXmlParser.insertTitle(doc, titleMap);

				File jcDir = new File(JCGlobal.LMJC_WS_DIR, jcId);
				if (!jcDir.exists()) {
					jcDir.mkdirs();
				}
				jcFile = new File(jcDir, "jc.xml");
				JCXmlParser.serialize(doc, jcFile.getAbsolutePath());
			}
		}

		// Success is decided by whether jc.xml exists on disk after serializing.
		if (jcFile != null && jcFile.exists()) {
			task.setJcId(jcId);
			task.setStatus(JCService.STATUS_SUCCESS);
		} else {
			task.setJcId("");
			task.setStatus(JCService.STATUS_ERROR);
		}
		return JSON.toJSONString(task);
	}

	/**
	 * Joins sapId, sapId again, operators-fleet-type and version with underscores. For example,
	 * flightNo F1, tailNo T2, date D3, operators OP, fleet FL, type TY and version 5 give
	 * F1-T2-D3_F1-T2-D3_OP-FL-TY_5.
	 */
	private String createJcId() {
		String[] strs = { task.getOperators(), task.getFleet(), task.getType() };
		StringBuffer sb = new StringBuffer();

		String tmpSapId = task.getFlightNo() + "-" + task.getTailNo() + "-"
				+ task.getDate();
		sb.append(tmpSapId).append("_").append(tmpSapId).append("_");

		// A dash goes between the three elements only, with no trailing dash.
		for (int i = 0; i < strs.length; i++) {
			sb.append(strs[i]);
			if (i < strs.length - 1) {
				sb.append("-");
			}
		}
		sb.append("_").append(String.valueOf(task.getVersion()));
		return sb.toString();
	}

	public String create(JCSelfTask task) throws IOException {
		// Null input returns null rather than a JSON string.
		if (task == null) {
			return null;
		}
		List<JCSelfTask.JCTypeItem> typeList = task.getTypeList();
		// A null or empty type list is reported as STATUS_ERROR with a resource message, and
		// nothing is written.
		if (typeList == null || typeList.size() < 1) {
			task.setStatus(JCService.STATUS_ERROR);
			String message = mContext
					.getString(EUExUtil
							.getResStringID("plugin_uex_mjc_card_non_type"));
			task.setMessage(message);
			return JSON.toJSONString(task);
		}

		boolean isExistAllTemplate = true;

		// 检查是否每个模版都存在
		for (int i = 0; i < typeList.size(); i++) {
			// This first pass checks that every type has a template path before any card is
			// written. A single missing one therefore stops the run with no partial output. It
			// tests only for a null path; file existence is checked in the second pass.
			JCSelfTask.JCTypeItem typeItem = typeList.get(i);
			String template = JCUtils.findTemplate(task.getOperators(),
					task.getFleet(), typeItem.getType());
			if (template == null) {
				isExistAllTemplate = false;
				break;
			}
		}
		if (!isExistAllTemplate) {
			task.setStatus(JCService.STATUS_ERROR);
			String message = mContext
					.getString(EUExUtil
							.getResStringID("plugin_uex_mjc_template_not_exists"));
			task.setMessage(message);
			return JSON.toJSONString(task);
		}
		// Starts as success and becomes STATUS_ERROR if any item fails. The loop still goes on to
		// try the remaining items.
		int createStatus = JCService.STATUS_SUCCESS;// 模版创建成功
		for (int i = 0; i < typeList.size(); i++) {
			JCSelfTask.JCTypeItem typeItem = typeList.get(i);
			String template = JCUtils.findTemplate(task.getOperators(),
					task.getFleet(), typeItem.getType());
			String templateDir = JCUtils.findTemplateDirPath(
					task.getOperators(), task.getFleet(), typeItem.getType());
			String templateVersion = JCUtils.findTemplateVersion(templateDir);
			// The version is stored on the item before createJcId, which reads it back through
			// typeItem.getVersion().
			typeItem.setVersion(templateVersion);
			String jcId = JCUtils.createJcId(task.getOperators(),
					task.getFleet(), typeItem.getType(), task.getFlightNo(),
					task.getTailNo(), task.getDate(), typeItem.getVersion());

			File jcFile = null;
			File jcDir = new File(JCGlobal.LMJC_WS_DIR, jcId);
			if (template != null && new File(template).exists()) {
				Document doc = JCXmlParser.parseXml(template);

				Map<String, String> attrMap = null;
				if (doc != null) {
					attrMap = JCUtils.makeJcAttrMap(task.getDate(),
							task.getExecutionUnit(), task.getStation(),
							task.getTailNo(), task.getOperators(),
							task.getFlightNo());

					JCXmlParser.insertTitle(doc, attrMap);// 插入标题
					// The directory is created before template images are copied into it and
					// jc.xml is written.
					if (!jcDir.exists()) {
						jcDir.mkdirs();
					}

					// 把模版中存在的图片信息统一拷贝到卡片目录下
					mCardService.copyTemplateImage(templateDir, jcDir
							.getAbsolutePath());

					jcFile = new File(jcDir, "jc.xml");
					JCXmlParser.serialize(doc, jcFile.getAbsolutePath());

				}
			} else {
				// Reached when a path was found but the file is absent. It returns at once without
				// changing the task status, and cards already made for earlier items stay on disk.
				String message = mContext
						.getString(EUExUtil
								.getResStringID("plugin_uex_mjc_template_not_exists"));
				task.setMessage(message);
				return JSON.toJSONString(task);
			}

			if (jcFile != null && jcFile.exists()) {
				typeItem.setJcId(jcId);
				typeItem.setStatus(JCService.STATUS_SUCCESS);

				// The track is built from the card directory and jc.xml only after the file
				// exists, and only when a card service has been set.
				if (mCardService != null) {
					mCardService.makeTrackIfExists(jcDir.getAbsolutePath(),
							jcFile.getAbsolutePath());
				}

			} else {
				// A failed item keeps an empty jcId, so callers can tell it from items that
				// succeeded in the same run.
				typeItem.setJcId("");
				typeItem.setStatus(JCService.STATUS_ERROR);
				createStatus = JCService.STATUS_ERROR;// 模版创建失败状态
			}

		}
		task.setStatus(createStatus);
		return JSON.toJSONString(task);
	}

	/**
	 * Must be called before create(JCSelfTask), which copies template images through this service
	 * and builds tracks with it.
	 */
	public void setCardService(JCService cardService) {
		mCardService = cardService;
	}

}
