package org.sytavik.wbpalmstar.plugin.uexjc;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.sytavik.wbpalmstar.plugin.uexjc.jc.JCXmlParser;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCCard;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;

public class JCCardManager {

    private List<JCCard> mCardInfos;

    public JCCardManager(List<JCCard> cardInfos) {
        this.mCardInfos = cardInfos;
    }

    /**
     * @return path of LMJC Files,which is a JSONArrray String
     */
    public String create() {
        JSONArray result = null;
        // A null list gives null, while an empty list gives "[]".
        if(mCardInfos != null) {
            result = new JSONArray();
            // Each card is written before its path is added, so paths come out in list order.
            for(int i = 0; i < mCardInfos.size(); i++) {
                JCCard jcCard = mCardInfos.get(i);
                write(jcCard);
                result.put(jcCard.getPath());
            }
        }
        return result != null ? result.toString() : null;
    }

    /**
     * write JCCard into path
     *
     * @param jcCard
     */
    private void write(JCCard jcCard) {
        if(jcCard != null) {
            String templatePath = findTemplatePath(jcCard);
            Document doc = JCXmlParser.parseXml(templatePath);
            insertAttr(doc, jcCard);
            // Creates the parent directories before serialize runs, so the target path has an
            // existing directory.
            if(!new File(jcCard.getPath()).getParentFile().exists()) {
                new File(jcCard.getPath()).getParentFile().mkdirs();
            }
            JCXmlParser.serialize(doc, jcCard.getPath());
        }
    }

    /**
     * find suitable LMJC template file for a JCCard inorder to create LMJC file
     * based on which.
     *
     * @param jcCard
     * @return
     */
    private String findTemplatePath(final JCCard jcCard) {
        String dir = JCGlobal.LMJC_TEMPLATE_DIR;
        File tempDirFile = new File(dir);
        // The first subdirectory whose name starts with the card's prefix is used; File.listFiles
        // gives no guaranteed order, so with several matches the choice is not fixed.
        File[] fs = tempDirFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(jcCard.getPrefix());
            }
        });
        if(fs != null && fs.length > 0) {
            // Inside that directory, an .xml file not ending in "track.xml" is taken as the
            // template (never one of its images), again the first one listFiles returns.
            File[] files = fs[0].listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".xml") && !(filename.endsWith("track.xml"));
                }
            });
            if(files != null && files.length > 0) {
                return files[0].getAbsolutePath();
            }
        }
        // Returns null when the template directory is missing or unreadable, no subdirectory
        // matches, or that subdirectory holds no .xml file but track files.
        return null;
    }

    /**
     * get a Generic-labeled attribute-value Map
     *
     * @param jcCard
     * @return
     */
    private Map<String, String> getAttrMap(JCCard jcCard) {
        // Keys are the labels looked up in the template; a getter that returns null puts a null
        // value, which HashMap accepts.
        Map<String, String> map = new HashMap<>();
        map.put("JC-DATE", jcCard.getDate());
        map.put("JC-EX-UNIT", jcCard.getExUnit());
        map.put("JC-STATION", jcCard.getStation());
        map.put("JC-AIR-REG-NO", jcCard.getAirRegNo());
        map.put("JC-OPERATOR", jcCard.getOperator());
        return map;
    }

    /**
     * Insert Generic-labeled attributes into Document
     *
     * @param doc
     * @param jcCard
     */
    private void insertAttr(Document doc, JCCard jcCard) {
        // Skipped when doc is null, so the card is serialized with its template unchanged.
        if(doc != null && jcCard != null) {
            Map<String, String> attrs = getAttrMap(jcCard);
            JCXmlParser.insertTitle(doc, attrs);
        }
    }
}
