/*
 * Implements IJCCard with a merge that leaves both documents unchanged.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.xml;

import org.w3c.dom.Document;

public class JCCardImpl implements IJCCard{

    @Override
    public void merge(Document docFileMd5, Document docAttachMd5) {
    }

    
}
