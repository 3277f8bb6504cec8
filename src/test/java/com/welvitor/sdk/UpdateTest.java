/*
 * Drives the game-update flow against the test server. updateIntent puts a newer version on the
 * server, starts the game and captures the intent that init opens. screen then builds
 * CheckUpdateActivity from that intent after registering a real DownloadService binder, so the
 * download runs through that service. Views are found by resource name, and the finished file is
 * found through the download.path preference. The tests cover the prompt text, progress and
 * re-download, cancel and forced updates, installing with and without the unknown-sources
 * permission, the back key, and screens that have no link or no storage permission.
 */
package com.welvitor.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvalio.example.GameActivity;
import com.talvalio.example.GameTestCase;
import com.welvitor.sdk.activity.CheckPermissionActivity;
import com.welvitor.sdk.activity.CheckUpdateActivity;
import com.welvitor.sdk.activity.MyBaseActivity;
import com.welvitor.sdk.service.DownloadService;
import com.welvitor.sdk.utils.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update prompt that init opens, the download, the install and the back key. */
public class UpdateTest extends GameTestCase {

    /**
     * MIME type that every installer intent must carry for an APK.
     */
    private static final String APK = "application/vnd.android.package-archive";

    /** Puts a newer version on the server, starts the game and returns the intent init opened. */
    private Intent updateIntent() throws Exception {
        // force_update 0 makes the update optional; tests that need a forced one put the extra on
        // a copy of the intent instead of changing the server.
        server.update = new JSONObject().put("version", "1.1.0").put("down", server.url + "/files/game.apk")
                .put("title", "发现新版本1.1.0").put("content", "修复了已知问题").put("force_update", 0);
        GameActivity game = startGame();
        // Init opens the screen asynchronously, so the test peeks until an intent is queued before
        // taking it off the queue.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    /** The update screen as the system builds it from the intent, with the download service bound. */
    private CheckUpdateActivity screen(Intent intent) {
        // Robolectric starts no real bound services, so the created service and its binder are
        // registered for that component, and the screen's bindService connects to this instance.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service, DownloadService.class), service.onBind(intent));
        // setup runs the whole start lifecycle, so the returned screen has already read its intent
        // and asked for the service binding.
        return Robolectric.buildActivity(CheckUpdateActivity.class, intent).setup().get();
    }

    private CheckUpdateActivity open() throws Exception {
        return screen(updateIntent());
    }

    private static <T extends View> T view(Activity activity, String name) {
        // Resource ids are resolved from names through id in the base case, so each test can use
        // layout names directly.
        return activity.findViewById(id(name));
    }

    private static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    private static void tap(Activity activity, String name) {
        view(activity, name).performClick();
        // The condition is already true; the call is here only for the pending work waitFor runs
        // before it returns, so the click's effects are visible to the next assertion.
        waitFor(() -> true);
    }

    private static void waitShown(Activity activity, String name) {
        waitFor(() -> view(activity, name).getVisibility() == View.VISIBLE);
    }

    private static File apkFile(Activity activity) {
        // An empty default gives a File with an empty path, whose length reads as 0 when nothing
        // was downloaded.
        return new File(Preferences.getString(activity, "download.path", ""));
    }

    private static void assertInstallerAsked(Activity from, File file) {
        // getNextStartedActivity removes the intent from the queue, so each call consumes one
        // started activity, and the caller must expect the installer to be the next one.
        Intent install = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals(APK, install.getType());
    }

    @Test
    public void initOpensTheUpdateScreenOnlyForANewerVersion() throws Exception {
        CheckUpdateActivity update = open();
        assertEquals("发现新版本1.1.0", text(update, "tv_title"));
        assertEquals("修复了已知问题", text(update, "tv_content"));
        assertEquals(View.VISIBLE, view(update, "llt_1").getVisibility());
    }

    @Test
    public void updateDownloadsWithProgressThenOffersInstallAndDownloadsAgain() throws Exception {
        CheckUpdateActivity update = open();
        // The click is made directly, not through tap, so the progress bar and the in-progress
        // text can be read before the download ends.
        view(update, "positive").performClick();
        ProgressBar pr = view(update, "pr");
        assertEquals(View.VISIBLE, pr.getVisibility());
        assertTrue(text(update, "tv_content").startsWith("更新中"));
        // In these tests, llt_2 becoming visible marks the end of the download; the progress must
        // then read 100.
        waitShown(update, "llt_2");
        assertEquals(100, pr.getProgress());
        assertEquals("下载完成", text(update, "tv_content"));
        // The saved file must be exactly as long as the body the server sent.
        assertEquals(server.apk.length, apkFile(update).length());

        // The screen opened again finds the finished file and offers install or download again.
        server.apk = new byte[1000];
        // Before this screen is built, the server body is shrunk to 1000 bytes, so the final
        // length check can tell a fresh download from the first file.
        CheckUpdateActivity again = screen(update.getIntent());
        assertEquals(View.GONE, view(again, "llt_1").getVisibility());
        assertEquals(View.VISIBLE, view(again, "llt_2").getVisibility());
        tap(again, "redown");
        waitFor(() -> "下载完成".equals(text(again, "tv_content")));
        assertEquals(View.VISIBLE, view(again, "llt_2").getVisibility());
        // A length of 1000 proves that redown replaced the old file rather than keeping it.
        assertEquals(1000, apkFile(again).length());
    }

    @Test
    public void cancelClosesTheScreenAndIsHiddenWhenForced() throws Exception {
        Intent intent = updateIntent();
        // The copy carries force_update 1, while the original intent stays optional for the second
        // screen built below.
        CheckUpdateActivity forced = screen(new Intent(intent).putExtra("force_update", 1));
        assertEquals(View.GONE, view(forced, "negtive").getVisibility());

        CheckUpdateActivity update = screen(intent);
        tap(update, "negtive");
        assertTrue(update.isFinishing());
    }

    @Test
    public void installAsksTheSystemInstallerOrFirstThePermission() throws Exception {
        CheckUpdateActivity update = open();
        tap(update, "positive");
        waitShown(update, "llt_2");
        File file = apkFile(update);
        // Robolectric's package manager answers canRequestPackageInstalls, so the test switches
        // the install permission without any real settings screen.
        shadowOf(update.getPackageManager()).setCanRequestPackageInstalls(true);
        tap(update, "install");
        assertInstallerAsked(update, file);

        // Not allowed to install yet: CheckPermissionActivity asks, and installs once back.
        shadowOf(update.getPackageManager()).setCanRequestPackageInstalls(false);
        tap(update, "install");
        // With installs disallowed, the screen starts CheckPermissionActivity with the file path
        // instead of the installer.
        Intent ask = shadowOf(update).getNextStartedActivity();
        assertEquals(CheckPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), ask.getStringExtra("filePath"));
        CheckPermissionActivity permission = Robolectric.buildActivity(CheckPermissionActivity.class, ask).setup().get();
        // The permission screen starts the system settings for a result as soon as it is set up,
        // aimed at this package.
        ShadowActivity.IntentForResult settings = shadowOf(permission).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:" + update.getPackageName(), settings.intent.getDataString());
        // Permission is granted before the result arrives, so the screen has to re-check the
        // package manager rather than trust the result code.
        shadowOf(update.getPackageManager()).setCanRequestPackageInstalls(true);
        // The settings screen answers RESULT_CANCELED whatever the user chose there.
        shadowOf(permission).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // The installer intent is started from the permission screen, which then finishes.
        assertInstallerAsked(permission, file);
        assertTrue(permission.isFinishing());
    }

