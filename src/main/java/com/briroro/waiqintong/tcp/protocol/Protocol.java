package com.briroro.waiqintong.tcp.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

/**
 * 通信协议层
 * 
 *
 */
public interface Protocol {

	/**
	 * 处理接收到的客户端请求
	 * @param skey
	 * @throws IOException
	 */
	void handleAccept(SelectionKey skey) throws IOException ;	
	
	/**
	 * 处理客户端的读数据事件
	 * @param skey
	 * @throws IOException
	 */
	void handleRead(SelectionKey skey) throws IOException; 
	
	/**
	 * 处理客户端写
	 * @param skey
	 * @param bf
	 * @throws IOException
	 */
	void handlWrite(SelectionKey skey, ByteBuffer bf) throws IOException ;
	
}
