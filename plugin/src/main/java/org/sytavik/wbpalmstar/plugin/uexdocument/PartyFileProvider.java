/*
 * Builds shareable content URIs for local files through a FileProvider subclass whose authority
 * comes from the app's package name.
 */
package org.sytavik.wbpalmstar.plugin.uexdocument;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class PartyFileProvider extends FileProvider{

    public static Uri getUriForFile(Context context, File file) {
        // FileProvider throws IllegalArgumentException when no provider declares this authority or
        // the file lies outside its configured paths.
        String authority = context.getPackageName() + ".party.file.provider";
        return getUriForFile(context, authority, file);
    }

}
