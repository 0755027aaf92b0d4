/*
 * Keeps one app-wide player for looping background music and one SoundPool for short effects,
 * reached through getInstance. Each effect id starts at -1 and holds a SoundPool sound id once
 * loaded. loadSounds preloads nine effects up front, and each play method loads its own effect the
 * first time if that was not done. loadSound, playSound and stopSound let callers play other raw
 * resources by id.
 */
package app.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.lannenia.valdelia.R;

// Play music in background and sound effects

public class SoundManager
{

	protected MediaPlayer musicPlayer;
  protected SoundPool soundPool; 
  protected int clickSoundId = -1;
  protected int plinFSoundId = -1;
  protected int plinSoundId = -1;
  protected int slide2SoundId = -1;
  protected int winSoundId = -1;
  protected int popSlideSoundId = -1;
  protected int pointsSoundId = -1;
  protected int corchoSoundId = -1;
  protected int slideSoundId = -1;
  protected int pickSoundId = -1;
  
	protected static SoundManager instance;	
	protected SoundManager() 
	{
		// At most three effect streams play at once; the second argument is the stream type.
		soundPool = new SoundPool (3, 3, 128);
	}

	/**
	 * Creates the shared instance on the first call and returns the same object after that.
	 */
	public static SoundManager getInstance() 
	{
		if (instance == null) 
    {
      instance = new SoundManager ();		  
		}
		return instance;
	}
	
  /**
   * Preloading here means the play methods below find their id already set and skip their own
   * load.
   */
  public void loadSounds (Context context)
  {
 
    plinFSoundId = soundPool.load (context, R.raw.plin_f, 1);
    slide2SoundId = soundPool.load (context, R.raw.slide2, 1);
    plinSoundId = soundPool.load (context, R.raw.plin, 1);
    winSoundId = soundPool.load (context, R.raw.win, 1);
    slideSoundId = soundPool.load (context, R.raw.slide, 1);
    popSlideSoundId = soundPool.load (context, R.raw.pop_slide, 1);
    corchoSoundId = soundPool.load (context, R.raw.corcho, 1);
    pointsSoundId = soundPool.load (context, R.raw.points, 1);
    pickSoundId = soundPool.load (context, R.raw.pick, 1);

  }
	
	/**
	 * Does nothing if music has never been started or is already paused.
	 */
	public void pauseMusic ()
	{
		if (musicPlayer != null)
		{
			if (musicPlayer.isPlaying())
			{
				musicPlayer.pause();			
			}
		}		
	}
	
	/**
	 * The player is built and set to loop only on the first call; later calls just resume it if it
	 * is paused.
	 */
	public void playMusic (Context context)
	{
		if (musicPlayer == null)
		{
			musicPlayer = MediaPlayer.create (context, R.raw.baseboogie);
			musicPlayer.setLooping(true);
		}		
		if (!musicPlayer.isPlaying())
		{
			musicPlayer.start ();
		}
	}
  
  /**
   * Uses the stored id, loading the sound first if it is still -1.
   */
  public void playPopSlide (Context context)
  {
    if (popSlideSoundId < 0)
    {
      // lazy load sound
      popSlideSoundId = soundPool.load (context, R.raw.pop_slide, 1);      
    }
    // Plays at full volume on both channels with priority 1, no repeat and normal rate; the other
    // play methods below use the same arguments.
    soundPool.play(popSlideSoundId, 1, 1, 1, 0, 1);
  }  
  
	public void playCork (Context context)
	{
	  if (corchoSoundId < 0)
	  {
      // lazy load sound
	    corchoSoundId = soundPool.load (context, R.raw.corcho, 1);      
	  }
		soundPool.play(corchoSoundId, 1, 1, 1, 0, 1);
	}
	
  public void playPick (Context context)
  {
    if (pickSoundId < 0)
    {
      // lazy load sound
      pickSoundId = soundPool.load (context, R.raw.pick, 1);      
    }
    soundPool.play(pickSoundId, 1, 1, 1, 0, 1);
  }
	
  public void playPlin (Context context)
  {
    if (plinSoundId < 0)
    {
      // lazy load sound
      plinSoundId = soundPool.load (context, R.raw.plin, 1);      
    }
    soundPool.play(plinSoundId, 1, 1, 1, 0, 1);
  }
	
public void playPlinF (Context context)
{
  if (plinFSoundId < 0)
  {
    // lazy load sound
    plinFSoundId = soundPool.load (context, R.raw.plin_f, 1);      
  }
  soundPool.play(plinFSoundId, 1, 1, 1, 0, 1);
}
	
public void playPoints (Context context)
{
  if (pointsSoundId < 0)
  {
    // lazy load sound
    pointsSoundId = soundPool.load (context, R.raw.points, 1);      
  }
  soundPool.play(pointsSoundId, 1, 1, 1, 0, 1);
}
	
public void playSlide2 (Context context)
{
  if (slide2SoundId < 0)
  {
    // lazy load sound
    slide2SoundId = soundPool.load (context, R.raw.slide2, 1);      
  }
  soundPool.play(slide2SoundId, 1, 1, 1, 0, 1);
}
	
public void playSlide (Context context)
{
  if (slideSoundId < 0)
  {
    // lazy load sound
    slideSoundId = soundPool.load (context, R.raw.slide, 1);      
  }
  soundPool.play(slideSoundId, 1, 1, 1, 0, 1);
}
	
public void playWin (Context context)
{
  if (winSoundId < 0)
  {
    // lazy load sound
    winSoundId = soundPool.load (context, R.raw.win, 1);      
  }
  soundPool.play(winSoundId, 1, 1, 1, 0, 1);
}
	
	public int loadSound (Context context, int resId)
	{
		return soundPool.load (context, resId, 1);
	}
	
	/**
	 * Returns the stream id from SoundPool, which is 0 if playback could not start; keep it for
	 * stopSound.
	 */
	public int playSound (int soundId, boolean loop)
	{
		// SoundPool repeats a loop value of -1 until stopped, and plays a value of 0 once.
		int loopVal = loop? -1 : 0;
		return soundPool.play (soundId, 1, 1, 1,loopVal, 1);
	}
	
	/**
	 * Takes the stream id returned by playSound, not the sound id from loadSound.
	 */
	public void stopSound (int streamId)
	{
			soundPool.stop(streamId);
	}
}
