/*
 * Keeps the client's connection to a game and runs the join handshake over C.messenger. resume
 * builds the messenger, an in-process one when host is null or a socket to host:port otherwise,
 * and resets the join state. load then sends one join request after any wait and calls resume
 * again if no answer arrives in time. onJoin and onJoinCompleted build client state from the
 * server's reply. onError and connection errors set a retry delay through waitTimer.
 */
package com.pridanix.client.game;

import com.renrevex.ge.Ge;
import com.renrevex.ge.messenger.MessageNotFoundException;
import com.renrevex.ge.messenger.types.ClientSocketMessenger;
import com.renrevex.ge.utils.MD5;
import com.pridanix.api.session.JoinRequest;
import com.pridanix.api.session.JoinResponse;
import com.pridanix.api.world.TerrainQuery;
import com.pridanix.client.C;
import com.pridanix.client.dispatcher.ClientDispatchers;
import com.pridanix.client.entity.Entities;
import com.pridanix.client.game.screen.GameScreen;
import com.pridanix.client.game.screen.JoinGameScreen;
import com.pridanix.client.game.screen.LoadScreen;
import com.pridanix.client.game.screen.UpgradeScreen;
import com.pridanix.serializer.GameSerializers;
import com.pridanix.server.S;
import com.pridanix.types.Constants;
import com.pridanix.api.M;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

public class GameSession
{
	public String host;
	public int port;
	public boolean active;
	
	public String world;
	public String lastError;
	
	/**
	 * True from sending JOIN until an error, leave or resume, which stops load from sending
	 * repeated requests.
	 */
	private boolean joinRequested;
	private float joinTimeout;
	private float waitTimer;
	
	public String user;
	public String password;

	public GameSession()
	{
	}
	
	public void load(float delta)
	{
		// && binds tighter than ||, so this returns for a local game that is not initialized yet,
		// or whenever there is no messenger.
		if (host == null && C.gameManager.initialized == false || C.messenger == null)
		{
			return;
		}

		// userId is -1 from resume until onJoin sets it, so the handshake below runs only while
		// not joined.
		if (C.userId == -1)
		{
			if (joinRequested == false)
			{
				if (waitTimer > 0)
				{
					waitTimer -= delta;
				}
				else
				{
					joinRequested = true;
					Ge.log.v("Joining game...");
					
					lastError = null;
					JoinRequest data = new JoinRequest();
					data.user = user;
					// The password goes out only as its MD5 digest, together with the client's
					// version code.
					data.passwordHash = MD5.digest(password);
					data.versionCode = Constants.VERSION_CODE;
					C.messenger.send(M.JOIN, data);
					// The server has ten units of delta to answer. After that the session calls
					// resume, which clears joinRequested so a later load sends a fresh request.
					joinTimeout = 10;
				}
			}
			else if (joinTimeout > 0)
			{
				joinTimeout -= delta;
			}
			else
			{
				Ge.log.v("Join timeout - reconnecting to " + host + ":" + port);
				resume();
				return;
			}
		}
		
		C.messenger.render();
	}
	
	public void render(float delta)
	{
		if (host == null)
		{
			// For a local game the session also drives GameManager's ticks.
			C.gameManager.render(delta);
		}
		
		if (C.messenger == null)
		{
			// resume builds the messenger here, so it is rendered from the next frame on.
			resume();
		}
		else
		{
			C.messenger.render();
		}
	}
	
	public void onJoin(JoinResponse join)
	{
		C.userId = join.userId;
		C.playerId = join.charId;
		C.worldSize = join.worldSize;
		// Vision and Entities are sized from the world size in the reply and are rebuilt on every
		// join.
		C.vision = new Vision(C.worldSize);
		C.entities = new Entities(C.worldSize);
		C.gameScreen = new GameScreen();
		active = true;
		
		TerrainQuery query = new TerrainQuery();
		query.id = C.playerId;
		query.x = -1;
		query.y = 0;
		C.messenger.send(M.QUERY_TERRAIN, query);
		
		Ge.log.v("Joining with player id " + join.charId);
	}
	
	public void onJoinCompleted(int playerId)
	{
		Ge.log.v("Joined with player id " + playerId);

		if (C.playerId == playerId)
		{
			C.cameraPosition.set(C.player.posX, C.player.posY);
			C.vision.onTerrainLoaded();
			active = true;
		}
		else
		{
			Ge.log.e("Problem ocurred on join completed, player id (" + C.playerId + ") != " + playerId);
		}
	}
	
	public void resume()
	{
		if (host == null)
		{
			if (C.messenger == null)
			{
				C.messenger = C.gameManager.createLocalMessenger();
				Ge.log.i("Starting local game");
			}
		}
		else
		{
			if (C.messenger != null)
			{
				C.messenger.close();
			}
			else
			{
				C.messenger = new ClientSocketMessenger(host, port, new ClientSocketMessenger.Listener()
				{
					@Override
					public void onConnectionError(Exception e)
					{
						// Only these three exception types show a device message. Every connection
						// error then leaves the session and sets a 60-unit wait before the next
						// join request.
						if (e instanceof MessageNotFoundException)
						{
							C.events.onDeviceError(Constants.ERROR_MESSENGER);
						}
						else if (e instanceof BufferOverflowException)
						{
							C.events.onDeviceError(Constants.MSG_UPDATE_REQUIRED);
						}
						else if (e instanceof BufferUnderflowException)
						{
							C.events.onDeviceError(Constants.MSG_UPDATE_REQUIRED);
						}
						
						onLeave(false);
						waitTimer = 60;
					}
				});
				C.messenger.setSerializers(new GameSerializers());
				C.messenger.setDispatchers(new ClientDispatchers());
				Ge.log.i("Connecting to " + host + ":" + port);
			}
		}
		
		// Every path ends here, so the session restarts with no user id, no error and no pending
		// request.
		C.userId = -1;
		lastError = null;
		joinRequested = false;
	}
	
	public void onError(String error)
	{
		Ge.log.e("Session error: " + error);
		lastError = Ge.translate(error);
		joinRequested = false;
		
		// Five units of delta pass before load sends another join request.
		waitTimer = 5;
		active = false;
		
		// This error ends the session and opens the upgrade screen instead of retrying.
		if (Constants.MSG_FULL_GAME_REQUIRED.equals(error))
		{
			C.stopSession(false);
			C.session = null;
			C.game.setScreen(new UpgradeScreen(new JoinGameScreen()));
		}
	}
	
	public void onLeave(boolean reload)
	{
		// Local sessions and sessions that are already inactive are ignored.
		if (!active || host == null)
		{
			return;
		}

		Ge.log.e("Session: leave");
		// Unload all resources
		active = false;
		joinRequested = false;
		
		C.stopSession(false);

		// Return to load screen
		if (reload)
		{
			C.game.setScreen(new LoadScreen());
		}
	}
	
	public boolean isOnlineMode()
	{
		// True when joined to a remote host or when this client is running a server.
		return host != null || S.server != null;
	}
}
