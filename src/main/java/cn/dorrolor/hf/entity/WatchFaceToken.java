package cn.dorrolor.hf.entity;

import com.foxchan.foxdb.annotation.Column;
import com.foxchan.foxdb.annotation.Id;

/**
 * A token the server gave for unlocking a watch face, kept in db_watch_face.db.
 */
public class WatchFaceToken {
	@Id
	public Integer id;

	/**
	 * At most 100 characters and never null in the table.
	 */
	@Column(length = 100, nullable = false)
	public String token;

	public WatchFaceToken() {
	}

	public WatchFaceToken(String token) {
		this.token = token;
	}
}
