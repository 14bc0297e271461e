/*
 * Connects the M2M push server to an Android UI Handler. The constructor starts a PushServer whose
 * callback turns each reply or timeout into a Message. A search result carries a parsed DevInfo,
 * and any other command carries a copy of its payload. Outgoing calls go straight to
 * PushServer.pushMsg, which tracks retries for each destination.
 */
package com.dh.iot;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.dh.m2m.DevInfo;
import com.dh.m2m.M2m;
import com.dh.m2m.M2mRcvCb;
import com.dh.m2m.PushServer;

import java.io.IOException;
import java.util.Arrays;

public class DeviceManager{
	PushServer m_pusher;
	public DeviceManager(String ip, int port, Handler uiHandler) throws IOException {
		// Assigned before the PushServer is created and started, since its threads may invoke the
		// callback at once; the field's null initializer runs before this body.
		m_uiHandler=uiHandler;
		m_pusher=new PushServer(ip, port,new M2mRcvCb() {
			
			@Override
			@SuppressLint("NewApi")
			public void receive_cb(long suid, byte cmd, byte[] buf,int len) {
				System.out.printf("DeviceManager rcv:%d\r\n",len);
				Message msg = new Message();
				if(cmd==M2m.M2M_CMD_DEV_SEARCH){
					DevInfo devinfo=new DevInfo();
					// from_buf needs at least 64 bytes and otherwise leaves uid at 0; PushServer.run
					// passes len 0 here when a search goes unanswered. arg1 carries its result, so 0
					// marks a found device and -2 a reply too short to read.
					msg.arg1=devinfo.from_buf(buf, len);
					
					msg.what=M2m.M2M_CMD_DEV_SEARCH;
					msg.obj=devinfo;
				}
				else{
					// A timed-out session of any other command arrives with len 0, so obj is an
					// empty array and arg1 is 0.
					byte[] tempbuf=Arrays.copyOf(buf, len);
					msg.what = M2m.M2M_CMD_DATA_TRANS;
					msg.arg1=len;
					msg.obj = tempbuf;
				}
				m_uiHandler.sendMessage(msg);
			}
		});
		m_pusher.start();
        
	}
	public void run(){
		
	}
	
	public void sendMsg(long  src, long dst, byte cmd, byte[] buf,int len) throws IOException{
		m_pusher.pushMsg(src, dst, cmd, buf, len, 10);
	}
	
	public void sendMsg(long  src, long dst, byte cmd, byte[] buf,int len, int retry_cnt) throws IOException{
		m_pusher.pushMsg(src, dst, cmd, buf, len, retry_cnt);
	}
	
	public void searchDevice(long uid, long duid) throws IOException{
		// Three retries. pushWorker keys search replies as UID_BROADCAST, so a reply ends the
		// session of a broadcast search.
		m_pusher.pushMsg(uid, duid, M2m.M2M_CMD_DEV_SEARCH, null, 0, 3);
	}
	
	public void searchDevice(long uid) throws IOException{
		searchDevice(uid, M2m.UID_BROADCAST);
	}
	
	public Handler m_uiHandler=null;
}
