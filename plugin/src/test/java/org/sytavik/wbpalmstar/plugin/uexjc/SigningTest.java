/*
 * Drives the uexMJC signing methods through the AlertDialog the plug-in shows. Each test calls a
 * method, then answerDialog presses confirm or cancel and idles the looper so that the callback
 * arrives. sign and signNew write one .en file per signoff the user may sign, named signoff id,
 * level and user, and record it in track.xml. signData and signNRC return ciphertext through their
 * callbacks. A cancelled dialog always yields code '2', and a confirmed sign yields '1'.
 */
package org.sytavik.wbpalmstar.plugin.uexjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;

/** sign and signNew, signData and signNRC, through the signature pad's dialog. */
public class SigningTest extends JobTestBase {

    /**
     * Shared user fields, spliced into each request. userName shapes the dialog title that
     * answerDialog checks.
     */
    private static final String USER = "\"userId\":\"u1\",\"userName\":\"Wang\",\"projectName\":\"P1\"";

    private void answerDialog(boolean confirm) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请Wang签字", shadowOf(dialog).getTitle().toString());
        // Clicking a button posts work to the main looper, and idle runs it so the callback exists
        // before the assertions.
        dialog.getButton(confirm ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle();
    }

    private File openCard(String jcId, String... levels) throws Exception {
        // The card is written with the test style and opened before any signing.
        style();
        wsCard(jcId, levels);
        mjc("open", jcId);
        return new File(JCGlobal.LMJC_WS_DIR, jcId);
    }

    private static String[] enFiles(File dir) {
        // Only .en files are signatures, and sorting puts S1's file before S2's.
        String[] names = dir.list((d, name) -> name.endsWith(".en"));
        Arrays.sort(names);
        return names;
    }

    @Test
    public void signSavesOneFilePerSignableSignoffAndWritesTheTrack() throws Exception {
        File dir = openCard("CEA-PR-A320-SIGN-1", "A", "B");
        mjc("sign", "{" + USER + ",\"userStatus\":\"MECH\",\"signType\":\"normal\",\"digest_content\":\"d\","
                + "\"signoffs\":[{\"id\":\"S1\",\"ck_level\":\"A\"},{\"id\":\"S2\",\"ck_level\":\"B\"}]}");
        answerDialog(true);
        assertTrue(host.last("cbSign").contains("cbSign('1')"));
        String[] en = enFiles(dir);
        assertEquals(2, en.length);
        // S2's file is named with level A although S2 is level B. For this MECH signing, the level
        // in the name follows the user rather than the signoff.
        assertTrue(en[0], en[0].startsWith("S1-A-u1-") && en[1].startsWith("S2-A-u1-"));
        String track = read(new File(dir, "track.xml"));
        assertTrue(track, track.contains("woNo=\"CEA-PR-A320-SIGN-1\""));
        // The first file is recorded as the MECH final. The second is recorded on a user element,
        // and either attribute order is accepted.
        assertTrue(track, track.contains("<final file=\"" + en[0] + "\" userType=\"MECH\"/>"));
        assertTrue(track, track.contains("<user file=\"" + en[1] + "\" id=\"u1\"")
                || track.contains("<user id=\"u1\" file=\"" + en[1] + "\""));
    }

    @Test
    public void signLetsAnInspectorSignOnlyLevelBAndCancelGivesTwo() throws Exception {
        File dir = openCard("CEA-PR-A320-SIGN-2", "A", "B", "C");
        String json = "{" + USER + ",\"userStatus\":\"INSP\",\"signType\":\"normal\",\"digest_content\":\"d\","
                + "\"signoffs\":[{\"id\":\"S1\",\"ck_level\":\"A\"},{\"id\":\"S2\",\"ck_level\":\"B\"},"
                + "{\"id\":\"S3\",\"ck_level\":\"C\"}]}";
        mjc("sign", json);
        // Cancelling first gives '2' and writes no file; the same request is then confirmed.
        answerDialog(false);
        assertTrue(host.last("cbSign").contains("cbSign('2')"));
        assertEquals(0, enFiles(dir).length);
        mjc("sign", json);
        answerDialog(true);
        String[] en = enFiles(dir);
        assertEquals(1, en.length);
        // An INSP user gets a file only for S2, the level B signoff.
        assertTrue(en[0], en[0].startsWith("S2-B-u1-"));
    }

    @Test
    public void suppSignLetsOnlyAVerifierSignLevelC() throws Exception {
        File dir = openCard("CEA-PR-A320-SIGN-3", "B", "C");
        // With signType supp, a VERF user gets a file only for the level C signoff.
        mjc("sign", "{" + USER + ",\"userStatus\":\"VERF\",\"signType\":\"supp\",\"digest_content\":\"d\","
                + "\"signoffs\":[{\"id\":\"S1\",\"ck_level\":\"B\"},{\"id\":\"S2\",\"ck_level\":\"C\"}]}");
        answerDialog(true);
        String[] en = enFiles(dir);
        assertEquals(1, en.length);
        assertTrue(en[0], en[0].startsWith("S2-C-u1-"));
    }

