package com.ixsavel.radio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.dto.ProgramItem;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.player.PlayerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpisodePlaybackTest extends AppTestSupport {

    @Test
    public void playPauseSavesThePositionPlayResumesThereAndNextPlaysTheNextEpisode() {
        MtgMainActivity activity = launchMainAgain();
        StreamModel model = MtgRadioApplication.getApplication().getStreamModel();
        GridView podcasts = selectListenTab(activity, "Podcasts").getView().findViewById(R.id.podcasts_grid);
        tapRow(podcasts, 0);
        ListView episodes = shownFragment(activity).getView().findViewById(R.id.listView);
        tapRow(episodes, 1);
        View detail = shownFragment(activity).getView();
        // the episode as the screen's saved arguments give it back to a new process keeps what it inherits
        Parcel parcel = Parcel.obtain();
        shownFragment(activity).getArguments().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ProgramItem restored = parcel.readBundle(ProgramItem.class.getClassLoader()).getParcelable("key_episode");
        ProgramItem episode = shownFragment(activity).getArguments().getParcelable("key_episode");
        assertEquals(202, restored.getId());
        assertEquals(episode.getName(), restored.getName());
        assertEquals(episode.getDistributions().toString(), restored.getDistributions().toString());
        assertEquals(episode.getStationSkin().getPlayerBarColor(), restored.getStationSkin().getPlayerBarColor());
        TextView playText = detail.findViewById(R.id.episode_play_text);

        detail.findViewById(R.id.full_play_button).performClick();
        idleUntil(5000, () -> playerService.getCurrentState() == PlayerHelper.State.PLAYING);
        idle(2000);
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        assertEquals(202, model.getCurrentItemId());
        assertEquals("Pause", playText.getText().toString());

        detail.findViewById(R.id.full_play_button).performClick();
        idle(500);
        assertEquals(PlayerHelper.State.STOPPED, playerService.getCurrentState());
        assertEquals("Play", playText.getText().toString());
        long saved = MtgRadioApplication.getApplication().getDatabase().read("202");
        assertTrue("saved " + saved, saved > 2000);

        SeekBar seekBar = activity.findViewById(R.id.player_seekbar);
        int pausedAt = seekBar.getProgress();
        detail.findViewById(R.id.full_play_button).performClick();
        idleUntil(5000, () -> seekBar.getProgress() != pausedAt);
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        assertTrue("resumed at " + seekBar.getProgress() + ", saved " + saved, seekBar.getProgress() >= saved);

        MtgRadioApplication.getAppContext().sendBroadcast(new Intent("PlayerService.NEXT"));
        idleUntil(3000, () -> model.getCurrentItemId() != 202);
        idleUntil(5000, () -> playerService.getCurrentState() == PlayerHelper.State.PLAYING);
        assertEquals(201, model.getCurrentItemId());
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        // where NEXT left the episode is saved under its own id, and only there
        long left = MtgRadioApplication.getApplication().getDatabase().read("202");
        assertTrue("left at " + left + ", saved " + saved, left > saved);
        assertEquals(0, MtgRadioApplication.getApplication().getDatabase().read("201"));
    }
}
