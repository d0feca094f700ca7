/*
 * Writes a stream to a named file in a given folder and returns that name.
 */
package cn.braravik.imgpro.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * 描述：将前台传回的图片流保存为文件
 **/
public class Base64ToImages {

    public static String blobtoImage(String path, String fileName, InputStream in) throws IOException {
        // Creates missing folders; replaces any existing file of that name.
        Files.copy(in, Files.createDirectories(Paths.get(path)).resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
        return fileName;
    }
}
