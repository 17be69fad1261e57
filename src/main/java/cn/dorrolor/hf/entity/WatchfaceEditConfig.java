package cn.dorrolor.hf.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The DIY editor's map of the watch face (dida/watch_config.json): which layer of watch.json
 * stands for which part type.
 */
public class WatchfaceEditConfig {

    public List<PartMap> parts = new ArrayList<>();

    /**
     * All parts of one type in file order; an empty list, not null, if there are none.
     */
    public List<PartMap> listByType(int type) {
        List<PartMap> list = new ArrayList<>();
        for (PartMap p : parts) {
            if (p.type == type) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * The first part of that type in file order, or null if there is none.
     */
    public PartMap findByType(int type) {
        for (PartMap p : parts) {
            if (p.type == type) {
                return p;
            }
        }
        return null;
    }

    public static class PartMap {
        public String id;
        /** The id of the layer in watch.json. */
        public String resId;
        /** The index of a WatchfacePart.Type. */
        public int type;
    }
}
