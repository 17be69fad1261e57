package cn.dorrolor.hf.net.response;

import cn.dorrolor.foxutils.net.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * The watch face categories, shown as the home screen's tabs.
 */
public class CategoryResult extends BaseResult {

    /**
     * One home screen tab per entry.
     */
    public List<CategoryData> datas;

    public static class CategoryData implements Serializable {
        public String id;
        public String name;
    }
}