    @Test
    public void backKeyKeepsAForcedUpdateAndOtherwiseShowsTheNoticeThenCloses() throws Exception {
        server.notice = "<p>新版本公告</p>";
        Intent intent = updateIntent();
        CheckUpdateActivity forced = screen(new Intent(intent).putExtra("force_update", 1));
        // For a forced update, back neither closes the screen nor shows the notice dialog.
        back(forced);
        settle();
        assertFalse(forced.isFinishing());
        assertNull(shownDialog());

        CheckUpdateActivity update = screen(intent);
        back(update);
        // For an optional update, back first shows the notice dialog and keeps the screen; only
        // the dialog's OK button closes it.
        waitFor(() -> shownDialog() != null);
        assertFalse(update.isFinishing());
        click(shownDialog(), "btn_ok");
        assertTrue(update.isFinishing());
    }

    @Test
    public void noNewerVersionOrNoLinkOpensNothing() throws Exception {
        GameActivity game = startGame();
        settle();
        // With no update set on the server, init must start no activity.
        assertNull(shadowOf(game).getNextStartedActivity());
        // A newer version with an empty download link must also open nothing.
        server.update = new JSONObject().put("version", "1.1.0").put("down", "")
                .put("title", "发现新版本").put("content", "").put("force_update", 0);
        QmSDK.getInstance().checkGameUpdate(game);
        // This waits for the second checkGameUpdate request, because the first was sent by init
        // during startGame.
        waitFor(() -> server.requests("checkGameUpdate").size() == 2);
        settle();
        assertNull(shadowOf(game).getNextStartedActivity());
        // A screen opened without a link says so and closes.
        CheckUpdateActivity update = screen(new Intent(RuntimeEnvironment.getApplication(), CheckUpdateActivity.class));
        assertEquals("更新异常", toast());
        assertTrue(update.isFinishing());
    }

