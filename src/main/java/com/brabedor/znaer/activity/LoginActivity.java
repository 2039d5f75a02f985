package com.brabedor.znaer.activity;

public class LoginActivity extends MySwipeBackActivity {
}
