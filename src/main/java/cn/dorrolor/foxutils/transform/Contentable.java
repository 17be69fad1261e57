/*
 * Contract for objects that convert themselves into an Android ContentValues row.
 */
package cn.dorrolor.foxutils.transform;

import android.content.ContentValues;

public interface Contentable {

    ContentValues toContentValues();
}
