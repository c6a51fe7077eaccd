/*
 * File-system helpers, plus parsers that read dates and times out of underscore-separated file
 * names. The parsers assume fixed layouts, with a date part as yyyyMMdd and a time part as HHmmss.
 * They throw index exceptions on names that do not fit those layouts.
 */
package com.drarono.lecargemproj.tools;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtil {

	/**
	 * 创建目录
	 * 
	 * @Title: createDirs
	 */
	public static void createDirs(String strDir) {
		File dir = new File(strDir);
		// mkdirs also creates any missing parent folders.
		dir.mkdirs();
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param file
	 *            文件
	 * @return 存在返回true
	 */
	public static boolean isFileExists(File file) {
		return file.exists();
	}

	/**
	 * 判断目录是否存在
	 * 
	 * @param strDir
	 *            目录名称
	 * @return 存在返回true
	 */
	public static boolean isDirExists(String strDir) {
		File dir = new File(strDir);
		return isFileExists(dir);
	}

	/**
	 * 遍历文件夹下面的文件
	 */
	public static void getAllFiles(File root, ArrayList<File> fileList) {
		// listFiles returns null for a non-directory or on an I/O error, and then nothing is
		// added. Subfolders are walked depth-first; a null fileList still walks the tree but
		// collects nothing.
		File[] files = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					getAllFiles(f, fileList);
				} else {
					if (fileList != null) {
						fileList.add(f);
					}
				}
			}
		}
	}

	/**
	 * 解析文件名中的日期
	 */
	public static String parsFileNameDate(File file) {
		int index = 0;
		String startTime;
		String fileName = file.getName();
		// The extension is cut at the last '.', and parts 1 and 2 of the '_' split are read, so
		// "REC_20150302_102030.mp4" gives "2015-03-02". A name without '.' or with fewer than
		// three parts throws.
		int end = fileName.lastIndexOf(".");
		String realName = fileName.substring(index, end);
		String[] partDate = realName.split("_");
		String ymd = partDate[1];
		String s = partDate[2];

		// The loop body returns on its first pass, so it runs once.
		for (int i = 0; i < 3; i++) {
			String year = ymd.substring(index, index += 4);
			String month = ymd.substring(index, index += 2);
			String day = ymd.substring(index, index += 2);
			index = 0;
			startTime = year + "-" + month + "-" + day;
			return startTime;
		}

		return null;
	}

	/**
	 * 解析String 文件
	 */
	public static String parsFileNameString(String path) {
		int index = 0;
		String startTime;
		// Splits the whole path, so an '_' in a folder name shifts which part is read as yyyyMMdd.
		String[] partDate = path.split("_");
		String ymd = partDate[1];

		for (int i = 0; i < 3; i++) {
			String year = ymd.substring(index, index += 4);
			String month = ymd.substring(index, index += 2);
			String day = ymd.substring(index, index += 2);
			index = 0;
			startTime = year + "-" + month + "-" + day;
			return startTime;
		}

		return null;
	}

	/**
	 * 从文件名解析开始时间（时:分:秒）
	 */
	public static String parsFileStartTime(File file) {
		int index = 0;
		String startTime = null;
		String fileName = file.getName();
		int end = fileName.lastIndexOf(".");

		String realName = fileName.substring(index, end);
		String[] partDate = realName.split("_");
		// Two parts read the time from part 1, three or four parts from part 2, each as HHmmss
		// turned into "HH:mm:ss", e.g. "REC_20150302_102030.mp4" gives "10:20:30". Any other count
		// gives null.
		if (partDate.length == 2) {
			String hms = partDate[1];
			for (int i = 0; i < 3; i++) {
				String h = hms.substring(index, index += 2);
				String m = hms.substring(index, index += 2);
				String s = hms.substring(index, index += 2);
				index = 0;
				startTime = h + ":" + m + ":" + s;
			}
		} else if (partDate.length == 3 || partDate.length == 4) {
			String hms = partDate[2];
			for (int i = 0; i < 3; i++) {
				String h = hms.substring(index, index += 2);
				String m = hms.substring(index, index += 2);
				String s = hms.substring(index, index += 2);
				index = 0;
				startTime = h + ":" + m + ":" + s;
			}
		}
		return startTime;
	}

	public static String parseRecorderStartTime(String name) {
		String day = null;
		int index = 0;

		// Works like parsFileStartTime but accepts only two or three parts, so four parts give
		// null here.
		String[] partDate = name.substring(0, name.lastIndexOf(".")).split("_");
		Log.d("zyw", "partDate size is : " + partDate.length);
		if (partDate.length == 2) {
			String hms = partDate[1];
			day = hms.substring(index, index += 2) + ":"
					+ hms.substring(index, index += 2) + ":"
					+ hms.substring(index, index += 2);
		} else if (partDate.length == 3) {
			String hms = partDate[2];
			day = hms.substring(0, index += 2) + ":"
					+ hms.substring(index, index += 2) + ":"
					+ hms.substring(index, index += 2);
		}
		return day;
	}

	public static String getFileNameByPath(String absolutePath) {
		File file = new File(absolutePath);
		return file.getName();
	}

	public static void saveBitmap(String path, Bitmap bm,
			Bitmap.CompressFormat fomat, int quality) throws IOException {
		File f = new File(path);
		// Any existing file is deleted first so the compressed image replaces it; an IOException
		// from opening or writing goes to the caller.
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(fomat, quality, out);
		out.flush();
		out.close();
	}

	/**
	 * 获取文件名 不带路径和后缀
	 */
	public static String getFileAbsName(String path) {
		File file = new File(path);
		String fileName = file.getName();
		// Drops the folders and the last extension, e.g. "/a/clip.mp4" gives "clip"; a name
		// without '.' throws StringIndexOutOfBoundsException.
		String strRtn = fileName.substring(0, fileName.lastIndexOf("."));

		return strRtn;
	}
}
