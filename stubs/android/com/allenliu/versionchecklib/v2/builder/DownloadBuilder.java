// Stand-in for CheckVersionLib v2 (com.allenliu.versionchecklib.v2), which no registry serves.
// excuteMission(context): requests the version URL (sent to the system property app.server's address
// when that is set, path and query kept, as the app's own requests are); a successful answer goes to
// the RequestVersionListener, and the UIData it returns is shown in the custom version dialog. Its
// commit button downloads the APK (UIData's URL, redirected the same way) into the download path,
// showing progress in the custom downloading dialog and the notification, then offers it to the
// installer. Cancel (or a failed download) with a ForceUpdateListener set reports a refused forced update.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBuilder {
    private static final int NOTIFICATION_ID = 0x5a11;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String requestUrl;
    private final RequestVersionListener requestListener;
    private ForceUpdateListener forceUpdateListener;
    private boolean forceRedownload;
    private CustomVersionDialogListener versionDialogListener;
    private CustomDownloadingDialogListener downloadingDialogListener;
    private boolean showNotification = true;
    private boolean showDownloadingDialog = true;
    private NotificationBuilder notificationBuilder = NotificationBuilder.create();
    private String downloadAPKPath;
    private UIData uiData;

    DownloadBuilder(String requestUrl, RequestVersionListener listener) {
        this.requestUrl = requestUrl;
        this.requestListener = listener;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener listener) { forceUpdateListener = listener; return this; }
    public DownloadBuilder setForceRedownload(boolean force) { forceRedownload = force; return this; }
    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) { versionDialogListener = listener; return this; }
    public DownloadBuilder setCustomDownloadingDialogListener(CustomDownloadingDialogListener listener) { downloadingDialogListener = listener; return this; }
    public DownloadBuilder setShowNotification(boolean show) { showNotification = show; return this; }
    public DownloadBuilder setShowDownloadingDialog(boolean show) { showDownloadingDialog = show; return this; }
    public DownloadBuilder setNotificationBuilder(NotificationBuilder builder) { notificationBuilder = builder; return this; }
    public DownloadBuilder setDownloadAPKPath(String path) { downloadAPKPath = path; return this; }

    /** The URL really requested: the app.server setting, when given, replaces scheme, host and port. */
    static String redirected(String url) {
        // The app.server redirection exists only in this stub; the library requests the URL as
        // given. When the property is set, the request keeps its path and query but takes that
        // server's scheme, host and port, and a blank or unparsable value leaves the URL
        // unchanged.
        String server = System.getProperty("app.server");
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        HttpUrl base = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (parsed == null || base == null) {
            return url;
        }
        return parsed.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    public void excuteMission(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error;
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(redirected(requestUrl)).build()).execute()) {
                    error = response.isSuccessful() ? null : "HTTP " + response.code();
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException | RuntimeException e) {
                    error = String.valueOf(e.getMessage());
                }
                final String result = body;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            requestListener.onRequestVersionFailure(failure);
                            return;
                        }
                        uiData = requestListener.onRequestVersionSuccess(result);
                        if (uiData != null) {
                            showVersionDialog(context);
                        }
                    }
                });
            }
        }).start();
    }

    private void showVersionDialog(final Context context) {
        final Dialog dialog = versionDialogListener != null ? versionDialogListener.getCustomVersionDialog(context, uiData)
                : new AlertDialog.Builder(context).setTitle(uiData.getTitle()).setMessage(uiData.getContent())
                .setPositiveButton("立即升级", null).setNegativeButton("取消", null).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                refused();
            }
        });
        dialog.show();
        View commit = find(context, dialog, "versionchecklib_version_dialog_commit");
        View cancel = find(context, dialog, "versionchecklib_version_dialog_cancel");
        if (dialog instanceof AlertDialog && commit == null) {
            commit = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            cancel = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
        }
        if (commit != null) {
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    download(context);
                }
            });
        }
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    refused();
                }
            });
        }
    }

    private static View find(Context context, Dialog dialog, String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return id == 0 ? null : dialog.findViewById(id);
    }

    private void refused() {
        if (forceUpdateListener != null) {
            forceUpdateListener.onShouldForceUpdate();
        }
    }

    private File apkFile(Context context) {
        String url = uiData.getDownloadUrl() == null ? "" : uiData.getDownloadUrl();
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        name = query >= 0 ? name.substring(0, query) : name;
        if (!name.endsWith(".apk")) {
            name = context.getPackageName() + ".apk";
        }
        File dir = downloadAPKPath != null ? new File(downloadAPKPath) : context.getExternalFilesDir(null);
        return new File(dir, name);
    }

    private void download(final Context context) {
        final File apk = apkFile(context);
        if (apk.isFile() && !forceRedownload) {
            install(context, apk);
            return;
        }
        // Without a custom downloading dialog listener no dialog is shown at all, whereas the
        // library falls back to its own downloading dialog.
        final Dialog dialog = showDownloadingDialog && downloadingDialogListener != null
                ? downloadingDialogListener.getCustomDownloadingDialog(context, 0, uiData) : null;
        if (dialog != null) {
            dialog.show();
            downloadingDialogListener.updateUI(dialog, 0, uiData);
        }
        notifyProgress(context, 0, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(redirected(uiData.getDownloadUrl())).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        apk.getParentFile().mkdirs();
                        long total = response.body().contentLength();
                        long done = 0;
                        int shown = 0;
                        byte[] buf = new byte[8192];
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                                done += n;
                                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                                if (progress != shown) {
                                    shown = progress;
                                    progress(context, dialog, progress);
                                }
                            }
                        }
                        ok = true;
                    }
                } catch (IOException | RuntimeException e) {
                    apk.delete();
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            if (success) {
                                downloadingDialogListener.updateUI(dialog, 100, uiData);
                            }
                            dialog.dismiss();
                        }
                        notifyProgress(context, 100, true);
                        if (success) {
                            install(context, apk);
                        } else {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                            refused();
                        }
                    }
                });
            }
        }).start();
    }

    private void progress(final Context context, final Dialog dialog, final int progress) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    downloadingDialogListener.updateUI(dialog, progress, uiData);
                }
                notifyProgress(context, progress, false);
            }
        });
    }

    private void notifyProgress(Context context, int progress, boolean finished) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!showNotification || manager == null) {
            return;
        }
        if (finished) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("version_update", "版本更新", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, "version_update");
        } else {
            builder = new Notification.Builder(context);
        }
        // Only the icon and texts of the NotificationBuilder are used here; its ringtone flag is
        // never read, unlike in the library, where it makes the notification sound.
        builder.setSmallIcon(notificationBuilder.icon != 0 ? notificationBuilder.icon : android.R.drawable.stat_sys_download)
                .setTicker(notificationBuilder.ticker)
                .setContentTitle(notificationBuilder.contentTitle)
                .setContentText(notificationBuilder.contentText + " " + progress + "%")
                .setProgress(100, progress, false)
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private static void install(Context context, File apk) {
        // A file Uri is used on every API level rather than the library's FileProvider; when
        // starting the installer throws, a toast shows the APK's path instead.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(context, "安装包已下载：" + apk.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }
}
