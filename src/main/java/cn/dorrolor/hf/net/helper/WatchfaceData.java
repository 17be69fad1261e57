/*
 * Serializable with a fixed serialVersionUID, so copies written earlier still read back while the
 * fields stay compatible; the shape, format and status fields use the helper enums.
 */
package cn.dorrolor.hf.net.helper;

import cn.dorrolor.hf.entity.WatchFaceFormat;

import java.io.Serializable;

/**
 * A watch face as the backend lists it.
 */
public class WatchfaceData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String nameHtml;
    public String designerName;
    public String designerNameHtml;
    public String imageUrl;
    public ImageShape imageShape;
    public WatchFaceFormat watchFaceFormat;
    public String features;
    public boolean locked;
    public String activityName;
    public String activityTip;
    public WatchFaceStatus status;
    public long pkgLength;
    public int versionCode;
}
