import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torbenix.lss.EJVoice;
import com.torbenix.miscutil.AppStatus;
import com.torbenix.miscutil.LogService;
import com.torbenix.miscutil.ValueReader;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The README's start: under Robolectric it does the host's part (Unity's player activity and the
 * game's scripts) and prints what comes back; log lines, UnitySendMessage's among them, go to
 * standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.setupActivity(UnityPlayerActivity.class);

        System.out.println("GetMemoryInfo: " + AppStatus.GetMemoryInfo());
        LogService.LogInfo("hello from the game");
        System.out.println("app_name: " + ValueReader.getMiscStringValueByName("app_name"));
        System.out.println("missing: '" + ValueReader.getMiscStringValueByName("missing") + "'");

        EJVoice.Initialize("VoiceObject");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("CheckPermission: " + EJVoice.CheckPermission(1));
        EJVoice.StartRecording("/tmp/example.3gp");
        System.out.println("amplitude: " + EJVoice.GetRecordingAmplitude() + " of " + EJVoice.GetAmplitudeValueRange());
        EJVoice.StopRecording();
        // Robolectric's player knows only the sources that it is told of: a recording, a missing file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/tmp/example.3gp"), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("/tmp/missing.3gp"), new java.io.FileNotFoundException("/tmp/missing.3gp"));
        EJVoice.StartPlaying("/tmp/example.3gp", 1f);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        EJVoice.StopPlaying();
        EJVoice.StartPlaying("/tmp/missing.3gp", 1f);
    }
}
