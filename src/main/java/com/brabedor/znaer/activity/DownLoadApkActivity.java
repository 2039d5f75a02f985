/*
 * Shows the download list kept by the shared DownloadManager and installs the finished APK. The
 * adapter reads each row's DownloadInfo by position from the manager, builds or reuses a
 * DownloadItemViewHolder for it, and asks the manager to start any download not yet finished,
 * passing that holder as the callback. The holder redraws its progress bar, state text and button
 * label on every callback. Its button stops, restarts or installs depending on the current state.
 * A successful download or a tap on the install button hands the file to the system installer and
 * closes the activity.
 */
package com.brabedor.znaer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brabedor.imobile.framework.download.DownloadInfo;
import com.brabedor.imobile.framework.download.DownloadManager;
import com.brabedor.imobile.framework.download.DownloadState;
import com.brabedor.imobile.framework.download.DownloadViewHolder;
import com.brabedor.imobile.framework.util.SystemManage;
import com.brabedor.znaerpub.R;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_download)
public class DownLoadApkActivity extends Activity {

    /**
     * Filled by x.view().inject in onCreate and null before that call.
     */
    @ViewInject(R.id.lv_download)
    private ListView downloadList;
    private DownLoadApkActivity.DownloadListAdapter downloadListAdapter;
    private DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The manager must be set before the adapter is attached, because setAdapter lets the list
        // call getCount and getView, which both read downloadManager.
        downloadManager = DownloadManager.getInstance();
        downloadListAdapter = new DownloadListAdapter(this);
        downloadList.setAdapter(downloadListAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 下载成功
     */
    private void downLoadSuccess(File file) {
        // Only an existing file is installed. A null or missing file shows a toast asking the user
        // to cancel and download again. Any exception on the install path is logged, not rethrown.
        try {
            if (file != null && file.exists()) {
                Log.e("下载apk成功:", file.getAbsolutePath());
                installApk(file);
            } else {
                Toast.makeText(x.app(), "安装文件不存在,请点击取消后再重新下载", Toast.LENGTH_LONG).show();
                Log.d("安装apk异常:", "apk文件不存在");
            }
        } catch (Exception e) {
            Log.e("安装apk异常:", e.getMessage());
        }
    }

    /**
     * 安装apk
     */
    private void installApk(File apkFile) {
        SystemManage.installPackageViaIntent(this, apkFile.getAbsolutePath());
        // Closing this screen right after handing off the file leaves the system installer in
        // front.
        finish();
    }

    /**
     * Row view for one DownloadInfo. It is also the callback the manager reports to, so every
     * waiting, start, progress, success, error or cancel event redraws the views bound here.
     */
    public class DownloadItemViewHolder extends DownloadViewHolder {

        @ViewInject(R.id.download_pb)
        private ProgressBar progressBar;
        @ViewInject(R.id.download_stop_btn)
        private Button stopBtn;
        @ViewInject(R.id.tv_download_state)
        private TextView tvState;

        private Context context;

        public DownloadItemViewHolder(Context mContext, View view, DownloadInfo downloadInfo) {
            super(view, downloadInfo);
            context = mContext;
            // Draws the entry's current progress and state at once, before any callback arrives.
            this.refresh();
        }

        @Event(R.id.download_stop_btn)
        private void toggleEvent(View view) {
            DownloadState state = downloadInfo.getState();
            // The button acts on the current state. WAITING or STARTED stops the download. ERROR
            // or STOPPED restarts it with this holder as callback. FINISHED installs the saved
            // file. Other states do nothing.
            switch (state) {
                case WAITING:
                case STARTED:
                    downloadManager.stopDownload(downloadInfo);
                    break;
                case ERROR:
                case STOPPED:
                    try {
                        // A DbException from the manager's storage becomes a toast, so the tap
                        // does not crash.
                        downloadManager.startDownload(downloadInfo, this);
                    } catch (DbException error) {
                        Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                case FINISHED:
                    // Builds the File from the entry's stored save path rather than from a
                    // callback result, so the install works for an entry that was already finished
                    // when the row was bound.
                    downLoadSuccess(new File(downloadInfo.getFileSavePath()).getAbsoluteFile());
                    break;
                default:
                    break;
            }
        }

        @Event(R.id.download_remove_btn)
        private void removeEvent(View view) throws DbException {
            // Drops the entry from the manager and refreshes the list. It then closes the host
            // through the context given at construction, which must be an Activity for the cast to
            // succeed.
            downloadManager.removeDownload(downloadInfo);
            downloadListAdapter.notifyDataSetChanged();
            ((Activity)context).finish();
        }

        @Override
        public void update(DownloadInfo downloadInfo) {
            // The parent rebinds the holder to the new entry first, so refresh reads the new
            // entry's progress and state.
            super.update(downloadInfo);
            refresh();
        }

        @Override
        public void onWaiting() {
            refresh();
        }

        @Override
        public void onStarted() {
            refresh();
        }

        @Override
        public void onLoading(long total, long current) {
            refresh();
        }

        @Override
        public void onSuccess(File result) {
            refresh();
            // Redraws the row as finished before installing, because downLoadSuccess may finish
            // the activity.
            downLoadSuccess(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            refresh();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            refresh();
        }

        /**
         * Sets defaults first: both views visible, bar and text at the progress value, and the
         * button labelled pause. It then overrides labels per state. For example, a STOPPED entry
         * at 40 shows the bar at 40, text saying paused, and the button labelled continue.
         * FINISHED hides the bar but keeps its space, and removes the text from the layout.
         */
        public void refresh() {
            progressBar.setVisibility(View.VISIBLE);
            tvState.setVisibility(View.VISIBLE);
            progressBar.setProgress(downloadInfo.getProgress());
            tvState.setText(downloadInfo.getProgress() + "%");
            stopBtn.setText("暂停");
            DownloadState state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                    stopBtn.setText("等待");
                    tvState.setText("下载正在等待中...");
                    break;
                case STARTED:
                    stopBtn.setText("暂停");
                    break;
                case ERROR:
                    stopBtn.setText("重试");
                    tvState.setText("下载错误，请点击重试");
                    break;
                case STOPPED:
                    stopBtn.setText("继续");
                    tvState.setText("下载已暂停");
                    break;
                case FINISHED:
                    progressBar.setVisibility(View.INVISIBLE);
                    tvState.setVisibility(View.GONE);
                    stopBtn.setText("点击安装");
                    break;
                default:
                    stopBtn.setText("继续");
                    break;
            }
        }
    }

    private class DownloadListAdapter extends BaseAdapter {

        private Context mContext;

        private DownloadListAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        private final LayoutInflater mInflater;

        @Override
        public int getCount() {
            // A null manager yields an empty list instead of a crash.
            return downloadManager == null ? 0 : downloadManager.getDownloadListCount();
        }

        @Override
        public Object getItem(int i) {
            return downloadManager.getDownloadInfo(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids shift when entries before it are removed.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DownloadItemViewHolder itemViewHolder;
            DownloadInfo downloadInfo = downloadManager.getDownloadInfo(i);
            // A new view gets a fresh holder stored as its tag. A recycled view reuses that holder
            // and rebinds it to the entry at this position through update.
            if (view == null) {
                view = mInflater.inflate(R.layout.download_item, null);
                itemViewHolder = new DownloadItemViewHolder(mContext, view, downloadInfo);
                view.setTag(itemViewHolder);
                itemViewHolder.refresh();
            } else {
                itemViewHolder = (DownloadItemViewHolder) view.getTag();
                itemViewHolder.update(downloadInfo);
            }

            DownloadState state = downloadInfo.getState();
            // Each time a row is bound, any entry whose state value ranks below FINISHED is passed
            // to startDownload with this row's holder. Binding a row therefore also attaches the
            // download's callbacks to the views now showing it.
            if (state.value() < DownloadState.FINISHED.value()) {
                try {
                    downloadManager.startDownload(downloadInfo, itemViewHolder);
                } catch (DbException error) {
                    Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                }
            }

            return view;
        }
    }
}
