/*
 * Sends the whole content of a file or an input stream as a wearable Asset and leaves the path to
 * subclasses. A stream is buffered in memory and is closed whether or not the copy succeeded.
 */
package cn.dorrolor.hf.connect.impl;

import cn.dorrolor.foxutils.tool.StreamUtils;
import cn.dorrolor.hf.connect.BaseSendable;

import com.google.android.gms.wearable.Asset;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 发送文件：文件或输入流的全部内容作为Asset发送，子类给出Path
 */
public abstract class FileSendable extends BaseSendable {

	/**
	 * Only one of these is set, by whichever constructor ran, and getAsset checks file first.
	 */
	private File file;
	private InputStream in;

	public FileSendable(File file) {
		this.file = file;
	}

	public FileSendable(InputStream in) {
		this.in = in;
	}

	/**
	 * Reads the whole file or stream on each call; a stream is closed after it is read.
	 */
	@Override
	public Asset getAsset() {
		if (file != null) {
			return Asset.createFromBytes(StreamUtils.readFrom(file));
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buff = new byte[1024];
			int length;
			while ((length = in.read(buff)) != -1) {
				// Writes only the length bytes this read filled, not the whole 1024-byte buffer.
				bos.write(buff, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { in.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return Asset.createFromBytes(bos.toByteArray());
	}
}
