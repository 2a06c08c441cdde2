/*
 * Holds process-wide connection state: the gNodeB socket and its streams, a separate socket for
 * REST-driven requests, the connection status, and a cache of the last slice list with its UEs.
 */
package top.welbenix.ranslice.service;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

import protocol.Action;
import protocol.Info;

import top.welbenix.ranslice.utils.ConnStatusEnum;

@Component
public class Resources {
	public int loop;
	public Socket gnbSocketConn;// gnb的连接端口
	
	public Socket restSocketConn;// rest的连接端口
	public Action.RpcResponse rpcResponseGetAll;
	public int connectedUENum;
	public HashMap<Integer, Info.UEInfo> connectedUEList = new HashMap<Integer, Info.UEInfo>();
	public OutputStream gnbOutStream;
	public InputStream gnbInStream;
	public ConnStatusEnum connStatusEnum;
	
	/**
	 * Sets the UE count to the sum of each slice's UENum, so slices with 2 and 3 UEs give 5. A UE
	 * is added to connectedUEList only when its ID is new, so the first-seen entry is kept and
	 * entries are never removed here.
	 */
	public Action.RpcResponse setRpcResponseGetAll(Action.RpcResponse rpcResponseGetAllp) {
		int num = 0;
		List<Info.SliceInfo> sliceInfoList = rpcResponseGetAllp.getSliceInfoGetAllResponse().getSlicesList();
		for (Info.SliceInfo e : sliceInfoList) {
			num += e.getUENum();
			if(e.getUENum()>0) {
				List<Info.UEInfo> UEList = e.getUEListList();
				for (Info.UEInfo ue : UEList) {	
					if(!this.connectedUEList.containsKey(ue.getUEID())) {
						this.connectedUEList.put(ue.getUEID(), ue);
					}
				}
			}
			
		}
		this.connectedUENum = num;
		this.rpcResponseGetAll = rpcResponseGetAllp;
		return this.rpcResponseGetAll;
	}

	
}
