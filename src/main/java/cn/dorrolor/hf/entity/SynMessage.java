package cn.dorrolor.hf.entity;

import com.foxchan.foxdb.annotation.Id;
import com.foxchan.foxdb.annotation.Table;

import java.util.Date;

/**
 * One message sent to or received from the watch, logged in dev.db when log collection is on.
 */
@Table(name = "syn_message")
public class SynMessage {

	@Id
	public long id;
	public String body;
	public Date createDate;
	public String messageType;
	/**
	 * True for a message from the watch, false for one sent to it.
	 */
	public boolean isReceive;
}
