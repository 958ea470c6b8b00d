/*
 * Test screen with two buttons for exercising messaging by hand. The first broadcasts a
 * "send_message_to_server" intent carrying a sample work-log request string that ends in eof; the
 * second saves a sample unread work-log message group straight into the local database.
 */
package com.briroro.waiqintong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.vo.MessageGroup;

public class TestActivity extends BaseActivity {

	private DBService dbService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setView(R.layout.test);
		setTitleBar("", "测试发送数据", "");
		dbService=new DBService(this);

        Button btn = (Button) findViewById(R.id.startBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent mIntent = new Intent("send_message_to_server");
                // name is put as an int and value as a String, so a receiver must read them with
                // matching types.
                mIntent.putExtra("name",1);
                mIntent.putExtra("value", "{'body': '工作日志ID', 'len': 18, 'id': '唯一ID', 'to': '11', 'date': '2012-03-08 17:54:45.909000', 'type':'WORKLOG_REQ' , 'fm': '13'}eof");
                sendBroadcast(mIntent);
            }
        });

        
        Button inbtn = (Button) findViewById(R.id.insertBtn);
        inbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            
                // Each save is bracketed by open and close; close sits in finally, so it runs even
                // when building or saving the group throws.
                dbService.open();
    			try{
    				//保存聊天会话信息
    				MessageGroup m=new MessageGroup();
    				m.setType("WORKLOG");
    				m.setCreatetime("2012-10-11 12:23:43");
    				m.setLastContent("李明新建工作日志待您批阅");
    				m.setNoread(1);
    				dbService.saveMessageGroup(m);
    			}catch(Exception e){
    				e.printStackTrace();
    			}finally{
    				dbService.close();
    			}
 
            }
        });

}
}
