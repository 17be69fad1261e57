package cn.dorrolor.hf.entity;

import com.foxchan.foxdb.annotation.Column;
import com.foxchan.foxdb.annotation.Id;
import com.foxchan.foxdb.annotation.Temporal;
import com.foxchan.foxdb.annotation.TemporalType;

import java.util.Date;

/**
 * Words the user searched for, kept in db_watch_face.db: when first and last searched, and how
 * often.
 */
public class SearchHistory {
	@Id
	public Integer id;

	/**
	 * Required in the table; the searched words themselves.
	 */
	@Column(nullable = false)
	public String content;

	/**
	 * Timestamps keep the time of day, not only the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	public Date firstDate;

	@Temporal(TemporalType.TIMESTAMP)
	public Date lastDate;

	public int hitCount;
}
