/*
 * Unpacks zip archives into a folder, formats byte counts as short size strings, adds up folder
 * sizes recursively and builds time-stamped file names. Every method is static and stands alone,
 * with no shared state, so they can be called in any order. The unzip method is the only one that
 * writes to disk, and it skips any entry whose resolved path lies outside the target folder.
 */
package com.solsarix.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
	
	/** 解压zip压缩文件到指定路径
	 * @param zipFile	待解压的zip文件
	 * @param dirFile	解压至指定路径
	 * @return 是否解压成功， true 成功， false 失败
	 */
	public static boolean unZIP(File zipFile, String dirFile) {
		ZipFile z = null;
		try {
			z = new ZipFile(zipFile);
			// The canonical target path is the reference that each entry's canonical path is
			// checked against, so an entry named "../x" resolves one level up and is skipped.
			String destPath = new File(dirFile, ".").getCanonicalPath();
			@SuppressWarnings("unchecked")
			Enumeration en = z.entries();
			byte buff[] = new byte[2 * 1024];
			while (en.hasMoreElements()) {
				ZipEntry ze = (ZipEntry)en.nextElement();
				
				File extractFile = new File(dirFile, ze.getName());
				/* 跳过会解压到目标路径之外的条目 */
				String entryPath = extractFile.getCanonicalPath();
				// The separator is appended so that a sibling folder such as "/out2" does not pass
				// as being inside "/out".
				if (!entryPath.equals(destPath) && !entryPath.startsWith(destPath + File.separator))
					continue;
				if (ze.isDirectory())
					extractFile.mkdirs();
				else {
					// A file entry can arrive before, or without, an entry for its folder, so the
					// parent folders are created here.
					if (!extractFile.getParentFile().exists())
						extractFile.getParentFile().mkdirs();
					InputStream in = z.getInputStream(ze);
					OutputStream out = null;
					try {
						out = new FileOutputStream(extractFile);
						while (true) {
							int size = in.read(buff);
							// The read returns -1 at the end of the entry, which ends the copy.
							if (size <= 0)
								break;
							out.write(buff, 0, size);
						}
					} finally {
						// Both streams close even when the copy fails partway.
						in.close();
						if (out != null)
							out.close();
					}
				}
			}
			z.close();
			// True is returned only after every entry has been handled; any IOException jumps to
			// the catch and ends at the false below.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (z != null)
					z.close();
			} catch (IOException e) {
			}
		}
		
		return false;
	}
	
	/** 获取文件名称
	 * @param file	文件路径
	 * @return 传递路径的文件名称，若不存在，返回空字符串
	 */
	public static String getFileName(String file) {
		if (ValidatorUtils.isEmpty(file)) {
			return "";
		}
		
		// With no separator, lastIndexOf gives -1, so the whole string is returned; with "/" as
		// separator, "a/b.txt" gives "b.txt".
		return file.substring(file.lastIndexOf(File.separator) + 1);
	}
	
	/** 获取指定文件大小
	 * @param size
	 * @return
	 */
	public static String getFileSize(long size) {
		if (size <= 0) return "0";

		java.text.DecimalFormat df = new java.text.DecimalFormat("##.##");
		// 1536 bytes gives 1.5, shown as "1.5K"; 2097152 bytes gives 2048, which passes the check
		// and is shown as "2M".
		float temp = (float) size / 1024;
		if (temp >= 1024) {
			return df.format(temp / 1024) + "M";
		} else {
			return df.format(temp) + "K";
		}
	}
	
	/** 转换文件大小 
	 * @param fileS
	 * @return
	 */
	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// The limits are 1024, 1024² and 1024³, and "#.00" always prints two decimals, so 1536
		// becomes "1.50KB".
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
	/** 递归求取目录大小
	 * @param dir
	 * @return
	 */
	public static long getDirSize(File dir) {
		if (dir == null) return 0;
		if (!dir.isDirectory()) return 0;

		long dirSize = 0;
		File[] files = dir.listFiles();
		// A folder that cannot be listed counts as empty.
		if (files == null) return 0;
		for (File file : files) {
			if (file.isFile()) {
				dirSize += file.length();
			} else if (file.isDirectory()) {
				// A subfolder adds its own length() as well as the recursive total of its
				// contents.
				dirSize += file.length();
				dirSize += getDirSize(file); // 递归调用继续统计
			}
		}
		return dirSize;
	}
	
	/**
	 * 产生唯一的文件名称
	 * @param fileName
	 * @return
	 */
	public static String uniqueFileNameGenerator(String fileName){
		// The extension keeps its dot, so "photo.jpg" becomes the current milliseconds followed by
		// ".jpg"; a name without a dot makes lastIndexOf return -1 and the substring call throw.
		String ext = fileName.substring(fileName.lastIndexOf("."), fileName.length());
		String newFilename = System.currentTimeMillis() + ext;
		return newFilename;
	}
	
}
