/*
 * Exposes a city search suggestion's name, code, title, country and province as accessors.
 */
package cn.dorrolor.hf.entity.weather;

public interface WeatherCitySuggestionTransform {

    public String city();

    public String cityCode();

    public String title();

    public String country();

    public String province();

}
