package com.briroro.waiqintong.tcp.protocol;

import android.content.Context;

import com.briroro.waiqintong.services.BackstageService;
import com.briroro.waiqintong.tcp.SocketChannelUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Client-side protocol that appends received text to the shared BackstageService buffer for
 * TCPClientReadThread to split into frames.
 */
public class ProtocolImpl implements Protocol{

	private Context ctx ;

	private final CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE) ;

	// Trailing bytes of an incomplete character, kept for the next read.
	private byte[] pending = new byte[0] ;
	
	public ProtocolImpl(Context context){
		this.ctx = context ;
	}

	public void handleAccept(SelectionKey skey) throws IOException {
		//这个事件,针对服务器端才关注，所以，这个方法不需要实现
	}

	
	//处理数据返回
	public void handleRead(SelectionKey skey) throws IOException {
		SocketChannel clientChannel = (SocketChannel) skey.channel();
		// The key's attachment must be a heap ByteBuffer, since array() is read directly below.
		ByteBuffer bf = (ByteBuffer) skey.attachment();
		System.out.println("-------------有新的数据到达");
		// clear() discards anything left from the previous read; every read starts at index 0.
		bf.clear();
		if(clientChannel.read(bf)  != -1){
        	bf.flip() ;
        	byte[] data = bf.array() ;
        	int remain = bf.remaining() ;
        	// Only the bytes from this read are copied; the rest of the backing array may hold
        	// older data.
        	byte[] bateArray = new byte[remain] ;
        	for(int i=0;i<remain;i++){
        		bateArray[i] = data[i] ;
        	}
        	// Bytes are decoded with the platform charset; an incomplete trailing character is kept
        	// until the next read completes it.
        	byte[] input = new byte[pending.length + remain] ;
        	System.arraycopy(pending, 0, input, 0, pending.length) ;
        	System.arraycopy(bateArray, 0, input, pending.length, remain) ;
        	ByteBuffer in = ByteBuffer.wrap(input) ;
        	CharBuffer out = CharBuffer.allocate((int) Math.ceil(input.length * (double) decoder.maxCharsPerByte()) + 1) ;
        	decoder.decode(in, out, false) ;
        	pending = new byte[in.remaining()] ;
        	in.get(pending) ;
        	out.flip() ;
        	String msg = out.toString() ;
        	System.out.println("----------------收到的字节长度是:"+bateArray.length);
        	System.out.println("----------------收到的数据内容是:"+msg);
        	BackstageService.messagebuffer.append(msg) ;
			skey.interestOps( SelectionKey.OP_READ | SelectionKey.OP_WRITE);
		}else{
			//连接已断开，重新连接
			pending = new byte[0] ;
			decoder.reset() ;
			SocketChannelUtil.getInstance(ctx).reConnect() ;
		}
	}
	
	//服务器端写数据 ,针对客户端，不需要实现
	public void handlWrite(SelectionKey skey, ByteBuffer bf) throws IOException {
		
	}
}
