/*
 * Tests online speech through BaiduOnlineTts against the servers AppTest starts. The text is
 * turned into a .wav file in the external cache, which is handed to the app's MediaPlayer and
 * started. Each test first waits for BaiduOnlineTts to finish initialising and turns local speech
 * off. The last test routes the token request through proxy, so the token can be refused first and
 * then granted.
 */
package xyz.belroza;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import xyz.lorlavio.znzs.util.BaiduOnlineTts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpeechTest extends AppTest {

    @Test
    public void onlineSpeechFetchesTheAudioAndPlaysThatFile() throws Exception {
        // The host's part: Robolectric has no decoder, so it is told about the clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // 已初始化 becomes true once a token request succeeds; the third test shows that it goes false
        // when a token is refused.
        waitFor(() -> BaiduOnlineTts.已初始化);
        app().本地 = false;

        app().合成语音("你好，世界");

        ShadowMediaPlayer player = shadowOf(app().播放器);
        waitFor(() -> player.getDataSource() != null);
        // Exactly one clip is expected, so the cache must hold no .wav files when the test starts.
        File[] clips = app().getExternalCacheDir().listFiles((dir, name) -> name.endsWith(".wav"));
        assertEquals(1, clips.length);
        assertEquals(DataSource.toDataSource(clips[0].getAbsolutePath()), player.getDataSource());
        // A WAV file begins with the ASCII bytes RIFF, so this checks that the saved file is audio
        // and not an error body.
        assertEquals("RIFF", new String(Files.readAllBytes(clips[0].toPath()), 0, 4, "US-ASCII"));
        waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(toastShown("你好，世界"));
    }

    @Test
    public void aClipThatCannotBeSetDoesNotHoldUpTheNext() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String missing = app().getExternalCacheDir() + "/missing.wav";
        // Setting this path on the player throws FileNotFoundException, as if the clip had been
        // removed.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new FileNotFoundException(missing));
        waitFor(() -> BaiduOnlineTts.已初始化);
        app().本地 = false;

        // The callback gets the missing path with success true, so the player fails to set it; the
        // next sentence must still get as far as STARTED.
        app().语音合成回调(missing, true);
        app().合成语音("下一句");

        ShadowMediaPlayer player = shadowOf(app().播放器);
        waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void aRefusedTokenReportsFalseAndIsAskedForAgain() throws Exception {
        waitFor(() -> BaiduOnlineTts.已初始化);
        // Refused until the app reports it; the app's own start-up request may still be on its way.
        AtomicBoolean refuse = new AtomicBoolean(true);
        // The proxy answers 401 with invalid_client until refuse is cleared, then a token whose
        // expires_in of 2592000 seconds is 30 days.
        MockWebServer proxy = proxy(request -> refuse.get()
                ? new MockResponse().setResponseCode(401).setBody("{\"error\":\"invalid_client\"}")
                : new MockResponse().setBody("{\"access_token\":\"24.token\",\"expires_in\":2592000}"));
        try {
            // Initialising again while the proxy is set sends a new token request through it.
            BaiduOnlineTts.实例().初始化(app(), app());
            waitFor(() -> !BaiduOnlineTts.已初始化);
            refuse.set(false);
            waitFor(() -> BaiduOnlineTts.已初始化);
        } finally {
            // The proxy properties are system-wide, so they are cleared even when a wait fails.
            noProxy(proxy);
        }
    }
}
