// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode): the result of a forward
// geocode, which nothing here asks for.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
