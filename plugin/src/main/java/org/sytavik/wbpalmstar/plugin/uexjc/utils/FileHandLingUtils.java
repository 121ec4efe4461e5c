/*
 * Deletes everything inside a folder while keeping the folder itself: filterFile lists all entries
 * with a filter that accepts every name, deleteFile walks that list, and delCurFolder removes each
 * entry recursively, emptying subfolders before deleting them.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.utils;

import java.io.File;
import java.io.FilenameFilter;

public class FileHandLingUtils {
    public static void filterFile(String path) {
        File dstFile = new File(path);
        // listFiles returns null when the path is not a readable directory, and deleteFile then
        // does nothing.
        File[] fsDst = dstFile.listFiles(new FilenameFilter() {

            public boolean accept(File dstFile, String filename) {
                return true;
            }
        });
        deleteFile(fsDst);
    }

    public static void deleteFile(File[] fsDst) {
        if (fsDst != null) {
            for (int i = 0; i < fsDst.length; i++) {
                File f = fsDst[i];
                if (f.exists()) {
                    delCurFolder(f);
                }
            }
        }
    }

    public static void delCurFolder(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (File ff : files) {
                if (ff.isFile()) {
                    ff.delete();
                } else if (ff.isDirectory()) {
                    delCurFolder(ff);
                }
            }
        }
        // A directory can be deleted only once it is empty, which is why the recursion above runs
        // first.
        f.delete();
    }
}
