package com.brabedor.znaer.activity;

public class MoreActivity extends MySwipeBackActivity {
}
