/*
 * Holds total and current step counts plus a current distance, as plain integer fields of a
 * BaseResult.
 */
package cn.dorrolor.hf.dto;

import cn.dorrolor.foxutils.net.BaseResult;

public class StepDTO extends BaseResult {

    private static final long serialVersionUID = -3080739314612611508L;
    public static final String TAG = BaseResult.class.getSimpleName();

    public int totalSteps;
    public int currentSteps;
    public int currentDistance;

}
