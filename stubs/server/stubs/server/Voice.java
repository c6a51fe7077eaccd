/*
 * Stand-in intercom voice server, in place of the voice server the backend names: the
 * backend's address lookup (com.drarono.audio.Config.POST_URL), and on 127.0.0.1 the TCP control
 * socket (frames 0x8B text 0x8E, as com.drarono.audio.NetworkWrapper speaks) and the UDP socket
 * that relays a room's talker's voice datagrams to the room's other members.
 */
package stubs.server;

import static stubs.server.StandIns.map;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StandIns.Reply;
import stubs.server.StandIns.Request;

final class Voice {

	static final int TCP_PORT = 9100, UDP_PORT = 9101;

	/** One registered client: a phone (host false) or a car unit (host true). */
	static final class Member {
		final Socket socket;
		String group, user, imei;
		boolean host;
		volatile SocketAddress udp;

		Member(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String code) {
			try {
				// One write a frame: the client takes a single read as one whole frame.
				byte[] frame = ("\u008B" + code + "\u008E").getBytes(StandardCharsets.ISO_8859_1);
				OutputStream out = socket.getOutputStream();
				out.write(frame);
				out.flush();
			} catch (Exception e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (Exception ignored) {
			}
		}
	}

	static final List<Member> MEMBERS = new CopyOnWriteArrayList<>();
	/** The member talking in each room (room id to member). */
	static final Map<String, Member> TALKERS = new ConcurrentHashMap<>();

	private static DatagramSocket udp;

	static void register() {
		StandIns.on(StandIns.BACKEND, "/ChatService.svc/GetHostIPAndPort", Voice::lookup);
	}

	/** The voice server and room of the asking user, or, for a car unit, of the user bound to it. */
	private static Reply lookup(Request r) {
		boolean host = "3".equals(r.param("ThePlatform"));
		String user = r.param("UserId");
		if (user == null || user.isEmpty() || "0".equals(user)) {
			user = host ? Core.boundUserId : Core.user(r);
		}
		if (host && user == null) {
			return Reply.json(map("Status", -104, "Message", "no user bound to the device"));
		}
		String group = user == null ? null : currentGroup(user, host);
		if (group == null) {
			return Reply.json(map("Status", -95, "Message", "not in any room"));
		}
		return Reply.json(map("Status", 1, "Ip", "127.0.0.1", "Port", TCP_PORT, "GroupId", group, "UserId", user));
	}

	/** The room the user is in now (Channels' current channel); for a car unit, the one it joined. */
	static String currentGroup(String user, boolean host) {
		synchronized (Channels.class) {
			Integer group = host ? Channels.recorderGroup : null;
			try {
				group = group != null ? group : Channels.CURRENT.get(Integer.valueOf(user));
			} catch (NumberFormatException e) {
				return null;
			}
			return group == null ? null : String.valueOf(group);
		}
	}

	static boolean groupExists(String group) {
		synchronized (Channels.class) {
			try {
				return Channels.GROUPS.containsKey(Integer.valueOf(group));
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}

	static void start() throws Exception {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		ServerSocket server = new ServerSocket();
		server.bind(new InetSocketAddress(lo, TCP_PORT), 50);
		udp = new DatagramSocket(new InetSocketAddress(lo, UDP_PORT));
		daemon(() -> {
			while (true) {
				Socket s = server.accept();
				daemon(() -> control(new Member(s)));
			}
		});
		daemon(Voice::relay);
	}

	interface Body {
		void run() throws Exception;
	}

	private static void daemon(Body body) {
		Thread t = new Thread(() -> {
			try {
				body.run();
			} catch (Exception e) {
				if (!(e instanceof java.net.SocketException)) {
					e.printStackTrace();
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Reads a client's framed messages until its socket closes, then drops it from its room. */
	private static void control(Member m) throws Exception {
		try (Socket s = m.socket) {
			InputStream in = s.getInputStream();
			StringBuilder text = null;
			for (int b; (b = in.read()) >= 0;) {
				if (b == 0x8B) {
					text = new StringBuilder();
				} else if (b == 0x8E && text != null) {
					message(m, text.toString());
					text = null;
				} else if (text != null) {
					text.append((char) b);
				}
			}
		} finally {
			leave(m);
		}
	}

	private static void message(Member m, String text) {
		String[] f = text.split(":");
		if (f.length == 4) {
			if (!groupExists(f[0]) || f[1].isEmpty() || f[2].isEmpty()) {
				m.send("0");
				return;
			}
			for (Member old : MEMBERS) {
				if (old != m && old.imei.equals(f[2])) {
					leave(old);
					old.close();
				}
			}
			leave(m);
			m.group = f[0];
			m.user = f[1];
			m.imei = f[2];
			m.host = "0".equals(f[3]);
			m.udp = null;
			MEMBERS.add(m);
			m.send(String.valueOf(UDP_PORT));
		} else if (m.group == null) {
			return;
		} else if ("ycmsstart".equals(text)) {
			Member talker = TALKERS.putIfAbsent(m.group, m);
			if (talker != null && talker != m) {
				m.send("20");
				return;
			}
			m.send("21");
			if (talker == null) {
				others(m, "41");
			}
		} else if ("ycmsend".equals(text)) {
			if (!TALKERS.remove(m.group, m)) {
				m.send("30");
				return;
			}
			m.send("31");
			others(m, "40");
		}
	}

	private static void others(Member m, String code) {
		for (Member o : MEMBERS) {
			if (o != m && m.group.equals(o.group)) {
				o.send(code);
			}
		}
	}

	private static void leave(Member m) {
		if (MEMBERS.remove(m) && TALKERS.remove(m.group, m)) {
			others(m, "40");
		}
	}

	/** A datagram is a client's IMEI (its UDP registration, answered 11 on TCP) or voice. */
	private static void relay() throws Exception {
		byte[] buf = new byte[4096];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			udp.receive(p);
			Member from = null;
			String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
			for (Member m : MEMBERS) {
				if (p.getSocketAddress().equals(m.udp) || (m.udp == null && text.equals(m.imei))) {
					from = m;
					break;
				}
			}
			if (from == null) {
				continue;
			}
			if (from.udp == null || text.equals(from.imei)) {
				from.udp = p.getSocketAddress();
				from.send("11");
			} else if (TALKERS.get(from.group) == from) {
				for (Member o : MEMBERS) {
					if (o != from && from.group.equals(o.group) && o.udp != null) {
						udp.send(new DatagramPacket(p.getData(), p.getLength(), o.udp));
					}
				}
			}
		}
	}
}
