package com.rentanix.adlib.platform;

/**
 * Retry waits in seconds, from 10 up to 300.
 */
public final class NetworkConfig {
	/** 네트워크 오류 뒤 다시 요청하기까지 기다리는 초 (오류가 반복될수록 다음 단계) */
	public static final int[] NETWORK_INTERVAL = { 10, 30, 60, 180, 300 };
}
