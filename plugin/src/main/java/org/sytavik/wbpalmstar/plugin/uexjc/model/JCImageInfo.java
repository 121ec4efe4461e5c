/*
 * Groups image entries under one jcId and key. Each nested ImageInfo holds a name, its own key and
 * a path. The outer key and the per-image key are separate fields and are never compared here.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;

public class JCImageInfo {
    private String jcId;
    private String key;
    private List<ImageInfo> imageInfos;

    public String getJcId() {
        return jcId;
    }

    public void setJcId(String jcId) {
        this.jcId = jcId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    public void setImageInfos(List<ImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
    }

    /**
     * Static nested class, so entries can be created without a JCImageInfo instance.
     */
    public static class ImageInfo {
        private String name;
        private String key;
        private String path;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
