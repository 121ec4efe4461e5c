/*
 * Checks that PartyFileProvider turns a file under external storage into a content URI. The URI
 * must carry a package-based authority, and opening it through the application's ContentResolver
 * must give back the file's bytes. All of this runs inside Robolectric's application and storage.
 */
package org.sytavik.wbpalmstar.plugin.uexdocument;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A content URI for a file on external storage, served back by the provider. */
@RunWith(RobolectricTestRunner.class)
public class PartyFileProviderTest {

    @Test
    public void getUriForFileGivesAUriThatTheProviderServes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(Environment.getExternalStorageDirectory(), "lmjc/lmjc-send/a.zip");
        // Files.write does not create parent folders, so lmjc/lmjc-send is made first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "package".getBytes(StandardCharsets.UTF_8));

        Uri uri = PartyFileProvider.getUriForFile(context, file);

        assertEquals("content", uri.getScheme());
        // The authority is the application's package name followed by .party.file.provider.
        assertEquals(context.getPackageName() + ".party.file.provider", uri.getAuthority());
        // Reading back through the resolver shows the URI maps to the same file;
        // try-with-resources closes the stream.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("package", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
