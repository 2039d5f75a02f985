package com.brabedor.znaer.activity.equipinfo;

import com.brabedor.znaer.activity.MySwipeBackActivity;

public class WhoFocusTaActivity extends MySwipeBackActivity {
}
