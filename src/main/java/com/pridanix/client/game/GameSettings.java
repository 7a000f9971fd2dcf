/*
 * Persists user options through libGDX Preferences. The constructor picks a default zoom from the
 * screen width. load reads each stored value with the current field as fallback, and save writes
 * every value back and flushes. Per-level progress and completion are stored under keys built from
 * the world name.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.pridanix.client.C;

public class GameSettings
{
	/**
	 * Assigned only in load, so load must run before save or any level method, which would
	 * otherwise dereference null.
	 */
	private Preferences preferences;
	
	public boolean soundEnabled = true;
	public boolean musicEnabled = true;
	public boolean vibrate = true;
	public boolean lowEndMode = false;

	public boolean firstTimePlaying = true;
	public float zoom = 0.75f;

	public String host = "";
	public String username = "";
	public String password = "";
	public String ranking = "";
	
	public GameSettings()
	{
		int width = Gdx.graphics.getWidth();
		// Example: a width of 720 is not above 800 but is above 600, so zoom becomes 0.70.
		if (width > 800)
		{
			zoom = 1.00f;
		}
		else if (width > 600)
		{
			zoom = 0.70f;
		}
		else
		{
			zoom = 0.65f;
		}
	}
	
	public void save()
	{
		preferences.putBoolean("sound", soundEnabled);
		preferences.putBoolean("music", musicEnabled);
		preferences.putBoolean("vibrate", vibrate);
		preferences.putBoolean("lowEndMode", lowEndMode);
		preferences.putBoolean("firstTimePlaying", firstTimePlaying);
		preferences.putFloat("zoom", zoom);
		
		preferences.putString("host", host);
		preferences.putString("username", username);
		preferences.putString("password", password);
		preferences.putString("ranking", ranking);
		
		preferences.flush();
	}
	
	public void load()
	{
		preferences = Gdx.app.getPreferences(C.preferencesName + ".settings");
		soundEnabled = preferences.getBoolean("sound", soundEnabled);
		musicEnabled = preferences.getBoolean("music", musicEnabled);
		vibrate = preferences.getBoolean("vibrate", vibrate);
		lowEndMode = preferences.getBoolean("lowEndMode", lowEndMode);
		firstTimePlaying = preferences.getBoolean("firstTimePlaying", firstTimePlaying);
		zoom = preferences.getFloat("zoom", zoom);

		host = preferences.getString("host", host);
		username = preferences.getString("username", username);
		password = preferences.getString("password", password);
		ranking = preferences.getString("ranking", ranking);
		
		// Screens 360 wide or narrower force 0.65 even over a stored zoom.
		if (Gdx.graphics.getWidth() <= 360)
		{
			zoom = 0.65f;
		}
	}
	
	public int getLevelProgress(String worldName)
	{
		// Key is "level." plus the world name, e.g. "level.forest"; levels never saved report 0.
		return preferences.getInteger("level." + worldName, 0);
	}
	
	public void setLevelProgress(String worldName, int progress)
	{
		preferences.putInteger("level." + worldName, progress);
		preferences.flush();
	}
	
	public void setLevelCompleted(String worldName, boolean status)
	{
		// Uses the progress key plus ".status", so it stays separate from the integer progress
		// entry.
		preferences.putBoolean("level." + worldName + ".status", status);
		preferences.flush();
	}
	
	public boolean isLevelCompleted(String worldName)
	{
		return preferences.getBoolean("level." + worldName + ".status", false);
	}
}
