/*
 * Plays numbered MIDI resources /snd/0.mid to /snd/8.mid, one Player per index, and registers
 * itself as every player's listener so that a sound restarts at end of media as the repeat count
 * allows. loadAll must run before play, because play returns early while the player array is null.
 * stopAll closes every player and nulls the array, so play, releaseCurrent and stopCurrent do
 * nothing until loadAll runs again. setEnabled decides whether play actually starts a sound.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundManager implements PlayerListener
{		
	/**
	 * -1 means no sound has been played yet; lastSound keeps the most recent index for
	 * replayCurrent.
	 */
	private int currentSound = -1;
	
	private int lastSound = -1;	
	private int repeatCount = 0;	
	private boolean enabled = false;
	
	private int soundCount = 9;
	private boolean prepared[];
	/**
	 * The array is static, so it is shared by every instance: loadAll or stopAll on one instance
	 * replaces or clears it for all of them.
	 */
	private static Player[] players;
	private VolumeControl[] volumeControls;
	
	public SoundManager()
	{
	}
	
	public void loadAll()
	{
		prepared = new boolean[soundCount];				
		players = new Player[soundCount];
		volumeControls = new VolumeControl[soundCount];
		
		for (int i = 0; i < soundCount; i++)
		{	
			try
			{				
				players[i] = Manager.createPlayer(getClass().getResourceAsStream("/snd/"  + i + ".mid"), "audio/midi");	
				players[i].realize();
			}				
			catch (MediaException mex) 
			{
				mex.printStackTrace();
			} 				
			catch (IOException ioex) 
			{
				ioex.printStackTrace();
			}			
			
			volumeControls[i] = (VolumeControl) players[i].getControl("VolumeControl");
			volumeControls[i].setLevel(100);
			players[i].addPlayerListener(this);
			
			prepared[i] = false;  
		}
	}
	
	public void play(int index, int repeat, boolean restartAfterStop)
	{
		if (players == null)
			return;
		if (index >= soundCount)
			return;
		
		try
		{			
			// Switching to a different index stops and deallocates the old player first; asking
			// for the same index again keeps its player and restarts it.
			if (index != currentSound)
			{			
				releaseCurrent();
			}
			
			// A player is rebuilt from its resource whenever its slot is empty, for example after
			// a failed load.
			if (players[index] == null || prepared[index])
			{
				players[index] = Manager.createPlayer(getClass().getResourceAsStream("/snd/" + index + ".mid"), "audio/midi");		
				players[index].realize();
				players[index].prefetch();
				volumeControls[index] = (VolumeControl) players[index].getControl("VolumeControl");
				volumeControls[index].setLevel(100);
				players[index].addPlayerListener(this);
				prepared[index] = false;  
			}
			
			// A negative repeat makes playerUpdate restart the sound on every end of media, a
			// positive one that many times.
			repeatCount = repeat;
						
			// Starts the sound only while sound is enabled; otherwise the current sound is stopped.
			if (enabled)
			{
				players[index].prefetch();
				players[index].start();
			}
			else
			{
				// currentSound still holds the previous index here, because it is updated only
				// after this branch.
				stopCurrent();
			}
			
			currentSound = index;
			lastSound = index;			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * stop plus deallocate frees the player's resources but keeps the object, so play can prefetch
	 * and start it again; the repeat count is reset so that no pending replays carry over to the
	 * next sound.
	 */
	public void releaseCurrent()
	{
		if (players == null)
			return;
		if (currentSound < 0)
			return;
		try
		{
			if (players[currentSound] != null)
			{
				players[currentSound].stop();
				players[currentSound].deallocate();
			}
	
			repeatCount = 0;
		}
		catch (Exception e)
		{		
		}
	}
	
	/**
	 * Unlike releaseCurrent, this keeps the resources and the remaining repeatCount, so
	 * replayCurrent can restart the sound with the count it had left.
	 */
	public void stopCurrent()
	{
		if (players == null)
			return;
		if (currentSound < 0)
			return;
		try
		{
			if (players[currentSound] != null)
			{
				players[currentSound].stop();	
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Uses lastSound together with whatever repeatCount is left from the previous run.
	 */
	public void replayCurrent()
	{		
		play(lastSound, repeatCount, true);
	}
	
	public void stopAll()
	{
		if (players == null)
			return;
		try
		{
			for (int i = 0; i < soundCount; i++)
			{
				if (players[i] != null)
				{
					players[i].close();	
				}
				// close releases a player for good, so every slot is nulled and the array is
				// dropped.
				players[i] = null;  
			}
			
			repeatCount = 0;	
			players = null;		
		}
		catch (Exception e)
		{
		}
	}
	
	public void setEnabled(boolean b)
	{
		enabled = b;
	}
	
	/**
	 * repeatCount is one shared counter, whichever player ends. For example, play(i, 2, ...) plays
	 * the sound once and then restarts it twice at end of media, which makes three plays in all;
	 * once the count reaches 0, the sound stays stopped.
	 */
	public void playerUpdate(Player p, String s, Object e)
	{
		try 
		{
			if (s.equals(PlayerListener.END_OF_MEDIA))
			{	
				// positive count: replay that many times; negative: replay forever
				if (repeatCount > 0)
				{
					p.prefetch();
					p.start();	
					repeatCount--;
				}
				else if (repeatCount < 0)
				{
					p.prefetch();
					p.start();	
				}
			}
		} 
		catch (MediaException mex) 
		{
			mex.printStackTrace();
		}
	}
}
