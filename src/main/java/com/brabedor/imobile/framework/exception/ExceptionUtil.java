/*
 * Records throwables in a text log. Each call to e appends one block to a file named by device
 * model and day under the exceptionLog folder: the time, model, SDK, app version and full stack
 * trace, closed by a separator line. The static helpers test whether that folder exists and delete
 * it together with its files.
 */
package com.brabedor.imobile.framework.exception;

import android.os.Build;

import com.brabedor.imobile.SGApplication;
import com.brabedor.imobile.framework.util.DateUtil;
import com.brabedor.imobile.framework.util.FileUtil;
import com.brabedor.imobile.framework.util.SystemManage;
import com.brabedor.imobile.framework.util.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * @ClassName: ExceptionUtil
 * @Description: 捕获异常工具类
 * @PackageName: com.brabedor.imobile.framework.exception
 * <p>
 * <br>
 */
public class ExceptionUtil {

    public static final String TAG = "ExceptionUtil";

    public static final String EXCEPTION_PATH = FileUtil.FILE_ROOT + "exceptionLog";

    private static final String BLOCK_SEPARATOR = "********** ********** ********** **********\n";

    // 当前异常写入的文件
    private String exceptionFileName;

    /**
     * True for any existing entry at that path, whether file or folder.
     */
    public static boolean isExceptionExist() {
        File file = new File(EXCEPTION_PATH);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The date is taken once here, so an instance kept past midnight keeps appending to the file
     * of the day it was created.
     */
    public ExceptionUtil() {
        // 每天一个txt
        exceptionFileName = Build.MODEL + "_" + DateUtil.getCurrent(DateUtil.FORMAT_DATE) + ".txt";
    }

    public void e(Throwable throwable) {
        StringBuffer txtBF = new StringBuffer();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PrintStream printStream = new PrintStream(bos);
            throwable.printStackTrace(printStream);
            byte[] data = bos.toByteArray();
            // If building the text throws, whatever was appended before the failure is still
            // written below.
            txtBF.append(getTerminalInfo());
            txtBF.append(new String(data));
            txtBF.append(BLOCK_SEPARATOR);
            printStream.close();
            bos.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }

        // 将数据写入文件中
        File file = new File(EXCEPTION_PATH);
        // If mkdirs fails, opening the stream below throws FileNotFoundException, which is only
        // logged.
        if (!isExceptionExist()) {
            file.mkdirs();
        }
        file = new File(file, exceptionFileName);
        try {
            // 追加写入,不覆盖
            try (FileOutputStream fos = new FileOutputStream(file, true)) {
                // getBytes uses the platform default charset, as does new String(data) above.
                fos.write(txtBF.toString().getBytes());
            }
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, e.toString());
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    private String getTerminalInfo() {
        String time = DateUtil.getCurrentTime();
        String model = Build.MODEL;
        String sdkName = Build.VERSION.SDK;
        String release = " " + Build.VERSION.RELEASE;
        String versionName = SystemManage.getVersionName(SGApplication.getContext());
        // Gives four newline-ended lines: 时间： with the time, 型号： with the model, SDK： with the API
        // level and release, and 版本号 with the version name.
        return "时间：" + time + "\n" + "型号：" + model + "\n" + "SDK：" + sdkName + release + "\n" + "版本号" + versionName + "\n";
    }

    /**
     * 功能：外部调用:清除掉异常日志文件
     */
    public static void clearException() {
        File file = new File(EXCEPTION_PATH);
        if (file.exists()) {
            // 目录非空时无法删除,先删除其中的日志文件
            File[] logFiles = file.listFiles();
            // listFiles returns null when the path is not a readable directory; in that case
            // nothing inside it is deleted.
            if (logFiles != null) {
                for (File logFile : logFiles) {
                    logFile.delete();
                }
            }
            file.delete();
        }
    }
}
