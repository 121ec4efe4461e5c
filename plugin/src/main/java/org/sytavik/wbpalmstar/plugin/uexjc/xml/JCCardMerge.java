/*
 * zipReceiveData returns null for any workspace and zip path, so callers must handle a null list.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.xml;

import java.util.List;

public class JCCardMerge {
    
    List<String> zipReceiveData(String workSpacePath, String zipFilePath) {
        List<String> modifiedFiles = null;
        return modifiedFiles;
    }
    
}
