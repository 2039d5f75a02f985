package com.brabedor.imobile.client;

/**
 * 一次完整的请求session
 */
public class Session {
}
