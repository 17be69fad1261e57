/*
 * Describes one downloaded watch face, mapped by foxdb's @Table and @Column annotations to
 * core_watch_face_download_record. It records the name, designer, producer, preview image,
 * version, shape, format, counts, price, ownership and download date. Fields are public and are
 * also reachable through plain getters and setters. The format is kept as a constant name in
 * watchFaceFormat and is turned into a WatchFaceFormat on first use by getFormat, which caches it
 * in a transient field. Identity for equals and hashCode is the id alone.
 */
package cn.dorrolor.hf.entity;

import cn.dorrolor.hf.net.helper.ImageShape;

import com.foxchan.foxdb.annotation.Column;
import com.foxchan.foxdb.annotation.EnumType;
import com.foxchan.foxdb.annotation.Enumerated;
import com.foxchan.foxdb.annotation.Id;
import com.foxchan.foxdb.annotation.Table;
import com.foxchan.foxdb.annotation.Temporal;
import com.foxchan.foxdb.annotation.TemporalType;
import com.foxchan.foxdb.annotation.Transient;

import java.io.Serializable;
import java.util.Date;

@Table(name = "core_watch_face_download_record")
public class WatchFaceDownloadRecord implements Serializable {

    private static final long serialVersionUID = -7019246013428731406L;

    /**
     * 所有者类型-无
     */
    public static final int OWNERSHIP_NONE = 0;
    /**
     * 所有者类型-表盘设计
     */
    public static final int OWNERSHIP_DESIGN = 1;
    /**
     * 所有者类型-制作
     */
    public static final int OWNERSHIP_DIY = 2;

    /**
     * 主键标识
     */
    @Column(length = 40)
    @Id
    public String id;

    /**
     * 表盘名称
     */
    @Column(length = 100, nullable = false)
    public String name;

    /**
     * 表盘设计者名称
     */
    @Column(length = 255, nullable = true)
    public String designerName;

    /**
     * 表盘生产商名称
     */
    @Column(length = 255, nullable = true)
    public String producerName;

    /**
     * 表盘预览图url
     */
    @Column(length = 500)
    public String imageUrl;

    /**
     * 版本编码
     */
    @Column
    public int versionCode;

    /**
     * 图片形状-方/圆
     */
    @Column(defaultValue = "FULL_CIRCLE")
    @Enumerated(EnumType.STRING)
    public ImageShape imageShape;

    /**
     * 表盘格式
     */
    public String watchFaceFormat;

    /**
     * 使用次数
     */
    @Column(nullable = true)
    public long useCount;

    @Column(nullable = true)
    public String statusName;

    /**
     * 表盘包大小
     */
    public long pkgLength;

    public double price = 0d;

    /**
     * 表盘所有者类型
     */
    @Column(defaultValue = "1", nullable = true)
    public int ownership = OWNERSHIP_DESIGN;

    /**
     * 表盘下载日期
     */
    @Column
    @Temporal(TemporalType.TIMESTAMP)
    public Date downloadDate;

    @Transient
    private WatchFaceFormat format;

    /**
     * 互动内容功能
     */
    @Column
    public String features;

    /**
     * 下载量
     */
    public long downloadCount;

    /**
     * The field initialisers still apply here, giving ownership OWNERSHIP_DESIGN and price 0.
     */
    public WatchFaceDownloadRecord() {
        super();
    }

    /**
     * Chains to the no-arg constructor so the same defaults apply before the id is set.
     */
    public WatchFaceDownloadRecord(String id) {
        this();
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesignerName() {
        return designerName;
    }

    public void setDesignerName(String designerName) {
        this.designerName = designerName;
    }

    public String getProducerName() {
        return producerName;
    }

    public void setProducerName(String producerName) {
        this.producerName = producerName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public long getUseCount() {
        return useCount;
    }

    public void setUseCount(long useCount) {
        this.useCount = useCount;
    }

    public int getOwnership() {
        return ownership;
    }

    public void setOwnership(int ownership) {
        this.ownership = ownership;
    }

    public String getWatchFaceFormat() {
        return watchFaceFormat;
    }

    public void setWatchFaceFormat(String watchFaceFormat) {
        this.watchFaceFormat = watchFaceFormat;
    }

    public long getPkgLength() {
        return pkgLength;
    }

    public void setPkgLength(long pkgLength) {
        this.pkgLength = pkgLength;
    }

    public ImageShape getImageShape() {
        return imageShape;
    }

    public void setImageShape(ImageShape imageShape) {
        this.imageShape = imageShape;
    }

    /**
     * Sets the cached format without touching watchFaceFormat, so the two can disagree afterwards;
     * getFormat then returns this value.
     */
    public void setFormat(WatchFaceFormat format) {
        this.format = format;
    }

    /**
     * Parses watchFaceFormat by enum constant name, such as "FACER" rather than the extension
     * "facer", and caches the result. A null string makes Enum.valueOf throw NullPointerException,
     * and an unknown name makes it throw IllegalArgumentException. Once the cache is filled, later
     * calls to setWatchFaceFormat no longer change what this method returns.
     */
    public WatchFaceFormat getFormat() {
        if (format == null) {
            format = Enum.valueOf(WatchFaceFormat.class, watchFaceFormat);
        }
        return format;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Hashes only the id, consistent with equals; a null id hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Two records are equal when their exact classes match and their ids are equal, with two null
     * ids counting as equal. Name, counts and every other field are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WatchFaceDownloadRecord other = (WatchFaceDownloadRecord) obj;
        if (id == null ? other.id != null : !id.equals(other.id))
            return false;
        return true;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

}
