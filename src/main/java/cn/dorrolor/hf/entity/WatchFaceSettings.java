/*
 * Plain serializable set of display options with defaults: two x/y gravity pairs, a card height of
 * 0, and four flags for card display in ambient mode, card background, translucency and unread
 * counts.
 */
package cn.dorrolor.hf.entity;

import java.io.Serializable;

public class WatchFaceSettings implements Serializable{
    private static final long serialVersionUID = 4443585735761067738L;

    public int okay_google_gravity_x = 1;
    public int okay_google_gravity_y = 0;

    public int icons_gravity_x = 1;
    public int icons_gravity_y = 0;

    public int card_height = 0;
    public boolean display_cards_in_ambient = true;
    public boolean display_cards_background = false;
    public boolean display_cards_translucent = false;
    public boolean display_unread_counts = false;

}
