/*
 * Sets up Bugly crash reporting and attaches extra context to each report. init registers a
 * callback that notifies a CrashListener and, at crash time, builds a text attachment from the
 * timestamped events gathered by addEvent plus logcat, memory, device and version lines. The
 * report methods post handled errors outside debug mode and can throw in debug mode. appContext
 * and versionInfo are static, so init and setVersionInfo must run first for those lines to carry
 * real values.
 */
package com.minovex.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;

import com.minovex.library.base.MemoryUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

public class CrashReporter {
    private static Context appContext;
    private static String versionInfo = "";

    public static void init(Context context, final String appId, final CrashListener listener) {
        appContext = context;
        CrashReport.UserStrategy sg = new CrashReport.UserStrategy(appContext);
        sg.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                          String errorMessage, String errorStack) {
                // Type 2 calls onCrash and type 0 calls onTestCrash; other types notify nothing.
                // Returning null adds no key-value pairs to the report.
                if (crashType == 2) {
                    if (null != listener) {
                        listener.onCrash();
                    }
                } else if (crashType == 0) {
                    if (null != listener) {
                        listener.onTestCrash();
                    }
                }
                return null;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                           String errorMessage, String errorStack) {
                // With no recorded events the attachment is skipped, except for type 2, which
                // still gets the logcat and device lines.
                if (null == events && crashType != 2) {
                    return null;
                }

                StringBuffer sb = new StringBuffer();

                if (null != events) {
                    Vector<String> sync2Events = (Vector<String>) events.clone();
                    int cnt = sync2Events.size();
                    if (cnt > 0) {
                        String[] array = new String[cnt];
                        sync2Events.toArray(array);
                        for (int i = 0; i < cnt; ++i) {
                            sb.append(array[i]);
                            sb.append("\r\n");
                        }
                    }
                }

                if (crashType == 2) {
                    // Only type 2 runs a logcat dump, which starts a child process and reads all
                    // of its output before the report continues.
                    sb.append(timestamp() + ": logcat: " + getErrorLog() + "\r\n");
                }
                // Events are followed by the message, memory info, device type, keep-activity
                // setting and version, one per line; the last line has no break.
                sb.append(timestamp() + ": " + errorMessage + "\r\n");
                sb.append(MemoryUtil.getMemoryInfo() + "\r\n");
                sb.append(deviceType() + "\r\n");
                sb.append(keepActivityStatus() + "\r\n");
                sb.append("versionInfo: " + versionInfo);

                try {
                    int size = sb.length();
                    if (size > 0) {
                        // Text is cut to 50000 characters, not bytes, and the oldest part is
                        // dropped. For example, length 60000 gives substring(10000, 60000).
                        // Multi-byte characters can make the UTF-8 result longer than 50000 bytes.
                        if (size > 50000) {
                            String subStr = sb.substring(size - 50000, size);
                            return subStr.getBytes("UTF-8");
                        } else {
                            String result = sb.toString();
                            return result.getBytes("UTF-8");
                        }
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        });

        CrashReport.initCrashReport(appContext, appId, false, sg);
        try {
            // The Android ID becomes the Bugly user id; a failure reading it is ignored and init
            // still completes.
            @SuppressLint("HardwareIds") String deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            CrashReport.setUserId(deviceId);
        } catch (Exception e) {

        }
    }

    public static void setVersionInfo(String info) {
        versionInfo = info;
    }

    public static void reportMessage(String msg) {
        if (TextUtils.isEmpty(msg)) return;
        CrashReport.postCatchedException(new Throwable(msg));
    }

    public static void reportException(Throwable exception) {
        CrashReport.postCatchedException(exception);
    }

    /**
     * The message is always printed. In debug mode with ensure set this throws to stop the app;
     * debug mode without ensure does nothing more; outside debug mode ensure is ignored and the
     * message is posted.
     */
    public static void reportError(String msg, boolean debugMode, boolean ensure) {
        System.out.println("[bugly]reportError: " + msg);
        if (debugMode) {
            if (ensure) {
                throw new RuntimeException(msg);
            }
        } else {
            reportMessage(msg);
        }
    }

    public static void reportError(Throwable e, boolean debugMode, boolean ensure) {
        System.out.println("[bugly]reportError: " + e.getMessage());
        if (debugMode) {
            if (ensure) {
                throw new RuntimeException(e);
            }
        } else {
            reportException(e);
        }
    }

    /**
     * Created on the first addEvent and never cleared, so each report carries every event since
     * start, trimmed only by the 50000-character cut.
     */
    private static Vector<String> events;

    public static void addEvent(String event) {
        System.out.println("[bugly]addEvent: " + event);
        // The lock only guards creation, so two first callers cannot each make a list; the add
        // runs outside it on Vector's own synchronized method.
        synchronized (CrashReporter.class) {
            if (null == events) {
                events = new Vector<String>();
            }
        }
        events.add(timestamp() + ": " + event);
    }

    public static void addLibraryEvent() {
        addEvent(MemoryUtil.getMemoryInfo());
    }

    private static String timestamp() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        return sdf.format(date);
    }

    public static void testCrash() {
        addEvent("testCrash begin.....");
        // Index 10 is past the end of this ten-element array, so the next line throws
        // ArrayIndexOutOfBoundsException to cause a crash on purpose.
        int[] arr = new int[10];
        arr[10] = 0;
    }

    public static String deviceType() {
        if (null == appContext) return "DeviceType : Unknown (null ctx)";
        if (isTablet(appContext)) {
            return "DeviceType : Tablet";
        } else {
            return "DeviceType : Normal";
        }
    }

    /**
     * Splits on single spaces and runs the parts without a shell, so quoting is not understood.
     * Output is read line by line; on failure the text read so far is returned, and the process is
     * destroyed either way.
     */
    public static String execLogcat(String command) {
        String[] strArray = command.split(" ");
        if (strArray == null || strArray.length == 0) return "";
        ArrayList<String> commandList = new ArrayList<String>();
        for (int i = 0; i < strArray.length; i++) {
            commandList.add(strArray[i]);
        }
        String result = "";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(commandList.toArray(new String[commandList.size()]));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String nextLine;
            while ((nextLine = reader.readLine()) != null) {
                result += nextLine + "\n";
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    public static String getErrorLog() {
        int pid = android.os.Process.myPid();
        // For pid 1234 this is "logcat -d *:E --pid=1234": dump the buffer and exit, error level
        // and above, this process only.
        String command = "logcat" + " -d" + " *:E" + " --pid=" + pid;
        String log = execLogcat(command);
        return log;
    }

    public static String getVerboseLog() {
        int pid = android.os.Process.myPid();
        String command = "logcat" + " -d" + " *:V" + " --pid=" + pid;
        String log = execLogcat(command);
        return log;
    }

    /**
     * Stores the verbose log as an event, then crashes, so that log reaches Bugly inside the crash
     * attachment.
     */
    public static void addLogcatEvent() {
        addEvent(getVerboseLog());
        testCrash();
    }

    public static boolean isTablet(Context ctx) {
        return (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public interface CrashListener {
        void onTestCrash();

        void onCrash();
    }

    public static String keepActivityStatus() {
        if (appContext == null) return "KeepActivity : Unknown (null ctx)";
        // This is the developer option that destroys activities once the user leaves them; 1 means
        // they are not kept, and a missing value reads 0.
        if (Settings.Global.getInt(appContext.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1) {
            return "KeepActivity : not";
        } else {
            return "KeepActivity : yes";
        }
    }
}
