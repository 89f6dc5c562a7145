/*
 * Exercises the Unity-side Android helpers inside a UnityPlayerActivity: memory figures, logging,
 * string lookup, and the EJVoice recorder and player with its permission flow. Messages EJVoice
 * sends to the game are read back from the UnityPlayer log tag as object.method(argument), with
 * the object name set in each setUp by Initialize("VoiceObject"). The record-audio grant is
 * switched by editing the requested permissions in the package info. Playback runs on
 * ShadowMediaPlayer, with media facts registered per path.
 */
package com.torbenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.torbenix.lss.EJVoice;
import com.torbenix.miscutil.AppStatus;
import com.torbenix.miscutil.LogService;
import com.torbenix.miscutil.ValueReader;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // The activity must exist before Initialize, which the permission test expects to attach
        // EJVoice.instance as a fragment under EJVoice.TAG.
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        EJVoice.Initialize("VoiceObject");
        // Runs any work Initialize posted to the main thread before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * The manifest's original request list, saved on first use so a later grant can restore it.
     */
    private String[] requested;

    /**
     * Robolectric's package manager grants its own app whatever the manifest asks for: a denial
     * is the request taken away, a grant the request put back.
     */
    private void setRecordAudioGranted(boolean granted) {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Saved only once: after a denial the field is null, and saving again would lose the list
        // to restore.
        if (requested == null) requested = info.requestedPermissions;
        // A null list requests nothing, so RECORD_AUDIO then counts as not granted.
        info.requestedPermissions = granted ? requested : null;
    }

    @Test
    public void memoryInfoIsFivePipeSeparatedFigures() {
        // split takes a regex, so the pipe is escaped; five fields are expected, the third being
        // Runtime.maxMemory and the fourth a boolean.
        String[] parts = AppStatus.GetMemoryInfo().split("\\|");
        assertEquals(5, parts.length);
        assertEquals(Runtime.getRuntime().maxMemory(), Long.parseLong(parts[2]));
        assertTrue(parts[3].equals("true") || parts[3].equals("false"));
    }

    @Test
    public void logServiceWritesEachLevelUnderTheUnityTag() {
        LogService.LogInfo("i");
        LogService.LogDebug("d");
        LogService.LogVerbose("v");
        LogService.LogError("e");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // One log line per call, in call order: info, debug, verbose, error.
        assertEquals(List.of(Log.INFO, Log.DEBUG, Log.VERBOSE, Log.ERROR), logs.stream().map(l -> l.type).collect(Collectors.toList()));
    }

    @Test
    public void valueReaderReadsAStringByNameAndEmptyForAnUnknownName() {
        // app_name resolves to the packaged app name; an unknown name gives an empty string rather
        // than an error.
        assertEquals("Obvanix SDK", ValueReader.getMiscStringValueByName("app_name"));
        assertEquals("", ValueReader.getMiscStringValueByName("no_such_string"));
    }

    @Test
    public void permissionAnswerReachesTheFragmentAndTheGame() {
        // Identity check: the fragment found by tag is the same object as EJVoice.instance.
        assertTrue(activity.getFragmentManager().findFragmentByTag(EJVoice.TAG) == EJVoice.instance);
        setRecordAudioGranted(false);
        // With no grant, CheckPermission(1) answers DENIED and starts the permission request,
        // which Robolectric records as an activity started for result.
        assertEquals(EJVoice.PermissionState.DENIED.getValue(), EJVoice.CheckPermission(1));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The grant goes back first so the later CheckPermission sees the permission held.
        setRecordAudioGranted(true);
        // Answers that request with RECORD_AUDIO granted; the game is expected to receive it as
        // OnPermissionChange(0).
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.RECORD_AUDIO})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        // Exactly one message reaches the game over the whole flow.
        assertEquals(List.of("VoiceObject.OnPermissionChange(0)"), unityMessages());
        assertEquals(EJVoice.PermissionState.GRANTED.getValue(), EJVoice.CheckPermission(0));
    }

    @Test
    public void recordingWithoutTheGrantGivesStartRecordFail() {
        // Comes before any CheckPermission call and is expected to produce the test's single
        // ErrorHandler(2).
        EJVoice.StartRecording("/tmp/denied.3gp");
        setRecordAudioGranted(true);
        EJVoice.CheckPermission(0);
        // After CheckPermission(0) sees the grant, this recording starts without any message to
        // the game.
        EJVoice.StartOptRecording("/tmp/voice.aac", 16000, 32000, 2, 3);
        assertEquals(EJVoice.maxAmplitude, EJVoice.GetAmplitudeValueRange());
        assertTrue(EJVoice.GetRecordingAmplitude() >= 0);
        // Stopped twice: the second stop sends nothing, and the amplitude reads 0 once stopped.
        EJVoice.StopRecording();
        EJVoice.StopRecording();
        assertEquals(0, EJVoice.GetRecordingAmplitude());
        assertEquals(List.of("VoiceObject.ErrorHandler(2)"), unityMessages());
    }

    @Test
    public void playingEndsWithOnPlayFinishAndAMissingFileGivesStartPlayFail() {
        // Any MediaPlayer call made in the wrong state fails the test through an assertion.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // The good file lasts 1000 ms with no preparation delay; the missing file throws
        // FileNotFoundException when set as the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/tmp/voice.3gp"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("/tmp/missing.3gp"), new FileNotFoundException());
        // Stopping with nothing playing must send no message and must not call a player in the
        // wrong state.
        EJVoice.StopPlaying();
        EJVoice.StartPlaying("/tmp/voice.3gp", 0.5f);
        EJVoice.PausePlaying();
        EJVoice.ResumePlaying();
        // Two seconds of main-looper time pass the 1000 ms length, so playback completes and
        // onPlayFinish is sent.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        EJVoice.StopPlaying();
        // The missing file fails to start and gives ErrorHandler(4); the stop after it sends
        // nothing.
        EJVoice.StartPlaying("/tmp/missing.3gp", 1f);
        EJVoice.StopPlaying();
        assertEquals(List.of("VoiceObject.onPlayFinish()", "VoiceObject.ErrorHandler(4)"), unityMessages());
    }
}
