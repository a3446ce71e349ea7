/*
 * Exercises the file, string and HTTP helpers of the utils package against a temporary folder and
 * downloaded images. It builds a zip that mixes normal entries with entries whose names climb out
 * of the target, then checks which entries unZIP writes. The image downloader is checked with and
 * without a URL scheme, on replies that fail, and on a blank URL.
 */
package com.solsarix.base.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
	/**
	 * JUnit's TemporaryFolder gives each test a new root folder and deletes it after the test, so
	 * the "out", "evil.txt" and "out2" checks start from a folder where none of them exist.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unZipExtractsOnlyEntriesInsideTheTarget() throws Exception {
		File zip = tmp.newFile("a.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "d/", "d/in.txt", "../evil.txt", "../out2/x.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/"))
					out.write(name.getBytes("UTF-8"));
			}
		}
		String target = new File(tmp.getRoot(), "out").getPath();
		assertTrue(FileUtils.unZIP(zip, target));
		assertEquals("d/in.txt", new String(Files.readAllBytes(new File(target, "d/in.txt").toPath()), "UTF-8"));
		// unZIP still returns true here even though it skipped the two entries that escape the
		// target.
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
		assertFalse(new File(tmp.getRoot(), "out2").exists());
		// A missing archive gives false rather than an exception.
		assertFalse(FileUtils.unZIP(new File(tmp.getRoot(), "none.zip"), target));
		assertEquals("b.png", FileUtils.getFileName("http://h/a/b.png"));
		// 1536 bytes is 1536 / 1024 = 1.5 KB, shown with two decimals as "1.50KB".
		assertEquals("1.50KB", FileUtils.formatFileSize(1536));
	}

	@Test
	public void stringUtilsMaskAndJoin() {
		assertEquals("138****5678", StringUtils.replace("13812345678", 3, 7, '*'));
		assertEquals("anull1", StringUtils.appendString("a", null, "1"));
		assertEquals("a1", StringUtils.appendAsString("a", 1));
	}

	@Test
	public void httpClientUtilsDownloadsImagesWithProgress() throws Exception {
		final List<Integer> progress = new ArrayList<>();
		// The URL has no scheme and is still fetched. The listener gets progress values, and the
		// last one must be 100.
		byte[] png = HttpClientUtils.image("app.news.example/uploadfile/pic/u.png", v -> progress.add(v));
		// Byte 1 of a PNG file's signature is the letter 'P'.
		assertEquals('P', png[1]);
		assertEquals(100, (int) progress.get(progress.size() - 1));
		assertArrayEquals(png, HttpClientUtils.image("http://app.news.example/uploadfile/pic/u.png"));
		// replies other than 200 hand their connections back, so downloads keep going through
		for (int i = 0; i < 3; i++)
			assertNull(HttpClientUtils.image("http://app.news.example/index.php?a=none"));
		assertArrayEquals(png, HttpClientUtils.image("app.news.example/uploadfile/pic/u.png"));
		try {
			// A blank URL must throw IllegalArgumentException; reaching fail() means nothing was
			// thrown.
			HttpClientUtils.image(" ");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
