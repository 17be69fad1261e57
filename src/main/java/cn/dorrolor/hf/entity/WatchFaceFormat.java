/*
 * Lists the supported face file formats; each constant supplies its own file extension, display
 * name and extension check. Every validate compares the given extension with getExt() using exact,
 * case-sensitive equals. So FACER accepts "facer" but not "Facer", and null is rejected.
 * WatchFaceDownloadRecord.getFormat parses constant names, not these extensions.
 */
package cn.dorrolor.hf.entity;

public enum WatchFaceFormat {

    NONE {
        @Override
        public String getExt() {
            return "none";
        }

        @Override
        public String getCnName() {
            return "不限";
        }

        @Override
        public boolean validate(String ext) {
            return getExt().equals(ext);
        }
    },
    
    /**
     * Any use of HUANFU draws a deprecation warning at compile time.
     */
    @Deprecated
    HUANFU {
        @Override
        public String getExt() {
            return "hf";
        }

        @Override
        public String getCnName() {
            return "滴答";
        }

        @Override
        public boolean validate(String ext) {
            return getExt().equals(ext);
        }
    },
    
    FACER {

        @Override
        public boolean validate(String ext) {
            return getExt().equals(ext);
        }

        @Override
        public String getExt() {
            return "facer";
        }

        @Override
        public String getCnName() {
            return "Facer";
        }
    },

    WATCH_MAKER {
        @Override
        public String getExt() {
            return "watch";
        }

        @Override
        public String getCnName() {
            return "WatchMaker";
        }

        @Override
        public boolean validate(String ext) {
            return getExt().equals(ext);
        }

    },
    DIDA{
        @Override
        public boolean validate(String ext) {
            return getExt().equals(ext);
        }
        
        @Override
        public String getExt() {
            return "dida";
        }
        
        @Override
        public String getCnName() {
            return "滴答";
        }
    };

    public abstract String getCnName();

    public abstract String getExt();

    public abstract boolean validate(String ext);

}
