package cn.dorrolor.hf.net;

/**
 * Tells a caller how a network task ended.
 */
public interface NetworkListener {

    void onSuccess();

    /**
     * Called instead of onSuccess when the task failed; msg says why.
     */
    void onError(String msg);
}
