/*
 * Reply carrying one designer: name, portrait, brief and introduction cards, each a Card with a
 * title and content.
 */
package cn.dorrolor.hf.net.response;

import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.hf.entity.Card;

import java.io.Serializable;
import java.util.List;

/**
 * A designer's info.
 */
public class DesignerResult extends BaseResult {

    public DesignerData data;

    public static class DesignerData implements Serializable {
        public String id;
        public String name;
        public String headPortrait;
        public String brief;
        public List<Card> introductionCards;
    }
}
