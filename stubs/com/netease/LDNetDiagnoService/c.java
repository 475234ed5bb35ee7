// Replacement of the LDNetDiagnoService library's LDNetDiagnoService (scrambled as com.netease.LDNetDiagnoService.c) doing real work: diagnoses the network path to one host with what the JDK has.
package com.netease.LDNetDiagnoService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One network diagnosis of a host: app and device details, the network the device is on and its
 * addresses, a DNS lookup of the host, and TCP connects to each address found (port 80, three
 * tries each). Run it through {@link e#a(c)}; lines go to the listener's b(String) as they are
 * made, the whole report to its a(String) at the end, both on the main thread.
 */
public class c implements Runnable {

    private static final String TAG = "LDNetDiagnoService";
    static final int PORT = 80;
    private static final int CONNECT_TRIES = 3;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int MAX_ADDRESSES = 4;

    private final Context context;
    private final String host;
    private final com.netease.b.a info;
    private final b listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final StringBuilder report = new StringBuilder();
    private volatile boolean stopped;
    private boolean logToLogcat;

    public c(Context context, String host, com.netease.b.a info, b listener) {
        this.context = context == null ? null : context.getApplicationContext();
        this.host = host;
        this.info = info;
        this.listener = listener;
    }

    /** Whether each line is also written to logcat. */
    public void b(boolean logToLogcat) {
        this.logToLogcat = logToLogcat;
    }

    /** Stops the diagnosis after the step under way; no report is sent then. */
    void stop() {
        stopped = true;
    }

    /**
     * Unlike the library's diagnosis, which also pings the host, the local DNS server and the
     * gateway and traces the route to the host, this stub's run only writes app, device and
     * network details, one DNS lookup and the TCP connects to port 80.
     */
    @Override
    public void run() {
        line("开始诊断...");
        appendInfo();
        if (!stopped) {
            appendNetwork();
        }
        List<InetAddress> addresses = stopped ? null : lookup();
        if (!stopped && addresses != null) {
            connect(addresses);
        }
        if (stopped) {
            return;
        }
        line("\n网络诊断结束\n");
        final String whole = report.toString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !stopped) {
                    listener.a(whole);
                }
            }
        });
    }

    private void appendInfo() {
        line("诊断域名 " + host + "...");
        if (info != null) {
            if (info.d != null) line("应用名称:\t" + info.d);
            if (info.c != null) line("应用版本:\t" + info.c);
            if (info.e != null) line("用户id:\t" + info.e);
            if (info.b != null) line("机器ID:\t" + info.b);
        }
        line("机器类型:\t" + Build.MANUFACTURER + ":" + Build.BRAND + ":" + Build.MODEL);
        line("系统版本:\t" + Build.VERSION.RELEASE);
        line("诊断时间:\t" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
    }

    private void appendNetwork() {
        String type = "未知";
        boolean connected = false;
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
                if (ni != null) {
                    connected = ni.isConnected();
                    if (ni.getTypeName() != null) {
                        type = ni.getTypeName();
                    }
                }
            } catch (RuntimeException e) {
                // no permission or no service: the type stays unknown
            }
        }
        line("当前是否联网:\t" + (connected ? "已联网" : "未联网"));
        line("当前联网类型:\t" + type);
        List<String> local = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address) {
                        local.add(addr.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            // interfaces cannot be listed: none are shown
        }
        line("本地IP:\t" + (local.isEmpty() ? "无" : join(local)));
    }

    private List<InetAddress> lookup() {
        line("\n开始DNS解析...");
        long start = System.currentTimeMillis();
        try {
            InetAddress[] found = InetAddress.getAllByName(host);
            long ms = System.currentTimeMillis() - start;
            List<InetAddress> addresses = new ArrayList<>();
            List<String> text = new ArrayList<>();
            for (InetAddress addr : found) {
                addresses.add(addr);
                text.add(addr.getHostAddress());
            }
            line("DNS解析结果:\t" + join(text) + " (" + ms + "ms)");
            return addresses;
        } catch (IOException | RuntimeException e) {
            long ms = System.currentTimeMillis() - start;
            line("DNS解析结果:\t解析失败 " + e + " (" + ms + "ms)");
            return null;
        }
    }

    private void connect(List<InetAddress> addresses) {
        line("\n开始TCP连接测试...");
        int count = Math.min(MAX_ADDRESSES, addresses.size());
        for (int i = 0; i < count && !stopped; i++) {
            InetAddress addr = addresses.get(i);
            long total = 0;
            int ok = 0;
            StringBuilder times = new StringBuilder();
            for (int t = 0; t < CONNECT_TRIES && !stopped; t++) {
                long start = System.currentTimeMillis();
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(addr, PORT), CONNECT_TIMEOUT_MS);
                    long ms = System.currentTimeMillis() - start;
                    total += ms;
                    ok++;
                    times.append(ms).append("ms ");
                } catch (IOException e) {
                    times.append("失败(").append(e.getClass().getSimpleName()).append(") ");
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignore) {
                    }
                }
            }
            String average = ok > 0 ? (total / ok) + "ms" : "连接失败";
            line("connect to " + addr.getHostAddress() + ":" + PORT + "  " + times.toString().trim()
                    + "  平均 " + average);
        }
    }

    private void line(String text) {
        report.append(text).append('\n');
        if (logToLogcat) {
            Log.i(TAG, text);
        }
        final String l = text;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !stopped) {
                    listener.b(l);
                }
            }
        });
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) sb.append(',');
            sb.append(p);
        }
        return sb.toString();
    }
}
