/*
 * Runs background loops on Spring's async executor. startSocketFSM starts the connection state
 * machine and asks it to connect, then checks the shared status in Resources once a second. When
 * the status is connected, it sends a keep-alive RpcRequest on the gNodeB stream; otherwise it
 * reports failure and requests a new connection. This class only reads the status and never
 * assigns it.
 */
package top.welbenix.ranslice.service;

import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.statemachine.StateMachine;
import org.springframework.stereotype.Service;

import protocol.Action;

import top.welbenix.ranslice.utils.ConnEventEnum;
import top.welbenix.ranslice.utils.ConnStatusEnum;

@Service
public class AsyncService {
	public int loop;
	
	@Autowired
	public Resources res;// 全局资源
	private static final Logger log = LoggerFactory.getLogger(AsyncService.class);

	@Resource
	StateMachine<ConnStatusEnum, ConnEventEnum> stateMachine;

	/**
	 * Prints the shared Resources.loop counter and increments it once a second forever, so each
	 * call holds one executor thread for good.
	 */
	@Async
	public void executeAsyncTask() throws InterruptedException {
		System.out.println("线程" + Thread.currentThread().getName() + " FSM Start：");
		ReentrantLock lock = new ReentrantLock();
		while (Boolean.TRUE) {
			lock.lock();
			System.out.println("线程" + Thread.currentThread().getName() + " FSM RUN：" + res.loop++);
			lock.unlock();
			Thread.sleep(1000L);
		}
	}
	
	@Async
	public void startSocketFSM() throws Exception {
		log.info("Start  SocetFSM：");
		stateMachine.start();
		// socket 状态机连接
		stateMachine.sendEvent(ConnEventEnum.CONNECT);
		while (Boolean.TRUE) {
			Thread.sleep(1000L);
			// 维持存活
		
			if (res.connStatusEnum.equals(ConnStatusEnum.CONNECTED)) {
				// While connected, CONNECT_SUCCESS is sent again on every pass, once a second.
				stateMachine.sendEvent(ConnEventEnum.CONNECT_SUCCESS);
				try {
					Action.RpcRequest.Builder rpcRequestBuilder = Action.RpcRequest.newBuilder();
					rpcRequestBuilder.setResourceAction(Action.RpcRequest.ResourceActionEnum.CLIENT_KEPP_ALLIVE);
					Action.RpcRequest rpcRequest = rpcRequestBuilder.build();
					res.gnbOutStream.write(rpcRequest.toByteArray());
				} catch (Exception e) {
					log.error("Connection lost, reconnect");
					stateMachine.sendEvent(ConnEventEnum.UN_CONNECT);
					stateMachine.sendEvent(ConnEventEnum.CONNECT);
					continue;
				} 
			}else {
				// Every second spent not CONNECTED sends CONNECT_FAILED followed by a fresh
				// CONNECT.
				stateMachine.sendEvent(ConnEventEnum.CONNECT_FAILED);
				stateMachine.sendEvent(ConnEventEnum.CONNECT);
			}
		}
	}
}
