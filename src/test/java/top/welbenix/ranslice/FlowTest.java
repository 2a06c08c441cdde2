/*
 * Integration tests for the flow endpoints against a real database. Each test inserts its own Flow
 * rows through FlowRepository and checks them via MockMvc or MysqlService. It then deletes those
 * rows in finally, so a failed assertion still leaves the table as it was. Each test uses its own
 * rnti values (1001 to 1004), so no test sees another's rows, and rnti -1 probes the case with no
 * rows. DirtiesContext discards the Spring context after this class runs.
 */
package top.welbenix.ranslice;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.servlet.MockMvc;

import top.welbenix.ranslice.service.MysqlService;
import top.welbenix.ranslice.utils.Flow;
import top.welbenix.ranslice.utils.FlowRepository;

/**
 * 流量测量接口，使用 .ci/run 启动的 MariaDB；每个测试自己写入并删除数据行。
 */
@SpringBootTest
@AutoConfigureMockMvc
@DirtiesContext
class FlowTest {
	@Autowired
	MockMvc mvc;
	@Autowired
	FlowRepository flowRepository;
	@Autowired
	MysqlService mysqlService;

	/**
	 * Returns the saved entity because deleteAll needs those persisted instances to remove exactly
	 * these rows later.
	 */
	private Flow save(int rnti, float averBytes) {
		Flow flow = new Flow();
		flow.setRnti(rnti);
		flow.setAverBytes(averBytes);
		flow.setFlowType("video");
		return flowRepository.save(flow);
	}

	@Test
	void getflowListsTheRowsOfAnRnti() throws Exception {
		// Two rows share rnti 1001, so the list endpoint must return both, and no other rows.
		List<Flow> flows = List.of(save(1001, 1500f), save(1001, 300f));
		try {
			mvc.perform(get("/api/getflow").param("rnti", "1001"))
					.andExpect(status().isOk())
					.andExpect(jsonPath("$.length()").value(2))
					.andExpect(jsonPath("$[*].rnti", everyItem(is(1001))))
					.andExpect(jsonPath("$[0].flowType").value("video"));
			// An rnti with no rows must answer an empty JSON array, not an error.
			mvc.perform(get("/api/getflow").param("rnti", "-1")).andExpect(content().json("[]"));
		} finally {
			flowRepository.deleteAll(flows);
		}
	}

	@Test
	void getmainAnswersTheMainFlowOfAnRnti() throws Exception {
		List<Flow> flows = List.of(save(1002, 1500f), save(1002, 2500f));
		try {
			// Of the two rows (1500 and 2500), the expected main flow is the one with the larger
			// averBytes, 2500.
			mvc.perform(get("/api/getmain").param("rnti", "1002"))
					.andExpect(status().isOk())
					.andExpect(jsonPath("$.rnti").value(1002))
					.andExpect(jsonPath("$.averBytes").value(2500.0));
			// With no matching row, the endpoint is expected to reply 200 with an empty body
			// rather than 404.
			mvc.perform(get("/api/getmain").param("rnti", "-1"))
					.andExpect(status().isOk())
					.andExpect(content().string(""));
			// A non-numeric rnti must be rejected with 400.
			mvc.perform(get("/api/getmain").param("rnti", "x")).andExpect(status().isBadRequest());
		} finally {
			flowRepository.deleteAll(flows);
		}
	}

	@Test
	void getAllReturnsEveryRow() {
		List<Flow> flows = List.of(save(1003, 10f), save(1004, 20f));
		try {
			// Uses contains rather than an exact match because getAll returns the whole table,
			// which may hold rows this test did not write.
			assertThat(mysqlService.getAll()).extracting(Flow::getRnti).contains(1003, 1004);
		} finally {
			flowRepository.deleteAll(flows);
		}
	}
}
