/*
 * Carries a single phone number as a BaseResult payload, set by the one-argument constructor or
 * left null by the no-argument one.
 */
package cn.dorrolor.hf.dto;

import cn.dorrolor.foxutils.net.BaseResult;

public class PhoneCallDTO extends BaseResult {

    private static final long serialVersionUID = -7877030204778532225L;
    public static final String TAG = PhoneCallDTO.class.getSimpleName();

    public String phoneNum;

    public PhoneCallDTO() {
        
    }
    
    public PhoneCallDTO(String phoneNum) {
        super();
        this.phoneNum = phoneNum;
    }

}
