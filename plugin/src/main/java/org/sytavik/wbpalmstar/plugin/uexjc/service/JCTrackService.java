/*
 * Builds an XML DOM for a card track from a JCTrack. The result is a root track element carrying
 * the track attributes, with one SIGNOFF child per sign-off. Each SIGNOFF carries that sign-off's
 * attributes and holds one final child per final entry. Element order follows the order of the
 * lists.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.service;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.sytavik.wbpalmstar.plugin.uexjc.jc.JCXmlParser;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCTrack;

public class JCTrackService {

    public Document create(JCTrack jcTrack) {
        Document doc = JCXmlParser.createDocument();
        Element root = createRoot(doc, jcTrack);
        // Children are appended to the root before the root is attached, so the document receives
        // the complete tree in one appendChild.
        appendSignoffs(doc, root, jcTrack);
        doc.appendChild(root);
        return doc;
    }

    private void appendSignoffs(Document doc, Element parent, JCTrack jcTrack) {
        List<JCTrack.JCTrackSignoff> signoffs = jcTrack.getJcTrackSignoffs();
        // A null sign-off list yields a track root with no children, and a null finals list yields
        // an empty SIGNOFF.
        if (signoffs != null) {
            for (int i = 0; i < signoffs.size(); i++) {
                JCTrack.JCTrackSignoff signoff = signoffs.get(i);
                Element signoffNode = doc.createElement("SIGNOFF");
                Map<String, String> signoffAttrs = signoff.getAttrs();
                setAttr(signoffNode, signoffAttrs);
                List<JCTrack.JCTrackFinal> finals = signoff.getFinals();
                if (finals != null) {
                    for (int j = 0; j < finals.size(); j++) {
                        JCTrack.JCTrackFinal trackFinal = finals.get(j);
                        Element finalNode = doc.createElement("final");
                        setAttr(finalNode, trackFinal.getAttrs());
                        signoffNode.appendChild(finalNode);
                    }
                }

                parent.appendChild(signoffNode);
            }
        }
    }

    private Element createRoot(Document doc, JCTrack jcTrack) {
        Element root = doc.createElement("track");
        Map<String, String> trackAttrMap = jcTrack.getTrackAttr();
        setAttr(root, trackAttrMap);
        return root;
    }

    public void update(JCTrack jcTrack) {
    }

    public void reset(JCTrack jcTrack) {
    }

    /**
     * Copies each map entry onto the element as an attribute, in the map's iteration order. For
     * example, {id=7} gives id="7". A null map throws NullPointerException on entrySet, so callers
     * need non-null attribute maps.
     */
    private void setAttr(Element element, Map<String, String> attrs) {
        Iterator<Entry<String, String>> iterator = attrs.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            element.setAttribute(key, value);
        }
    }

}
