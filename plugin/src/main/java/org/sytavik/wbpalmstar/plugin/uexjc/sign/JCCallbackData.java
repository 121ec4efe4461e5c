/*
 * Holds the items list of the _cbData callback payload; each item pairs an id with user
 * parameters, beside the inherited callback info.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.sign;

import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexjc.model.JCCallbackbInfo;

/**
 * _cbData	object	请求成功时返回
{
	"items":[{
		"id":"21",
		"parameters":{
			 "USER":"..."
			}
		}]
}
 */

public class JCCallbackData extends JCCallbackbInfo{
	private List<JCCallbackItem> mItems;

	public List<JCCallbackItem> getItems() {
		return mItems;
	}

	public void setItems(List<JCCallbackItem> mItems) {
		this.mItems = mItems;
	}
}
