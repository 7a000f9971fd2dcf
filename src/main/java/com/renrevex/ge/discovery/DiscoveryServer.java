/*
 * Advertises a host on the local network by sending the level string given to init as a UDP
 * broadcast datagram every five seconds. getBroadcastAddress picks the target, init builds the
 * packet and opens the socket, and run then calls broadcast in a loop until stop or close clears
 * running. init must come before run, because broadcast does nothing while socket is null.
 */
package com.renrevex.ge.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class DiscoveryServer implements Runnable {
	DatagramSocket socket;
	private boolean running;
	private DatagramPacket packet;

	public static InetAddress getBroadcastAddress() throws IOException {
		// -Dpridanix.broadcast=127.255.255.255 sets the address instead (e.g. loopback for tests)
		if (System.getProperty("pridanix.broadcast") != null) {
			return InetAddress.getByName(System.getProperty("pridanix.broadcast"));
		}
		// An address found by scanning the interfaces is preferred; InetAddress.getLocalHost is
		// used only when none qualifies.
		InetAddress localhost = findLocalAddress();
		if (localhost == null) {
			localhost = InetAddress.getLocalHost();
		}

		byte[] localAddress = localhost.getAddress();
		byte[] address = new byte[localAddress.length];

		// Same address with the last byte set to 255
		for (int i = 0; i < localAddress.length; i++) {
			if (i == localAddress.length - 1) {
				address[i] = (byte) 255;
			} else {
				address[i] = localAddress[i];
			}
		}

		return InetAddress.getByAddress(address);
	}
	
	private static InetAddress findLocalAddress() throws IOException {
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface networkInterface = en.nextElement();
			for (Enumeration<InetAddress> ads = networkInterface.getInetAddresses(); ads.hasMoreElements();) {
				InetAddress addr = ads.nextElement();
				// Takes the first address that is not loopback, is site-local and answers
				// isReachable within 100 ms; null is returned if none does.
				if (!addr.isLoopbackAddress() && addr.isSiteLocalAddress() && addr.isReachable(100)) {
					return addr;
				}
			}
		}
		return null;
	}

	/**
	 * Prepare the broadcast packet carrying the given level and open the sending socket on port - 1.
	 * @param broadcastAddress
	 * @param port
	 * @param level
	 * @throws UnknownHostException
	 * @throws SocketException 
	 */
	public void init(InetAddress broadcastAddress, int port, String level) throws UnknownHostException, SocketException {
		byte[] buffer = level.getBytes();
		packet = new DatagramPacket(buffer, buffer.length, broadcastAddress, port);
		// A second init call keeps the open socket and only replaces the packet, so the advertised
		// level can change while run is looping.
		if (socket == null) {
			// The socket sends from port - 1, while the packet is addressed to port.
			socket = new DatagramSocket(port - 1);
			socket.setBroadcast(true);
		}
	}

	public void close() {
		running = false;
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	public void broadcast() {
		if (socket != null) {
			try {
				socket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only clears the flag, so run exits after its current sleep and then closes the socket
	 * itself.
	 */
	public void stop() {
		running = false;
	}

	@Override
	public void run() {
		running = true;
		while(running) {
			broadcast();
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
		}
		close();
	}
}
