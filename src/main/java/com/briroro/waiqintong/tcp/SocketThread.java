/*
 * Reads a given selector on its own thread, started from the constructor, and appends received
 * text to BackstageService.messagebuffer while Global.WAIT_CHANGE_STATUS is true. Each ready key
 * gets one read into a buffer allocated once per select round, decoded with the platform default
 * charset. End of stream triggers a reconnect through SocketChannelUtil; other exceptions are
 * printed and the loop goes on.
 */
package com.briroro.waiqintong.tcp;

import android.content.Context;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.services.BackstageService;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * socket通道读取线程
 */
public class SocketThread implements Runnable {
	private Selector selector;
	private Context ctx;

	public SocketThread(Selector selector, Context ctx) {
		this.selector = selector;
		this.ctx = ctx;

		new Thread(this).start();
	}

	@Override
	public void run() {
		while (Global.WAIT_CHANGE_STATUS) {
			try {
				if (selector.select() > 0) { // 检查是否有可用的通道

					ByteBuffer bf = ByteBuffer.allocate(Global.PACKAGE_DATA_BUFFER_SIZE);

					Iterator<SelectionKey> it = selector.selectedKeys().iterator();
					while (it.hasNext()) { // 迭代
						SelectionKey sk = it.next();
						// Removed before handling so the next select does not report the key
						// again.
						it.remove();

						// 检查套接字是否准备好读数据
						if (sk.isReadable()) {
							SocketChannel sc = (SocketChannel) sk.channel();
							long bytesRead = sc.read(bf);
							 System.out.println("----------------读取到数据长度是:" +
							 bytesRead);
							// A count of -1 means the peer closed the stream; continue skips
							// decoding for this key.
							if (bytesRead == -1) {
								System.out.println("--------------Socket链接是被断开的");
								SocketChannelUtil.getInstance(ctx).reConnect();
								continue;
							}
							// flip limits the buffer to the bytes just read, so remain is their
							// count, and the loop copies that many bytes from the start of the
							// backing array.
							bf.flip();
							byte[] data = bf.array();
							int remain = bf.remaining();

							System.out.println("------------------数据有效位是:"
									+ remain);
							byte[] bateArray = new byte[remain];
							for (int i = 0; i < remain; i++) {
								bateArray[i] = data[i];
							}
							// Cleared so the next key in this round reads from position 0.
							bf.clear();

							String msg = new String(bateArray);
							System.out.println("----------------收到的字节长度是:"
									+ bateArray.length);
							System.out.println("----------------收到的数据内容是:"
									+ msg);
							// 把接收而来的数据存进缓冲区

							StringBuffer cachedata = BackstageService.messagebuffer;
							cachedata.append(msg);

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
