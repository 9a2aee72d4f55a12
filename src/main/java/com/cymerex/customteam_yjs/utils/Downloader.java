/*
 * Downloads a video from a URL into a timestamp-named file under a given directory on a background
 * thread. Results go to a Handler, which shows toasts on the owning MainActivity. A plain URL is
 * streamed straight into a .mp4 file. For an m3u8 URL the playlist is polled repeatedly: whenever
 * its first segment changes, that segment is appended to a .ts file. Once 60 s pass with no new
 * first segment, the rest of the listed segments are appended and recording ends. The
 * isStopDownload flag is shared by the threads, the Handler and callers, and only setStopDownload
 * ever sets it back to false.
 */
package com.cymerex.customteam_yjs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.cymerex.customteam_yjs.main.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件描述： m3u8视频下载
 */
public class Downloader {
    private Context context;
    private MainActivity mainActivity;
    /**
     * Milliseconds mergeVideo sleeps between playlist polls.
     */
    private static final int INTERVAL = 200;//间隔时间
    private long startTime = 0;//开始时间
    /**
     * Set true by callers, by a HASEXCEPTION message and at the end of an m3u8 recording, so a
     * later download on the same instance stops before writing data unless setStopDownload(false)
     * is called first.
     */
    private boolean isStopDownload = false;//停止下载
    public static final int HASEXCEPTION = 2;//异常
    public static final int DOWNLOAD_FINISHTED = 1;//保存成功
    /**
     * Set when a plain-download thread is constructed or when an m3u8 thread starts running, so
     * with several downloads it holds whichever set it last.
     */
    public String saveFullPath;//视频保存路径
    public Handler handler;

    /**
     * Takes effect at the next check: between 8 KB reads for plain files, and at the top of each
     * poll for m3u8 recording.
     */
    public void setStopDownload(boolean stopDownload) {
        isStopDownload = stopDownload;
    }

