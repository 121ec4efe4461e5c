/*
 * Drives the uexBlueChat plugin through a Host, calling its methods by name and checking the
 * JavaScript callbacks the host records, the toasts shown and the activities started.
 * Robolectric's shadows play the Bluetooth radio and the remote peer. The test reaches into the
 * plugin by reflection to find the connected socket, then writes to its input feeder and reads
 * from its output sink. Every chunk crossing the socket is framed as a four-byte length followed
 * by that many bytes. Tests that send or receive data must call connect first, since the socket
 * lookup needs a connected thread.
 */
package org.sytavik.wbpalmstar.plugin.uexbluechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.Utils;
import org.sytavik.wbpalmstar.start.Host;

/** uexBlueChat under Robolectric's Bluetooth: its adapter and socket shadows stand in for the radio and the peer. */
@RunWith(RobolectricTestRunner.class)
public class BlueChatTest {

    private Host host;
    private BluetoothAdapter adapter;

    @Before
    public void startHost() throws Exception {
        // The property is set before the Host is built, so it is already in place when any code
        // the Host starts reads it.
        System.setProperty("mjc.report.url", "http://127.0.0.1:9/log");
        host = new Host();
        // A null receiver reads a static field, so this is the adapter shared by the plugin class,
        // and enabling or disabling it here changes what the plugin sees.
        adapter = (BluetoothAdapter) field(EUExBlueChat.class, null, "mBluetoothAdapter");
        // Tests start with Bluetooth on; the enable-request test turns it off again itself.
        shadowOf(adapter).setEnabled(true);
    }

    /**
     * Reads a possibly private field by reflection. Pass null as o for a static field; a wrong
     * name fails with NoSuchFieldException.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void blue(String method, String... args) throws Exception {
        host.call("uexBlueChat", method, args);
    }

    /** Lets the main looper run until a callback contains the text. */
    private String waitFor(String text) throws Exception {
        return waitFor(0, text);
    }

