/*
 * Deep-copies a serializable object by writing it to a byte buffer and reading a new object graph
 * back.
 */
package cn.dorrolor.foxutils.tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Bean helpers.
 */
public class BeanUtils {

	/** A deep copy, made by serializing the object and reading it back. */
	public static Object cloneTo(Serializable bean) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(bean);
			// Closing flushes the stream's buffered data into the byte buffer, so it must come
			// before the bytes are read back.
			out.close();
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			// A member in the graph that is not Serializable fails here too.
			throw new IllegalStateException(e);
		}
	}
}
