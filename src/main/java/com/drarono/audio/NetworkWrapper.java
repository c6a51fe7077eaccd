/*
 * Keeps one TCP control connection and one UDP socket to the server set in Config, and reports its
 * state through a SocketConnectionListener. startSocket must run first because every write goes
 * through the DataOutputStream it creates. register then sends a framed registration line and
 * reads back a UDP port. It then sends the imei by datagram and waits on TCP for the reply 11,
 * retrying until it arrives or the try limit passes. After that, a background loop reads framed
 * integer replies and turns them into listener callbacks. The streams, the checkingMSG flag and
 * the static executors are shared by all of these paths and cleared by releaseSocketAndTasks.
 */
package com.drarono.audio;

import android.text.TextUtils;

import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.SystemInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A single shared instance is reached through getInstance, so sockets opened by one caller are
 * seen by every other.
 */
public class NetworkWrapper {
    public static final String TAG = "NetworkWrapper";

    /**
     * Static, and replaced in checkIsMsgInComing once shut down, because a shut-down executor
     * rejects new tasks.
     */
    private static ExecutorService exec = Executors
            .newSingleThreadExecutor();
    private static ScheduledExecutorService scheduledExecutorService = Executors
            .newSingleThreadScheduledExecutor();

    /**
     * Counts datagram sends across retries and is compared against the times limit in
     * sendDatagramPacket.
     */
    private int repeatTime;

    /**
     * Keeps the read loop in checkIsMsgInComing running and is cleared by stopCheckTCPMSG.
     */
    boolean checkingMSG;
    boolean isAvailable = false;

    private Socket s;
    private InputStream ips;
    private OutputStream ops;
    private BufferedReader br;
    private DataOutputStream dos;
    private DatagramSocket ds;
    private static NetworkWrapper networkWrapper = null;

    private SocketConnectionListener socketConnectionListener;
    private ScheduledFuture future;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static NetworkWrapper getInstance() {
        if (networkWrapper == null)
            networkWrapper = new NetworkWrapper();
        return networkWrapper;
    }

    private NetworkWrapper() {

    }

    public void setSocketConnectionListener(
            SocketConnectionListener socketConnectionListener) {
        this.socketConnectionListener = socketConnectionListener;
    }

    public void unRegisterSocketConnectionListener() {
        this.socketConnectionListener = null;
    }

