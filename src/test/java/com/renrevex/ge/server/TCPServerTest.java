/*
 * Drives TCPServer and ClientSocketMessenger over loopback in a single thread, calling their
 * render methods in turn. The tests cover a chat round trip through type-4 dispatchers, and each
 * side noticing when the other closes. They also check that repeated bind failures on a busy port
 * leak no file descriptors. A port comes from binding a ServerSocket to port 0 and closing it
 * again, so the port is free when the server takes it.
 */
package com.renrevex.ge.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pridanix.api.chat.ChatMessage;
import com.pridanix.serializer.GameSerializers;
import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Dispatchers;
import com.renrevex.ge.messenger.Messenger;
import com.renrevex.ge.messenger.types.ClientSocketMessenger;

import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;

import org.junit.Test;

public class TCPServerTest {

	@Test
	public void clientAndServerMessengersExchangeAChat() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		// the server answers each chat with its text upper-cased
		Dispatchers serverDispatchers = new Dispatchers();
		serverDispatchers.add(4, new Dispatcher<ChatMessage>() {
			@Override
			public void dispatch(Messenger messenger, int type, ChatMessage data) {
				ChatMessage reply = new ChatMessage();
				reply.id = data.id + 1;
				reply.text = data.text.toUpperCase();
				messenger.send(4, reply);
			}
		});
		final ChatMessage[] received = new ChatMessage[1];
		Dispatchers clientDispatchers = new Dispatchers();
		clientDispatchers.add(4, new Dispatcher<ChatMessage>() {
			@Override
			public void dispatch(Messenger messenger, int type, ChatMessage data) {
				received[0] = data;
			}
		});

		TCPServer server = new TCPServer(port, new GameSerializers(), serverDispatchers, false);
		// The server renders once, then the client renders and connects, then the server renders
		// again and accepts, leaving one registered client.
		server.render(0f);
		ClientSocketMessenger client = new ClientSocketMessenger("127.0.0.1", port);
		client.setSerializers(new GameSerializers());
		client.setDispatchers(clientDispatchers);
		client.render();
		server.render(6f);
		assertEquals(1, server.clients.size());

		ChatMessage hello = new ChatMessage();
		hello.id = 1;
		hello.text = "hello";
		client.send(4, hello);
		// Both ends are pumped until the reply arrives, for at most 200 rounds of about 10 ms
		// each.
		for (int i = 0; i < 200 && received[0] == null; i++) {
			client.render();
			server.render(0.01f);
			Thread.sleep(10);
		}
		// the reply went out whole, so the server has nothing left to flush
		assertEquals(0, server.clients.get(0).write());
		client.close();
		server.stop();

		// The handler adds one to the id, so 1 comes back as 2.
		assertEquals(2, received[0].id);
		assertEquals("HELLO", received[0].text);
	}

	@Test
	public void eachEndSeesTheOtherClose() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		TCPServer server = new TCPServer(port, new GameSerializers(), new Dispatchers(), true);
		server.render(0f);
		final Exception[] problem = new Exception[1];
		ClientSocketMessenger client = new ClientSocketMessenger("127.0.0.1", port, new ClientSocketMessenger.Listener() {
			@Override
			public void onConnectionError(Exception e) {
				problem[0] = e;
			}
		});
		client.render();
		server.render(6f);
		assertEquals(1, server.clients.size());

		// the client leaves: the server drops it
		client.close();
		// Only the server is rendered here, so it must notice the closed socket itself.
		for (int i = 0; i < 200 && !server.clients.isEmpty(); i++) {
			server.render(0.01f);
			Thread.sleep(10);
		}
		assertEquals(0, server.clients.size());

		// the server stops: the client learns it
		client.render();
		server.render(6f);
		assertEquals(1, server.clients.size());
		server.stop();
		// Rendering the client after the stop must report a connection error to the listener.
		for (int i = 0; i < 200 && problem[0] == null; i++) {
			client.render();
			Thread.sleep(10);
		}
		assertNotNull(problem[0]);
	}

	@Test
	public void aBusyPortIsRetriedWithoutLeakingFiles() throws Exception {
		try (ServerSocket busy = new ServerSocket(0)) {
			TCPServer server = new TCPServer(busy.getLocalPort(), new GameSerializers(), new Dispatchers(), false);
			UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
			// Descriptor count before the retries, to check that 20 failed attempts leave fewer
			// than 10 extra open.
			long open = os.getOpenFileDescriptorCount();
			for (int i = 0; i < 20; i++) {
				// an interrupt cuts the 10 s wait before the next attempt short
				Thread.currentThread().interrupt();
				server.render(0f);
			}
			// Clears the leftover interrupt flag so that it cannot affect server.stop() or later
			// tests.
			Thread.interrupted();
			// Leaves slack for unrelated descriptors, while one socket leaked per attempt, 20 in
			// all, would exceed it.
			assertTrue(os.getOpenFileDescriptorCount() - open < 10);
			server.stop();
		}
	}
}
