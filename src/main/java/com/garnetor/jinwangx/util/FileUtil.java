/*
 * Recursive helpers for measuring and emptying directories, and for writing and reading bitmaps in
 * local storage. deleteFile builds on delAllFile to clear a folder's contents before removing the
 * folder itself.
 */
package com.garnetor.jinwangx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	// 文件夹及其子文件夹中所有文件的字节数
	public static long getFolderSize(File file) {
		long size = 0;
		// The argument must be an existing, readable directory, because listFiles gives null
		// otherwise.
		for (File f : file.listFiles()) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	// 删除文件夹下的所有文件和子文件夹(保留该文件夹)，全部删除成功返回 true
	public static boolean delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return false;
		}
		boolean ok = true;
		for (File f : files) {
			if (f.isDirectory()) {
				// Subfolders are emptied first because File.delete only removes empty directories.
				// &= keeps going after a failure but remembers it.
				ok &= delAllFile(f.getPath());
			}
			ok &= f.delete();
		}
		return ok;
	}

	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			delAllFile(file.getPath());
		}
		// For a plain file this is a single delete, and its result is ignored.
		file.delete();
	}

	public static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		// PNG is lossless, so compress ignores the quality value of 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
	}

	// 读取本地图片，失败返回 null
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
