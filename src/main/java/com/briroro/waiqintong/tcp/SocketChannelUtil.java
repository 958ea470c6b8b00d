/*
 * Holds the single non-blocking TCP connection to Global.IP and Global.PORT and the selector it is
 * read through. getInstance builds it on first use, connects, sends an OAUTH frame and starts the
 * heartbeat and read threads. After that, other threads call the send methods while receive
 * decodes incoming bytes into BackstageService.messagebuffer. Frames are quoted-key JSON-like text
 * ending in the literal eof. When sendContent, sendLongContent or receive fails,
 * reConnectIfCurrent lets only the first thread that fails on a given connection close and reopen
 * it.
 */
package com.briroro.waiqintong.tcp;

import android.content.Context;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.services.BackstageService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class SocketChannelUtil {
	private static SocketChannelUtil socketUtil;
	/**
	 * volatile so threads see the channel that reConnect swaps in; methods copy it to a local
	 * first, so a failure is matched against the channel they actually used.
	 */
	private volatile SocketChannel socketChannel;
	private static Context ctx;
	private static final int OUTTIME = 10 * 1000;
	private volatile Selector selector;
	/**
	 * Decodes with the platform default charset and replaces bad input instead of throwing, while
	 * sendContent encodes as UTF-8.
	 */
	private final CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE);
	// Trailing bytes of an incomplete character, kept for the next read.
	private byte[] pending = new byte[0];

	/**
	 * synchronized so concurrent first calls create only one instance; only the Context from the
	 * first call is kept.
	 */
	public static synchronized SocketChannelUtil getInstance(Context ctxs) {
		if (null == socketUtil) {
			ctx = ctxs;
			Settings.setSettings(ctxs);
			socketUtil = new SocketChannelUtil();
			socketUtil.initialize();
			new HeadpackageThread(ctxs); // 启动心跳包发包线程
			new TCPClientReadThread(ctxs); // 启动读包线程
		}
		return socketUtil;
	}

	public boolean isConnected() {
		// Throws NullPointerException between closeConnect and the next initialize, while
		// socketChannel is null.
		return socketChannel.isConnected();
	}

	public void sendContent(String content) {
		SocketChannel channel = socketChannel;
		try {
			// 向服务器发送消息
			ByteBuffer buffer = ByteBuffer.wrap(content.getBytes("UTF-8"));
			// A non-blocking write may send only part of the buffer, so this loops until every
			// UTF-8 byte is out.
			while (buffer.hasRemaining()) {
				channel.write(buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reconnects only if the channel that failed is still the current one.
			reConnectIfCurrent(channel);
		}

	}
	
	public void sendLongContent(String content) {
		SocketChannel channel = socketChannel;
		try {
			int len = content.getBytes().length;
			
			ByteBuffer.allocate(len);
			// Encodes with the platform default charset, unlike the UTF-8 of sendContent.
			ByteBuffer buffer = ByteBuffer.wrap(content.getBytes());
			channel.write(buffer);
			
			System.out.println("----FFFF剩余缓冲区大小是:"+buffer.remaining());
			// 非阻塞通道一次可能写不完,循环写出剩余数据
			while (buffer.remaining() > 0) {
				Thread.sleep(10);
				channel.write(buffer);
				
				System.out.println("----剩余缓冲区大小是:"+buffer.remaining());
			}

		} catch (Exception e) {
			e.printStackTrace();
			reConnectIfCurrent(channel);
		}

	}

	public void sendHeadpackage() throws IOException{
		// Cleared before sending; the heartbeat thread reads it ten seconds later to decide
		// whether to reconnect.
		Global.IS_CONNECT_LINK = false;
		System.out.println("-------------准备发送心跳包数据到服务器");
		ByteBuffer bytebuf = ByteBuffer.wrap(("{'body':'','len':'0','id':'0','to':'0','date':'0','type':'KEEP_ALIVE','fm':'"
						+ Global.getImei() + "'}" + "eof").getBytes("UTF-8"));
		// Written once with no retry loop; an IOException goes back to the caller.
		socketChannel.write(bytebuf);
		System.out.println("-------------心跳包数据发生成功");
	}
	
	/**
	 * Acknowledges a received message by echoing the bid taken from it in an MSGOK frame; errors
	 * are printed and swallowed here, with no reconnect.
	 */
	public void sendMsgok(String result) throws IOException {
		try {
			// 回复bid
			String bid = JsonUtils.getString("bid", result);
			Settings.setSettings(ctx);
			// fm carries the terminal server id, or -1 if none was stored, while the OAUTH and
			// heartbeat frames use the IMEI.
			Long terminalId = Settings.getTerminalServerID();
			String headpackage = "{'body':'','len':'0','bid':'" + bid
					+ "','id':'0','to':'0','date':'0','type':'MSGOK','fm':'"
					+ terminalId + "'}" + "eof";

			// 向服务器发送消息
			System.out.println("-------------回复的消息是:" + headpackage);
			ByteBuffer bytebuf = ByteBuffer.wrap(headpackage.getBytes("UTF-8"));
			socketChannel.write(bytebuf);
			System.out.println("-------------回复BID成功");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void receive() {
		Selector current = selector;
		try {
			// select blocks until the registered channel is readable or the selector is woken or
			// closed.
			if (current.select() > 0) { // 检查是否有可用的通道
				ByteBuffer readBuffer = ByteBuffer.allocate(Global.PACKAGE_DATA_BUFFER_SIZE);
				for (SelectionKey sk : current.selectedKeys()) { // 迭代
					if (sk.isConnectable()) {
					}
					if (sk.isAcceptable()) {
					}
					// 检查套接字是否准备好读数据
					if (sk.isReadable()) {

						SocketChannel sc = (SocketChannel) sk.channel();

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						bos.write(pending, 0, pending.length);
						readBuffer.clear();
						int count;
						// Drains the channel until read returns 0 (nothing more for now) or -1
						// (peer closed), appending each chunk after the held-back pending bytes.
						while ((count = sc.read(readBuffer)) > 0) {
							byte[] f = readBuffer.array();
							bos.write(f, 0, count);
							readBuffer.clear();
						}
						if (bos.size() > 0) {
							// A character split between two reads is decoded once the next read
							// completes it.
							ByteBuffer in = ByteBuffer.wrap(bos.toByteArray());
							// Sized so all input fits: with a maxCharsPerByte of 1.0, 10 bytes get
							// room for 11 chars.
							CharBuffer out = CharBuffer.allocate((int) Math.ceil(bos.size() * (double) decoder.maxCharsPerByte()) + 1);
							// endOfInput is false, so a trailing partial character stays unread in
							// in; under UTF-8, 5 bytes ending with the first two bytes of a
							// three-byte character decode to 3 chars and leave 2 bytes.
							decoder.decode(in, out, false);
							// Keeps those leftover bytes to put in front of the next read.
							pending = new byte[in.remaining()];
							in.get(pending);
							out.flip();
							String msg = out.toString();
							System.out.println("-----------读取到的数据是:" + msg);
							StringBuffer cachedata = BackstageService.messagebuffer;
							cachedata.append(msg);
						}
						// End of stream is raised only after data read before it has been
						// buffered; the catch then reconnects.
						if (count < 0) {
							throw new IOException("connection closed");
						}
						sk.interestOps(SelectionKey.OP_READ);
					}
					// 从Selector中删除Key
					current.selectedKeys().remove(sk);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 断开连接,然后重新连接
			reConnectIfCurrent(current);
		}
	}

	/**
	 * 重连
	 */
	public synchronized void reConnect() {
		// Closes and reopens in one synchronized step; in between, socketChannel and selector are
		// null.
		closeConnect();
		initialize();

	}

	private synchronized void reConnectIfCurrent(Object current) {
		// Compares references, so a thread holding an old channel or selector does nothing once
		// another thread has reconnected; being synchronized, the check and the reconnect cannot
		// interleave with another reConnect.
		if (current == socketChannel || current == selector) {
			reConnect();
		}
	}

	public synchronized void closeConnect() {
		try {
			if (socketChannel != null) {
				socketChannel.close();
			}
			if (selector != null) {
				selector.close();
			}
			// Nulled only after both closes succeed; if a close throws, the old references stay.
			socketChannel = null;
			selector = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions are printed and not rethrown, so after a failed connect the fields can be half
	 * set, such as a channel with a null selector.
	 */
	private void initialize() {
		try {
			socketChannel = SocketChannel.open();
			socketChannel.configureBlocking(false);

			System.out.println("------------------调用Connect方法【前】的状态是:"
					+ socketChannel.isConnected());
			System.out.println("------------------IP地址是:" + Global.IP + ",端口是:"
					+ Global.PORT);

			socketChannel.connect(new InetSocketAddress(Global.IP, Global.PORT));

			System.out.println("------------------调用Connect方法【后】的状态是:"
					+ socketChannel.isConnected());

			// Polls every 20 ms until the non-blocking connect completes; if the connect fails,
			// finishConnect throws and the catch ends initialize.
			while (!socketChannel.finishConnect()) {
				Thread.sleep(20);
			}

			System.out.println("------------------链接成功之后的状态:"
					+ socketChannel.isConnected());
			selector = Selector.open();
			// Registered for reads only; receive selects on this selector.
			socketChannel.register(selector, SelectionKey.OP_READ);
			// 发送OAUTH认证
			ByteBuffer bytebuf = ByteBuffer
					.wrap(("{'body':'','len':'0','id':'0','to': '0','date':'0','type':'OAUTH','fm':'"
							+ Global.getImei() + "'}" + "eof").getBytes("UTF-8"));

			socketChannel.write(bytebuf);
			bytebuf.flip();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
