package com.brabedor.znaer.zxing;

import com.brabedor.znaer.activity.MySwipeBackActivity;

public class CaptureActivity extends MySwipeBackActivity {
}
