/*
 * Reads a whole file into memory and Base64-decodes bytes or file contents into UTF-8 text. The
 * file overload passes readFrom's bytes to the byte-array decoder. Read failures come back as null
 * rather than as exceptions.
 */
package cn.dorrolor.foxutils.tool;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * <p/>
 * 针对Android中处理IO流的一个工具类
 */
public class StreamUtils {


    /**
     * Base64解码byte数组
     *
     * @param base64
     * @return 解码后的字符串
     */
    public static String base64Decode(byte[] base64) {
        String res = null;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and it is not
            // caught here, so it reaches the caller.
            byte[] encbytes = Base64.decode(base64, Base64.DEFAULT);
            res = new String(encbytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }


        return res;
    }

    /**
     * Base64解码文件
     *
     * @param file
     * @return 解码后的字符串
     */
    public static String base64Decode(File file) {
        // A null from readFrom yields null instead of reaching Base64.decode.
        byte[] data = readFrom(file);
        return data == null ? null : base64Decode(data);
    }


    /**
     * 读取文件
     *
     * @param file
     * @return 文件内容，读取失败时返回null
     */
    public static byte[] readFrom(File file) {
        byte[] result = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks: a 2500-byte file takes reads of 1024, 1024 and 452 bytes
            // before read returns -1.
            byte[] buff = new byte[1024];
            int length = 0;
            while ((length = fis.read(buff)) != -1) {
                baos.write(buff, 0, length);
            }
            // Set only after the loop ends, so a missing file or an IOException partway through
            // leaves result null instead of returning partial content.
            result = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // fis is still null when the FileInputStream constructor itself threw, so close is
            // skipped in that case.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

}