    @Test
    public void refusedInstallPermissionInstallsNothingAndTheClosedScreenIsLetGo() throws Exception {
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), CheckPermissionActivity.class)
                .putExtra("filePath", "/sdcard/update.apk");
        // The controller is kept so the test can later drive destroy.
        ActivityController<CheckPermissionActivity> screen = Robolectric.buildActivity(CheckPermissionActivity.class, ask).setup();
        CheckPermissionActivity permission = screen.get();
        // Installs stay disallowed, so RESULT_CANCELED from the settings screen leaves the
        // permission refused.
        shadowOf(permission.getPackageManager()).setCanRequestPackageInstalls(false);
        ShadowActivity.IntentForResult settings = shadowOf(permission).getNextStartedActivityForResult();
        shadowOf(permission).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // When refused, the screen starts the settings intent once more and finishes without
        // asking the installer.
        assertEquals(settings.intent, shadowOf(permission).getNextStartedActivity());
        assertTrue(permission.isFinishing());
        screen.destroy();
        // activityList is a private static list in MyBaseActivity, read by reflection; after
        // destroy the closed screen must no longer be held in it.
        Field open = MyBaseActivity.class.getDeclaredField("activityList");
        open.setAccessible(true);
        assertFalse(((List<?>) open.get(null)).contains(permission));
    }

    @Test
    public void updateTappedBeforeThePermissionsLeavesTheScreenToTapAgain() throws Exception {
        Intent intent = updateIntent();
        // Storage writing is denied before the screen is built, so the first update tap only asks
        // for permission and leaves the prompt panel llt_1 shown.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckUpdateActivity update = screen(intent);
        tap(update, "positive");
        assertEquals(View.VISIBLE, view(update, "llt_1").getVisibility());
        grantPermissions();
        ShadowActivity.PermissionsRequest asked = shadowOf(update).getLastRequestedPermission();
        // The result is fed in by hand, with 0 (PERMISSION_GRANTED) for each of the two entries.
        update.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        waitFor(() -> true);
        // After the grant, a second tap must start the download and reach the finished text.
        tap(update, "positive");
        waitFor(() -> "下载完成".equals(text(update, "tv_content")));
    }
}
