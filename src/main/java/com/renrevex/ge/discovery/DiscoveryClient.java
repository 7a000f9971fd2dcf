package com.renrevex.ge.discovery;

import com.renrevex.ge.Ge;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class DiscoveryClient implements Runnable {
	DatagramSocket socket;
	private int port;
	private boolean running;
	private DatagramPacket packet;
	/**
	 * Keyed by sender address, so each host has at most one entry and getServers returns them
	 * ordered by address string. Filled by the run thread while getServers reads it.
	 */
	private final Map<String, ServerInfo> servers = new ConcurrentSkipListMap<String, ServerInfo>();

	/**
	 * Prepare to receive UDP broadcast packets on the given port.
	 * @param port
	 * @throws IOException
	 */
	public void init(int port) throws IOException {
		this.port = port;
		// Datagrams longer than 1024 bytes are cut to the buffer length.
		byte[] buffer = new byte[1024];
		packet = new DatagramPacket(buffer, buffer.length);
		connect();
		if (socket == null) throw new IOException("Unable to listen on port " + port);
	}
	
	private void connect() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
		try {
			socket = new DatagramSocket(port);
			// Each read blocks at most 8 seconds, so a receive() pass with no traffic can take up
			// to 10 × 8 = 80 seconds.
			socket.setSoTimeout(8 * 1000);
		} catch (SocketException e) {
			Ge.log.e("Unable to start socket: " + e.getMessage());
			socket = null;
		}
	}

	/**
	 * Attempt to read a specific amount of packets per receive attempt so this method won't be stuck receiving 
	 * broadcasts from lots of host, taking over the client computer when there's lots of hosts advertising.
	 */
	public void receive() {
		// Only hosts heard during this pass are kept.
		servers.clear();
		if (socket != null) {
			for (int i = 0; i < 10; i++) {
				ServerInfo server = read();
				if (server != null) {
					server.lastPing = System.currentTimeMillis();
					servers.put(server.address, server);
				}
			}
		}
	}

	/**
	 * Read a single packet if available.
	 * The IP address and the data is retrieved from the packet.
	 * @return null if there were any problems and new ServerInfo otherwise
	 */
	private ServerInfo read() {
		if (socket != null) {
			try {
				socket.receive(packet);
				String discovery = new String(packet.getData(), 0, packet.getLength());
				return new ServerInfo(discovery, packet.getAddress().getHostAddress());
			} catch (SocketTimeoutException e) {
				// Timeouts are expected while idle, so they are logged only while the run loop is
				// active.
				if (running) Ge.log.v("Discovery (timeout): " + e.getMessage());
			} catch (IOException e) {
				Ge.log.v("Discovery (IOException): " + e.getMessage());
			}
		}
		return null;
	}

	public void close() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	public ArrayList<ServerInfo> getServers() {
		ArrayList<ServerInfo> result = new ArrayList<ServerInfo>();
		long time = System.currentTimeMillis();
		for (ServerInfo si : servers.values()) {
			// Only hosts heard within the last 5 seconds are returned.
			if (time - si.lastPing < 5 * 1000) {
				result.add(si);
			}
		}
		return result;
	}
	
	public void stop() {
		running = false;
		close();
	}

	@Override
	public void run() {
		running = true;
		while(running) {
			receive();
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
		}
		close();
	}
}
