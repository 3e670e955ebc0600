/*
 * Stand-in for com.buihha.audiorecorder.Mp3Recorder (the MP3 voice recorder library the chat's
 * push-to-talk uses), which can't be had here. There is no microphone: stopRecording writes a short
 * audio file (8 kHz mono 16-bit PCM in a WAV container, silent) as long as the press lasted, at
 * most 60 s, to the path startRecording was given. Only the members ChatInputView calls.
 */
package com.buihha.audiorecorder;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Recorder {
	private static final int RATE = 8000;

	private String file;
	private long started;
	private boolean valid;

	public void startRecording(String path) throws IOException {
		file = path;
		started = System.currentTimeMillis();
	}

	public void stopRecording() throws IOException {
		if (file == null)
			throw new IOException("not recording");
		long ms = Math.min(System.currentTimeMillis() - started, 60000);
		int data = (int) (RATE * ms / 1000) * 2;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + data));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1)); // PCM
			out.writeShort(Short.reverseBytes((short) 1)); // mono
			out.writeInt(Integer.reverseBytes(RATE));
			out.writeInt(Integer.reverseBytes(RATE * 2));
			out.writeShort(Short.reverseBytes((short) 2));
			out.writeShort(Short.reverseBytes((short) 16));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(data));
			out.write(new byte[data]);
		} finally {
			out.close();
		}
	}

	public String getMp3File() {
		return file;
	}

	public void setRecordValid(boolean valid) {
		this.valid = valid;
	}

	public boolean getRecordValid() {
		return valid;
	}
}
