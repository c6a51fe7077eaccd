package com.drarono.audio;

/**
 * Where the voice server is. POST_URL is the backend's lookup; the service fills the rest from its
 * answer (Ip, Port, GroupId, UserId) and NetworkWrapper fills the UDP ports on registering.
 */
public class Config {

    public static String POST_URL = "http://api.chat.example/ChatService.svc/GetHostIPAndPort";

    /**
     * AudioRecorder resolves SERVER_IP once when it starts, so this is filled before startRecord.
     */
    public static String SERVER_IP = "";
    public static int SERVER_TCP_PORT = 0;
    public static int SERVER_UDP_PORT = 0;
    public static int LOCAL_UDP_PORT = 0;

    public static String GROUP_ID = "";
    public static String USEER_ID = "";

    /**
     * AudioRecorder reads SERVER_UDP_PORT again for every frame it sends.
     */
    public static void setupServerUDPPort(int port) {
        SERVER_UDP_PORT = port;
    }
}