    /** Lets the main looper run until a callback from index {@code from} on contains the text. */
    private String waitFor(int from, String text) throws Exception {
        // Up to 500 rounds with a 10 ms sleep each, so a missing callback fails after roughly five
        // seconds plus looper time instead of hanging.
        for (int i = 0; i < 500; i++) {
            host.idle();
            java.util.List<String> all = host.callbacks();
            // Scanning from the newest callback back to index from returns the latest match and
            // ignores everything recorded earlier. A test can pass the count it saw before an
            // action to skip older callbacks with the same text.
            for (int j = all.size() - 1; j >= from; j--) {
                if (all.get(j).contains(text)) {
                    return all.get(j);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no callback with " + text + " in " + host.callbacks());
    }

    /**
     * Follows the plugin instance to its chat service, then its connected thread, then that
     * thread's socket. Before a connection the thread field is null, and connected.getClass()
     * throws NullPointerException.
     */
    private BluetoothSocket socket() throws Exception {
        Object service = field(EUExBlueChat.class, host.plugins.get("uexBlueChat"), "mChatService");
        Object connected = field(BluetoothChatService.class, service, "mConnectedThread");
        return (BluetoothSocket) field(connected.getClass(), connected, "mSocket");
    }

    /** The peer sends one chunk. */
    private void peerSends(byte[] data) throws Exception {
        // writeInt writes four big-endian bytes, so sending "hi" puts 00 00 00 02 and then the two
        // text bytes into the socket's input.
        DataOutputStream out = new DataOutputStream(shadowOf(socket()).getInputStreamFeeder());
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    /** The next chunk the peer receives. */
    private byte[] peerReads() throws Exception {
        // Blocks until the plugin has written a whole length-prefixed chunk to the socket's
        // output; readFully throws EOFException if the stream closes early.
        DataInputStream in = new DataInputStream(shadowOf(socket()).getOutputStreamSink());
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    /** Pairs a device, opens the device list through the start's lines, picks it and connects to it. */
    private void connect() throws Exception {
        // The paired device must exist before scanDeviceBlueChat runs. peek leaves the started
        // activity in the queue, so the following activity.ok line can still answer it.
        host.run("bluetooth.paired [\"Peer\", \"00:11:22:33:44:55\"]");
        blue("scanDeviceBlueChat");
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(host.activity).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        host.run("activity.ok");
        // Returns only once the success callback arrives, so callers can look up the socket right
        // after.
        waitFor("cbConnect('success')");
    }

    @Test
    public void openBlueChatAsksToEnableBluetoothAndListensOnceAccepted() throws Exception {
        // Bluetooth is off first, so openBlueChat must ask to enable it and must report nothing on
        // cbConnect until the result comes back.
        shadowOf(adapter).setEnabled(false);
        blue("openBlueChat");
        ShadowActivity.IntentForResult request = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertNull(host.last("cbConnect"));
        shadowOf(adapter).setEnabled(true);
        // The adapter is switched on before RESULT_OK is delivered, so Bluetooth is already
        // enabled when the plugin handles the result.
        shadowOf(host.activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor("cbConnect('listening...')");
    }

    @Test
    public void openBlueChatListensAtOnceWhenBluetoothIsOn() throws Exception {
        blue("openBlueChat");
        // With Bluetooth already on, no enable request is started.
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        waitFor("cbConnect('listening...')");
        // The listening state is also reported through cbScanDeviceBlueChat, with two zero
        // arguments.
        assertNotNull(host.last("uexBlueChat.cbScanDeviceBlueChat(0,0,'listening...')"));
    }

    @Test
    public void scanDeviceConnectsThePickedDeviceAndASecondCallDisconnects() throws Exception {
        connect();
        assertNotNull(socket());
        // The callbacks so far include the listening and success states from connect. Later waits
        // start at this index so they see only what the second scan causes.
        int before = host.callbacks().size();
        blue("scanDeviceBlueChat");
        waitFor(before, "cbConnect('none connect')");
        waitFor(before, "cbConnect('listening...')");
        // A second scan only disconnects and goes back to listening; it starts no device list.
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }

    @Test
    public void messagesGoBothWaysWhileConnected() throws Exception {
        blue("sendBlueMessage", "hi");
        // Sending before any connection shows a toast instead of writing to a socket.
        assertEquals("您没有连接到设备", ShadowToast.getTextOfLatestToast());
        connect();
        blue("sendBlueMessage", "hi");
        // The peer receives the text with Message: in front of it, as one chunk.
        assertEquals("Message:hi", new String(peerReads(), StandardCharsets.UTF_8));
        waitFor("cbSendMessage('hi')");
        // On the way in, the prefix is stripped and the apostrophe is escaped for the JavaScript
        // string. The Java literal below writes that escape as a doubled backslash.
        peerSends("Message:it's me".getBytes(StandardCharsets.UTF_8));
        assertEquals("javascript:if(uexBlueChat.cbReadMessage){uexBlueChat.cbReadMessage('it\\'s me');}",
                waitFor("cbReadMessage"));
    }

    @Test
    public void sendBlueFileChecksPathFileAndConnectionThenSendsHeaderAndData() throws Exception {
        // The three failure toasts come in this order: an empty path, then a path with no file,
        // then an existing file with no connection.
        blue("sendBlueFile", "");
        assertEquals("文件路径为空", ShadowToast.getTextOfLatestToast());
        File file = new File(Host.sdcard(), "send.txt");
        blue("sendBlueFile", file.getPath());
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        Files.write(file.toPath(), "card data".getBytes(StandardCharsets.UTF_8));
        blue("sendBlueFile", file.getPath());
        assertEquals("您没有连接到设备", ShadowToast.getTextOfLatestToast());

        connect();
        blue("sendBlueFile", file.getPath());
        String header = new String(peerReads(), StandardCharsets.UTF_8);
        // The first chunk is a text header. fileLength is the byte count, 9 for "card data", and
        // fileMD5 must equal what Utils.getMD5 gives for the file.
        assertEquals("[fileLength=9,fileName=send.txt,fileMD5=" + Utils.getMD5(Files.newInputStream(file.toPath()))
                + "]fileNameEnd:", header);
        // The second chunk is the file's data itself.
        assertEquals("card data", new String(peerReads(), StandardCharsets.UTF_8));
        assertEquals("javascript:if(uexBlueChat.cbSendBlueFile){uexBlueChat.cbSendBlueFile(0,0,'success');}",
                waitFor("cbSendBlueFile"));
    }

    /**
     * Sends the same two chunks that sendBlueFile produces: a header naming the length, name and
     * MD5, then the data.
     */
    private void peerSendsFile(String name, String md5, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        peerSends(("[fileLength=" + data.length + ",fileName=" + name + ",fileMD5=" + md5 + "]fileNameEnd:")
                .getBytes(StandardCharsets.UTF_8));
        peerSends(data);
    }

    @Test
    public void aReceivedFileLandsInTheReceiveFolderWhenItsMd5Matches() throws Exception {
        // With an empty argument, received files go under lmjcTest/lmjc-receive on the sdcard.
        // init shared later moves that to shared/lmjc-receive without reconnecting.
        blue("init", "");
        connect();
        String md5 = Utils.getMD5(new java.io.ByteArrayInputStream("job card".getBytes(StandardCharsets.UTF_8)));
        peerSendsFile("card.txt", md5, "job card");
        File received = new File(Host.sdcard(), "lmjcTest/lmjc-receive/card.txt");
        assertEquals("javascript:if(uexBlueChat.cbReadPath){uexBlueChat.cbReadPath('" + received.getPath() + "');}",
                waitFor("cbReadPath"));
        assertEquals("job card", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));

        blue("init", "shared");
        // An MD5 that does not match the data makes the callback ERROR, yet the file is still
        // written in the receive folder.
        peerSendsFile("bad.txt", "0123456789abcdef0123456789abcdef", "changed");
        assertTrue(waitFor("cbReadPath('ERROR')") != null);
        assertTrue(new File(Host.sdcard(), "shared/lmjc-receive/bad.txt").exists());
    }

    @Test
    public void aFileNameLeavingTheReceiveFolderIsRefused() throws Exception {
        blue("init", "box");
        connect();
        // Taken as a path, this name would resolve to box/escaped.txt, outside box/lmjc-receive.
        peerSendsFile("../escaped.txt", "x", "data");
        // The plain message serves as a marker: once its callback arrives, the file chunks sent
        // before it have been read, so the checks below do not race the reader.
        peerSends("Message:after".getBytes(StandardCharsets.UTF_8));
        waitFor("cbReadMessage('after')");
        assertFalse(new File(Host.sdcard(), "box/escaped.txt").exists());
        assertNull(host.last("cbReadPath"));
    }

    @Test
    public void closeBlueConnectListensAgainAndCloseBlueFileStops() throws Exception {
        connect();
        int before = host.callbacks().size();
        // Closing the connection reports none connect and then listening... again, as the plugin
        // goes back to accepting.
        blue("closeBlueConnect");
        waitFor(before, "cbConnect('none connect')");
        waitFor(before, "cbConnect('listening...')");
        // closeBlueFile stops the service, leaving STATE_NONE with none connect as the last
        // cbConnect.
        blue("closeBlueFile");
        assertTrue(host.last("cbConnect").contains("none connect"));
        Object service = field(EUExBlueChat.class, host.plugins.get("uexBlueChat"), "mChatService");
        assertEquals(BluetoothChatService.STATE_NONE, ((BluetoothChatService) service).getState());
    }
}
