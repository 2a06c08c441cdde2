/*
 * Turns slice and UE-move commands into protobuf RpcRequest messages and writes their raw bytes,
 * with no length prefix, onto the REST socket held in Resources. It then reads one reply back and
 * renders it as JSON. Each public method checks the shared status first and returns null without
 * touching the socket unless it is CONNECTED. All public methods are synchronized on this single
 * instance, so only one write-then-read exchange runs at a time and one request's reply cannot be
 * read by another.
 */
package top.welbenix.ranslice.service;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;

import java.io.EOFException;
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

	/**
	 * Shared singleton holding the sockets, the connection status and the last get-all snapshot;
	 * the same instance is injected into AsyncService.
	 */
	@Autowired
	public Resources res;// 全局资源

	// 应答没有长度前缀：RpcResponse 只有长度定界的字段 1，读过其标签与长度后读满内容
	private Action.RpcResponse readResponse(InputStream inputStream) throws IOException {
		// The first byte is the field tag; only end of stream (-1) is checked, and the tag value
		// itself is never compared.
		if (inputStream.read() < 0) {
			throw new EOFException("gNodeB closed the connection");
		}
		// Decodes the varint length, using the byte just read as its first byte; for example,
		// bytes 0x96 0x01 give 22 + 1×128 = 150.
		int size = CodedInputStream.readRawVarint32(inputStream.read(), inputStream);
		byte[] sliceInfoGetAllResponse = inputStream.readNBytes(size);
		// readNBytes returns fewer bytes only when the stream ends first, so a short array means
		// the peer closed partway through the reply.
		if (sliceInfoGetAllResponse.length < size) {
			throw new EOFException("gNodeB closed the connection");
		}
		// The body is always parsed as a SliceInfoGetAllResponse and placed in that field, so
		// replies to create, update, delete and move are decoded through the same message type.
		return Action.RpcResponse.newBuilder()
				.setSliceInfoGetAllResponse(Action.SliceInfoGetAllResponse.parseFrom(sliceInfoGetAllResponse)).build();
	}

	public synchronized String getAllSlices() throws Exception {
		if (res.connStatusEnum.equals(ConnStatusEnum.CONNECTED)) {
			OutputStream outputStream = res.restSocketConn.getOutputStream();
			InputStream inputStream = res.restSocketConn.getInputStream();
			Action.RpcRequest.Builder rpcRequestBuilder = Action.RpcRequest.newBuilder();
			rpcRequestBuilder.setResourceAction(Action.RpcRequest.ResourceActionEnum.SLICE_GET_ALL);
			Action.RpcRequest rpcRequest = rpcRequestBuilder.build();
			outputStream.write(rpcRequest.toByteArray());
			Action.RpcResponse rpcResponse = null;
			try {
				rpcResponse = readResponse(inputStream);
				// Stores the parsed reply in Resources, which recounts connected UEs and adds
				// newly seen ones to the shared UE map.
				res.setRpcResponseGetAll(rpcResponse);
				String jsonObject = JsonFormat.printer().print(rpcResponse);
				return jsonObject;
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return null;
	}

	/**
	 * The slice ID and allocation are placed unchecked into one SliceInfo nested in a
	 * SliceInfoCreateMessage.
	 */
	public synchronized String createSlice(int sliceID, int resAll) throws IOException {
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
			Action.RpcResponse rpcResponse = null;
			String jsonObject = null;
			// Unlike getAllSlices, this reply is only returned and not stored in Resources, so the
			// UE count and UE map change only on the next get-all.
			rpcResponse = readResponse(inputStream);
			jsonObject = JsonFormat.printer().print(rpcResponse);

			return jsonObject;
		}
		return null;
	}

	public synchronized String updateSlice(int sliceID, int resAll) throws IOException {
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
			Action.RpcResponse rpcResponse = null;
			String jsonObject = null;
			rpcResponse = readResponse(inputStream);
			jsonObject = JsonFormat.printer().print(rpcResponse);

			return jsonObject;
		}
		return null;
	}

	public synchronized String deleteSlice(int sliceID) throws IOException {
		if (res.connStatusEnum.equals(ConnStatusEnum.CONNECTED)) {
			Action.RpcRequest.Builder rpcRequestBuilder = Action.RpcRequest.newBuilder();
			Action.SliceInfoDeleteMessage.Builder sliceInfoDeleteMessageBuilder = Action.SliceInfoDeleteMessage
					.newBuilder();
			Info.SliceInfo.Builder sliceInfoBuilder = Info.SliceInfo.newBuilder();
			sliceInfoBuilder.setSliceID(sliceID);
			// Delete always sends a resource allocation of 0 alongside the slice ID.
			sliceInfoBuilder.setResourceAllocation(0);
			rpcRequestBuilder.setResourceAction(Action.RpcRequest.ResourceActionEnum.SLICE_DELETE);
			sliceInfoDeleteMessageBuilder.setSliceDeleted(sliceInfoBuilder);
			rpcRequestBuilder.setSliceInfoDeleteMessage(sliceInfoDeleteMessageBuilder);
			Action.RpcRequest rpcRequest = rpcRequestBuilder.build();
			OutputStream outputStream = res.restSocketConn.getOutputStream();
			InputStream inputStream = res.restSocketConn.getInputStream();
			outputStream.write(rpcRequest.toByteArray());
			Action.RpcResponse rpcResponse = null;
			String jsonObject = null;
			rpcResponse = readResponse(inputStream);
			jsonObject = JsonFormat.printer().print(rpcResponse);

			return jsonObject;
		}
		return null;
	}

	/**
	 * Takes the UE ID first and the slice ID second.
	 */
	public synchronized String moveUE(int UE_ID, int sliceID) throws IOException {
		if (res.connStatusEnum.equals(ConnStatusEnum.CONNECTED)) {
			Action.RpcRequest.Builder rpcRequestBuilder = Action.RpcRequest.newBuilder();
			Action.UEMOVEMessage.Builder ueMoveMessage = Action.UEMOVEMessage.newBuilder();
			ueMoveMessage.setSliceId(sliceID);
			ueMoveMessage.setUEId(UE_ID);
			rpcRequestBuilder.setResourceAction(Action.RpcRequest.ResourceActionEnum.UE_MOVE);
			rpcRequestBuilder.setUeMoveMessage(ueMoveMessage);
			Action.RpcRequest rpcRequest = rpcRequestBuilder.build();
			OutputStream outputStream = res.restSocketConn.getOutputStream();
			InputStream inputStream = res.restSocketConn.getInputStream();
			outputStream.write(rpcRequest.toByteArray());
			Action.RpcResponse rpcResponse = null;
			String jsonObject = null;
			rpcResponse = readResponse(inputStream);
			jsonObject = JsonFormat.printer().print(rpcResponse);

			return jsonObject;
		}
		return null;
	}

}
