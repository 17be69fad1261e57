package cn.dorrolor.hf.entity;

import com.foxchan.foxdb.annotation.Column;
import com.foxchan.foxdb.annotation.Id;
import com.foxchan.foxdb.annotation.Table;
import com.foxchan.foxdb.annotation.Temporal;
import com.foxchan.foxdb.annotation.TemporalType;

import java.util.Date;

/**
 * One logged message to or from the other device (log database "dev.db").
 */
@Table(name = "core_syn_message")
public class SynMessage {

	@Column
	@Id
	public int id;

	@Column
	public String body;

	@Column
	@Temporal(TemporalType.TIMESTAMP)
	public Date createDate;

	@Column
	public String messageType;

	@Column
	public boolean isReceive;
}