    public Downloader(Context context) {
        this.context = context;
        // Throws ClassCastException unless the context is a MainActivity.
        mainActivity = (MainActivity) this.context;
        // Built without a Looper argument, so it binds to the constructing thread's Looper;
        // construct on a thread that has one, normally the main thread, where messages from the
        // download threads are then handled.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                String inf = (String) msg.obj;
                switch (msg.what) {
                    case HASEXCEPTION:
                        isStopDownload = true;
                        mainActivity.showToast("异常提示:下载失败:\n" + inf);
                        break;
                    case DOWNLOAD_FINISHTED:
                        mainActivity.showToast("视频保存在" + inf);
                        break;
                }
            }
        };
    }

    /**
     * 下载文件
     *
     * @param saveDir  保存路径
     * @param srcUrl   原始路径
     * @param isM3u8 true:下载m3u8视频,false:下载普通视频
     */
    public void downloadVideo(final String saveDir, final String srcUrl, boolean isM3u8) {
        // Returns at once; the outcome arrives later as a Handler message.
        if (!isM3u8) {
            new DownLoadNotM3u8Thread(saveDir, srcUrl).start();
        } else {
            new DownLoadM3u8SegmentsThread(srcUrl, saveDir).start();
        }
    }

    /**
     * Runs on worker threads; a null exception message shows up as "null" in the toast.
     */
    private void handleException(Exception e) {
        Message message = handler.obtainMessage();
        message.what = HASEXCEPTION;
        message.obj = (e.getMessage());
        handler.sendMessage(message);
    }

    /**
     * 获取m3u8索引文件的内容
     *
     * @throws Exception 如果出错即向上层调用者抛出
     * @note content format like:<br>
     * #EXTM3U<br>
     * #EXT-X-TARGETDURATION:10<br>
     * #EXTINF:9.901,<br>
     * ebfee6b0d4ae4b9d88aeb495519b5c7d.ts<br>
     * #EXTINF:19.866,<br>
     * ebfee6b0d4ae4b9d88aeb495519b5c7d.ts<br>
     * #EXT-X-ENDLIST<br>
     */
    private String getIndexFile(String srcUrl) throws Exception {
        URL url = new URL(srcUrl);

        InputStream in = url.openStream();
        InputStreamReader isr = new InputStreamReader(in, "UTF-8");
        BufferedReader br = new BufferedReader(isr);

        String content = "";
        String line = null;
        while ((line = br.readLine()) != null) {
            // Each line ends in "\n" so the ".*" patterns used on this text, whose "." stops at
            // line breaks, match one line at a time.
            content += line + "\n";
        }
        br.close();
        return content;
    }

    /**
     * Resolves the first line containing "ts" to an absolute URL; failing that, follows the first
     * line containing "m3u8" as a nested playlist and recurses.
     */
    private String getFirstSegmentPath(String srcUrl) throws Exception {
        String newfirstSegmentPath = "";

        String content = getIndexFile(srcUrl);

        // Case-sensitive: this takes the whole first line holding "ts", so "seg/a.ts?k=1" keeps
        // its query.
        Pattern pattern_ts = Pattern.compile(".*ts.*");
        Matcher matcher_ts = pattern_ts.matcher(content);

        Pattern pattern_m3u8 = Pattern.compile(".*m3u8.*");
        Matcher matcher_m3u8 = pattern_m3u8.matcher(content);

        if (matcher_ts.find()) {
            newfirstSegmentPath = matcher_ts.group();
            String prePath = "";
            // First separator after index 0, so a leading "/" is skipped: for "/live/s1/a.ts" this
            // is 5, giving the component "/live".
            int splitIndex = newfirstSegmentPath.indexOf(File.separator, 1);
            if (splitIndex == -1 || !srcUrl.contains(newfirstSegmentPath.substring(0, splitIndex))) {
                prePath = srcUrl.substring(0, srcUrl.lastIndexOf(File.separator) + 1);
            } else {
                String splitStr = newfirstSegmentPath.substring(0, splitIndex);
                prePath = srcUrl.substring(0, srcUrl.lastIndexOf(splitStr));
            }
            if (!newfirstSegmentPath.contains("://")) {
                newfirstSegmentPath = prePath + newfirstSegmentPath;
            }

            if (!newfirstSegmentPath.contains("://")) {
                newfirstSegmentPath = "http://" + newfirstSegmentPath;
            }
        } else if (matcher_m3u8.find()) {
            // No "ts" line, so the first "m3u8" line is resolved against srcUrl by the same rules.
            String m3u8Path = matcher_m3u8.group();

            String prePath = "";
            int splitIndex = m3u8Path.indexOf(File.separator, 1);
            if (splitIndex == -1 || !srcUrl.contains(m3u8Path.substring(0, splitIndex))) {
                prePath = srcUrl.substring(0, srcUrl.lastIndexOf(File.separator) + 1);
            } else {
                String splitStr = m3u8Path.substring(0, splitIndex);
                prePath = srcUrl.substring(0, srcUrl.lastIndexOf(splitStr));
            }
            if (!m3u8Path.contains("://")) {
                m3u8Path = prePath + m3u8Path;
            }

            if (!m3u8Path.contains("://")) {
                m3u8Path = "http://" + m3u8Path;
            }

            newfirstSegmentPath = getFirstSegmentPath(m3u8Path);
            if (!newfirstSegmentPath.contains("://")) {
                newfirstSegmentPath = "http://" + newfirstSegmentPath;
            }
        }

        // Empty only when the playlist has neither a "ts" nor an "m3u8" line.
        return newfirstSegmentPath;
    }

    /**
     * 非m3u8视频下载线程
     */
    public class DownLoadNotM3u8Thread extends Thread {

        private String srcUrl;
        private String savePath;

        /**
         * The name is the creation time as yyyyMMddHHmmssSSS, to the millisecond.
         */
        public DownLoadNotM3u8Thread(String saveDir, String srcUrl) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String timeStr = formatter.format(curDate);
            this.savePath = saveDir + File.separator + timeStr + ".mp4";
            saveFullPath = savePath;
            this.srcUrl = srcUrl;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(srcUrl);
                InputStream in = url.openStream();
                BufferedInputStream bis = new BufferedInputStream(in);
                FileOutputStream fos = new FileOutputStream(savePath);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                byte[] buffer = new byte[8192];
                int len = 0;
                while ((len = bis.read(buffer)) != -1) {
                    if (isStopDownload) {
                        break;
                    }
                    bos.write(buffer, 0, len);
                }
                bos.flush();
                bos.close();
                bis.close();

                // Also sent after a stop, so the toast reports the path of the partial file as
                // saved.
                Message message = handler.obtainMessage();
                message.what = DOWNLOAD_FINISHTED;
                message.obj = savePath;
                handler.sendMessage(message);

            } catch (Exception e) {
                handleException(e);
            }
        }

    }

    /**
     * Records an m3u8 stream into one .ts file by polling its playlist; a false result from
     * mergeVideo is reported with failure text instead of a path.
     */
    public class DownLoadM3u8SegmentsThread extends Thread {
        private String srcUrl;
        private String saveDir;

        public DownLoadM3u8SegmentsThread(String srcUrl, String saveDir) {
            this.srcUrl = srcUrl;
            this.saveDir = saveDir;
        }

        /**
         * 按照片段顺序拼接
         * @param savePath 视频保存路径
         */
        public boolean mergeVideo(String savePath) throws Exception {

            // Each pass checks the stop flag, appends the first segment if it differs from the
            // last one appended, sleeps INTERVAL ms, ends after 60 s with no new first segment,
            // and otherwise re-reads the playlist.
            String newfirstSegmentPath = getFirstSegmentPath(srcUrl);

            // Returns before opening the output, so no file is created.
            if (newfirstSegmentPath.isEmpty())
                return false;

            /**
             * 这里我们只是简单的认为xxx.ts是连续的，所以才用此种简单的方式
             */
            String previousSegmentPath = "";
            FileOutputStream fos = new FileOutputStream(savePath, true);
            byte[] bytes = new byte[1024 * 5];
            int length = 0;

            while (true) {
                if (isStopDownload)
                    break;
                // For a live playlist whose head slides, e.g. a.ts and then b.ts, each new head is
                // appended once, in the order seen.
                if (!previousSegmentPath.equals(newfirstSegmentPath)) {
                    previousSegmentPath = newfirstSegmentPath;
                    if (!newfirstSegmentPath.isEmpty()) {
                        InputStream in = getM3u8Instream(newfirstSegmentPath);
                        while ((length = in.read(bytes)) != -1) {
                            fos.write(bytes, 0, length);
                        }
                        in.close();
                        // Restarts the 60 s quiet period; startTime is an outer-class field shared
                        // by every thread of this Downloader.
                        startTime = SystemClock.uptimeMillis();
                    }
                }
                Thread.sleep(INTERVAL);
                long nowTime = SystemClock.uptimeMillis();
                if (nowTime - startTime > 60 * 1000) {
                    ArrayList<String> segmentPathList = getSegmentPathList(srcUrl);
                    // Starts at index 1 because index 0 is the unchanged head already appended: a
                    // list of a.ts, b.ts, c.ts adds b.ts and c.ts.
                    for (int i = 1; i < segmentPathList.size(); i++) {
                        String newSegmentPath = segmentPathList.get(i);
                        if (null != newSegmentPath && !newSegmentPath.isEmpty()) {
                            InputStream in = getM3u8Instream(newSegmentPath);
                            while ((length = in.read(bytes)) != -1) {
                                fos.write(bytes, 0, length);
                            }
                            in.close();
                        }
                    }
                    isStopDownload = true;
                    break;
                }
                // Re-downloads the playlist on every pass; an error here ends the recording
                // through run's catch.
                newfirstSegmentPath = getFirstSegmentPath(srcUrl);
            }
            fos.flush();
            fos.close();
            return true;
        }

        @Override
        public void run() {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String timeStr = formatter.format(curDate);
                // Saved as .ts because segments are joined byte for byte.
                String savePath = saveDir + File.separator + timeStr + ".ts";
                saveFullPath = savePath;
                boolean isOk = mergeVideo(savePath);

                Message message = handler.obtainMessage();
                message.what = DOWNLOAD_FINISHTED;
                if (isOk) {
                    message.obj = savePath;
                } else {
                    // Still sent as DOWNLOAD_FINISHTED, so the toast shows this text after its
                    // save prefix.
                    message.obj = "录制未成功";
                }
                handler.sendMessage(message);

            } catch (Exception e) {
                Log.i("luo", String.valueOf(e.getMessage()));
                handleException(e);
            }
        }

    }

    /**
     * Resolves every "ts" line in playlist order by the rules in getFirstSegmentPath; if an "m3u8"
     * line also exists, the nested playlist's list replaces these results.
     */
    private ArrayList<String> getSegmentPathList(String srcUrl) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        String content = getIndexFile(srcUrl);

        Pattern pattern_ts = Pattern.compile(".*ts.*");
        Matcher matcher_ts = pattern_ts.matcher(content);

        Pattern pattern_m3u8 = Pattern.compile(".*m3u8.*");
        Matcher matcher_m3u8 = pattern_m3u8.matcher(content);

        while (matcher_ts.find()) {
            String newfirstSegmentPath = matcher_ts.group();
            String prePath = "";
            int splitIndex = newfirstSegmentPath.indexOf(File.separator, 1);
            if (splitIndex == -1 || !srcUrl.contains(newfirstSegmentPath.substring(0, splitIndex))) {
                prePath = srcUrl.substring(0, srcUrl.lastIndexOf(File.separator) + 1);
            } else {
                String splitStr = newfirstSegmentPath.substring(0, splitIndex);
                prePath = srcUrl.substring(0, srcUrl.lastIndexOf(splitStr));
            }
            if (!newfirstSegmentPath.contains("://")) {
                newfirstSegmentPath = prePath + newfirstSegmentPath;
            }

            if (!newfirstSegmentPath.contains("://")) {
                newfirstSegmentPath = "http://" + newfirstSegmentPath;
            }
            list.add(newfirstSegmentPath);
        }
        if (matcher_m3u8.find()) {
            String m3u8Path = matcher_m3u8.group();

            String prePath = "";
            int splitIndex = m3u8Path.indexOf(File.separator, 1);
            if (splitIndex == -1 || !srcUrl.contains(m3u8Path.substring(0, splitIndex))) {
                prePath = srcUrl.substring(0, srcUrl.lastIndexOf(File.separator) + 1);
            } else {
                String splitStr = m3u8Path.substring(0, splitIndex);
                prePath = srcUrl.substring(0, srcUrl.lastIndexOf(splitStr));
            }
            if (!m3u8Path.contains("://")) {
                m3u8Path = prePath + m3u8Path;
            }

            if (!m3u8Path.contains("://")) {
                m3u8Path = "http://" + m3u8Path;
            }

            list = getSegmentPathList(m3u8Path);
        }

        return list;
    }


    /**
     * On failure, reports HASEXCEPTION, which sets the stop flag, and returns null.
     */
    private InputStream getM3u8Instream(String segmentFullUrl) {
        InputStream in = null;
        try {
            URL url = new URL(segmentFullUrl);
            in = url.openStream();
        } catch (Exception e) {
            handleException(e);
        }
        return in;
    }

}
