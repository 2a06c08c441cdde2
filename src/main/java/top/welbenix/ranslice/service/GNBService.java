package top.welbenix.ranslice.service;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import protocol.Action;
import protocol.Info;

import top.welbenix.ranslice.utils.ConnStatusEnum;

@Service
public class GNBService {

	@Autowired
	public Resources res;// 全局资源

	public String getAllSlices() throws Exception {
		if (res.connStatusEnum.equals(ConnStatusEnum.CONNECTED)) {
			OutputStream outputStream = res.restSocketConn.getOutputStream();
			InputStream inputStream = res.restSocketConn.getInputStream();
			Action.RpcRequest.Builder rpcRequestBuilder = Action.RpcRequest.newBuilder();
			rpcRequestBuilder.setResourceAction(Action.RpcRequest.ResourceActionEnum.SLICE_GET_ALL);
			Action.RpcRequest rpcRequest = rpcRequestBuilder.build();
			outputStream.write(rpcRequest.toByteArray());
			byte[] buf = new byte[1024];
			int len = inputStream.read(buf);
			byte[] buf1 = new byte[len];
			System.arraycopy(buf, 0, buf1, 0, len);
			Action.RpcResponse rpcResponse = null;
			try {
				rpcResponse = Action.RpcResponse.parseFrom(buf1);
				res.setRpcResponseGetAll(rpcResponse);
				String jsonObject = JsonFormat.printer().print(rpcResponse);
				return jsonObject;
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String createSlice(int sliceID, int resAll) throws IOException {
		if (res.connStatusEnum.equals(ConnStatusEnum.CONNECTED)) {
			Action.RpcRequest.Builder rpcRequestBuilder = Action.RpcRequest.newBuilder();
			Action.SliceInfoCreateMessage.Builder sliceInfoCreateMessageBuilder = Action.SliceInfoCreateMessage
					.newBuilder();
			Info.SliceInfo.Builder sliceInfoBuilder = Info.SliceInfo.newBuilder();
			sliceInfoBuilder.setSliceID(sliceID);
			sliceInfoBuilder.setResourceAllocation(resAll);
			rpcRequestBuilder.setResourceAction(Action.RpcRequest.ResourceActionEnum.SLICE_CREATE);
			sliceInfoCreateMessageBuilder.setSliceCreated(sliceInfoBuilder);
			rpcRequestBuilder.setSliceInfoCreateMessage(sliceInfoCreateMessageBuilder);
			Action.RpcRequest rpcRequest = rpcRequestBuilder.build();
			OutputStream outputStream = res.restSocketConn.getOutputStream();
			InputStream inputStream = res.restSocketConn.getInputStream();
			outputStream.write(rpcRequest.toByteArray());
			byte[] buf = new byte[1024];
			int len = inputStream.read(buf);
			byte[] buf1 = new byte[len];
			System.arraycopy(buf, 0, buf1, 0, len);
			Action.RpcResponse rpcResponse = null;
			String jsonObject = null;
			try {
				rpcResponse = Action.RpcResponse.parseFrom(buf1);
				jsonObject = JsonFormat.printer().print(rpcResponse);

				return jsonObject;
			} catch (InvalidProtocolBufferException e) {
			}
		}
		return null;
	}

	public String updateSlice(int sliceID, int resAll) throws IOException {
		if (res.connStatusEnum.equals(ConnStatusEnum.CONNECTED)) {
			Action.RpcRequest.Builder rpcRequestBuilder = Action.RpcRequest.newBuilder();
			Action.SliceInfoUpdateMessage.Builder sliceInfoUpdateMessageBuilder = Action.SliceInfoUpdateMessage
					.newBuilder();
			Info.SliceInfo.Builder sliceInfoBuilder = Info.SliceInfo.newBuilder();
			sliceInfoBuilder.setSliceID(sliceID);
			sliceInfoBuilder.setResourceAllocation(resAll);
			rpcRequestBuilder.setResourceAction(Action.RpcRequest.ResourceActionEnum.SLICE_UPDATE);
			sliceInfoUpdateMessageBuilder.setSliceUpdated(sliceInfoBuilder);
			rpcRequestBuilder.setSliceInfoUpdateMessage(sliceInfoUpdateMessageBuilder);
			Action.RpcRequest rpcRequest = rpcRequestBuilder.build();
			OutputStream outputStream = res.restSocketConn.getOutputStream();
			InputStream inputStream = res.restSocketConn.getInputStream();
			outputStream.write(rpcRequest.toByteArray());
			byte[] buf = new byte[1024];
			int len = inputStream.read(buf);
			byte[] buf1 = new byte[len];
			System.arraycopy(buf, 0, buf1, 0, len);
			Action.RpcResponse rpcResponse = null;
			String jsonObject = null;
			try {
				rpcResponse = Action.RpcResponse.parseFrom(buf1);
				jsonObject = JsonFormat.printer().print(rpcResponse);

				return jsonObject;
			} catch (InvalidProtocolBufferException e) {
			}
		}
		return null;
	}

	public String deleteSlice(int sliceID) throws IOException {
		if (res.connStatusEnum.equals(ConnStatusEnum.CONNECTED)) {
			Action.RpcRequest.Builder rpcRequestBuilder = Action.RpcRequest.newBuilder();
			Action.SliceInfoDeleteMessage.Builder sliceInfoDeleteMessageBuilder = Action.SliceInfoDeleteMessage
					.newBuilder();
			Info.SliceInfo.Builder sliceInfoBuilder = Info.SliceInfo.newBuilder();
			sliceInfoBuilder.setSliceID(sliceID);
			sliceInfoBuilder.setResourceAllocation(0);
			rpcRequestBuilder.setResourceAction(Action.RpcRequest.ResourceActionEnum.SLICE_DELETE);
			sliceInfoDeleteMessageBuilder.setSliceDeleted(sliceInfoBuilder);
			rpcRequestBuilder.setSliceInfoDeleteMessage(sliceInfoDeleteMessageBuilder);
			Action.RpcRequest rpcRequest = rpcRequestBuilder.build();
			OutputStream outputStream = res.restSocketConn.getOutputStream();
			InputStream inputStream = res.restSocketConn.getInputStream();
			outputStream.write(rpcRequest.toByteArray());
			byte[] buf = new byte[1024];
			int len = inputStream.read(buf);
			byte[] buf1 = new byte[len];
			System.arraycopy(buf, 0, buf1, 0, len);
			Action.RpcResponse rpcResponse = null;
			String jsonObject = null;
			try {
				rpcResponse = Action.RpcResponse.parseFrom(buf1);
				jsonObject = JsonFormat.printer().print(rpcResponse);

				return jsonObject;
			} catch (InvalidProtocolBufferException e) {
			}
		}
		return null;
	}

	public String moveUE(int UE_ID, int sliceID) throws IOException {
		if (res.connStatusEnum.equals(ConnStatusEnum.CONNECTED)) {
			Action.RpcRequest.Builder rpcRequestBuilder = Action.RpcRequest.newBuilder();
			Action.UEMOVEMessage.Builder ueMoveMessage = Action.UEMOVEMessage.newBuilder();
			Info.SliceInfo.Builder sliceInfoBuilder = Info.SliceInfo.newBuilder();
			ueMoveMessage.setSliceId(sliceID);
			ueMoveMessage.setUEId(UE_ID);
			rpcRequestBuilder.setResourceAction(Action.RpcRequest.ResourceActionEnum.UE_MOVE);
			rpcRequestBuilder.setUeMoveMessage(ueMoveMessage);
			Action.RpcRequest rpcRequest = rpcRequestBuilder.build();
			OutputStream outputStream = res.restSocketConn.getOutputStream();
			InputStream inputStream = res.restSocketConn.getInputStream();
			outputStream.write(rpcRequest.toByteArray());
			byte[] buf = new byte[1024];
			int len = inputStream.read(buf);
			byte[] buf1 = new byte[len];
			System.arraycopy(buf, 0, buf1, 0, len);
			Action.RpcResponse rpcResponse = null;
			String jsonObject = null;
			try {
				rpcResponse = Action.RpcResponse.parseFrom(buf1);
				jsonObject = JsonFormat.printer().print(rpcResponse);

				return jsonObject;
			} catch (InvalidProtocolBufferException e) {
			}
		}
		return null;
	}

}
