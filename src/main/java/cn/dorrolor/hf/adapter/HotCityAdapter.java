/*
 * Declares an empty adapter class with no fields or methods.
 */
package cn.dorrolor.hf.adapter;

public class HotCityAdapter {
}
