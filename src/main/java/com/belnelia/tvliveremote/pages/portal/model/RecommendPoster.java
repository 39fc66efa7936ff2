/*
 * Wraps the poster list that GetAD parses. It has no setter, so only parsing fills it; otherwise
 * it stays null.
 */
package com.belnelia.tvliveremote.pages.portal.model;

import com.belnelia.tvliveremote.pages.splash.model.Poster;

import java.util.List;

/**
 * The DEPG server's recommended posters (getRecommendPoster).
 */
public class RecommendPoster {
    private List<Poster> posterList;

    public List<Poster> getPosterList() {
        return posterList;
    }
}
