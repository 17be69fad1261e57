/*
 * Four gender values: MEDIUM and NONE besides male and female.
 */
package cn.dorrolor.hf.net.helper;

public enum Gender {
    MALE, FEMALE, MEDIUM, NONE
}
