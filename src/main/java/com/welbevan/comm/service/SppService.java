/*
 * Keeps a classic Bluetooth RFCOMM link to one device for BluetoothLeService: it opens the socket,
 * writes commands and polls for replies. The constructor starts three endless threads that share
 * the streams and the status fields. One thread drains the input stream and hands each chunk, with
 * the current readType, to serviceUtils.decodeByte. One sends the $a, $b and $c queries on a
 * timer, and one reconnects or closes a dropped link depending on the auto-reconnect setting. A
 * reply is tied to a command only by timing and readType, and connection state is kept on contex
 * and announced through broadcastUpdate.
 */
package com.welbevan.comm.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.welbevan.comm.CmdConstants;
import com.welbevan.comm.monitor.StringCoder;
import com.welbevan.comm.utils.DataHelper;
import com.welbevan.comm.utils.IBeaconsUtils;
import com.welbevan.comm.utils.StringUtils;
import com.welbevan.comm.vo.Power;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * service for SPP BlueTooth
 */
public class SppService implements BuleContanst{
	private final static String TAG = SppService.class.getSimpleName();
	private DataHelper dataHelper;
	BluetoothDevice selectDevice = null;
	BluetoothSocket clientSocket = null;
	OutputStream os = null;
	InputStream inputStream = null;
	UUID MY_UUID;
	/**
	 * Owning service; this class reads and writes its device address, ble flag, auto-reconnect
	 * setting, adapter and device list.
	 */
	BluetoothLeService contex;
	/* 控制蓝牙写多条命令 */
	private volatile boolean lock=false;
	/* 控制蓝牙写和读状态*/
	private volatile int status=CmdConstants.STATUS_FAILURE;
	/**
	 * Tells decodeByte which query the incoming bytes answer: 1, 2 and 3 for $a, $b and $c, and 0
	 * for none.
	 */
	private volatile int readType=0;
	/**
	 * The threads start before any socket exists and idle until conScoket sets the streams; none
	 * of them ever exits.
	 */
	protected SppService(UUID uuid,BluetoothLeService contex){
		dataHelper=new DataHelper(contex);
    	MY_UUID=uuid;
    	this.contex=contex;
    	this.reviceData();
    	this.readData();
    	this.autoCon();
    };
    /**
     * 自动重连
     */
    protected void autoCon(){
    	new Thread(){

			@Override
			public void run() {
				// Time the last reconnect attempt ended; 0 means no dropped link is being retried.
				long lastCon=0;
				while(true){
					// Acts only in classic mode, with a socket that exists but is not connected,
					// while an address is still remembered.
					if(contex.isAutoCon()  && !contex.ble && clientSocket != null && !clientSocket.isConnected() && StringUtils.isNotBlank(contex.mBluetoothDeviceAddress)){
						// If more than 30 minutes (1,800,000 ms) passed since the previous
						// attempt, disCon clears the address, so the next pass takes the final
						// branch.
						if(lastCon>0 && (System.currentTimeMillis()-lastCon)>30*60*1000){
							disCon();
							continue;
						}
						// Blocks this thread for the whole attempt, which can include the 30 s
						// bonding wait in connSppBule.
						connSppBule(contex.mBluetoothDeviceAddress,"123456",contex);
						lastCon=System.currentTimeMillis();
					}else if(!contex.isAutoCon()  && !contex.ble && clientSocket != null && !clientSocket.isConnected()  && StringUtils.isNotBlank(contex.mBluetoothDeviceAddress)){
						// With auto-reconnect off, the dropped link is closed and the address
						// cleared, so this branch does not repeat.
						disCon();
					}else{
						lastCon=0;
					}
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			}
    	}.start();
    }
    /**
     * run recive data
     */
    protected  void reviceData(){
    	new Thread(){
			@Override
			public void run() {
				while(true){
					if(inputStream!=null){
						try {
							// available() counts only the bytes buffered right now, so a reply
							// split across polls reaches decodeByte as separate chunks with the
							// same readType.
							int size = inputStream.available();
							if(size>0){
								byte[] b=new byte[size];
								inputStream.read(b);
								Log.i(TAG, "recive<===" + StringCoder.bytesToHexString(b, " "));
								// Any incoming bytes count as the reply, which ends the wait loop
								// in sendData.
								status=CmdConstants.STATUS_SUCCESS;
								contex.serviceUtils.decodeByte(b,readType);
							}
						} catch (Exception e) {
							// Errors such as a closed stream are only logged, so the thread keeps
							// polling.
							e.printStackTrace();
						}
					}
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					   e.printStackTrace();
					}
				}
			}
    	}.start();
    		
    }
    /**
     * 定时自动读取数据
     */
    protected void readData(){
    	 new Thread(){
         		public void run() {
         			while(true){
         				 try { 
         				if(os!=null){
         						// Each query sets readType before sending, so the receive thread
         						// can match the reply. sendData blocks up to about 2 s per
         						// command. The cycle holds the monitor, so no command is sent
         						// while readType names a query.
         						synchronized (SppService.this) {
         						readType=0x01;
         						sendData("$a".getBytes("UTF-8"));
         						readType=0x02;
         						sendData("$b".getBytes("UTF-8"));
         						readType=0x03;
         						sendData("$c".getBytes("UTF-8"));
         						readType=0x00;
         						}
         						try {
         							// The interval is in seconds; for example 5 gives 5000 ms,
         							// plus the 100 ms below. The sleep is outside the monitor, so
         							// control can run between cycles.
         							Thread.sleep(contex.getReadInveral()*1000);
								} catch (Exception e) {
									e.printStackTrace();
								}
         					}
         				 } catch (UnsupportedEncodingException e) {
         					e.printStackTrace();
         				}
         				try {
         					Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
         			}
        		 	}
         }.start();
    }

    /**
     * 蓝牙写数据
     * @param data
     * @return
     */
    protected synchronized int control(byte[] data){
    	   		// After a control write that got a reply, $b is sent again to refresh the values
    	   		// the command changed; readType 2 has its reply decoded as a $b reply. The method
    	   		// holds the monitor, so a read cycle can't change readType in between.
    	   		int result=sendData(data);
				// Busy, timeout and failure results are returned without the refresh.
				if(result==CmdConstants.STATUS_SUCCESS){
						try {
							readType=0x02;
							sendData("$b".getBytes("UTF-8"));
							readType=0x00;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
				}
				return result;
    	
    }
    /**
     * 蓝牙写数据 单次操作
     * lock为true 设备忙,返回4
     * 写入异常返回2
     * 否则返回当前状态(收到回复为1)
     * @param data
     * @return
     */
    protected  int sendData(byte[] data){
		// If another command is in flight, return STATUS_USED at once instead of queueing behind
		// the monitor.
		if(lock){
			return CmdConstants.STATUS_USED;
		}
		synchronized (this) {
			setLock(true);
			try {
				// STATUS_TIME_OUT means sent and waiting. The receive thread overwrites it, and the
				// loop polls 20 times 100 ms, about 2 s, before giving up.
				status=CmdConstants.STATUS_TIME_OUT;
				// Write errors are handled inside writeData, so only interrupts or unchecked
				// errors reach the catch below.
				writeData(data);
				int i=0;
				while(i<20){
					Thread.sleep(100);
					if(status==CmdConstants.STATUS_TIME_OUT){
						i++;
					}else{
						// Normally STATUS_SUCCESS, set by the receive thread.
						return status;
					}
				}
            }catch(Exception e){
            	return CmdConstants.STATUS_FAILURE;
            }finally{
            	// Runs on every exit path, so later sends are not refused as busy.
            	setLock(false);
            }
			// On timeout this is still STATUS_TIME_OUT, so callers see no reply.
			return status;
		}
    }
    /**
     * 断开连接
     */
    protected void disCon(){
		try {
			// Clearing the address first makes autoCon's checks fail, so no reconnect follows.
			this.contex.mBluetoothDeviceAddress="";
			 contex.broadcastUpdate("DEVICE.ACTION_GATT_DISCONNECTED");
			if(inputStream!=null){
				inputStream.close();
				inputStream=null;
			}
			if(os!=null){
				os.close();
				os=null;
			}
			// The socket object is kept, not set to null, so isConnected reports false afterwards.
			if (clientSocket != null) {
			clientSocket.close();
			}
		} catch (Exception e) {
		}
    }
    /**
     * 自动断开连接
     */
    protected void autoDisConn(){
		// Unlike disCon, this keeps the address so autoCon can reconnect; only when auto-reconnect
		// is off does it also clear the address through disCon.
		try {
			 contex.broadcastUpdate("DEVICE.ACTION_GATT_DISCONNECTED");
			if(inputStream!=null){
				inputStream.close();
				inputStream=null;
			}
			if(os!=null){
				os.close();
				os=null;
			}
			if (clientSocket != null) {
			clientSocket.close();
			}
			if(!contex.isAutoCon()){
				disCon();
			}
		} catch (Exception e) {
		}
    }
   
    /**
     * On a write error it tries one reconnect to the stored address, and if that fails it closes
     * the link with autoDisConn.
     */
    private void writeData(byte[] data){
    	if(contex.getmBluetoothAdapter().isDiscovering()){
    		contex.getmBluetoothAdapter().cancelDiscovery();
    	}
    	selectDevice = contex.getmBluetoothAdapter().getRemoteDevice(contex.mBluetoothDeviceAddress);
		try {
    		// With no output stream nothing is sent, and sendData polls until it returns
    		// STATUS_TIME_OUT unless other bytes arrive.
    		if(null!=os){
						Log.i(TAG, "send===>" + StringCoder.bytesToHexString(data, " "));
						os.write(data);
    				}
		} catch (IOException e) {
			e.printStackTrace();
			if(!conScoket(contex.mBluetoothDeviceAddress)){
				autoDisConn();
			}
		}
    	
    }
 
    /**
     * 建立socket连接
     * @param devAdd
     * @return
     */
    protected boolean conScoket(String devAdd){
    	 // Discovery is cancelled first because an ongoing inquiry slows down the RFCOMM connect.
    	 if(contex.getmBluetoothAdapter().isDiscovering())
    		 contex.getmBluetoothAdapter().cancelDiscovery(); 
    	 selectDevice = contex.getmBluetoothAdapter().getRemoteDevice(devAdd);
    	try {
    		 // Old streams and socket are closed before the new socket replaces them.
    		 if(null!=inputStream)
                 inputStream.close();
    		 if(null!=os)
                 os.close();
    		  if (null!=clientSocket)
                  clientSocket.close();
    		 clientSocket = selectDevice.createRfcommSocketToServiceRecord(MY_UUID);
			 // Blocks until connected or throws IOException, which makes the method return false.
			 clientSocket.connect();
			  os = clientSocket.getOutputStream();
			  inputStream = clientSocket.getInputStream();
			  boolean result=clientSocket.isConnected();
			  // Marks the link as classic, stores the address and broadcasts the connected event.
			  if(result){
				  this.contex.ble=false;
				  this.contex.mBluetoothDeviceAddress=devAdd;
				  contex.broadcastUpdate("DEVICE.ACTION_GATT_CONNECTED");
			  }
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
    }
    
    /**
     * Reports the socket state only; false before the first connection.
     */
    protected boolean isConn(){
    	if(clientSocket != null){
    		return clientSocket.isConnected();
		}
    	return false;
    }
  
    /**
     * 经典蓝牙连接
     * @param devAdd
     * @param pin
     * @param service
     * @return
     */
    protected  boolean connSppBule(String devAdd,String pin,BluetoothLeService service) {
    	if(contex.mBluetoothDeviceAddress.equals("")){
    		disCon();//防止socket得不到释放
    	}else{
    		autoDisConn();//保留设备地址以便重连
    	}
    	BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    	mAdapter.cancelDiscovery();
    	if(!mAdapter.isEnabled()){
        	// enable() returns before the adapter is on, so the calls below may run while it is
        	// still off.
        	mAdapter.enable();
        }
    	 if (!BluetoothAdapter.checkBluetoothAddress(devAdd)) { 
         	Log.d("mylog","devAdd un effient!");
         }
    	// A device that is already bonded is connected at once.
    	if(mAdapter.getRemoteDevice(devAdd).getBondState() == BluetoothDevice.BOND_BONDED){
    		return conScoket(devAdd);
    	}else{
    		///PAIR
	    	try {
	        	if(mAdapter.isEnabled())
	        		mAdapter.startDiscovery();
	        	else
	        		mAdapter.enable();
	        	int i=0;
	 	        // This only waits, up to 300 × 100 ms = 30 s, for the address to show up among the
	 	        // bonded devices, then connects; otherwise it returns false.
	 	        while(i<300){
	        		for(BluetoothDevice device:mAdapter.getBondedDevices()){
	 	        		if(device.getAddress().equals(devAdd)){
	 	        			return conScoket(devAdd);
	 	        		}
	 	        	}
	 	        	Thread.sleep(100);
	 	        	i++;
	        	}
    		} catch (Exception e) {
    			Log.d("mylog","setPiN failed!");
    			e.printStackTrace();
    		} 
	        return false;
    	}
    }
    
    public void scan(){
    	IntentFilter filter=new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Only ACTION_FOUND is filtered, so the finished branch never fires here. A registration
        // from an earlier call is dropped first.
        try {
            contex.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
        }
        contex.registerReceiver(mReceiver, filter);
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }
    public void stopScan(){
    	if(contex.getmBluetoothAdapter().isDiscovering()){
    		contex.getmBluetoothAdapter().cancelDiscovery();
    	}
    }
    /* 广播接收器 */
    private BroadcastReceiver mReceiver=new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                 String action=intent.getAction();
                 if(action.equals(BluetoothDevice.ACTION_FOUND)){
                    BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The result may be null; addDevice ignores it.
                    Power power = IBeaconsUtils.fromScanData(device); 
                    addDevice(power);
                }else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){}
            }
        };
        /**
         * Devices are matched by bluetoothAddress, so a device found again is not added twice.
         */
        private void addDevice(Power device){
			if(device==null){
				return;
			}
        	boolean flag=false;
			for(int i =0;i<contex.mLeDevices.size();i++){
				if(contex.mLeDevices.get(i).bluetoothAddress.equals(device.bluetoothAddress)){
					flag = true;
					break;
				}
			}
			if(!flag){
				contex.mLeDevices.add(device);
			}
			// Broadcast on every found event, duplicates included.
			contex.broadcastUpdate("DEVICE.LIST");
		}
		protected  int getStatus() {
			return status;
		}
		/**
		 * The setters are synchronized on the same monitor that sendData and control hold.
		 */
		protected synchronized void setStatus(int status) {
			this.status = status;
		}
		protected boolean isLock() {
			return lock;
		}
		protected synchronized void setLock(boolean lock) {
			this.lock = lock;
		}
	
}
