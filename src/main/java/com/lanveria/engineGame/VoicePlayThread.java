/*
 * Plays one audio file at a time for Lua scripts through a single static MediaPlayer and reports
 * progress through Lua callback ids. start and start1 post work to the UI thread, which builds a
 * player, registers a fresh instance of this class as all four listeners and calls prepareAsync.
 * onPrepared then starts playback, and onCompletion or onError release the player. Most Lua
 * callbacks are posted to the Lua thread; stop, getMediaPlayState and start1 instead call back
 * directly on the caller's thread. The player, curPath and the callback ids are static state
 * shared by all these paths, and each use of the player holds the class lock.
 */
package com.lanveria.engineGame;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.GhostLib;

import java.io.IOException;

public class VoicePlayThread implements OnErrorListener, OnCompletionListener, OnBufferingUpdateListener, OnPreparedListener {

	/**
	 * Lua callback ids for completion, status and error, with -1 meaning unset; start retains each
	 * id it stores and releases the ones it replaces.
	 */
	private static int _on_completed=-1;
	private static int _on_status=-1;
	private static int _on_error=-1;
	private static VoicePlayThread _this = null;
    /**
     * Path given to the previous start; the next path is compared against it, ignoring case, to
     * choose between replacing the player and toggling it.
     */
    private static String curPath=""; 
    
    static MediaPlayer mediaPlayer = null;

