package com.ixsavel.radio.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EpisodeDbHelperTest {

    @Test
    public void savedPositionIsReplacedAndUnknownEpisodeStartsAtZero() {
        EpisodeDbHelper db = new EpisodeDbHelper(RuntimeEnvironment.getApplication());
        db.insertOrUpdate("ep-1", "1000");
        db.insertOrUpdate("ep-1", "25000");

        assertEquals(25000L, db.read("ep-1"));
        assertEquals(0L, db.read("ep-2"));

        db.delete("ep-1");
        assertEquals(0L, db.read("ep-1"));
    }
}
