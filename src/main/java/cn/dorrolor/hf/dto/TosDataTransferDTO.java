/*
 * Bundles an appendable list of message strings with two free string fields, classJson and
 * classTag, in one Serializable object.
 */
package cn.dorrolor.hf.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TosDataTransferDTO implements Serializable {
	public List<String> msgs = new ArrayList<String>();
	public String classJson;
	public String classTag;

	public void addMsg(String msg) {
		this.msgs.add(msg);
	}
}
