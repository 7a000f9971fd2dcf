/*
 * Runs the game server inside the client, either building a world in the background (createGame)
 * or loading one and starting play (start), and shuts it down in stop. The initialized flag is the
 * shared gate: start sets it last, and render, save and stop do nothing until it is true.
 * createGame and stop clear it. The local messenger carries both server and client dispatchers in
 * one process. pause and stop reach players through S.sessions and then pump the server so the
 * queued messages go out.
 */
package com.pridanix.client.game;

import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Visitor;
import com.renrevex.ge.messenger.Messenger;
import com.renrevex.ge.messenger.types.LocalMessenger;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.DnaCompiler;
import com.pridanix.api.session.Pause;
import com.pridanix.api.world.WorldState;
import com.pridanix.client.C;
import com.pridanix.client.dispatcher.ClientDispatchers;
import com.pridanix.client.level.Level;
import com.pridanix.serializer.GameSerializers;
import com.pridanix.server.Game;
import com.pridanix.server.S;
import com.pridanix.server.dispatcher.ServerDispatchers;
import com.pridanix.server.user.authorizer.DaoUserAuthorizer;
import com.pridanix.server.world.World;
import com.pridanix.server.world.WorldStateDao;
import com.pridanix.types.Constants;
import com.pridanix.api.M;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GameManager
{
	private DateFormat dateFormat;
	public boolean initialized;
	/**
	 * Time accumulated since the last game tick, in the same units as render's dt.
	 */
	private float timer;
	
	public GameManager()
	{
		// General server settings
		S.autoSaveInterval = 200;
		S.timeCorrection = 0.1f;
		S.init(new DaoUserAuthorizer(true));
	}
	
	public Messenger createLocalMessenger()
	{
		// Create local messenger
		LocalMessenger messenger = new LocalMessenger(new ServerDispatchers());
		messenger.setDispatchers(new ClientDispatchers());
		messenger.setSerializers(new GameSerializers());

		return messenger;
	}
	
	public void createGame(final Level level, final byte difficulty)
	{
		S.sessions.reset();
		initialized = false;
		// The world object is created on the calling thread so getWorldGenerateProgress can read
		// S.world at once, while the slow generation runs on the thread below. initialized stays
		// false throughout createGame.
		S.world = new World(level.worldName);
		
		new Thread()
		{
			public void run()
			{
				// On this path DNA is recompiled only when C.debug is set, whereas start compiles
				// whenever the folder exists.
				if (C.debug && Ge.files.internal(S.directoryInternal + "dna").exists())
				{
					DnaCompiler.compileIfNeeded(new File(S.directoryInternal + "dna"), S.directoryInternal);
				}
				
				try
				{
					DnaMap.init(true, S.directoryInternal);
					S.world.generate(difficulty);
					Ge.log.v("GameManager created level: " + level.name);
				}
				catch (Throwable exception)
				{
					// Throwable is caught, so Errors are reported too, as one device message with
					// the exception's class name and text. The thread then ends without a
					// generated world.
					C.events.onDeviceError("Problem generating new world. Please contact support at feedback@studio.example\n"
							+ "Error: " + exception.getClass().getSimpleName() + " " + exception.getMessage());
				}
			}
		}.start();
	}
	
	public int getWorldGenerateProgress()
	{
		return S.world.generationProgress;
	}
	
	public void start(Level level, boolean host)
	{
		initialized = false;
		
		// Compile changes to DNA file
		if (Ge.files.internal(S.directoryInternal + "dna").exists())
		{
			DnaCompiler.compileIfNeeded(new File(S.directoryInternal + "dna"), S.directoryInternal);
		}

		// First world, first play
		if (C.settings.firstTimePlaying)
		{
			C.settings.firstTimePlaying = false;
			C.settings.save();
		}
			
		C.showTutorial = level.tutorial;
		
		DnaMap.init(true, S.directoryInternal);
		
		// Load world
		S.world = new World(level.worldName);
		S.world.load();
		S.world.free = level.free;
		
		// Game logic and default settings
		S.logic.init();
		
		// Create game
		S.game = new Game();

		if (host)
		{
			// Start server
			S.startServer(Constants.DEFAULT_PORT, true);
			S.sessions.startDiscovery(level.worldName);
		}
		
		// Set only after every step above has finished, so render, save and stop never act on a
		// half-built game. An exception above leaves it false.
		initialized = true;
		
		Ge.log.v("GameManager start level: " + level.name);
	}
	
	public void stop()
	{
		if (initialized)
		{
			initialized = false;
			
			// Kick players
			S.sessions.leaveAll();
			
			if (S.server != null)
			{
				// Make sure players receive the leave message
				for (int n = 0; n < 10; n++)
				{
					// Each of the ten ticks passes a time step of 1.0, and all of them run before
					// stopDiscovery and stopServer.
					S.server.render(1.0f);
				}
			}
			
			// Stop signing the server location
			S.sessions.stopDiscovery();
			
			// Stop server
			S.stopServer();
			
			// Unload world
			S.world = null;
		}
	}
	
	public void loadLevelState(Level level)
	{
		final String worldName = level.worldName;
		// Reset first, so a missing file or a failed read leaves the level with no state and zero
		// progress.
		level.worldState = null;
		level.progress = 0;

		final com.renrevex.ge.files.File file = Ge.files.external(S.directoryData + worldName + ".state");
		if (file.exists())
		{
			if (dateFormat == null)
			{
				dateFormat = new SimpleDateFormat(Ge.translate("format.date", "MM/dd/yyyy"));
			}
			
			Date date;
			// Until the player has played once, the label shows today's date instead of the file's
			// modification time.
			if (C.settings.firstTimePlaying)
			{
				date = new Date();
			}
			else
			{
				date = new Date(file.lastModified());
			}
			level.lastModified = dateFormat.format(date);
			
			final WorldState worldState = new WorldState();
			WorldStateDao dao = new WorldStateDao(worldName);
			try
			{
				// The visitor copies each item that open delivers into the single worldState, so
				// if several arrive the last one wins. level.worldState is assigned only after
				// open returns without throwing.
				dao.open(new Visitor<WorldState>()
				{
					@Override
					public void visit(WorldState item)
					{
						WorldState.copy(item, worldState);
					}
				});
				
				// Include the world state and get progress
				level.worldState = worldState;
				level.progress = C.settings.getLevelProgress(level.worldName);
			}
			catch (Exception exception)
			{
				Ge.log.e("Unable to load world state for " + worldName, exception);
			}
			finally
			{
				// Runs on every path, including when open throws.
				dao.close();
			}
		}
	}
	
	public void render(float dt)
	{
		if (initialized)
		{
			// A tick happens only once more than 0.015 has built up, and it receives the whole
			// sum. For example, dt 0.008 then 0.008 gives 0.016, so there is one tick with 0.016
			// and then timer returns to 0.
			timer += dt;
			
			// Render game roughly 60 times per second
			if (timer > 15 / 1000f)
			{
				S.game.render(timer);
				timer = 0;
			}
		}
	}
	
	public void delete(Level level)
	{
		S.deleteWorld(level.worldName);
		C.levelManager.load();
	}
	
	public void save()
	{
		if (initialized && S.world != null)
		{
			S.world.save();
		}
	}
	
	public void pause()
	{
		final Pause data = new Pause();
		data.paused = true;
		S.sessions.broadcast(M.PAUSE, data);
		
		// On a hosted game the server is pumped ten times, as in stop, right after the pause
		// broadcast.
		if (!(S.server == null))
		{
			for (int n = 0; n < 10; n++)
			{
				S.server.render(1.0f);
			}
			
			return;
		}
	}
	
	public void resume()
	{
		// Unlike pause, this only broadcasts and never pumps the server.
		Pause data = new Pause();
		data.paused = false;
		S.sessions.broadcast(M.PAUSE, data);
	}
}
