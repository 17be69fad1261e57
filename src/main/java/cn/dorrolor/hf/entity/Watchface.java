/*
 * Watch-face record mapped by foxdb annotations to the table core_watchface, keyed by id. The
 * local file names come from the id: the package file adds the format's extension, and the preview
 * file is the bare id, which is what WatchfaceListAdapter loads. Equality and hashing look only at
 * id, so two records with the same id count as the same face in sets and maps whatever their other
 * fields hold.
 */
package cn.dorrolor.hf.entity;

import cn.dorrolor.hf.net.helper.ImageShape;

import com.foxchan.foxdb.annotation.Column;
import com.foxchan.foxdb.annotation.Enumerated;
import com.foxchan.foxdb.annotation.Id;
import com.foxchan.foxdb.annotation.Table;
import com.foxchan.foxdb.annotation.Temporal;
import com.foxchan.foxdb.annotation.TemporalType;

import java.io.Serializable;
import java.util.Date;

@Table(name = "core_watchface")
public class Watchface implements Serializable {
   private static final long serialVersionUID = 6733942783117547579L;

   /**
    * Ownership values stored in the int field ownership, which starts at OWNERSHIP_DESIGN.
    */
   public static final int OWNERSHIP_DESIGN = 1;
   public static final int OWNERSHIP_DIY = 2;

   public static final int OWNERSHIP_NONE = 0;

   @Column
   @Id
   public String id;

   @Column
   @Temporal(TemporalType.TIMESTAMP)
   public Date createDate;

   @Column
   @Temporal(TemporalType.TIMESTAMP)
   public Date lastUseDate;

   @Column(nullable = false)
   public String name;

   @Column
   public String imageUrl;

   @Column(nullable = true)
   public long useCount;

   @Column
   @Enumerated
   public WatchFaceFormat watchFaceFormat;

   /**
    * The concatenation makes the column default the string "1", matching the field initializer.
    */
   @Column(defaultValue = "" + OWNERSHIP_DESIGN, nullable = true)
   public int ownership = OWNERSHIP_DESIGN;

   public long pkgLength;

   /**
    * FULL_CIRCLE is only the column default; a new object leaves this field null until it is set.
    */
   @Column(defaultValue = "FULL_CIRCLE")
   @Enumerated
   public ImageShape imageShape;

   @Column
   public String features;

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public Date getCreateDate() {
      return createDate;
   }

   public void setCreateDate(Date createDate) {
      this.createDate = createDate;
   }

   public Date getLastUseDate() {
      return lastUseDate;
   }

   public void setLastUseDate(Date lastUseDate) {
      this.lastUseDate = lastUseDate;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getImageUrl() {
      return imageUrl;
   }

   public void setImageUrl(String imageUrl) {
      this.imageUrl = imageUrl;
   }

   public long getUseCount() {
      return useCount;
   }

   public void setUseCount(long useCount) {
      this.useCount = useCount;
   }

   public WatchFaceFormat getWatchFaceFormat() {
      return watchFaceFormat;
   }

   public void setWatchFaceFormat(WatchFaceFormat watchFaceFormat) {
      this.watchFaceFormat = watchFaceFormat;
   }

   public int getOwnership() {
      return ownership;
   }

   public void setOwnership(int ownership) {
      this.ownership = ownership;
   }

   public long getPkgLength() {
      return pkgLength;
   }

   public void setPkgLength(long pkgLength) {
      this.pkgLength = pkgLength;
   }

   public String pkgFileName() {
      // Needs watchFaceFormat to be set. For example, id "a1" with an extension of "wfz" gives
      // "a1.wfz".
      return this.id + "." + watchFaceFormat.getExt();
   }

   public String previewFileName() {
      // The preview shares the id as its file name, with no extension.
      return this.id;
   }

   public ImageShape getImageShape() {
      return imageShape;
   }

   public void setImageShape(ImageShape imageShape) {
      this.imageShape = imageShape;
   }

   public String getFeatures() {
      return features;
   }

   public void setFeatures(String features) {
      this.features = features;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Yields 31 + id.hashCode(), or just 31 when id is null, consistent with equals comparing
      // only id.
      result = prime * result + ((id == null) ? 0 : id.hashCode());

      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Requires an exact class match, so a subclass instance never equals a plain Watchface.
      if (getClass() != obj.getClass())
         return false;
      Watchface other = (Watchface) obj;

      if (!id.equals(other.id))
         return false;

      return true;
   }
}
