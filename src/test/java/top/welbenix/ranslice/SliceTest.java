/*
 * Integration tests for the slice endpoints and the connection state held in Resources, run
 * against GNodeBStub started inside the test JVM. The static block starts the stub on a free port
 * and sets the gnb.port system property before Spring creates any bean, so a lookup of gnb.port
 * gets this port instead of the file's value. Before every test, the suite waits for CONNECTED.
 * The slice table lives in one shared stub, so tests either use distinct slice IDs or assert only
 * what survives earlier tests. The reconnect test replaces the stub on the same port.
 */
package top.welbenix.ranslice;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItems;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import com.google.protobuf.util.JsonFormat;

import gnodeb.GNodeBStub;
import top.welbenix.ranslice.service.Resources;
import top.welbenix.ranslice.utils.ConnStatusEnum;

/**
 * 切片接口与连接状态机，经由进程内启动的 gNodeB 替身（stubs/）。
 */
@SpringBootTest
@AutoConfigureMockMvc
class SliceTest {
	/**
	 * Static so it exists before the Spring context starts, and not final because the reconnect
	 * test replaces it.
	 */
	static GNodeBStub gnb;

	static {
		try {
			// Port 0 lets the OS pick a free port, which getPort then reports.
			gnb = new GNodeBStub(0);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("gnb.port", String.valueOf(gnb.getPort()));
	}

	@Autowired
	MockMvc mvc;
	@Autowired
	Resources res;

	/**
	 * Polls at most 100 times at 100 ms, about 10 s, because another thread changes the state. The
	 * final assert reports the actual state if the wait times out.
	 */
	private void awaitStatus(ConnStatusEnum status) throws InterruptedException {
		for (int i = 0; i < 100 && res.connStatusEnum != status; i++) {
			Thread.sleep(100);
		}
		assertThat(res.connStatusEnum).isEqualTo(status);
	}

	private ResultActions call(String path) throws Exception {
		return mvc.perform(get(path)).andExpect(status().isOk());
	}

	/**
	 * Builds a JsonPath filter for one slice, e.g. slice(2, "UENum") gives
	 * $.sliceInfoGetAllResponse.slices[?(@.sliceID == 2)].UENum. Filters yield arrays, which is
	 * why callers use contains(...) or isEmpty().
	 */
	private static String slice(int sid, String field) {
		return "$.sliceInfoGetAllResponse.slices[?(@.sliceID == " + sid + ")]." + field;
	}

	@BeforeEach
	void connected() throws InterruptedException {
		awaitStatus(ConnStatusEnum.CONNECTED);
	}

	@Test
	void reconnectsAfterTheGNodeBComesBack() throws Exception {
		int port = gnb.getPort();
		// Closing the stub drops the open socket, so the next request is expected to fail with an
		// IOException thrown out of MockMvc.
		gnb.close();
		assertThatThrownBy(() -> mvc.perform(get("/api/getall"))).isInstanceOf(IOException.class);
		awaitStatus(ConnStatusEnum.UNCONNECTED);
		// While unconnected, every endpoint must still answer 200, with an empty body.
		for (String path : new String[] { "/api/create?sid=1&res=30", "/api/update?sid=1&res=50",
				"/api/delete?sid=1", "/api/move?sid=1&uid=7", "/api/getall" }) {
			call(path).andExpect(content().string(""));
		}
		// Reopening on the same port lets the app reconnect to the port it was already given in
		// gnb.port.
		gnb = new GNodeBStub(port);
		awaitStatus(ConnStatusEnum.CONNECTED);
		call("/api/getall").andExpect(jsonPath("$.sliceInfoGetAllResponse").exists());
	}

	@Test
	void createListsTheNewSlice() throws Exception {
		call("/api/create?sid=1&res=30").andExpect(jsonPath(slice(1, "resourceAllocation"), contains(30)));
		// Leaving out res must give 400.
		mvc.perform(get("/api/create?sid=1")).andExpect(status().isBadRequest());
	}

	@Test
	void updateChangesTheAllocation() throws Exception {
		call("/api/create?sid=3&res=30");
		call("/api/update?sid=3&res=50").andExpect(jsonPath(slice(3, "resourceAllocation"), contains(50)));
	}

	@Test
	void deleteRemovesTheSlice() throws Exception {
		call("/api/create?sid=4&res=10");
		call("/api/delete?sid=4").andExpect(jsonPath(slice(4, "sliceID")).isEmpty());
	}

	@Test
	void moveTakesTheUEOutOfItsFormerSlice() throws Exception {
		call("/api/create?sid=2&res=20");
		call("/api/create?sid=5&res=20");
		// Moving UE 7 into slice 2 and then into slice 5 checks that it leaves slice 2, which must
		// drop to UENum 0 with an empty UEList.
		call("/api/move?sid=2&uid=7")
				.andExpect(jsonPath(slice(2, "UEList[*].UEID"), contains(7)))
				.andExpect(jsonPath(slice(2, "UENum"), contains(1)));
		call("/api/move?sid=5&uid=7")
				.andExpect(jsonPath(slice(5, "UEList[*].UEID"), contains(7)))
				.andExpect(jsonPath(slice(2, "UENum"), contains(0)))
				.andExpect(jsonPath(slice(2, "UEList")).isEmpty());
	}

	@Test
	void concurrentRequestsEachGetTheirReply() throws Exception {
		// Sends 32 creates through 16 threads, so the requests overlap on the connection to the
		// stub.
		ExecutorService pool = Executors.newFixedThreadPool(16);
		List<Future<String>> replies = new ArrayList<>();
		for (int sid = 20; sid < 52; sid++) {
			String path = "/api/create?sid=" + sid + "&res=1";
			replies.add(pool.submit(() -> call(path).andReturn().getResponse().getContentAsString()));
		}
		for (int i = 0; i < replies.size(); i++) {
			// Each reply must name its own sliceID, so a reply handed to the wrong request fails
			// here. The 10 s timeout turns a lost reply into a failure instead of a hang. The
			// expected text uses the "key": value spacing that JsonFormat prints.
			assertThat(replies.get(i).get(10, TimeUnit.SECONDS)).contains("\"sliceID\": " + (20 + i));
		}
		pool.shutdownNow();
	}

	@Test
	void getallListsEverySlice() throws Exception {
		// 150 个切片的应答超过 1024 字节
		for (int sid = 100; sid < 250; sid++) {
			call("/api/create?sid=" + sid + "&res=10");
		}
		// Checking both the first and the last ID shows the whole reply for 150 slices was
		// received.
		call("/api/getall").andExpect(jsonPath("$.sliceInfoGetAllResponse.slices[*].sliceID", hasItems(100, 249)));
	}

	@Test
	void getallKeepsTheConnectedUEs() throws Exception {
		call("/api/create?sid=1&res=30");
		call("/api/move?sid=1&uid=7");
		call("/api/move?sid=1&uid=9");
		String body = call("/api/getall").andReturn().getResponse().getContentAsString();
		// The HTTP body must match, character for character, the rpcResponseGetAll kept in
		// Resources, printed with JsonFormat.
		assertThat(JsonFormat.printer().print(res.rpcResponseGetAll)).isEqualTo(body);
		// Two holds whatever order the tests run in, because the stub removes a moved UE from
		// every other slice before adding it, and earlier tests also move UE 7.
		assertThat(res.connectedUENum).isEqualTo(2);
		assertThat(res.connectedUEList).containsKeys(7, 9);
	}
}
