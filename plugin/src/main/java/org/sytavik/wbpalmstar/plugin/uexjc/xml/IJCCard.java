/*
 * Declares a merge of two DOM documents, docFileMd5 and docAttachMd5.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.xml;

import org.w3c.dom.Document;

public interface IJCCard {
    public void merge(Document docFileMd5, Document docAttachMd5);
}
