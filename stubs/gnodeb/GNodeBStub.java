/*
 * gNodeB 的替身（stand-in）：真正的 gNodeB 是基站设备，这里不重写，只为让 ranslice 能运行与测试。
 * 在回环地址上监听，读取 ranslice 写入的原始 protobuf Action.RpcRequest（每次写入一条，无长度前缀），
 * 在内存里保存切片表，并在请求到来的连接上以 Action.RpcResponse 应答。
 * 手动启动：mvn test-compile exec:java -Dexec.args=<端口>
 */
package gnodeb;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.protobuf.InvalidProtocolBufferException;

import protocol.Action;
import protocol.Info;

/**
 * Accepts loopback connections on a daemon thread and serves each one on its own daemon thread;
 * handle is synchronized, so all connections share one slice table, and every answered request,
 * not only SLICE_GET_ALL, gets the whole table back as a SliceInfoGetAllResponse. UE_MOVE removes
 * the UE from every slice before adding it to the target, and is ignored when the target slice is
 * unknown.
 */
public class GNodeBStub implements Closeable {
	private final ServerSocket server;
	private final List<Socket> connections = new CopyOnWriteArrayList<>();
	// 切片表：sliceID -> 切片
	private final Map<Integer, Info.SliceInfo.Builder> slices = new TreeMap<>();

	public static void main(String[] args) throws Exception {
		GNodeBStub stub = new GNodeBStub(Integer.parseInt(args[0]));
		System.out.println("gNodeB stand-in listening on 127.0.0.1:" + stub.getPort());
		Thread.currentThread().join();
	}

	public GNodeBStub(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		startThread(this::accept);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private static void startThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				connections.add(socket);
				startThread(() -> serve(socket));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (socket) {
			InputStream in = socket.getInputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				Action.RpcResponse response;
				try {
					response = handle(Action.RpcRequest.parser().parseFrom(buf, 0, len));
				} catch (InvalidProtocolBufferException e) {
					continue;
				}
				if (response != null) {
					socket.getOutputStream().write(response.toByteArray());
				}
			}
		} catch (IOException e) {
			// 连接已断开
		} finally {
			connections.remove(socket);
		}
	}

	private synchronized Action.RpcResponse handle(Action.RpcRequest request) {
		switch (request.getResourceAction()) {
		case SLICE_CREATE:
			Info.SliceInfo created = request.getSliceInfoCreateMessage().getSliceCreated();
			slices.computeIfAbsent(created.getSliceID(), id -> Info.SliceInfo.newBuilder().setSliceID(id).setUENum(0))
					.setResourceAllocation(created.getResourceAllocation());
			break;
		case SLICE_UPDATE:
			Info.SliceInfo updated = request.getSliceInfoUpdateMessage().getSliceUpdated();
			if (slices.containsKey(updated.getSliceID())) {
				slices.get(updated.getSliceID()).setResourceAllocation(updated.getResourceAllocation());
			}
			break;
		case SLICE_DELETE:
			slices.remove(request.getSliceInfoDeleteMessage().getSliceDeleted().getSliceID());
			break;
		case UE_MOVE:
			Action.UEMOVEMessage move = request.getUeMoveMessage();
			Info.SliceInfo.Builder target = slices.get(move.getSliceId());
			if (target != null) {
				for (Info.SliceInfo.Builder slice : slices.values()) {
					for (int i = slice.getUEListCount() - 1; i >= 0; i--) {
						if (slice.getUEList(i).getUEID() == move.getUEId()) {
							slice.removeUEList(i);
						}
					}
					slice.setUENum(slice.getUEListCount());
				}
				target.addUEList(Info.UEInfo.newBuilder().setUEID(move.getUEId()));
				target.setUENum(target.getUEListCount());
			}
			break;
		case SLICE_GET_ALL:
			break;
		default:
			// SLICE_INIT 与 CLIENT_KEPP_ALLIVE 不应答
			return null;
		}
		Action.SliceInfoGetAllResponse.Builder all = Action.SliceInfoGetAllResponse.newBuilder();
		for (Info.SliceInfo.Builder slice : slices.values()) {
			all.addSlices(slice.build());
		}
		return Action.RpcResponse.newBuilder().setSliceInfoGetAllResponse(all).build();
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket socket : connections) {
			socket.close();
		}
	}
}
