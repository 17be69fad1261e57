/*
 * Reads a whole file or stream into a UTF-8 string and can bind that text to a class with
 * fastjson. The File overloads open a FileInputStream and hand it to the stream overloads, which
 * close the stream when they finish.
 */
package cn.dorrolor.foxutils.json;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class JsonUtils {
	/**
	 * Returns null when the file can't be opened; the stack trace is only printed.
	 */
	public static String readJsonFrom(File file) {
		String json = null;
		try {
			json = readJsonFrom(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static  String readJsonFrom(InputStream in) {
		// Stays empty if reading fails, because it is assigned only after the whole loop, so a
		// failed read returns "" rather than null.
		String json = "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] bt = new byte[1024];
			int len = -1;
			while ((len = in.read(bt)) != -1) {
				baos.write(bt, 0, len);
			}
			json = baos.toString("UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}
	
	public static <E> E parseFrom(File file, Class<E> clazz) {
		E e = null;
		try {
			e = parseFrom(new FileInputStream(file), clazz);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return e;
	}
	
	public static <E> E parseFrom(InputStream in, Class<E> clazz) {
		E e = null;
		String json = readJsonFrom(in);
		e = JSON.parseObject(json, clazz);
		
		return e;
	}
}
