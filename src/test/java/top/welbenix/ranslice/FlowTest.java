package top.welbenix.ranslice;

import static org.assertj.core.api.Assertions.assertThat;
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

	private Flow save(float averBytes) {
		Flow flow = new Flow();
		flow.setAverBytes(averBytes);
		flow.setFlowType("video");
		return flowRepository.save(flow);
	}

	@Test
	void getflowListsTheRowsOfAnRnti() throws Exception {
		Flow flow = save(1500f);
		try {
			mvc.perform(get("/api/getflow").param("rnti", String.valueOf(flow.rnti)))
					.andExpect(status().isOk())
					.andExpect(jsonPath("$.length()").value(1))
					.andExpect(jsonPath("$[0].rnti").value(flow.rnti))
					.andExpect(jsonPath("$[0].flowType").value("video"));
			mvc.perform(get("/api/getflow").param("rnti", "-1")).andExpect(content().json("[]"));
		} finally {
			flowRepository.delete(flow);
		}
	}

	@Test
	void getmainAnswersTheMainFlowOfAnRnti() throws Exception {
		Flow flow = save(2500f);
		try {
			mvc.perform(get("/api/getmain").param("rnti", String.valueOf(flow.rnti)))
					.andExpect(status().isOk())
					.andExpect(jsonPath("$.rnti").value(flow.rnti))
					.andExpect(jsonPath("$.averBytes").value(2500.0));
			mvc.perform(get("/api/getmain").param("rnti", "-1"))
					.andExpect(status().isOk())
					.andExpect(content().string(""));
			mvc.perform(get("/api/getmain").param("rnti", "x")).andExpect(status().isBadRequest());
		} finally {
			flowRepository.delete(flow);
		}
	}

	@Test
	void getAllReturnsEveryRow() {
		List<Flow> flows = flowRepository.saveAll(List.of(save(10f), save(20f)));
		try {
			assertThat(mysqlService.getAll()).extracting(Flow::getRnti)
					.contains(flows.get(0).rnti, flows.get(1).rnti);
		} finally {
			flowRepository.deleteAll(flows);
		}
	}
}
