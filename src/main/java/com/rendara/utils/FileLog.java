package com.rendara.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A log file in the app's files folder, opened to write (VAL.WRITE_MODE, replacing what was there)
 * or to read (VAL.READ_MODE).
 */
public class FileLog {
	private final File file;
	private final int mode;

	public FileLog(Context context, String name, int mode) {
		this.file = new File(context.getFilesDir(), name);
		this.mode = mode;
	}

	public void writeLog(String text) {
		if (mode != VAL.WRITE_MODE) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			MLog.e("FileLog", "write " + file + ": " + e);
		}
	}

	/**
	 * The whole file, or "" when there is none.
	 */
	public String readLog() {
		if (mode != VAL.READ_MODE || !file.exists()) {
			return "";
		}
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, StandardCharsets.UTF_8);
		} catch (IOException e) {
			MLog.e("FileLog", "read " + file + ": " + e);
			return "";
		}
	}

	/**
	 * Nothing stays open between calls.
	 */
	public void release() {
	}
}
