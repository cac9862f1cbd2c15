package com.ixsavel.radio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.fragments.EpisodeDetailFragment;
import com.ixsavel.radio.player.PlayerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodcastDeepLinkTest extends AppTestSupport {

    @Test
    public void aPodcastLinkOpensThatEpisodeAndPlaysIt() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lugnafavoriter://podcasts/tech-podcast/201"));
        MtgMainActivity activity = launchMainAgain(link);
        idleUntil(5000, () -> playerService.getCurrentState() == PlayerHelper.State.PLAYING);

        assertTrue(shownFragment(activity) instanceof EpisodeDetailFragment);
        TextView name = shownFragment(activity).getView().findViewById(R.id.episode_name);
        assertEquals("Episode 2: Localhost", name.getText().toString());
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        assertEquals(201, MtgRadioApplication.getApplication().getStreamModel().getCurrentItemId());
        TextView playText = shownFragment(activity).getView().findViewById(R.id.episode_play_text);
        assertEquals("Pause", playText.getText().toString());
    }
}
