package cn.dorrolor.hf.net.response;

import cn.dorrolor.foxutils.net.BaseResult;

import java.util.List;

/**
 * Search suggestions for the words typed so far.
 */
public class WatchfaceSuggestionResult extends BaseResult {

    public List<WatchfaceSuggestionData> suggestions;

    /**
     * One suggestion: content is the plain text. Unlike the other nested data classes it is not
     * Serializable.
     */
    public static class WatchfaceSuggestionData {
        public String content;
        /** The suggestion as HTML, with the matched words marked */
        public String display;
        /** 1: a face name, 2: a designer */
        public int type;
    }
}
