/*
 * Plays short AMR sound resources through four prefetched players: play cycles through the first
 * three in turn and playExtra uses the fourth. Starting a sound first stops the one last started,
 * so a new sound cuts off the previous one. Volume is 0 until setVolume is called, which keeps
 * everything silent; loadTracks must run first, or the null players are skipped.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

	private Player currentPlayer;
	private Player player0;
	private Player player1;
	private Player player2;
	private Player player3;

	private int trackIndex;
	private int volume;
	
	private void playNext()
	{
		if (trackIndex == 0)
		{
			startPlayer(player0);
		}
		else if (trackIndex == 1)
		{
			startPlayer(player1);
		}
		else
		{
			startPlayer(player2);
		}
		
		// Advances 0, 1, 2 and back to 0: from 2, ++ gives 3 and 3 % 3 is 0.
		trackIndex = ++trackIndex%3;
	}
	
	private Player createPlayer(String sound_file_name, String sound_file_type)
	{
		new StringBuffer().append("creating player file=").append(sound_file_name).append(" format=").append(sound_file_type).toString();
        Player player = null;
        InputStream stream = this.getClass().getResourceAsStream(sound_file_name);
        try {
            player = Manager.createPlayer(stream, sound_file_type);
            player.prefetch();
        } catch(Exception Ex) {
            Ex.printStackTrace();
            return null;
        }
        return player;
	}

	private void startPlayer(Player player)
	{
		if(volume == 0 || player == null) return;
		new StringBuffer().append("starting player ").append(player).toString();
        try {
        	if(currentPlayer != null)
        	{
        		currentPlayer.stop();
        	}
        } catch(MediaException mediaExc) {
            mediaExc.printStackTrace();
        }

        // A volume of -1 leaves each player at its own level; any other nonzero value is set
        // through VolumeControl when the player offers it.
        if(volume != -1) {
            VolumeControl volCont = (VolumeControl)player.getControl("VolumeControl");
            if(volCont != null) {
            	new StringBuffer().append("set soundVolume").append(volume).toString();
                volCont.setLevel(volume);
            }
        }

        try {
            player.start();
    		// Recorded only after a successful start, so a failed start does not replace the
    		// player that the next call stops.
    		currentPlayer = player;
        } catch(MediaException mediaExc) {
            mediaExc.printStackTrace();
        }
	}
	
	public final void loadTracks()
	{
		
		player0 = createPlayer("/0.amr", "audio/amr");
        player1 = createPlayer("/1.amr", "audio/amr");
        player2 = createPlayer("/2.amr", "audio/amr");
        player3 = createPlayer("/3.amr", "audio/amr");
        trackIndex = 0;
	}

	public final void setVolume(int i)
	{
		volume = i;
	}
	
	public final void play()
	{
		if (volume == 0) return;
		
		playNext();
	}
	
	public final void playExtra()
	{
		if (volume == 0) return;
		
		startPlayer(player3);
	}
	
}
