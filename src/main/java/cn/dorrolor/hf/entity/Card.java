package cn.dorrolor.hf.entity;

import java.io.Serializable;

/**
 * A titled text card, e.g. a designer's introduction or a usual question with its answer.
 */
public class Card implements Serializable {

    /**
     * Serializable so DesignerData, which holds a list of cards, can be serialized with them.
     */
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
