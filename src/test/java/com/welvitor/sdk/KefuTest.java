/*
 * Robolectric tests of the in-game customer-service features: the chat dialog reached from the
 * user centre, its checks on picked files, the survey raised by a broadcast, and the web chat with
 * its file chooser and role parameters. Each test logs in through the shared test case, opens a
 * dialog, drives it by view id, then reads the chat adapter, toasts, started intents or loaded
 * URLs. The helpers carry the shared steps: openChat reaches the chat, pick answers a picker
 * through the activity's result path, and tempFile makes files of exact sizes. Tests assign the
 * activity field before calling openChat or pick, which both use it.
 */
package com.welvitor.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.moor.imkf.model.entity.FromToMessage;
import com.talvalio.example.GameActivity;
import com.talvalio.example.GameTestCase;
import com.welvitor.sdk.dl.KF_Pingjia_Dialog;
import com.welvitor.sdk.dl.KefuCenterDialog;
import com.welvitor.sdk.dl.MoorWebCenterDialog;
import com.welvitor.sdk.dl.ServerDialog;
import com.welvitor.sdk.dl.UserCenterDialog;
import com.welvitor.sdk.kefu.ChatAdapter;
import com.welvitor.sdk.kefu.ChatListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KefuTest extends GameTestCase {

    private GameActivity activity;

    /** The chat, reached from the user centre's SDK service row. */
    private KefuCenterDialog openChat() {
        new UserCenterDialog(activity).show();
        waitFor(() -> shownDialog() instanceof UserCenterDialog);
        click(shownDialog(), "llt_qm_sevice");
        // The cast below is only reached after this wait has seen a KefuCenterDialog on screen.
        waitFor(() -> shownDialog() instanceof KefuCenterDialog);
        return (KefuCenterDialog) shownDialog();
    }

    /**
     * Callers use this only after waiting for the count they expect, since an empty adapter would
     * be asked for index -1.
     */
    private static FromToMessage last(ChatAdapter adapter) {
        return (FromToMessage) adapter.getItem(adapter.getCount() - 1);
    }

    /** Answers the picker the dialog started, through the game activity's onActivityResult. */
    private ShadowActivity.IntentForResult pick(Dialog dialog, String button, Uri uri, int resultCode) {
        click(dialog, button);
        // Each pick takes exactly one started intent off the queue; with a null uri no data intent
        // is delivered, which is how a cancelled pick is modelled.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, uri == null ? null : new Intent().setData(uri));
        return started;
    }

    private static File tempFile(String name, long length) throws Exception {
        // The fixed name in the JVM temp directory means reruns reuse the same file; setLength
        // fixes its size exactly without the test writing any bytes.
        File file = new File(System.getProperty("java.io.tmpdir"), name);
        file.deleteOnExit();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }

    @Test
    public void chatFromUserCentre() throws Exception {
        activity = loggedIn("kefu01", "pass123", "");
        KefuCenterDialog chat = openChat();
        String uid = QmSDK.getUserInfo().getUid();

        // Checked first, while the box is still empty: the send button answers with a toast and
        // nothing reaches the adapter.
        click(chat, "rlt_ok");
        assertEquals("请反馈您的问题", toast());
        assertEquals(0, chat.getChatAdapter().getCount());

        click(chat, "iv_emoji");
        GridView emojis = viewOf(chat, "gv_emojis");
        assertEquals(View.VISIBLE, emojis.getVisibility());
        emojis.performItemClick(null, 0, 0);
        assertEquals("😀", text(chat, "et_text"));

        type(chat, "et_text", "你好");
        click(chat, "rlt_ok");
        // A sent text becomes the adapter's only item with the logged-in uid as sender, and the
        // text box is cleared afterwards.
        waitFor(() -> chat.getChatAdapter().getCount() == 1);
        assertEquals("你好", last(chat.getChatAdapter()).message);
        assertEquals(uid, last(chat.getChatAdapter()).from);
        assertEquals("", text(chat, "et_text"));

        File image = tempFile("kefu_pic.png", 100);
        // The image button must start an ACTION_PICK intent; the picked file's path comes back as
        // the message's filePath.
        assertEquals(Intent.ACTION_PICK, pick(chat, "iv_image", Uri.fromFile(image), Activity.RESULT_OK).intent.getAction());
        waitFor(() -> chat.getChatAdapter().getCount() == 2);
        assertEquals(FromToMessage.MSG_TYPE_IMAGE, last(chat.getChatAdapter()).msgType);
        assertEquals(image.getPath(), last(chat.getChatAdapter()).filePath);

        File doc = tempFile("kefu_doc.txt", 2048);
        pick(chat, "iv_file", Uri.fromFile(doc), Activity.RESULT_OK);
        waitFor(() -> chat.getChatAdapter().getCount() == 3);
        assertEquals("kefu_doc.txt", last(chat.getChatAdapter()).fileName);
        // Size is shown in kilobytes with one decimal: 2048 / 1024 = 2.0, hence "2.0K".
        assertEquals("2.0K", last(chat.getChatAdapter()).fileSize);

        // 17 messages in all: the next opening shows the newest 15, a pull the older ones.
        for (int i = 4; i <= 17; i++) {
            // m4 to m17 add 14 messages to the text, image and file above. Each send waits for its
            // own text and a sendState of "true", so every message is sent before the next one and
            // before the chat is reopened.
            final int n = i;
            type(chat, "et_text", "m" + i);
            click(chat, "rlt_ok");
            waitFor(() -> ("m" + n).equals(last(chat.getChatAdapter()).message) && last(chat.getChatAdapter()).sendState.equals("true"));
        }
        click(chat, "iv_back");
        KefuCenterDialog again = openChat();
        // The newest 15 are the file and m4 to m17, so the two oldest, the first text and the
        // image, are left for the pull.
        assertEquals(15, again.getChatAdapter().getCount());
        assertEquals("m17", last(again.getChatAdapter()).message);
        ChatListView list = viewOf(again, "chat_list");
        // one drag down: it scrolls the list to its top, then pulls
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // After the down at y=10, 149 moves of 20 pixels run to y=2990, then the up comes at
        // y=3000, all as one gesture.
        for (int y = 30; y < 3000; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, 3000, 0));
        // Item 0 being the first text shows that older messages are inserted at the top, in send
        // order.
        waitFor(() -> again.getChatAdapter().getCount() == 17);
        assertEquals("你好", ((FromToMessage) again.getChatAdapter().getItem(0)).message);
    }

    @Test
    public void pickedFilesThatAreNotSent() throws Exception {
        activity = loggedIn("kefu02", "pass123", "");
        KefuCenterDialog chat = openChat();
        // 20 * 1024 * 1024 + 1 = 20971521 bytes, one above the limit, is refused with a toast
        // before any message is added.
        pick(chat, "iv_file", Uri.fromFile(tempFile("kefu_big.zip", 20L * 1024 * 1024 + 1)), Activity.RESULT_OK);
        assertEquals("上传文件不能大于20MB", toast());
        // A content uri with the made-up authority "nowhere" is refused with the unsupported-type
        // toast rather than failing.
        pick(chat, "iv_file", Uri.parse("content://nowhere/1"), Activity.RESULT_OK);
        assertEquals("暂不支持此类文件", toast());
        pick(chat, "iv_image", null, Activity.RESULT_CANCELED);
        // settle lets any work from the cancelled pick finish before the count is checked at zero.
        settle();
        assertEquals(0, chat.getChatAdapter().getCount());
        // exactly 20 MB is still accepted
        pick(chat, "iv_file", Uri.fromFile(tempFile("kefu_20m.zip", 20L * 1024 * 1024)), Activity.RESULT_OK);
        waitFor(() -> chat.getChatAdapter().getCount() == 1);
    }

    @Test
    public void survey() throws Exception {
        activity = loggedIn("kefu03", "pass123", "");
        QmSDK.getInstance().showServerView(activity);
        waitFor(() -> shownDialog() instanceof KefuCenterDialog);
        // The survey opens from this broadcast, sent while the chat is showing.
        activity.sendBroadcast(new Intent("action_investigate"));
        waitFor(() -> shownDialog() instanceof KF_Pingjia_Dialog);
        Dialog survey = shownDialog();
        RadioGroup options = viewOf(survey, "investigate_rg");
        assertEquals(3, options.getChildCount());
        assertEquals(" 满意  ", ((android.widget.TextView) options.getChildAt(1)).getText().toString());

        // Submitting with no option checked keeps the survey open and only shows the prompt toast.
        click(survey, "rlt_ok");
        assertEquals("请选择评价选项", toast());
        assertTrue(survey.isShowing());

        options.getChildAt(1).performClick();
        // Checking the second option fills the gridview with two items; only then does submitting
        // close the survey.
        assertEquals(2, ((GridView) viewOf(survey, "gridview")).getAdapter().getCount());
        click(survey, "rlt_ok");
        waitFor(() -> !survey.isShowing());
        assertEquals("感谢您对此次服务做出评价，祝您生活愉快，再见！", toast());
    }

    @Test
    public void backFromSurveyReturnsToChat() throws Exception {
        activity = loggedIn("kefu05", "pass123", "");
        QmSDK.getInstance().showServerView(activity);
        waitFor(() -> shownDialog() instanceof KefuCenterDialog);
        Dialog chat = shownDialog();
        activity.sendBroadcast(new Intent("action_investigate"));
        waitFor(() -> shownDialog() instanceof KF_Pingjia_Dialog);
        Dialog survey = shownDialog();
        survey.onBackPressed();
        assertTrue(!survey.isShowing() && chat.isShowing());
    }

    @Test
    public void surveyOfARecreatedActivityBelongsToIt() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The first activity creates the survey instance and is then destroyed; asking again with
        // a second activity must bind act to it rather than keep the destroyed one.
        KF_Pingjia_Dialog.getInstance(first.get());
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(second, KF_Pingjia_Dialog.getInstance(second).act);
    }

    @Test
    public void webChatForUserAndRoleWithFileUpload() throws Exception {
        activity = loggedIn("kefu04", "pass123", "");
        String uid = QmSDK.getUserInfo().getUid();
        ServerDialog.getInstance(activity).show();
        click(shownDialog(), "tv_online");
        waitFor(() -> shownDialog() instanceof MoorWebCenterDialog);
        WebView web = viewOf(shownDialog(), "webview");
        // Before any role is uploaded, userName carries the uid and roleid the account name passed
        // to loggedIn.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("userName=" + uid + "&roleid=kefu04"));

        // A one-slot array lets the lambda store the chooser's answer, since a captured local must
        // be effectively final.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> got[0] = value;
        File file = tempFile("kefu_web.png", 10);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Uri.fromFile(file), got[0][0]);
        // a cancelled pick answers the page with nothing
        got[0] = new Uri[0];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);

        // keys other than back leave the chat open; back with no page history closes it
        Dialog chat = shownDialog();
        // Down and up are sent for each key; the check at the top of the second pass is what
        // proves the volume key left the chat open.
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK}) {
            assertTrue(chat.isShowing());
            chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertTrue(!chat.isShowing());

        Map<String, Object> role = new HashMap<>();
        role.put("role_id", "r9");
        role.put("role_name", "剑客");
        role.put("level", "12");
        role.put("server_id", "s3");
        role.put("server_name", "一区");
        role.put("type", "create");
        activity.plugin.uploadRole(role);
        waitFor(() -> QmSDK.getRoleInfo() != null);
        ServerDialog.getInstance(activity).show();
        click(shownDialog(), "tv_online");
        // Waiting for a different webview instance ensures the URL read below belongs to the newly
        // opened chat.
        waitFor(() -> shownDialog() != null && viewOf(shownDialog(), "webview") != web);
        String url = shadowOf((WebView) viewOf(shownDialog(), "webview")).getLastLoadedUrl();
        // With a role known, userName becomes the URL-encoded role name and roleid the role id,
        // while server_id fills both qufu and line.
        assertTrue(url, url.contains("userName=" + Uri.encode("剑客") + "&roleid=r9") && url.contains("qufu=s3&line=s3&level=12"));
    }
}
