/*
 * Mutable filter state shared between the header and its owner: the search query, selected
 * platforms and ratings, the panel's expanded flag and the sort choice.
 */
package co.uk.brironor.mobileapp.ui.comingsoon;

import co.uk.brironor.mobileapp.model.campaign.game.PegiRating;
import co.uk.brironor.mobileapp.model.campaign.game.Platform;

import java.util.ArrayList;
import java.util.List;

public class Filter 
{
    /**
     * These sort codes equal the header spinner's positions.
     */
    public static final int DEFAULT = 0;
    public static final int MONTH = 1;
    public static final int TITLE = 2;

    public List<PegiRating> pegiRatings = new ArrayList<PegiRating>();       
    public List<Platform> platforms = new ArrayList<Platform>();
    public String query;
    public boolean expanded;
    public int sortBy = DEFAULT;
}
