/*
 * Speaks text through Android's TextToSpeech engine from one shared instance. 初始化 must run before
 * 语音合成: it creates the engine and attaches the caller's Callback, which then hears start, done and
 * error for every utterance, each tagged with its own id.
 */
package xyz.lorlavio.znzs.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

/**
 * Speech through Android's TextToSpeech.
 */
public class LocalTts {
    private static final String TAG = "本地语音";
    private static final LocalTts 单例 = new LocalTts();
    private TextToSpeech 引擎;
    private int 序号 = 0;

    public static LocalTts 实例() {
        return 单例;
    }

    public void 初始化(Context context, Callback 回调) {
        引擎 = new TextToSpeech(context, status -> Log.d(TAG, "初始化: " + status));
        引擎.setOnUtteranceProgressListener(回调);
    }

    public void 语音合成(String 文本) {
        // QUEUE_ADD puts the text behind anything still speaking instead of cutting it off, and
        // ++序号 makes the ids run "1", "2", "3" and so on.
        引擎.speak(文本, TextToSpeech.QUEUE_ADD, null, String.valueOf(++序号));
    }

    /**
     * The utterance listener; subclasses call super for each event.
     */
    public static class Callback extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {
            Log.d(TAG, "onStart: " + utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            Log.d(TAG, "onDone: " + utteranceId);
        }

        @Override
        public void onError(String utteranceId) {
            Log.e(TAG, "onError: " + utteranceId);
        }
    }
}
