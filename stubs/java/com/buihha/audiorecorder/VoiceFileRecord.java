/*
 * Stand-in for com.buihha.audiorecorder.VoiceFileRecord (names the file of the next voice
 * recording), which can't be had here: a new file under valvozo-cac/voice/ on the external
 * storage, named by the time. Only the member ChatInputView calls.
 */
package com.buihha.audiorecorder;

import android.os.Environment;

import java.io.File;

public class VoiceFileRecord {

	public String setLastMP3RecordName() {
		File dir = new File(Environment.getExternalStorageDirectory(), "valvozo-cac/voice");
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".mp3").getAbsolutePath();
	}
}
