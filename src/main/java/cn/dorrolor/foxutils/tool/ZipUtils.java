/*
 * Builds and extracts archives through zip4j and rebuilds garbled entry paths. zip sets Deflate at
 * normal level and hands the source to doZip, which adds a plain file directly; for the top
 * directory it either adds the whole folder or walks the folder's children. unzip checks its
 * arguments, then extracts every entry with UTF-8 names.
 */
package cn.dorrolor.foxutils.tool;

import java.io.File;
import java.io.UnsupportedEncodingException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * ZipTools
 */
public class ZipUtils {
    // Basic buffer.
    private static final int BUFFER_SIZE = 4096;

    /**
     * 压缩zip指定的目录或者文件
     *
     * @param srcPath 需要压缩的目录或者文件
     * @param zipPath 存储压缩出来的zip的路径，文件名字用户可以自己指定
     * @param bContainsFolder 表示需要压缩的目录中是否要包含根目录
     * @throws ZipException
     */
    public static void zip(File srcPath, File zipPath, boolean bContainsFolder)
            throws ZipException {
        ZipParameters zp = new ZipParameters();
        zp.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        zp.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        ZipFile zipFile = new ZipFile(zipPath);
        doZip(srcPath, bContainsFolder, 0, zipFile, zp);
    }

    /**
     * Recursive helper: level is 0 only for the path passed to zip, so bContainsFolder matters
     * only for that top directory.
     */
    private static void doZip(File srcFile, boolean bContainsFolder, int level, ZipFile zipFile,
                              ZipParameters parameters) throws ZipException {
        if (srcFile.isDirectory()) {
            // Each child call gets a level of at least 1, so any directory below the top is added
            // whole by addFolder. At the top, a true bContainsFolder adds the root folder itself.
            if ((level != 0) || (level == 0 && bContainsFolder)) {
                zipFile.addFolder(srcFile, parameters);
                return;
            }
            // With bContainsFolder false, the root's children are added one by one, so the root
            // directory itself is not added as a folder.
            for (File file : srcFile.listFiles()) {
                doZip(file, bContainsFolder, ++level, zipFile, parameters);
            }
        } else {
            zipFile.addFile(srcFile, parameters);
        }
    }

    /**
     * 解压缩一个文件
     *
     * @param zipFile 压缩文件
     * @param folderPath 解压缩的目标目录
     * @throws ZipException 压缩异常
     */
    public static void unzip(File zipFile, File folderPath) throws ZipException {
        // Throws when the archive is missing or the target is not an existing directory, so the
        // caller must create the folder first.
        if (!zipFile.exists() || !folderPath.exists() || !folderPath.isDirectory()) {
            throw new ZipException("压缩文件不可用或者需要解压到的文件夹不存在！");
        }
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
        ZipFile zFile = new ZipFile(zipFile);
        // Set before extractAll so entry names are decoded as UTF-8 when the files are written.
        zFile.setFileNameCharset("UTF-8");
        zFile.extractAll(folderPath.getPath());
    }

    /**
     * 解压缩得到的文件名字可能出现乱码，这里先将名字还原成8859_1，然后再以GB2312
     * 解码，并创建其中的各级目录
     *
     * @param baseDir
     * @param absFileName
     * @return 解码后的文件
     */
    public static File getRealFileName(String baseDir, String absFileName) {
        // Every segment except the last is treated as a directory. For "a/b/c.txt" under baseDir,
        // the method creates baseDir/a/b and returns baseDir/a/b/c.txt, with each segment
        // re-decoded.
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        String substr = null;
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                try {
                    // Encoding a segment as ISO-8859-1 gives back one raw byte per char, and those
                    // bytes are then read as GB2312. If the charset is unavailable, the segment is
                    // kept unchanged.
                    substr = new String(substr.getBytes("8859_1"), "GB2312");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ret = new File(ret, substr);
            }
            if (!ret.exists())
                ret.mkdirs();
            substr = dirs[dirs.length - 1];
            try {
                substr = new String(substr.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ret = new File(ret, substr);

        } else {
            // A name without a slash is used as given: it is not re-decoded and no directories are
            // created.
            ret = new File(ret, absFileName);
        }
        return ret;
    }
}
