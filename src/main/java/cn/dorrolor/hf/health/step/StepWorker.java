/*
 * Common start, stop and ambient-mode hooks shared by step sources.
 */
package cn.dorrolor.hf.health.step;

public interface StepWorker {

    void registerContentObserver();
    void unregisterContentObserver();
    void changeAmbientMode(boolean inAmbientMode);
}
