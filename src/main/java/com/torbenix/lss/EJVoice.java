/*
 * Bridges a Unity scene to Android microphone recording and file playback. Initialize must run
 * first: it creates the single static instance, stores the receiving GameObject name and attaches
 * the instance as a fragment with no UI so that permission answers reach it. Recording starts only
 * once CheckPermission or the permission callback has set the state to GRANTED. The recorder and
 * player are held as fields and released before reuse, and results, completion and errors go back
 * through UnitySendMessage to OnPermissionChange, onPlayFinish and ErrorHandler.
 */
package com.torbenix.lss;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class EJVoice extends Fragment{
    public final static String TAG = "EjoyVoice";
	/**
	 * Set by Initialize; every static method dereferences it, so calling any of them before
	 * Initialize throws NullPointerException.
	 */
	public static EJVoice instance;
	public final static int maxAmplitude = 32768;  // 安卓MediaRecorder.getMaxAmplitude方法最大返回值

    /**
     * The value is what CheckPermission returns and what OnPermissionChange sends to Unity as a
     * decimal string; for example DENIED becomes "1".
     */
    public enum PermissionState
    {
        GRANTED (0),
        DENIED (1),
        NOT_CONFIRM (2);

        private final int value;
        PermissionState (int i){value = i;}
        public int getValue(){return value;}
    }

	// 内部错误类型
    public enum ErrType
    {
        NO_ERR (0),                 // 无错误
        RECORDER_NOT_SUPPORT (1),   // 设备不支援录音
        RECORDER_PREPARE_FAIL (2),  // 准备录音文件失败
        RECORDER_STOP_FAIL (3),     // 停止录音失败，
        PLAYER_FILE_NO_FOUND (4),   // 播放声音文件未找到
		PLAYER_PREPARE_FAIL (54);   // 播放声音准备文件失败

        private final int value;
        ErrType (int i){this.value = i;}
        public int getValue(){return value;}
    }
	// 反馈给unity端的错误类型
    public enum UnityErrType
    {
        NO_ERR (0),                 // 无错误
        INITIALIZE_FAIL (1),        // 库初始化失败
        START_RECORD_FAIL (2),      // 开启录音失败
        STOP_RECORD_FAIL (3),       // 停止录音失败
        START_PLAY_FAIL (4),        // 开启播放录音失败
        STOP_PLAY_FAIL (5);         // 停止播放录音失败

        private final int value;
        UnityErrType (int i){this.value = i;}
        public int getValue(){return value;}
    }

	/**
	 * Starts as NOT_CONFIRM in Initialize, and CheckPermission and onRequestPermissionsResult
	 * overwrite it with GRANTED or DENIED. Both recording methods refuse to start unless it is
	 * GRANTED.
	 */
	private PermissionState mRecordPermission;
    /**
     * Name of the Unity GameObject that receives every sendToUnity message.
     */
    private String goName;
    /**
     * Non-null only from a start method's setup until StopRecording or a failure releases and
     * clears it.
     */
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;

    /**
     * Each call replaces the static instance with a new fragment, so state held by an earlier
     * instance is no longer reached by the static methods. The commit is queued, so the fragment
     * attaches later on the main thread.
     */
    public static void Initialize(String goName) {
        Log.d("UNITY", "EJVoice Initialize");
        instance = new EJVoice();
        instance.goName = goName;
        // Added as a fragment without UI
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(instance, TAG).commit();
        instance.mRecordPermission = PermissionState.NOT_CONFIRM;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the code CheckPermission uses, is handled. An empty grant array
        // counts as denied.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    instance.mRecordPermission = PermissionState.GRANTED;
                    instance.onPermissionChange();
                } else {
                    instance.mRecordPermission = PermissionState.DENIED;
                    instance.onPermissionChange();
                }
                break;
            }
        }
    }

	/**
     * 麦克风权限更改后，反馈给unity端
     */
    private void onPermissionChange() {
        this.sendToUnity("OnPermissionChange",Integer.toString(this.mRecordPermission.getValue()));
    }

    /**
     * 录音功能模组
     * 参数 request: 在麦克风未授权时，大于0则请求麦克风权限
     */
    public static int CheckPermission(int request){
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        String packageName = UnityPlayer.currentActivity.getPackageName();
        int permission = pm.checkPermission("android.permission.RECORD_AUDIO", packageName);
        Log.d("UNITY", "Voice Check Permission Result:" + permission);
        // Returns 0 when granted and 1 otherwise. A request made here does not change the return
        // value; its answer arrives later through onRequestPermissionsResult and
        // OnPermissionChange.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // Permission not yet granted.
            instance.mRecordPermission = PermissionState.DENIED;
			if (request > 0){
	            // Asked through the fragment, so that Android hands the answer to onRequestPermissionsResult.
	            instance.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
			}
        } else {
            instance.mRecordPermission = PermissionState.GRANTED;
        }
        return instance.mRecordPermission.getValue();
    }

    public static void StartRecording(String filename) {
        // A missing permission is reported as RECORDER_NOT_SUPPORT, which reaches Unity as
        // ErrorHandler "2".
        if (instance.mRecordPermission != PermissionState.GRANTED) {
            instance.ReportError(ErrType.RECORDER_NOT_SUPPORT);
            return;
        }
        // MediaRecorder needs this order: source, then output format, then encoder, then output
        // file, all before prepare. A recorder still held from an earlier start is released first.
        instance.releaseRecorder();
        instance.mRecorder = new MediaRecorder();
        instance.mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 8 kHz is the sampling rate that AMR-NB encodes at.
        instance.mRecorder.setAudioSamplingRate(8000); // 8kHz

        instance.mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); // 3GPP
        instance.mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // AMR-NB

        instance.mRecorder.setOutputFile(filename);
        try {
            instance.mRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // Releasing here keeps a failed setup from holding the microphone, and
            // GetRecordingAmplitude then returns 0.
            instance.ReportError(ErrType.RECORDER_PREPARE_FAIL);
            instance.releaseRecorder();
            return;
        }
        try {
            instance.mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            instance.ReportError(ErrType.RECORDER_NOT_SUPPORT);
            instance.releaseRecorder();
        }
    }

    /**
     * Same flow as StartRecording, but the sampling rate, bit rate, container and encoder come
     * from the caller and go to MediaRecorder unchecked. The inline comments give the constant
     * values for AAC in ADTS and AMR-NB in 3GPP.
     */
    public static void StartOptRecording(String filename, int sample, int bps, int oformat, int audioEncoder){
        if (instance.mRecordPermission != PermissionState.GRANTED) {
            instance.ReportError(ErrType.RECORDER_NOT_SUPPORT);
            return;
        }
        instance.releaseRecorder();
        instance.mRecorder = new MediaRecorder();
        instance.mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        instance.mRecorder.setAudioSamplingRate(sample);                    // 采样率 hz
        instance.mRecorder.setAudioEncodingBitRate(bps);                    // 比特率
        instance.mRecorder.setOutputFormat(oformat);                        // 2 MediaRecorder.OutputFormat.AAC_ADTS 3 MediaRecorder.OutputFormat.THREE_GPP
        instance.mRecorder.setAudioEncoder(audioEncoder);                   //3 MediaRecorder.AudioEncoder.AAC 1 MediaRecorder.AudioEncoder.AMR_NB
        instance.mRecorder.setOutputFile(filename);
        try {
            instance.mRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // On a prepare failure ErrorHandler is called twice: first with the exception text,
            // then with code "2" from ReportError. The Unity handler must accept both kinds of
            // message.
            instance.sendToUnity("ErrorHandler", e.toString());
            instance.ReportError(ErrType.RECORDER_PREPARE_FAIL);
            instance.releaseRecorder();
            return;
        }
        try {
            instance.mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            instance.ReportError(ErrType.RECORDER_NOT_SUPPORT);
            instance.releaseRecorder();
        }
    }

    /**
     * Does nothing when no recorder is held. The recorder is released and cleared even when stop
     * throws, as it does when no audio has arrived yet.
     */
    public static void StopRecording() {
        if (instance.mRecorder == null) return;
        try {
            instance.mRecorder.stop();
            instance.mRecorder.release();
            instance.mRecorder = null;
        } catch (RuntimeException e){
            e.printStackTrace();
            instance.releaseRecorder();
            // A stop failure reaches Unity as code "2", the same value as a start failure.
            instance.ReportError(ErrType.RECORDER_STOP_FAIL);
        }
    }
    /** Releases and clears the recorder, if one is held, so that it frees the microphone. */
    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    public static int GetRecordingAmplitude() {
        // getMaxAmplitude returns the peak since its previous call, so polling gives one peak per
        // poll interval, from 0 up to maxAmplitude. For example, 16384 divided by
        // GetAmplitudeValueRange gives 0.5. It returns 0 when no recorder is held.
        if (instance.mRecorder != null) {
            return instance.mRecorder.getMaxAmplitude();
        } else {
            return 0;
        }
    }

    // 安卓MediaRecorder.getMaxAmplitude方法最大返回值
    public static int GetAmplitudeValueRange(){
        return maxAmplitude;
    }

    /**
     * 播放录音功能模组
     * @param filename
     * @param volume 0-1.0f
     */
    public static void StartPlaying(String filename, float volume) {
        // A player is created on first use, and again after StopPlaying or a failed start has
        // cleared it, so the completion listener is always attached.
        if (instance.mPlayer == null) instance.createMediaPlayer();
        // reset puts a reused player back into the idle state that setDataSource requires, so a
        // player that has finished or is still playing can take a new file.
        instance.mPlayer.reset();
        try {
            instance.mPlayer.setDataSource(filename);
        } catch (IOException e) {
            e.printStackTrace();
            instance.ReportError(ErrType.PLAYER_FILE_NO_FOUND);
            // Without a source the player cannot be prepared, started or stopped.
            instance.mPlayer.release();
            instance.mPlayer = null;
            return;
        }
        // The same volume goes to the left and right channels; for example 0.5 plays both at half
        // volume.
        instance.mPlayer.setVolume(volume,volume);
        try {
            instance.mPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            instance.ReportError(ErrType.PLAYER_PREPARE_FAIL);
            instance.mPlayer.release();
            instance.mPlayer = null;
            return;
        }
        // Playback runs asynchronously, and its end is reported through the completion listener as
        // onPlayFinish.
        instance.mPlayer.start();

    }

    /**
     * Pause and resume both act only on a held player; after StopPlaying or a failed start they do
     * nothing.
     */
    public static void PausePlaying() {
        if (instance.mPlayer !=  null) {
            instance.mPlayer.pause();
        }
    }
    public static void ResumePlaying() {
        if (instance.mPlayer !=  null) {
            instance.mPlayer.start();
        }
    }
    public static void StopPlaying() {
        if (instance.mPlayer == null) return;
        // Releasing here means the next StartPlaying builds a fresh player with its listener
        // attached.
        instance.mPlayer.stop();
        instance.mPlayer.release();
        instance.mPlayer = null;
    }

    private void onPlayingComplete(){
        // The message body is empty; only the method name carries the event.
        this.sendToUnity("onPlayFinish", "");
    }

    private void createMediaPlayer() {
        mPlayer = new MediaPlayer();
        // Completion does not release the player, so it stays held until StopPlaying, or until the
        // next StartPlaying resets and reuses it.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                EJVoice.this.onPlayingComplete();
            }
        });
    }

    /**
     * Maps internal errors to the coarser Unity codes. The three recorder errors send "2" and the
     * two player errors send "4", each through ErrorHandler; NO_ERR sends nothing.
     */
    private void ReportError(ErrType t){
        if (t == ErrType.NO_ERR) return;
        UnityErrType ut = null;
        if (t == ErrType.RECORDER_NOT_SUPPORT || t == ErrType.RECORDER_PREPARE_FAIL || t == ErrType.RECORDER_STOP_FAIL){
            ut = UnityErrType.START_RECORD_FAIL;
        }else if(t == ErrType.PLAYER_FILE_NO_FOUND || t == ErrType.PLAYER_PREPARE_FAIL) {
            ut = UnityErrType.START_PLAY_FAIL;
        }
        if (ut != null){
            this.sendToUnity("ErrorHandler", Integer.toString(ut.getValue()));
        }
    }

    private void sendToUnity(String method, String msg){
        // UnitySendMessage delivers msg as the single string argument to the named method on the
        // GameObject named goName.
        UnityPlayer.UnitySendMessage(this.goName, method, msg);
    }
}