    // stop and getMediaPlayState run on the Lua thread, every other use of mediaPlayer on the UI
    // thread; each holds the class's lock while it uses the player.
    public static boolean stop(int luaId)
    {
    	// 1 reports that no player existed; 0 reports that one was stopped and released.
    	String state = "1" ;
    	synchronized (VoicePlayThread.class) {
    		//假如之前播放过，则重置播放器
    		if (mediaPlayer!=null) {
    			mediaPlayer.stop();
    			mediaPlayer.reset();
    			mediaPlayer.release();
    			mediaPlayer = null;
    			state = "0";
    		}
    	}
    	// Returns true only when callLuaIdWithArgs returns a positive value.
    	return GhostLib.callLuaIdWithArgs(luaId, state) > 0;
    }
    public static boolean getMediaPlayState(int luaId)
    {
    	// 0 means a player exists and is playing; 1 covers both no player and a paused or
    	// preparing one.
    	String state = "1" ;
    	synchronized (VoicePlayThread.class) {
    		if (mediaPlayer!=null) {
    			if (mediaPlayer.isPlaying()) {
    				state = "0";
    			}
    		}
    	}
    	AppActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
			}
		});
    	return GhostLib.callLuaIdWithArgs(luaId, state) > 0;
    }
	public static boolean start1(final int status,final String path)
	{
		
        // The status id is stored without being retained, unlike in start.
        _on_status=status;
        
		AppActivity.getInstance().runOnUiThread(new Runnable(){
			
			public void run()
			{
				synchronized (VoicePlayThread.class) {
					try {
					
						// If a player already exists, this call only reports; the existing player
						// is neither replaced nor restarted.
						if (mediaPlayer==null) {
							_this = new VoicePlayThread();
							mediaPlayer = new MediaPlayer();  
							  mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
							  mediaPlayer.setOnCompletionListener(_this);  
							  mediaPlayer.setOnErrorListener(_this);  
							  mediaPlayer.setOnBufferingUpdateListener(_this);  
							  mediaPlayer.setOnPreparedListener(_this);  
							  mediaPlayer.setDataSource(path);  
							  mediaPlayer.prepareAsync();
	  
							Log.v("bdtest java",status+""+path);
						}
					
					} catch (final IOException e) {
						// The player that could not take the path is dropped, and the error reaches
						// this call's status callback.
						release(mediaPlayer);
						AppActivity.getInstance().runOnLuaThread(new Runnable(){
							public void run(){
								GhostLib.callLuaIdWithArgs(status, "音频播放出错"+e.toString());
							}
						});
					}
				}
			}
		});
		// Reports synchronously, before the posted UI work has run, so this report does not mean
		// playback has begun.
		return GhostLib.callLuaIdWithArgs(_on_status, "begin of speech") > 0;
		
	}
	public static void start(int onStatus,int onError,int onCompleted,final String path)
	{
		// Previous ids are released before the new ones are stored and retained, so ids from an
		// earlier start are not held after it is replaced.
		if (_on_completed>0) {
			GhostLib.releaseLuaId(_on_completed);
		}
		if (_on_status>0) {
			GhostLib.releaseLuaId(_on_status);
		}
		if (_on_error>0) {
			GhostLib.releaseLuaId(_on_error);
		}
		_on_completed = onCompleted;
		_on_status = onStatus;
		_on_error = onError;
		GhostLib.retainLuaId(_on_completed);
		GhostLib.retainLuaId(_on_status);
		GhostLib.retainLuaId(_on_error);
		
		AppActivity.getInstance().runOnUiThread(new Runnable(){
			
			public void run()
			{
				synchronized (VoicePlayThread.class) {
					try {
						// A different path replaces any current player and prepares the new file,
						// while the same path toggles. Example: start(a) plays a, a second
						// start(a) releases that player, and a third start(a) prepares a again.
						if (!curPath.equalsIgnoreCase(path)) {
							curPath = path;
							//假如之前播放过，则重置播放器
							if (mediaPlayer!=null) {
								// Only a playing player is stopped first; both branches then
								// reset, release and clear it.
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.stop();
									mediaPlayer.reset();
									mediaPlayer.release();
									mediaPlayer = null;
								}else{
									mediaPlayer.reset();
									mediaPlayer.release();
									mediaPlayer = null;
								}
								// Posted only when an old player was actually replaced.
								AppActivity.getInstance().runOnLuaThread(new Runnable(){
									public void run(){
										GhostLib.callLuaIdWithArgs(_on_status, "diff reset music");
									}
								});
							}
						

							_this = new VoicePlayThread();
							mediaPlayer = new MediaPlayer();  
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
							mediaPlayer.setOnCompletionListener(_this);  
							mediaPlayer.setOnErrorListener(_this);  
							mediaPlayer.setOnBufferingUpdateListener(_this);  
							mediaPlayer.setOnPreparedListener(_this);  
							mediaPlayer.setDataSource(path);  
							mediaPlayer.prepareAsync();
							AppActivity.getInstance().runOnLuaThread(new Runnable(){
								public void run(){
									GhostLib.callLuaIdWithArgs(_on_status, "prepare music");
								}
							});
						}else{
							if (mediaPlayer!=null) {
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.stop();
									mediaPlayer.reset();
									mediaPlayer.release();
									mediaPlayer = null;
								}else{
									mediaPlayer.reset();
									mediaPlayer.release();
									mediaPlayer = null;
								}
								AppActivity.getInstance().runOnLuaThread(new Runnable(){
									public void run(){
										GhostLib.callLuaIdWithArgs(_on_status, "same reset music");
									}
								});
							}else{
								_this = new VoicePlayThread();
								mediaPlayer = new MediaPlayer();  
								mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
								mediaPlayer.setOnCompletionListener(_this);  
								mediaPlayer.setOnErrorListener(_this);  
								mediaPlayer.setOnBufferingUpdateListener(_this);  
								mediaPlayer.setOnPreparedListener(_this);  
								mediaPlayer.setDataSource(path);  
								mediaPlayer.prepareAsync();
								AppActivity.getInstance().runOnLuaThread(new Runnable(){
									public void run(){
										GhostLib.callLuaIdWithArgs(_on_status, "prepare music");
									}
								});
							}
					
						}
					} catch (final IOException e) {
						// The player that could not take the path is released under the lock, and
						// the static is cleared only while it still holds that player.
						final MediaPlayer player = mediaPlayer;
						AppActivity.getInstance().runOnUiThread(new Runnable(){
						
							public void run()
							{
								release(player);
							
							}
						});
						// Reports the exception only when an error id above 0 has been set.
						AppActivity.getInstance().runOnLuaThread(new Runnable(){
							public void run(){
								if (_on_error>0) {
									GhostLib.callLuaIdWithArgs(_on_error, "音频播放出错"+e.toString());
								}
							}
						});
					
					}
				}
			}
		});
		
	}

	/**
	 * Releases a player that completed or failed, and clears the static only while it still holds
	 * that player: onError, stop() or a newer start may have released or replaced it.
	 */
	private static synchronized void release(MediaPlayer player) {
		player.release();
		if (mediaPlayer == player) {
			mediaPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// The Lua callback runs on the Lua thread like every other; the player passed in is
		// released on the UI thread.
		AppActivity.getInstance().runOnLuaThread(new Runnable(){
			
			public void run()
			{
				// Reads _on_completed when the runnable runs, so it may be an id that a later
				// start has stored.
				GhostLib.callLuaIdWithArgs(_on_completed, "end of speak");	
			}
		});
		AppActivity.getInstance().runOnUiThread(new Runnable(){
			
			public void run()
			{
				release(player);
			}
		});
		
	}

	@Override
	public boolean onError(MediaPlayer player, final int what, int extra) {
		// Releases the failed player on the UI thread and reports only the what code to Lua; extra
		// is dropped.
		AppActivity.getInstance().runOnUiThread(new Runnable(){
			
			public void run()
			{
				release(player);
			}
		});
		AppActivity.getInstance().runOnLuaThread(new Runnable(){
			public void run(){
				if (_on_error>0) {
					GhostLib.callLuaIdWithArgs(_on_error, "音频播放出错"+what);
				}
			}
		});
		// Returning false tells MediaPlayer the error was not handled, so it also calls
		// onCompletion, which fires the completion callback and releases the player again.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		AppActivity.getInstance().runOnUiThread(new Runnable(){
			
			public void run()
			{
				synchronized (VoicePlayThread.class) {
					// Prepare finished, so starting is valid, unless stop() or a newer start has
					// dropped this player; the Lua status callback is posted separately and may run
					// first.
					if (mediaPlayer == player) {
						mediaPlayer.start();
					}
				}
			}
		});
		AppActivity.getInstance().runOnLuaThread(new Runnable(){
			public void run(){
				GhostLib.callLuaIdWithArgs(_on_status, "start of speak");
			}
		});
		
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		
	}

}
