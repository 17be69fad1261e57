/*
 * Callback interfaces for delivering either a parsed response or a failure result.
 */
package cn.dorrolor.hf.net;

import cn.dorrolor.foxutils.net.BaseResult;

public class Response {
    public interface Listener<T> {
        public void onResponse(T response);
    }

    public interface ErrorListener {
        public void onErrorResponse(BaseResult result);
    }
}
