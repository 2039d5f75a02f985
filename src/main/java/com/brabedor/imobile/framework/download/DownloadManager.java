/*
 * Keeps the list of download records, runs each as an xUtils HTTP GET, and pushes state and
 * progress to the row holder attached to that record. Records are loaded from the download
 * database once, when the lazily created singleton is built. Later state changes set the state,
 * save the row and notify the holder, mostly through update. The tasks map holds the cancel handle
 * of each request in flight and blocks a second start, while the holders map lets a row attach at
 * any time.
 */
package com.brabedor.imobile.framework.download;

import com.brabedor.imobile.framework.database.XutilsDB;
import com.brabedor.imobile.framework.util.log.LogUtil;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理：记录存于"download"库，用xUtils下载，进度交给行视图
 */
public final class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static DownloadManager instance;

    private final DbManager db;
    private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
    private final Map<DownloadInfo, Callback.Cancelable> tasks = new HashMap<DownloadInfo, Callback.Cancelable>();
    private final Map<DownloadInfo, DownloadViewHolder> holders = new HashMap<DownloadInfo, DownloadViewHolder>();

    private DownloadManager() {
        db = new XutilsDB("download", 1).getDbManager();
        try {
            List<DownloadInfo> saved = db.selector(DownloadInfo.class).findAll();
            if (saved != null) {
                for (DownloadInfo info : saved) {
                    // A new manager has no running tasks, so WAITING (0) and STARTED (1) records
                    // left from before read as STOPPED; this change is saved only at the record's
                    // next update.
                    if (info.getState().value() < DownloadState.FINISHED.value()) {
                        info.setState(DownloadState.STOPPED);
                    }
                    downloadInfoList.add(info);
                }
            }
        } catch (DbException e) {
            // If the query fails, the list stays empty.
            LogUtil.e(TAG, e.toString());
        }
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public int getDownloadListCount() {
        return downloadInfoList.size();
    }

    public DownloadInfo getDownloadInfo(int index) {
        return downloadInfoList.get(index);
    }

    /** 开始或继续下载；holder可为null，之后由列表行接上 */
    public synchronized void startDownload(final DownloadInfo info, DownloadViewHolder holder) throws DbException {
        // The holder is stored before the running check, so a recycled row can reattach to a
        // download already in flight.
        if (holder != null) {
            holders.put(info, holder);
        }
        if (tasks.containsKey(info)) {
            return;
        }
        if (!downloadInfoList.contains(info)) {
            downloadInfoList.add(info);
        }
        // Unlike later saves, a database failure here propagates to the caller and no request is
        // made.
        info.setState(DownloadState.WAITING);
        db.saveOrUpdate(info);
        notifyHolder(info);
        RequestParams params = new RequestParams(info.getUrl());
        params.setAutoResume(info.isAutoResume());
        params.setAutoRename(info.isAutoRename());
        params.setSaveFilePath(info.getFileSavePath());
        params.setCancelFast(true);
        tasks.put(info, x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                update(info, DownloadState.STARTED);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress that arrives after stopDownload has set STOPPED is dropped instead of
                // being saved.
                if (info.getState() != DownloadState.STARTED) {
                    return;
                }
                info.setFileLength(total);
                // For example, a total of 2,000,000 and a current of 500,000 give 50, and an
                // unknown total of 0 or less gives 0. The product is taken in long, so it does not
                // overflow for large files.
                info.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
                save(info);
                DownloadViewHolder h = holders.get(info);
                if (h != null) {
                    h.onLoading(total, current);
                }
            }

            @Override
            public void onSuccess(File result) {
                info.setProgress(100);
                info.setFileSavePath(result.getAbsolutePath());
                // Removed before update so that the record can be started again from a holder
                // callback.
                tasks.remove(info);
                // notifyHolder has no case for FINISHED, ERROR or STOPPED, so the matching holder
                // callback is called directly below.
                update(info, DownloadState.FINISHED);
                DownloadViewHolder h = holders.get(info);
                if (h != null) {
                    h.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                tasks.remove(info);
                update(info, DownloadState.ERROR);
                DownloadViewHolder h = holders.get(info);
                if (h != null) {
                    h.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                tasks.remove(info);
                update(info, DownloadState.STOPPED);
                DownloadViewHolder h = holders.get(info);
                if (h != null) {
                    h.onCancelled(cex);
                }
            }

            @Override
            public void onFinished() {
            }
        }));
    }

    /**
     * The state becomes STOPPED whether or not a task was running, including for a finished
     * record.
     */
    public synchronized void stopDownload(DownloadInfo info) {
        Callback.Cancelable task = tasks.remove(info);
        if (task != null) {
            task.cancel();
        }
        update(info, DownloadState.STOPPED);
    }

    /**
     * Removes only the list entry, the holder link and the database row; the downloaded file stays
     * on disk.
     */
    public synchronized void removeDownload(DownloadInfo info) throws DbException {
        stopDownload(info);
        downloadInfoList.remove(info);
        holders.remove(info);
        db.delete(info);
    }

    /** 删除某个标签的下载记录 */
    public void removeDownload(String label) {
        // Iterates a copy because removeDownload(info) removes from downloadInfoList during the
        // loop. The label must not be null, and records with a null label never match.
        for (DownloadInfo info : new ArrayList<DownloadInfo>(downloadInfoList)) {
            if (label.equals(info.getLabel())) {
                try {
                    removeDownload(info);
                } catch (DbException e) {
                    // A failed delete is logged and the loop goes on with the next record.
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    private void update(DownloadInfo info, DownloadState state) {
        info.setState(state);
        save(info);
        notifyHolder(info);
    }

    private void notifyHolder(DownloadInfo info) {
        DownloadViewHolder h = holders.get(info);
        if (h == null) {
            return;
        }
        // Only WAITING and STARTED are relayed here; other states reach the holder through the
        // callbacks in startDownload.
        switch (info.getState()) {
            case WAITING:
                h.onWaiting();
                break;
            case STARTED:
                h.onStarted();
                break;
            default:
                break;
        }
    }

    private void save(DownloadInfo info) {
        try {
            // Failures are logged rather than thrown, so a database error does not stop a running
            // download.
            db.saveOrUpdate(info);
        } catch (DbException e) {
            LogUtil.e(TAG, e.toString());
        }
    }
}
