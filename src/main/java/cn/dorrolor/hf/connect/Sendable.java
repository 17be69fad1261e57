package cn.dorrolor.hf.connect;

/**
 * 发送特性接口<br/>
 * 此接口的一切子类将直接被发送到手表处理
 * 
 *
 */
public interface Sendable {

	/**
	 * 获取Path路径
	 * @return
	 */
	String getPath();
	
	/**
	 * 生成Asset
	 * @return
	 */
	Object getAsset();
	
	/**
	 * 把特性转化为PutDataRequest发送
	 * @return
	 */
	Object asPutDataRequest();
}
