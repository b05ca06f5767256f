package fenromex.msearch.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.util.helpers.ExtensionManager;
import fenromex.stubserver.StubServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

// Jobs 51, 52, 55, 74: the browser's smart button, what a page may ask of the device, reading
// aloud, and extensions offered by a page.
@RunWith(RobolectricTestRunner.class)
public class PageCapabilitiesTest {
    private static final String PAGE = "https://feedsite.example/news/page.html";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private org.robolectric.android.controller.ActivityController<ActivitySearchEngine> controller;
    private final java.util.List<org.robolectric.android.controller.ActivityController<ActivitySearchEngine>> opened = new java.util.ArrayList<>();

    @Before
    public void freshApp() {
        ExtensionManager.instance = null; // the extension list of this test's app
        fenromex.msearch.util.helpers.AppParamsManager.instance = null; // and its server params
    }

    @org.junit.After
    public void closeBrowsers() {
        fenromex.msearch.util.helpers.AppParamsManager.instance = null; // the promo stays in this test
        // closed as Android would, so a later theme change in another test doesn't recreate them
        for (org.robolectric.android.controller.ActivityController<ActivitySearchEngine> c : opened) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        try { // FileProvider keeps the roots of the first app it served: this test's folders
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The browser as NewMainActivity.openUrl starts it, with its page loaded. */
    private ActivitySearchEngine open(String url) {
        Intent intent = new Intent(ctx, ActivitySearchEngine.class);
        intent.putExtra("search_engine_url", url);
        controller = Robolectric.buildActivity(ActivitySearchEngine.class, intent).setup();
        opened.add(controller);
        return BrowserTest.loaded(controller.get(), url);
    }

    /** A link the page's script follows. */
    private static void follow(ActivitySearchEngine activity, String link) {
        WebView web = activity.currentTab.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until cond holds (work handed to a background thread comes back). */
    private static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Job 51
    @Test
    public void smartSearchButtonHidesFiveSecondsAfterTheBrowserOpensAndStaysOffWhenSwitchedOff() {
        ActivitySearchEngine activity = open(PAGE);
        assertEquals(View.VISIBLE, activity.smartSearchButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, activity.smartSearchButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.smartSearchButton.getVisibility());

        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_show_smart_button", false).commit();
        ActivitySearchEngine second = open(PAGE);
        assertEquals(View.GONE, second.smartSearchButton.getVisibility());
    }

    /**
     * The app params as AppParamsManager keeps them after a fetch (files/app_params.json), here with
     * a server smart-button promo: always dropped (droprate 100), once (rf 1), opening a popup.
     */
    private void serverParamsWithASmartButtonPromo() throws Exception {
        Files.write(new File(ctx.getFilesDir(), "app_params.json").toPath(), ("{\"smart_button\":{\"id\":7,\"title\":\"Chat AI\","
                + "\"type\":\"chat_ai\",\"img_url\":\"https://app.example/img/promo_chat.png\",\"action_url\":\"https://chat-ai.example/?q=\","
                + "\"action_target\":\"popup\",\"position\":\"rb\",\"animation\":0,\"rf\":1,\"show_offset\":0,\"droprate\":100,"
                + "\"sound\":\"0\",\"cost\":0,\"show_time\":10}}").getBytes(StandardCharsets.UTF_8));
        fenromex.msearch.util.helpers.AppParamsManager.instance = null; // read as at a fresh start
    }

    // Job 51
    @Test
    public void serverPromoButtonAppearsOnceAndOpensItsActionInAPopup() throws Exception {
        StubServer.start();
        serverParamsWithASmartButtonPromo();
        ActivitySearchEngine activity = open(PAGE);
        waitFor(() -> activity.smartNetButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.smartNetButton.getVisibility());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("smart_button_show_count", 0));
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("smart_button_last_id", 0));

        activity.smartNetButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentWeb");
        assertNotNull("popup", popup);
        WebView web = popup.getDialog().findViewById(R.id.webView);
        assertEquals("https://chat-ai.example/?q=", shadowOf(web).getLastLoadedUrl());

        // shown rf = 1 times: the next page brings no button
        ActivitySearchEngine second = open(PAGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, second.smartButtonState);
    }

    // Job 52
    @Test
    public void fileInputOffersFilesAndACameraPhotoThatIsHandedToThePageAndDeletedOnClose() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // a device with its storage
        ActivitySearchEngine activity = open(PAGE);
        WebView web = activity.currentTab.webView;
        Uri[][] picked = {{Uri.EMPTY}};
        // the user backs out of the first chooser: the page's input is answered with nothing
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(null, picked[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File photos = new File(ctx.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "RphSearchPhotoTemp");
        assertEquals(2, photos.list().length);

        // the camera app took the photo: no data, the photo is at the given address
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(photo, picked[0][0]);

        controller.pause().stop().destroy();
        assertEquals(0, photos.list().length);
    }

    // Job 52
    @Test
    public void geolocationImagesAndForcedZoomFollowTheSettingsSwitches() {
        ActivitySearchEngine activity = open(PAGE);
        WebView web = activity.currentTab.webView;
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        boolean[] allowed = {true};
        chrome.onGeolocationPermissionsShowPrompt("https://feedsite.example", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
        assertFalse(web.getSettings().getBlockNetworkImage());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        org.robolectric.android.controller.ActivityController<ActivitySettings> screen = Robolectric.buildActivity(ActivitySettings.class).setup();
        ActivitySettings settings = screen.get();
        settings.findViewById(R.id.switcherGeolocationUse).performClick();
        settings.findViewById(R.id.switcherImages).performClick();
        settings.findViewById(R.id.switcherForceScale).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        chrome.onGeolocationPermissionsShowPrompt("https://feedsite.example", (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);
        assertTrue(web.getSettings().getBlockNetworkImage());
        assertFalse(web.getSettings().getLoadsImagesAutomatically());
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script != null && script.contains("user-scalable=yes"));

        // switched off again (it clears the kept location): pages are refused
        settings.findViewById(R.id.switcherGeolocationUse).performClick();
        chrome.onGeolocationPermissionsShowPrompt("https://feedsite.example", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
        screen.pause().stop().destroy();
    }

    // Job 52: a page's video in full screen covers the browser in landscape with the screen kept on;
    // leaving it brings the page back and lets the screen turn again.
    @Test
    public void fullscreenVideoCoversThePageInLandscapeAndLeavingRestoresIt() {
        ActivitySearchEngine activity = open(PAGE);
        WebChromeClient chrome = shadowOf(activity.currentTab.webView).getWebChromeClient();
        android.widget.FrameLayout video = new android.widget.FrameLayout(activity); // what the WebView hands over
        boolean[] left = {false};
        chrome.onShowCustomView(video, () -> left[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.findViewById(R.id.linBrowser);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(activity.findViewById(R.id.mainLayout), video.getParent());
        assertTrue(video.getKeepScreenOn());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(null, video.getParent());
        assertTrue(left[0]);
        assertTrue(activity.getRequestedOrientation() != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    // Job 55
    @Test
    public void readAloudLinkKeepsTheServersAudioInTheCacheAndPlaysIt() throws Exception {
        StubServer.start();
        ActivitySearchEngine activity = open(PAGE);
        File audio = new File(activity.getCacheDir(), "textToSpeak.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1200, 0));
        follow(activity, "smartsearch://TextToSpeech?text=Hello%20reader&lang=en-US");
        // the player is made and started on the download's callback thread
        waitFor(() -> activity.ttsPlayer != null && shadowOf(activity.ttsPlayer).getState() == ShadowMediaPlayer.State.STARTED);

        assertNotNull("player", activity.ttsPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.ttsPlayer).getState());
        String saved = new String(Files.readAllBytes(audio.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.startsWith("ID3") && saved.contains("Hello reader"));
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.contains("tts.example /generate?text=Hello%20reader&format=mp3&lang=en-US")));
    }

    // Job 55: when the audio can't be played, Android's own speech reads the text; a link without
    // text stops it; when that engine fails too, the page's error text is shown.
    @Test
    public void readAloudFallsBackToAndroidSpeechAndShowsThePagesErrorWhenThatFails() throws Exception {
        StubServer.start();
        ActivitySearchEngine activity = open(PAGE);
        // no player knows this audio: playing it fails
        follow(activity, "smartsearch://TextToSpeech?text=Hello%20reader&error=No%20voice");
        waitFor(() -> activity.tts != null);
        TextToSpeech tts = activity.tts;
        assertNotNull("Android speech", tts);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is bound
        assertEquals("Hello reader", shadowOf(tts).getLastSpokenText());
        follow(activity, "smartsearch://TextToSpeech?text="); // no text: stop reading
        assertTrue(shadowOf(tts).isStopped());

        activity.tts = null;
        activity.ttsReady = false;
        follow(activity, "smartsearch://TextToSpeech?text=Second&error=No%20voice");
        waitFor(() -> activity.tts != null);
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No voice", ShadowToast.getTextOfLatestToast());
    }

    // Job 74: the install dialog, then for an installed extension the "already installed" one,
    // whose More opens the extension's page and Delete removes it.
    @Test
    public void extensionLinkOnAPageOffersTheInstallThenTheInstalledDialogOpensItsPageAndDeletes() throws Exception {
        StubServer.start();
        ActivitySearchEngine activity = open(PAGE);
        String link = "smartsearch://Extentions?filename=smart_offlinepages.json";
        follow(activity, link);
        FragmentManager fm = activity.currentTab.getChildFragmentManager();
        waitFor(() -> fm.findFragmentByTag("DialogFragmentSetupExtension") != null);
        DialogFragment install = (DialogFragment) fm.findFragmentByTag("DialogFragmentSetupExtension");
        assertNotNull("install dialog", install);
        shadowOf(Looper.getMainLooper()).idle();
        install.getDialog().findViewById(R.id.btnОk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File list = new File(ctx.getFilesDir(), "extension_list.json");
        assertTrue(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8).contains("\"id\":1,"));
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.contains("feedsite.example /smart_offlinepages.json")));

        follow(activity, link);
        waitFor(() -> fm.findFragmentByTag("DialogFragmentExistExtension") != null);
        DialogFragment installed = (DialogFragment) fm.findFragmentByTag("DialogFragmentExistExtension");
        assertNotNull("already installed", installed);
        shadowOf(Looper.getMainLooper()).idle();
        installed.getDialog().findViewById(R.id.btnMore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://app.example/extensions/offline/done", shadowOf(activity.currentTab.webView).getLastLoadedUrl());

        follow(activity, link);
        waitFor(() -> fm.findFragmentByTag("DialogFragmentExistExtension") != null && fm.findFragmentByTag("DialogFragmentExistExtension") != installed);
        DialogFragment again = (DialogFragment) fm.findFragmentByTag("DialogFragmentExistExtension");
        shadowOf(Looper.getMainLooper()).idle();
        again.getDialog().findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8).contains("\"id\":1,"));
        assertEquals(ctx.getString(R.string.DialogSetupExtensionDelete), ShadowToast.getTextOfLatestToast());
    }

    // Job 51: the page's script may switch the smart button off and bring it back.
    @Test
    public void pageCommandsDisableAndBringBackTheSmartButton() {
        ActivitySearchEngine activity = open(PAGE);
        follow(activity, "smartsearch://SmartButton?action=disable");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.smartSearchButton.getVisibility());
        assertFalse(activity.isSmartButtonAllowed());

        follow(activity, "smartsearch://SmartButton?action=show");
        assertEquals(View.VISIBLE, activity.smartSearchButton.getVisibility());
        assertTrue(activity.isSmartButtonAllowed());
    }

    // Job 87: the page's SaveImage command downloads that image and hands it to MediaStore's Downloads.
    // (Robolectric's stand-in media provider refuses the MIME type "image/*" that the app gives, so
    // what is checked is the insert, which comes only after the image's bytes have arrived.)
    @Test
    public void saveImageCommandSavesTheImageIntoDownloads() throws Exception {
        StubServer.start();
        ActivitySearchEngine activity = open(PAGE);
        follow(activity, "smartsearch://SaveImage?url=https://feedsite.example/img/board.png");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ctx.getString(R.string.SaveBookmarkFileDownloaded), ShadowToast.getTextOfLatestToast());
        org.robolectric.shadows.ShadowContentResolver.InsertStatement insert =
                shadowOf(ctx.getContentResolver()).getInsertStatements().get(0);
        assertEquals(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("board.png", insert.getContentValues().getAsString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME));
    }

    /** A page's WebRTC request, as the WebView hands it to the chrome client. */
    private static final class PageRequest extends android.webkit.PermissionRequest {
        final String[] resources;
        String[] granted;

        PageRequest(String... resources) {
            this.resources = resources;
        }

        @Override public Uri getOrigin() { return Uri.parse("https://feedsite.example"); }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { }
    }

    // Job 52: a page's microphone request waits for the system prompt and is granted after it;
    // a camera request with the permission held is granted at once (no camera search starts).
    @Test
    public void webRtcMicrophoneAndCameraRequestsAreGranted() {
        ActivitySearchEngine activity = open(PAGE);
        WebChromeClient chrome = shadowOf(activity.currentTab.webView).getWebChromeClient();
        PageRequest mic = new PageRequest(android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(mic);
        assertEquals(85, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(null, mic.granted);
        // the user allows it in the system prompt
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(85, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals(android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE, mic.granted[0]);
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PageRequest camera = new PageRequest(android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(camera);
        assertEquals(android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE, camera.granted[0]);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
