package com.lanravo.vlink.cli;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes and reads a whole text file; the text read back is exactly the text written.
 */
public class FileUtil {

	public static void writeToFile(String fileName, String text) throws IOException {
		// Files.write creates or truncates the file, so old content is replaced, not appended.
		Files.write(new File(fileName).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static boolean isFileExists(String fileName) {
		// False for a directory as well as for a missing path.
		return new File(fileName).isFile();
	}

	public static String readFromFile(String fileName) throws IOException {
		return new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
	}
}
