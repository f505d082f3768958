/*
 * Gives the shared reader for scoreboards; AbstractVersionedPOFactory does the querying over the
 * scoreboard table, and each row becomes a Scoreboard through the mapper passed here.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.POType;

/** Reads the scoreboard table. */
public class ScoreboardFactory extends AbstractVersionedPOFactory<Scoreboard> {
    private static final ScoreboardFactory INSTANCE = new ScoreboardFactory();

    private ScoreboardFactory() {
        super(POType.Scoreboard, (rs, row) -> new Scoreboard(rs));
    }

    public static ScoreboardFactory getInstance() {
        return INSTANCE;
    }
}
