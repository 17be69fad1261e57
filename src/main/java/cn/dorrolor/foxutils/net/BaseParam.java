/*
 * Empty parameter base type that declares no fields or methods.
 */
package cn.dorrolor.foxutils.net;

public class BaseParam {
}
