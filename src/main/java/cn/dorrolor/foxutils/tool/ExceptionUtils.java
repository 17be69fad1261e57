/*
 * Appends an exception's stack trace, under a dated separator line, to a log file on external
 * storage. The directory and file name come from getLogPath and getLogName, which fill in defaults
 * when unset, and a missing directory is created. Nothing is written when external storage is not
 * mounted, and errors while writing are printed, not thrown.
 */
package cn.dorrolor.foxutils.tool;

import android.os.Environment;

import cn.dorrolor.foxutils.data.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class ExceptionUtils {
	/**
	 * log名称<br>
	 */
	private String logName;
	/**
	 * log路径<br>
	 */
	private String logPath;

	/**
	 * 异常处理入口<br>
	 * 
	 * @param excp
	 */
	public void saveErrorLog(Exception excp) {
		FileWriter fw = null;
		PrintWriter pw = null;
		String logDir = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String storePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				// The path parts are joined with no separator added, so logPath needs leading and
				// trailing slashes, as in the default "/Fox/Log/" followed by "errorlog.txt".
				logDir = storePath + getLogPath();
				File path = new File(logDir);
				if (!path.exists()) {
					path.mkdirs();
				}
				logDir = logDir + getLogName();
			}
			// 没有外部存储时不写日志
			if (logDir == null)
				return;
			/**
			 * 输出log日志信息
			 **/
			File logFile = new File(logDir);
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			// Opening in append mode makes each call add to the same file instead of overwriting
			// it.
			fw = new FileWriter(logFile, true);
			pw = new PrintWriter(fw);
			pw.println("--------------------" + new Date().toLocaleString()
					+ "---------------------");
			excp.printStackTrace(pw);
			pw.close();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes again here because an exception thrown in the try may have skipped the closes
			// there.
			if (pw != null) {
				pw.close();
			}
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 获取日志名称<br>
	 * 
	 * @return String
	 */
	public String getLogName() {
		// An empty name is replaced by the default and stored in the field, so later calls return
		// the same value.
		if (StringUtils.isEmpty(logName)) {
			logName = "errorlog.txt";
		}
		return logName;
	}

	/**
	 * 设置日志名称<br>
	 */
	public void setLogName(String logName) {
		this.logName = logName;
	}

	/**
	 * 获取使用的日志路径
	 * 
	 * @return String
	 */
	public String getLogPath() {
		if (StringUtils.isEmpty(logPath)) {
			logPath = "/Fox/Log/";
		}
		return logPath;
	}

	/**
	 * 设置使用的日志路径
	 */
	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

}