    /**
     * Frames each message as 0x8b, payload, 0x8e. writeBytes keeps only the low byte of each char,
     * so only single-byte characters go out unchanged. Nothing is sent before startSocket sets
     * dos, and write errors are only printed.
     */
    private void writeOutputStream(DataOutputStream dos, String data) {
        if (dos == null || data == null)
            return;
        Slog.d(TAG, "Send " + data);
        try {
            dos.writeByte(0x8b);
            dos.writeBytes(data);
            dos.writeByte(0x8e);
            dos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * read from socket
     *
     * @return int
     */
    private synchronized int getResponseData(int timeOut) {
        // Result is -1 when there is no socket or the framed payload is empty, -2 on timeout, I/O
        // error or end of stream, and otherwise the payload parsed as an integer.
        int responseData = -1;
        int startByte = 0;
        int endByte = 0;
        int maxcount = 30;
        int count;
        // A single read of at most 30 bytes; only the first frame found inside those bytes is
        // used.
        byte[] responseBytes = new byte[maxcount];
        try {
            if (s != null) {
                if (timeOut > 0)
                    s.setSoTimeout(timeOut);
                count = ips.read(responseBytes);
                // Resets to no timeout so later reads with timeOut 0 block until data arrives.
                s.setSoTimeout(0);
                // Trace: bytes 8b 31 31 8e give startByte 1 and endByte 3, so the payload is "11"
                // and the result is 11. A later 8b before the end marker moves startByte again.
                // With no 8e, endByte stays 0 and Math.max gives an empty range, so the result is
                // -1.
                for (int i = 0; i < responseBytes.length; i++) {
                    byte b = responseBytes[i];
                    if (b == (byte) Integer.parseInt("8b", 16))
                        startByte = i + 1;
                    if (b == (byte) Integer.parseInt("8e", 16)) {
                        endByte = i;
                        break;
                    }
                }

                responseBytes = Arrays.copyOfRange(responseBytes, startByte,
                        Math.max(startByte, endByte));
                String result = new String(responseBytes);
                Slog.i(TAG, "getResponseData: " + result + " Count: " + count);
                // read returns -1 once the stream has ended, and that case is reported as an
                // error.
                if (count <= 0)
                    return -2;
                if (!TextUtils.isEmpty(result))
                    responseData = Integer.parseInt(result);
            }
        } catch (SocketTimeoutException e) {
            Slog.w(TAG, e.toString());
            responseData = -2;
        } catch (IOException e) {
            Slog.w(TAG, e.toString());
            responseData = -2;
        }
        return responseData;
    }

    private int isUDPRegistered() {
        // Waits at most 2000 ms for the registration reply.
        return getResponseData(2000);
    }

    public boolean startSocket() {
        // Returns false on any failure, and connected() fires only when every stream was opened.
        boolean connected = true;
        try {
            s = new Socket(Config.SERVER_IP, Config.SERVER_TCP_PORT);
            s.setKeepAlive(true);
            ips = s.getInputStream();
            ops = s.getOutputStream();
            dos = new DataOutputStream(ops);
            br = new BufferedReader(new InputStreamReader(ips));
            if (SystemInfo.isHostDevice()) {
            }
            if (socketConnectionListener != null)
                socketConnectionListener.connected();
        } catch (Exception e) {
            e.printStackTrace();
            connected = false;
        }
        return connected;
    }

    public void register() {
        register(Config.GROUP_ID, Config.USEER_ID, SystemInfo.IMEI);
    }

    /**
     * The last field is 0 on a host device and 1 otherwise. The reply is read with no timeout, so
     * this call blocks until the server answers.
     */
    public void register(String groupID, String userID, String imei) {
        if (SystemInfo.isHostDevice())
            writeOutputStream(dos, groupID + ":" + userID + ":" + imei + ":" + "0");
        else
            writeOutputStream(dos, groupID + ":" + userID + ":" + imei + ":" + "1");

        int newPort = getResponseData(0);
        // A positive reply is taken as the server UDP port. A new DatagramSocket on a free local
        // port is opened, and its port is stored in Config before the imei is sent.
        if (newPort > 0) {
            Config.SERVER_UDP_PORT = newPort;
            Config.setupServerUDPPort(Config.SERVER_UDP_PORT);
            try {
                ds = new DatagramSocket();
                Config.LOCAL_UDP_PORT = ds.getLocalPort();
                sendDatagramPacket(imei, 5);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        } else {
            // Covers both -1 (an empty reply) and -2 (an error).
            Slog.e(TAG, "Get Server UDP Port Fail");
            if (socketConnectionListener != null)
                socketConnectionListener.registered(false, "TCP Register Fail");
        }
    }

    public void changeDevice(String groupID, String userID, String imei) {
        writeOutputStream(dos, groupID + ":" + userID + ":" + imei);
    }

    /**
     * Sends the imei as a datagram, then waits up to 2 s for the TCP reply. Trace with times 5 and
     * repeatTime starting at 0: calls 1 to 5 retry on any reply other than 11, -2 or an error, and
     * call 6 has repeatTime 6 > 5, so it reports failure.
     */
    private void sendDatagramPacket(String imei, int times) {
        repeatTime++;
        try {
            if (ds != null) {
                DatagramPacket dp = new DatagramPacket(imei.getBytes(), imei.length(),
                        InetAddress.getByName(Config.SERVER_IP),
                        Config.SERVER_UDP_PORT);
                ds.send(dp);
            }
            if (s != null && !(s.isClosed())) {
                int recivedUDPRegister = isUDPRegistered();
                // A closed or failed TCP link is reported as disconnect code 1 before any retry
                // check.
                if (recivedUDPRegister == -2) {
                    Slog.w(TAG, "Socket is Closed or Error");
                    if (socketConnectionListener != null)
                        socketConnectionListener.disconnect(1);
                } else if (repeatTime > times && recivedUDPRegister != 11) {
                    Slog.w(TAG, "Register Fail");
                    if (socketConnectionListener != null) {
                        socketConnectionListener.registered(false, "Repeat 5 times ,but still Register Fail!");
                        stopCheckTCPMSG();
                        repeatTime = 0;
                    }
                } else if (recivedUDPRegister == 11) {
                    if (socketConnectionListener != null) {
                        socketConnectionListener.registered(true,
                                "Register Success! LOCAL UDP PORT IS: "
                                        + Config.LOCAL_UDP_PORT);
                        // Registration succeeded, so the background read loop starts here.
                        checkIsMsgInComing();
                    }
                } else {
                    Slog.w(TAG, "UDP register fail, Register again.");
                    // Stops any read loop first so that it does not take the reply meant for
                    // isUDPRegistered; both read the same stream.
                    stopCheckTCPMSG();
                    sendDatagramPacket(imei, 5);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (socketConnectionListener != null) {
                socketConnectionListener.registered(false,
                        "Register Fail! Error is: " + e.toString());
                stopCheckTCPMSG();
            }
        }
    }

    /**
     * Returns the socket opened by register if there is one. Otherwise it binds a new one to
     * Config.LOCAL_UDP_PORT and returns null if binding fails.
     */
    public DatagramSocket getDatagramSocket() {
        if (ds != null)
            return ds;
        try {
            ds = new DatagramSocket(Config.LOCAL_UDP_PORT);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ds;
    }

    private void stopCheckTCPMSG() {
        // The guard makes repeated calls do nothing. shutdownNow interrupts the thread, but a
        // blocked socket read returns only when data, an error or a close arrives, and the loop
        // checks the flag after that.
        if (checkingMSG && !exec.isShutdown()) {
            checkingMSG = false;
            exec.shutdownNow();
            Slog.w(TAG, "Stop Check TCP MSG Now!!!");
        }
    }

    public synchronized void checkIsMsgInComing() {
        // A shut-down executor must be replaced before a new loop can be submitted.
        if (exec.isShutdown()) {
            exec = Executors.newSingleThreadExecutor();
        }
        checkingMSG = true;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                while (checkingMSG) {
                    int received = getResponseData(0);
                    // Replies 91, 93, 92 and 81 map to disconnect codes 2, 3, 4 and 5 and end the
                    // loop. Every other value, including -1, is passed to onResponse.
                    if (received == 91) {
                        if (socketConnectionListener != null)
                            socketConnectionListener.disconnect(2);
                        stopCheckTCPMSG();
                        break;
                    } else if (received == 93) {
                        if (socketConnectionListener != null)
                            socketConnectionListener.disconnect(3);
                        stopCheckTCPMSG();
                        break;
                    } else if (received == 92) {
                        if (socketConnectionListener != null)
                            socketConnectionListener.disconnect(4);
                        stopCheckTCPMSG();
                        break;
                    } else if (received == 81) {
                        if (socketConnectionListener != null)
                            socketConnectionListener.disconnect(5);
                        stopCheckTCPMSG();
                        break;
                    } else if (received == -2 && checkingMSG) {
                        if (socketConnectionListener != null)
                            socketConnectionListener.disconnect(1);
                        stopCheckTCPMSG();
                        break;
                    } else {
                        if (socketConnectionListener != null)
                            socketConnectionListener.onResponse(received);
                    }
                }
            }
        });
    }

    public void prepare() {
        // Only writes the command; any reply comes back through the read loop as onResponse.
        writeOutputStream(dos, "ycmsstart");
    }

    public void teardown() {
        writeOutputStream(dos, "ycmsend");
    }

    /**
     * Send Urgent Data, keep socket alive
     *
     * @param s
     */
    private void sendUrgentData(final Socket s) {
        // Sends one urgent byte at once and then every 30 s. A failed send clears isAvailable,
        // reports disconnect code 1 and stops the read loop.
        isAvailable = true;
        future = scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            int count = 0;

            @Override
            public void run() {
                try {
                    s.sendUrgentData(0xFF);
                    Slog.d(TAG, "Heart break: " + count++ + " times");
                } catch (IOException e) {
                    Slog.e(TAG, e.toString());
                    isAvailable = false;
                    if (socketConnectionListener != null)
                        socketConnectionListener.disconnect(1);
                    stopCheckTCPMSG();
                }
            }
        }, 0, 30, TimeUnit.SECONDS);
    }

    private void closeHeartBreakConnection() {
        isAvailable = false;
        if (future != null) {
            // cancel(true) also interrupts a send that is in progress; the log shows whether the
            // cancel took effect.
            boolean canceled = future.cancel(true);
            Slog.w(TAG, "Close Heart Break " + (canceled ? "Success ": "Fail"));
        }
    }

    public void releaseSocketAndTasks() {
        // The listener is removed first, so stopping the loop and closing the sockets raise no
        // callbacks.
        unRegisterSocketConnectionListener();
        stopCheckTCPMSG();
        closeHeartBreakConnection();
        try {
            if (dos != null) {
                dos.close();
                dos = null;
            }
            if (br != null) {
                br.close();
                br = null;
            }
            if (s != null) {
                s.close();
                s = null;
            }
            if (ds != null) {
                ds.close();
                ds = null;
            }
            Slog.w(TAG, "Close Socket");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnect code 1 means an I/O error or a closed link, and codes 2 to 5 come from server
     * replies in the read loop.
     */
    public interface SocketConnectionListener {
        public void disconnect(int code);

        public void registered(boolean registered, String message);

        public void onResponse(int received);

        public void connected();
    }
}
