package cn.dorrolor.hf.entity;

import com.foxchan.foxdb.annotation.Column;
import com.foxchan.foxdb.annotation.Enumerated;
import com.foxchan.foxdb.annotation.EnumType;
import com.foxchan.foxdb.annotation.Id;
import com.foxchan.foxdb.annotation.Transient;

import java.util.Date;

/**
 * A part the DIY editor offers (db_watchface_maker.db): an image of a background, hand or marker,
 * or a font for a text part. path and font are relative to the maker folder.
 */
public class WatchfacePart {

    /**
     * Tab order of the editor (R.array.watchface_edit_tabs lists them without TYPE_PLUS). index
     * 100-999 are text parts drawn with a font; index is also the layer's sortIndex, so hands are
     * drawn above text. dir is the folder of the part's files under the maker folder.
     */
    public enum Type {
        /**
         * TYPE_PLUS has no folder or pattern; it stands for the add tile, not a part with files.
         */
        TYPE_PLUS(0, null, null),
        TYPE_BG(1, "/bg", null),
        TYPE_HOUR_HAND(1001, "/hour_hand", null),
        TYPE_MINUTE_HAND(1002, "/minute_hand", null),
        TYPE_SECOND_HAND(1003, "/second_hand", null),
        TYPE_MARKER(2, "/marker", null),
        /**
         * pattern is the text the engine draws for this part, in the engine's brace syntax.
         */
        TYPE_YEAR(101, "/fonts", "{dyy}"),
        TYPE_MONTH(102, "/fonts", "{dnn}"),
        TYPE_DAY(103, "/fonts", "{dd}"),
        TYPE_HOUR(104, "/fonts", "{dh23z}"),
        TYPE_MINUTE(105, "/fonts", "{dmz}"),
        TYPE_SECOND(106, "/fonts", "{dsz}"),
        /**
         * The digital timer joins the hour and minute patterns with a colon.
         */
        TYPE_DIGITAL_TIMER(107, "/fonts", "{dh23z}:{dmz}"),
        TYPE_WEEK(108, "/fonts", "{ddw}"),
        TYPE_WATCH_BATTERY(109, "/fonts", "{blp}");

        public final int index;
        public final String dir;
        public final String pattern;

        Type(int index, String dir, String pattern) {
            this.index = index;
            this.dir = dir;
            this.pattern = pattern;
        }
    }

    @Id
    private Integer id;
    /**
     * path and font hold up to 500 characters each.
     */
    @Column(length = 500)
    private String path;
    @Column(length = 500)
    private String font;
    private int width;
    private int height;
    /**
     * Stored by the constant's name, so reordering or renumbering Type keeps saved rows readable,
     * but renaming a constant does not.
     */
    @Enumerated(EnumType.STRING)
    private Type type;
    private String content;
    private Date createDate;
    private Date lastUseDate;

    /** Parts of the face being edited come first after the plus tile, in this order. */
    @Transient
    private int sortIndex;
    /**
     * Not stored in the database.
     */
    @Transient
    public boolean needCopy;

    /** The tile that adds a new part; it sorts before all others. */
    public static WatchfacePart createPlusPart() {
        WatchfacePart part = new WatchfacePart();
        part.type = Type.TYPE_PLUS;
        // The latest possible date, so sorting by last use, newest first, puts the plus tile ahead
        // of every part.
        part.lastUseDate = new Date(Long.MAX_VALUE);
        return part;
    }

    /**
     * A part for a layer of the face being edited; its negative id keeps it out of the database.
     * Its file name is the layer's, to be put in the face's own folder by the caller.
     */
    public static WatchfacePart createFrom(DidaWidget.Layer layer, Type type, int sortIndex) {
        WatchfacePart part = new WatchfacePart();
        // id equals sortIndex.
        part.id = sortIndex;
        part.sortIndex = sortIndex;
        part.type = type;
        // With a negative sortIndex this lands just below the plus tile: -1 gives Long.MAX_VALUE -
        // 1 and -2 gives Long.MAX_VALUE - 2, so layers keep their order right after it.
        part.lastUseDate = new Date(Long.MAX_VALUE + sortIndex);
        part.width = layer.width;
        part.height = layer.height;
        // Image layers carry a picture path, text layers a font and content; other layer kinds
        // leave all three null.
        if (layer instanceof DidaWidget.Image) {
            part.path = ((DidaWidget.Image) layer).path;
        } else if (layer instanceof DidaWidget.Text) {
            part.font = ((DidaWidget.Text) layer).font;
            part.content = ((DidaWidget.Text) layer).content;
        }
        return part;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public int getSortIndex() {
        return sortIndex;
    }
}
