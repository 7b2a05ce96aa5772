package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/*
	Cara episod yang belum dimuat turun dimainkan: strim terus, atau muat turun dahulu
 */
public enum PlayMode {
	STREAM, DOWNLOAD
} //end PlayMode
