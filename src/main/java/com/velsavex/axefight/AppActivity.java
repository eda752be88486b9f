package com.velsavex.axefight;

import android.os.Bundle;

import com.velsavex.jni.JNIHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: the engine's activity, handed to JNIHelper for the scripts' calls.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires this super call; an activity that skips it fails with
        // SuperNotCalledException.
        super.onCreate(savedInstanceState);
        JNIHelper.init(this);
    }
}
