/*
 * Plain serializable record of a face's metadata: identity, title, creator, build and edit stamps,
 * watch type and protection flags; it has no behaviour.
 */
package cn.dorrolor.hf.entity;

import java.io.Serializable;

public class FacerDescription implements Serializable {
    public String id;
    public String title;
    public String creator;
    public long created_at;
    public String build;
    public int build_int;
    public long edited_at;
    public int watch_type;
    public boolean is_protected;
    public int protection_version;
    public boolean is_beta = false;
}
