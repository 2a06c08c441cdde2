/*
 * Handles the connection state machine's transitions by opening, recording and logging the socket
 * link to the gNodeB. Entering CONNECTING reads host and port from application properties and
 * opens two sockets to that address. It stores both sockets and the first socket's streams in the
 * shared Resources bean, then sends a SLICE_INIT request. Reaching CONNECTED re-reads the streams
 * from the stored socket, so it depends on the earlier handler having set gnbSocketConn. The
 * remaining handlers log, and the disconnect handler also marks Resources as unconnected.
 */
package top.welbenix.ranslice.utils;

import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.statemachine.annotation.OnTransition;
import org.springframework.statemachine.annotation.WithStateMachine;

import protocol.Action;

import top.welbenix.ranslice.service.Resources;

@WithStateMachine
public class SocketClientStateMachineListener {
    private static final Logger log = LoggerFactory.getLogger(SocketClientStateMachineListener.class);
    @Autowired
    public Resources resources;

    /**
     * conn2gNodeB sets port and host, and the other handlers reuse them in their log lines. Before
     * the first connect they hold 0 and null.
     */
    public int port;

    public String host;

    @OnTransition(source = "UNCONNECTED", target = "CONNECTING")
    public Boolean conn2gNodeB() throws Exception {
        this.host = ApplicationHelper.getPropertyValue("gnb.host");
        // A non-numeric gnb.port value makes parseInt throw before the try block, so the catch
        // below does not handle it.
        this.port = Integer.parseInt(ApplicationHelper.getPropertyValue("gnb.port"));
        Socket socket = null;
        Socket socketInfo = null;
        try {
            SocketClientStateMachineListener.log.info("Trying Connect to " + host + ":" + port);
            socket = new Socket(this.host, this.port);
            // The second socket to the same host and port is stored as restSocketConn. Only the
            // first socket's streams are kept and used for SLICE_INIT.
            socketInfo = new Socket(this.host, this.port);
            this.resources.gnbSocketConn = socket;
            this.resources.restSocketConn = socketInfo;
            this.resources.gnbInStream = socket.getInputStream();
            this.resources.gnbOutStream = socket.getOutputStream();
            // The Resources status becomes CONNECTED here, while the state machine itself stays in
            // CONNECTING until a CONNECT_SUCCESS event arrives.
            this.resources.connStatusEnum = ConnStatusEnum.CONNECTED;
            Action.RpcRequest.Builder rpcRequestBuilder = Action.RpcRequest.newBuilder();
            rpcRequestBuilder.setResourceAction(Action.RpcRequest.ResourceActionEnum.SLICE_INIT);
            Action.RpcRequest rpcRequest = rpcRequestBuilder.build();
            // Writes the serialized request bytes straight to the stream, with no length prefix or
            // delimiter.
            this.resources.gnbOutStream.write(rpcRequest.toByteArray());
        } catch (Exception e) {
            // A failure after the sockets open, such as the SLICE_INIT write, closes them; they stay
            // assigned in Resources.
            this.resources.connStatusEnum = ConnStatusEnum.UNCONNECTED;
            if (socket != null) {
                socket.close();
            }
            if (socketInfo != null) {
                socketInfo.close();
            }
            // This method sends no event itself, so a move back to UNCONNECTED needs a
            // CONNECT_FAILED event sent elsewhere.
            return false;
        }
        return true;
    }

    @OnTransition(source = "CONNECTING", target = "CONNECTED")
    public void conn2gNodeBSuccess() throws Exception {
        SocketClientStateMachineListener.log.info("Successfully Connected to " + host +  ":" + port);
        SocketClientStateMachineListener.log.info("Slices Inited ");
        // Fetches both streams again from the socket stored by conn2gNodeB. A null gnbSocketConn
        // would throw here.
        this.resources.gnbOutStream = this.resources.gnbSocketConn.getOutputStream();
        this.resources.gnbInStream = this.resources.gnbSocketConn.getInputStream();
    }

    @OnTransition(source = "CONNECTING", target = "UNCONNECTED")
    public void conn2gNodeBFailed() throws Exception {
        SocketClientStateMachineListener.log.info("Failed to connect " + host +  ":" + port);
    }

    @OnTransition(source = "CONNECTED", target = "UNCONNECTED")
    public void conn2gNodeBDisconn() throws Exception {
        SocketClientStateMachineListener.log.info("Disconnect to " + host +  ":" + port);
        // Only the Resources status is reset; this handler closes no socket.
        this.resources.connStatusEnum = ConnStatusEnum.UNCONNECTED;
    }

}