    @Test
    public void signingWithoutParametersToastsAndANullJsonIsEchoed() throws Exception {
        // A null argument array makes sign show a toast. signNRC with an empty array shows a
        // differently worded one.
        host.call("uexMJC", "sign", (String[]) null);
        assertEquals("Parameter Is Error!", ShadowToast.getTextOfLatestToast());
        host.call("uexMJC", "signNRC", new String[0]);
        assertEquals("Parameters Is Error!", ShadowToast.getTextOfLatestToast());
        mjc("signData", "null");
        // The literal "null" comes back as the first argument, with an empty second argument.
        assertEquals("javascript:if(uexMJC.cbSignData){uexMJC.cbSignData('null','');}", host.last("cbSignData"));
    }

    @Test
    public void signNewSignsTheOperatedSignoffsOfAnHtmlCard() throws Exception {
        File html = write(new File(JCGlobal.LMJC_WS_DIR, "CEA-PR-A320-SNEW-1/card.html"),
                "<html><body><input name=\"signOff\" id=\"S1\" ck-level=\"A\"/>"
                + "<input name=\"signOff\" id=\"S2\" ck-level=\"A\"/></body></html>");
        mjc("openNew", "CEA-PR-A320-SNEW-1");
        // Only signoffs marked operated "Y" are signed, so S2 gets no file.
        mjc("signNew", "{\"execTask\":{\"jcInstanceId\":\"I1\"},\"signOffs\":[{\"id\":\"S1\",\"ckLevel\":\"A\","
                + "\"operated\":\"Y\"},{\"id\":\"S2\",\"ckLevel\":\"A\",\"operated\":\"N\"}]}",
                "{" + USER + ",\"userStatus\":\"MECH\"}");
        answerDialog(true);
        assertTrue(host.last("cbSign").contains("cbSign('1')"));
        String[] en = enFiles(html.getParentFile());
        assertEquals(1, en.length);
        assertTrue(en[0], en[0].startsWith("S1-"));
        String track = read(new File(html.getParentFile(), "track.xml"));
        assertTrue(track, track.contains(en[0]));
    }

    @Test
    public void signDataGivesTheCiphertextApartAndCancelGivesTwo() throws Exception {
        String json = "{\"projectId\":\"P1\",\"userId\":\"u1\",\"userName\":\"Wang\",\"signId\":\"K1\","
                + "\"signNo\":\"N1\",\"originalText\":\"text\"}";
        mjc("signData", json);
        answerDialog(true);
        String cb = host.last("cbSignData");
        // The first argument is the request without a ciphertext field. The ciphertext comes as
        // the second argument.
        assertTrue(cb, cb.contains("\"originalText\":\"text\"") && !cb.contains("ciphertext"));
        String cipher = read(new File(android.os.Environment.getExternalStorageDirectory(), "sign.txt"));
        assertFalse(cipher.isEmpty());
        // The second argument is exactly what was written to sign.txt on external storage.
        assertTrue(cb, cb.endsWith("','" + cipher + "');}"));
        mjc("signData", json);
        answerDialog(false);
        assertEquals("javascript:if(uexMJC.cbSignData){uexMJC.cbSignData('2','cancelled');}", host.last("cbSignData"));
    }

    @Test
    public void signNrcGivesBlankCiphertextsAndTheirArrayAndCancelQuotesItsText() throws Exception {
        String json = "{\"userId\":\"u1\",\"userName\":\"Wang\",\"projectId\":\"P1\",\"signNo\":\"N1\","
                + "\"data\":[{\"signId\":\"K1\",\"originalText\":\"a\"},{\"signId\":\"K2\",\"originalText\":\"b\"}]}";
        mjc("signNRC", json);
        answerDialog(true);
        String cb = host.last("cbSignNRC");
        // Each data entry comes back with an empty ciphertext.
        assertTrue(cb, cb.contains("\"ciphertext\":\"\",\"originalText\":\"a\""));
        // The second argument is an array of two quoted strings, one per data entry, with no quote
        // or comma inside them.
        assertTrue(cb, cb.matches(".*',\\['[^',]+','[^',]+'\\]\\);\\}$"));
        mjc("signNRC", json);
        answerDialog(false);
        assertEquals("javascript:if(uexMJC.cbSignNRC){uexMJC.cbSignNRC('2','cancelled');}", host.last("cbSignNRC"));
    }
}
