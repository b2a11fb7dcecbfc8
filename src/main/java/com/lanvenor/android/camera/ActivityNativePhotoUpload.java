/*
 * Finishes at once in onCreate with result code -5 and shows nothing. A caller that started it for
 * a result receives -5.
 */
package com.lanvenor.android.camera;

import android.os.Bundle;

import com.lanvenor.android.activities.BaseActivity;

public class ActivityNativePhotoUpload extends BaseActivity {
	
    public ActivityNativePhotoUpload() {
        super("NativePhotoUpload");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setResult(-5);
        finish();
	}

}
