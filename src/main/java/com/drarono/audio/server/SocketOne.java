/*
 * Runs a TCP server on port 5050 that accepts clients in a loop on its own thread and hands each
 * client to a separate handler thread. The handler reads up to MAX_READ_LENGTH characters and
 * replies "Thank you!" only when non-whitespace text arrived, then closes the client. newThread
 * starts the server; SendThread is a client that connects to the same port on localhost and writes
 * a fixed string. The server and socket fields are written by the accepting thread.
 */
package com.drarono.audio.server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketOne {
	
	
	private final int LOCAL_UDP_PORT = 5050;
	private final int MAX_READ_LENGTH = 100;
	private final int KEY_PTT_PRESS = 1;
	private final int KEY_PTT_RELEASE = 2;
	private ServerSocket server;
	
	private Socket socket;
	
	
	public SocketOne(){
		
	}
	
	public void newThread(){
		// Each call starts a new server; while one already holds the port, the ServerSocket
		// constructor fails with an IOException and that thread ends after printing it.
		new Thread(RecevieThread).start();	
	}
	
	Runnable RecevieThread = new Runnable() {

		@Override
		public void run() {
			
			try {
				server = new ServerSocket(LOCAL_UDP_PORT);
				// accept blocks, so the interrupt flag is re-checked only after a client connects.
				while (!Thread.interrupted()) {
					// The field is overwritten on each accept, so each handler keeps its own
					// reference to its client's socket.
					socket = server.accept();
					final Socket client = socket;

					new Thread(new Runnable() {

						@Override
						public void run() {
							System.out.println("address: "
									+ client.getLocalAddress() + ":"
									+ client.getLocalPort());
							try {
								InputStream is = client.getInputStream();
								OutputStream os = client.getOutputStream();
								// Replies only when the trimmed text is non-empty; the client
								// socket is closed once the handler ends.
								String str = readInputStream(is);
								if (str != null && str.length() > 0) {
									writeOutputStream(os, "Thank you!");
								}
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								try {
									client.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
				}
			} catch (IOException e) {
				// If accept fails, the loop ends here and the finally block closes the server.
				e.printStackTrace();
			} finally {
				// server stays null when binding the port failed
				if (server != null) {
					try {
						server.close();
						System.out.println("server closed");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	};
	

	Runnable SendThread =  new Runnable() {
		
		@Override
		public void run() {
			Socket socket;
			try {
				// The server must already be listening, otherwise this throws an IOException.
				socket = new Socket("localhost",LOCAL_UDP_PORT);
				OutputStream os = socket.getOutputStream();
				byte[] buf = new byte[4096];
				String str = "http://www.sample-site.example/";
				byte[] b = str.getBytes();
				InputStream is = new ByteArrayInputStream(b);
				
				int len;
				// Copies through a 4096-byte buffer; the string is short, so one pass writes it
				// all.
				while( (len = is.read(buf)) != -1 ){
					os.write(buf,0,len);
				}
				os.flush();
				System.out.println("Message has been sent");
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	
	private void writeOutputStream(OutputStream os, String data) {
		// A null stream or null data makes this a no-op.
		if ((os == null) || (data == null)) {
			return;
		}
		
		System.out.println("send " + data );
		DataOutputStream dos = new DataOutputStream(os);
		try {
			// writeBytes keeps only the low 8 bits of each char, which leaves ASCII text such as
			// "Thank you!" intact.
			dos.writeBytes(data);
			dos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	private String readInputStream(InputStream is) {
		if (is == null) {
			return null;
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		char[] data = new char[MAX_READ_LENGTH];
		try {
			// A single read may return fewer chars than were sent, and text beyond 100 chars is
			// cut off. Example: "hi\n" fills 3 chars and leaves 97 as '\0', and the trim below
			// then yields "hi".
			br.read(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// trim also strips the unfilled '\0' chars of the buffer
		String ret = new String(data);

		ret = ret.trim();
		System.out.println(ret);

		return ret;
	}
	
	
	
}
