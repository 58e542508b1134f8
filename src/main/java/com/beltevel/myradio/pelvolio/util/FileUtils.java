/*
 * Helpers that ensure a directory exists, delete a file or directory tree, and test whether a path
 * exists.
 */
package com.beltevel.myradio.pelvolio.util;

import java.io.File;

public class FileUtils {
  public static void ensureDirectory(File folderFile) {
    if (folderFile.exists()) {
      if (!folderFile.isDirectory()) {
        // A plain file at the path is deleted, but no directory is created in its place during
        // this call.
        folderFile.delete();
      }
    } else {
      folderFile.mkdirs();
    }
  }

  public static boolean deletePath(String pathname) {
    return deleteRecursively(new File(pathname));
  }

  public static boolean deleteRecursively(File path) {
    boolean result = true;
    if (path.exists()) {
      if (path.isDirectory()) {
        File[] files = path.listFiles();
        if (files == null) {
          return false;
        }
        for (File f : files) {
          // Children go first because delete() fails on a non-empty directory. Results are ANDed,
          // so any failure makes the return false, yet the remaining deletions are still tried.
          result &= deleteRecursively(f);
        }
        result &= path.delete();
      } else {
        result &= path.delete();
      }
    } else {
      // A path that does not exist counts as a failed deletion.
      result = false;
    }
    return result;
  }

	/**
	 * 文件是否存在
	 * @param filePath
	 * @return
	 */
	public static boolean fileExists(String filePath){
		boolean fileExist = false;
		// A null or empty path counts as not existing, with no File created.
		if(filePath == null || "".equals(filePath)){
			return fileExist;
		}else{
			File file = new File(filePath);
			fileExist = file.exists();
		}
		return fileExist;
	}
}
